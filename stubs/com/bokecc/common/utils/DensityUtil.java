/*
 * Stand-in for the classroom SDK's com.bokecc.common.utils.DensityUtil (outside code that no
 * registry serves): the screen-size helpers the project's views call.
 */
package com.bokecc.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;

public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The whole screen, system bars included. */
    public static Point getRealHeight(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
