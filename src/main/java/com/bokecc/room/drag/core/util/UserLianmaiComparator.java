/*
 * Sorts ascending by request time, so the earliest request comes first; equal times compare as 0.
 */
package com.bokecc.room.drag.core.util;

import com.bokecc.sskt.base.bean.CCUser;

import java.util.Comparator;

/**
 * The mic queue: users in the order they asked for the mic.
 */
public class UserLianmaiComparator implements Comparator<CCUser> {

    @Override
    public int compare(CCUser a, CCUser b) {
        return Long.compare(a.getRequestTime(), b.getRequestTime());
    }
}
