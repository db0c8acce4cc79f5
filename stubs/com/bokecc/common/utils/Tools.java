/*
 * Stand-in for the classroom SDK's com.bokecc.common.utils.Tools (outside code that no registry
 * serves): logging, unit and text helpers, and toasts, with the members the project calls.
 */
package com.bokecc.common.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

public class Tools {

    private static final String TAG = "CCTools";

    /** The running application, as the SDK holds it once it is set up. */
    public static Context appContext() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logi(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logd(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logw(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void loge(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void handleException(Throwable e) {
        handleException(TAG, e);
    }

    public static void handleException(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public static int dipToPixel(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static String getString(int resId) {
        return appContext().getString(resId);
    }

    public static void showToast(String text) {
        Toast.makeText(appContext(), text, Toast.LENGTH_SHORT).show();
    }

    /** A rounded rectangle filled with color; radius in dp. */
    public static GradientDrawable getGradientDrawable(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dipToPixel(radius));
        return drawable;
    }

    /** Milliseconds as mm:ss. */
    public static String getTimeStrmmss(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String intToHex(int value) {
        return "0x" + Integer.toHexString(value);
    }

    public static String getSdcardRootPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
