/*
 * Stand-in for the classroom SDK's com.bokecc.common.utils.DensityUtil (outside code that no
 * registry serves): the screen-size helpers the project's views call.
 */
package com.bokecc.common.utils;

import android.content.Context;

public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
