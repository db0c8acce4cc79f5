/*
 * Stand-in for the document view library's com.bokecc.ccdocview.SPUtil (outside code that no
 * registry serves): the room's settings kept in the application's shared preferences.
 */
package com.bokecc.ccdocview;

import android.content.Context;
import android.content.SharedPreferences;

import com.bokecc.common.utils.Tools;

public class SPUtil {

    private static final SPUtil instance = new SPUtil();

    public static SPUtil getIntsance() {
        return instance;
    }

    /** The running application's preferences file of the room settings. */
    private static SharedPreferences preferences() {
        return Tools.appContext().getSharedPreferences("cc_sp", Context.MODE_PRIVATE);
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
