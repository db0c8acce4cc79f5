/*
 * A read-only pair filled by parsing; for example, scrollY 0.5 puts the view halfway down the
 * document's height.
 */
package com.bokecc.room.drag.model;

/**
 * Where a document is scrolled to, as rates of its width and height.
 */
public class DocScrollData {
    private double scrollX;
    private double scrollY;

    public double getScrollX() {
        return scrollX;
    }

    public double getScrollY() {
        return scrollY;
    }
}
