/*
 * Stand-in for the classroom SDK's log helper (outside code that no registry serves): hands on to
 * android.util.Log. Called members only.
 */
package com.bokecc.sskt.base.common.util;

import android.util.Log;

public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
