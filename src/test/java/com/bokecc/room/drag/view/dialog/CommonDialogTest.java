/*
 * Checks CommonDialog as a two-button choice and as a one-button notice, both shown on a plain
 * FragmentActivity. Arguments come from getBundle and listeners are set before show. Each click
 * must reach exactly one listener method, and heard records them in order.
 */
package com.bokecc.room.drag.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bokecc.room.drag.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The teacher's room dialogs: two buttons for a choice, one to confirm. */
@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

    private final List<String> heard = new ArrayList<>();

    private static TextView view(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void twoButtonsAnswerOnceEachShowAndOneButtonConfirms() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommonDialog dialog = new CommonDialog();
        dialog.setArguments(dialog.getBundle("正在直播中，是否退出教室？", "仅退出教室", "退出并结束直播", true, 2));
        dialog.setListener(new CommonDialog.DialogActionListener() {
            public void onPositive() { heard.add("positive"); }
            public void onNegative() { heard.add("negative"); }
        });
        // Showing twice before the looper runs must still produce a single dialog, so the negative
        // click below is heard only once.
        dialog.show(activity);
        dialog.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("正在直播中，是否退出教室？", view(shown, R.id.common_dialog_message).getText().toString());
        view(shown, R.id.common_dialog_negative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same instance can be shown again after a click closed it, and this time the positive
        // button answers.
        dialog.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        view(ShadowDialog.getLatestDialog(), R.id.common_dialog_positive).performClick();
        assertEquals("[negative, positive]", heard.toString());

        CommonDialog notice = new CommonDialog();
        // The three-argument bundle yields a single button: the negative button is gone, and the
        // false argument is expected to make the dialog not cancelable.
        notice.setArguments(notice.getBundle("暂不支持 1v1 老师端", "确定", false));
        notice.setConfirmListener(() -> heard.add("confirm"));
        notice.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog one = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, view(one, R.id.common_dialog_negative).getVisibility());
        assertFalse(notice.isCancelable());
        // The positive button of a one-button dialog goes to the confirm listener, and its call is
        // appended after the earlier answers.
        view(one, R.id.common_dialog_positive).performClick();
        assertEquals("[negative, positive, confirm]", heard.toString());
    }
}
