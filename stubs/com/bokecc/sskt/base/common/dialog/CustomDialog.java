/*
 * Stand-in for the classroom SDK's com.bokecc.sskt.base.common.dialog.CustomDialog (outside code
 * that no registry serves): a plain dialog with the theme it is given.
 */
package com.bokecc.sskt.base.common.dialog;

import android.app.Dialog;
import android.content.Context;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
