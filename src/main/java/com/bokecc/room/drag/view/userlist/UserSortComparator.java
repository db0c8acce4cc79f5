/*
 * Sorts by lianmai status descending and then by request time ascending. For example, statuses 2
 * and 1 give b minus a = 1 - 2 = -1, so the status-2 user comes first.
 */
package com.bokecc.room.drag.view.userlist;

import com.bokecc.sskt.base.bean.CCUser;

import java.util.Comparator;

/**
 * Orders the mic users of the list: those on the mic (status 2) before those in the queue, each
 * in the order they asked for the mic.
 */
public class UserSortComparator implements Comparator<CCUser> {

    @Override
    public int compare(CCUser a, CCUser b) {
        if (a.getLianmaiStatus() != b.getLianmaiStatus()) {
            return b.getLianmaiStatus() - a.getLianmaiStatus();
        }
        return Long.compare(a.getRequestTime(), b.getRequestTime());
    }
}
