/*
 * Base activity for the room screens: onCreate keeps a self reference, logs each lifecycle step,
 * runs initData and then inflates the layout id a subclass gives. It also hides the soft keyboard
 * when the window opens. A single cached loading dialog is created by showLoading or
 * showLoadingById and released by dismissLoading. showToast posts to the UI thread, and the
 * navigate methods start other activities by class, with or without a request code.
 */
package com.bokecc.room.drag.view.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.bokecc.common.utils.Tools;
import com.bokecc.room.drag.R;
import com.bokecc.room.drag.common.util.ToastHelper;
import com.bokecc.sskt.base.common.dialog.CustomProgressDialog;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate, so it is null until then; inner classes and callbacks can use it to
     * reach the activity.
     */
    protected BaseActivity activity;

    /**
     * Null means no dialog is cached; dismissLoading resets it, so the next show builds a new
     * dialog with the new text.
     */
    private CustomProgressDialog dialog = null;

    protected abstract @LayoutRes int getLayoutId();

    /**
     * Runs before setContentView, so the layout's views do not exist yet and must not be looked up
     * here.
     */
    protected void initData() {
    }

    public void showLoading() {
        createLoadingDialog(Tools.getString(R.string.load_tip));
    }

    protected void showLoadingById(@StringRes int resId) {
        createLoadingDialog(Tools.getString(resId));
    }

    /**
     * Creates the dialog only when none is cached, so a second showLoading keeps the first text.
     */
    private void createLoadingDialog(String text) {
        if (dialog == null) {
            dialog = new CustomProgressDialog(this, text, true, null);
        }
        dialog.show();
    }

    /**
     * The dialog is cleared only when it is showing; one that was built but is not showing stays
     * cached. Any exception from dismiss goes to Tools.handleException instead of propagating.
     */
    public void dismissLoading() {
        try {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            Tools.handleException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Tools.log(getLocalClassName(), "onCreate");
        initData();
        setContentView(getLayoutId());
        // SOFT_INPUT_STATE_HIDDEN keeps the keyboard closed when the window first gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tools.log(getLocalClassName(), "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Tools.log(getLocalClassName(), "onStart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Tools.log(getLocalClassName(), "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Tools.log(getLocalClassName(), "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tools.log(getLocalClassName(), "onDestroy");
    }

    /**
     * runOnUiThread lets this be called from network or other background callbacks.
     */
    protected void showToast(final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.showToast(content);
            }
        });
    }

    /**
     * The parameter named activity shadows the field of the same name and is the target class, not
     * this screen.
     */
    protected void navigateForResult(final Class activity, int requestCode) {
        Intent intent = new Intent(this, activity);
        startActivityForResult(intent, requestCode);
    }

    protected void navigateTo(final Class activity) {
        Intent intent = new Intent(this, activity);
        startActivity(intent);
    }

    protected void navigateForResultWithBundle(final Class activity, int requestCode, Bundle bundle) {
        Intent intent = new Intent(this, activity);
        // The bundle is added as intent extras.
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }
}
