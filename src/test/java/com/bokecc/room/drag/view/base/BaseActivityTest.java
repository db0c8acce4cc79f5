/*
 * Checks BaseActivity's loading dialog through a minimal subclass: the dialog shows, is dismissed,
 * and shows again on the next call.
 */
package com.bokecc.room.drag.view.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * The smallest concrete BaseActivity; it supplies only a platform layout.
     */
    public static class Screen extends BaseActivity {
        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }
    }

    @Test
    public void loadingShowsUntilDismissedAndShowsAgainNextTime() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

        screen.showLoading();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        screen.dismissLoading();
        // The dialog shown first is the one that dismissLoading hides.
        assertFalse(first.isShowing());

        screen.showLoading();
        // Loading is shown again after the dismiss, checked on whatever dialog is latest.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
