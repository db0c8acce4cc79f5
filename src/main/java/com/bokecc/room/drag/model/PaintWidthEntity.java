/*
 * Width is fixed at construction while selection can change, so a list of options keeps its sizes
 * and only the marks move.
 */
package com.bokecc.room.drag.model;

/**
 * 画笔粗细或字号选项
 */
public class PaintWidthEntity {

    private boolean selected;

    private final int width;

    public PaintWidthEntity(boolean selected, int width) {
        this.selected = selected;
        this.width = width;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getWidth() {
        return width;
    }
}
