/*
 * Stand-in for the classroom SDK's log helper com.bokecc.sskt.base.common.util.LogUtil (outside
 * code that no registry serves): writes to the platform log. Called members only.
 */
package com.bokecc.sskt.base.common.util;

import android.util.Log;

public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
