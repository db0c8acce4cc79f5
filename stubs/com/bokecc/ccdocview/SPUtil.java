/*
 * Stand-in for the document view library's com.bokecc.ccdocview.SPUtil (outside code that no
 * registry serves): the room's settings kept in the application's shared preferences.
 */
package com.bokecc.ccdocview;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {

    private static final SPUtil instance = new SPUtil();

    public static SPUtil getIntsance() {
        return instance;
    }

    /** The running application's preferences file of the room settings. */
    private static SharedPreferences preferences() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app.getSharedPreferences("cc_sp", Context.MODE_PRIVATE);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences().getInt(key, defValue);
    }

    public void put(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }
}
