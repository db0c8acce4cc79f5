package com.bokecc.room.drag.common.util;

import com.bokecc.common.utils.Tools;

/**
 * Short messages to the user from the document zone and the video tiles.
 */
public class ToastUtil {

    public static void showToast(String text) {
        Tools.showToast(text);
    }
}
