/*
 * A mutable option bean for a list of tools; selection is stored per item, so keeping only one
 * item selected is up to the code that sets it.
 */
package com.bokecc.room.drag.model;

/**
 * 画笔工具选项：工具编号、图标与是否选中
 */
public class ColorStatus {

    private int type;

    private int resId;

    private boolean selected;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
