/*
 * A CustomDialog that uses the cc_dialog_default_style theme by default, or a theme chosen by the
 * caller through the second constructor.
 */
package com.bokecc.room.drag.view.dialog;

import android.content.Context;

import com.bokecc.room.drag.R;
import com.bokecc.sskt.base.common.dialog.CustomDialog;

public class DefaultStyleDialog extends CustomDialog {

    public DefaultStyleDialog(Context context) {
        super(context, R.style.cc_dialog_default_style);

    }

    public DefaultStyleDialog(Context context, int themeResId){
        super(context,themeResId);
    }
}
