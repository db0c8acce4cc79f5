/*
 * A dialog base class that lets touches outside its window pass through to the windows behind it,
 * while still being told about them. When such an outside touch arrives, the dialog dismisses
 * itself. Subclasses get this only if their onCreate calls super.onCreate.
 */
package com.bokecc.room.drag.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BaseDialog extends Dialog {
    public BaseDialog(@NonNull Context context) {
        super(context);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

    }

    protected BaseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags are set on the window during onCreate, so they take effect once the dialog is
        // first created.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);//窗口外的触摸事件传递给后面的窗口
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);//接收窗口外的触摸通知
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // ACTION_OUTSIDE is delivered only because of the watch-outside flag, and the touch itself
        // still reaches the window behind. The event is then handed to the superclass as usual.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            dismiss();
        }
        return super.onTouchEvent(event);
    }

}
