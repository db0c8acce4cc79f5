/*
 * A mutable color option; selected is stored per item, so keeping a single selected color is left
 * to the list that holds these.
 */
package com.bokecc.room.drag.model;

/**
 * 画笔颜色选项
 */
public class PaintColor {

    // "#RRGGBB"
    private String color;

    private boolean selected;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
