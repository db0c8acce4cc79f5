/*
 * Compares by the position's zIndex, then by receive time, with both read from the bean's value,
 * which must not be null.
 */
package com.bokecc.room.drag.model;

import java.util.Comparator;

/**
 * Orders the room's DOM history for replay: by the window's zIndex, lowest first, so the window
 * on top is placed last; equal zIndex (or none) by receive time.
 */
public class CCViewComparator implements Comparator<DomVideoBean> {

    @Override
    public int compare(DomVideoBean a, DomVideoBean b) {
        int byZ = Integer.compare(zIndex(a), zIndex(b));
        return byZ != 0 ? byZ : Long.compare(a.getValue().getReceiveTime(), b.getValue().getReceiveTime());
    }

    private static int zIndex(DomVideoBean bean) {
        DomVideoBean.ValueBean.DataBean data = bean.getValue().getData();
        // Missing data or position counts as zIndex 0, so such entries sort with windows at 0, for
        // example before one at 2.
        return data == null || data.getPosition() == null ? 0 : data.getPosition().getzIndex();
    }
}
