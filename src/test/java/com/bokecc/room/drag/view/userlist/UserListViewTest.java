/*
 * Builds a teacher's user list over a room with one teacher, three students and one auditor, then
 * reads the rendered rows, the title and the room-wide buttons. Setup logs in as t1 with role 0
 * before class starts. It also queues s3 for the mic and puts s2's camera stream on the air, so
 * the list holds one user in each mic state. Clicks and refreshes post work to the main looper, so
 * each test idles it before reading results.
 */
package com.bokecc.room.drag.view.userlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.room.drag.R;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.bean.CCUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The teacher's user list in the big-class menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class UserListViewTest {

    /**
     * The room client the list reads its users and room state from; setUp fills it before the view
     * is created.
     */
    private final CCAtlasClient room = CCAtlasClient.getInstance();
    private UserListView list;

    @Before
    public void setUp() {
        room.serverLogin("room1", "t1", 0, "live1", 0, 0);
        room.serverLive(false);
        room.userJoin("t1", "Teacher", 0, 1);
        room.userJoin("s1", "Ann", 1, 2);
        room.userJoin("s2", "Bob", 1, 3);
        room.userJoin("s3", "Cid", 1, 4);
        room.userJoin("a1", "Dan", 2, 5);
        // s3 with mic status 1 is listed as queued, and s2 with a published stream is listed as on
        // the mic.
        room.serverLianmai("s3", 1, 100);
        room.serverPublish("s2", "Bob", 1, "s2-camera");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new UserListView(activity);
        activity.setContentView(list);
        // Role 0 is the teacher's role, matching the login above; the list is refreshed once and
        // the looper idled so the rows exist before any test reads them.
        list.setRole(0);
        list.notifyDataSetChanged();
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins the name and mic-state labels of one row with a space; these tests never read position
     * 0, and users start at 1.
     */
    private String row(int position) {
        RecyclerView rv = list.findViewById(R.id.user_list_rv);
        View item = rv.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) item.findViewById(R.id.user_item_name)).getText() + " "
                + ((TextView) item.findViewById(R.id.user_item_mic)).getText();
    }

    @Test
    public void listsUsersTeacherThenMicThenOthersWithRoleCounts() {
        // The counts follow the roles given to userJoin: one user with role 0, three with role 1
        // and one with role 2.
        assertEquals("教师:1人　学生:3人 旁听:1人",
                ((TextView) list.findViewById(R.id.user_list_title)).getText().toString());
        // Rows run teacher first, then the user on the mic, then the queued one, then the rest in
        // join order.
        assertEquals("Teacher 未上麦", row(1));
        assertEquals("Bob 麦上", row(2));
        assertEquals("Cid 排麦中", row(3));
        assertEquals("Ann 未上麦", row(4));
        assertEquals("Dan 未上麦", row(5));
    }

    @Test
    public void roomWideButtonsAreRefusedBeforeClass() {
        for (int id : new int[]{R.id.tv_user_list_key_award, R.id.tv_user_list_key_mute, R.id.tv_user_list_key_down_mic}) {
            // Resetting the toast shadow for each button means the latest toast belongs to this
            // click only.
            ShadowToast.reset();
            list.findViewById(id).performClick();
            idle();
            assertEquals("还未上课", ShadowToast.getTextOfLatestToast());
        }
        // The refused buttons changed nothing: s1 has no cup and audio is still allowed for
        // everyone.
        assertEquals(0, room.getCupNum("s1"));
        assertTrue(room.getInteractBean().isAllAllowAudio());
    }

    @Test
    public void rewardAllMuteAllAndAllOffTheMicOnceClassStarted() {
        room.serverLive(true);
        TextView award = list.findViewById(R.id.tv_user_list_key_award);
        // The second click comes straight after the first and is refused with the too-frequent
        // toast; the award itself runs once the looper idles.
        award.performClick();
        award.performClick();
        assertEquals("操作太频繁，请稍后", ShadowToast.getTextOfLatestToast());
        idle();
        // Each student gets one cup, the role 2 auditor gets none, and the button stays disabled
        // after the award.
        assertEquals(1, room.getCupNum("s1"));
        assertEquals(1, room.getCupNum("s3"));
        assertEquals(0, room.getCupNum("a1"));
        assertFalse(award.isEnabled());

        TextView mute = list.findViewById(R.id.tv_user_list_key_mute);
        mute.performClick();
        idle();
        assertFalse(room.getInteractBean().isAllAllowAudio());
        assertEquals("取消全体静音", mute.getText().toString());
        // The mute button's label follows the room audio state, so setRoomAudioState(true) turns
        // it back without a click.
        list.setRoomAudioState(true);
        assertEquals("全体静音", mute.getText().toString());

        // Taking everyone off the mic sets every user's mic status to 0. After a refresh Ann comes
        // right after the teacher, since nobody is on the mic or queued any more.
        list.findViewById(R.id.tv_user_list_key_down_mic).performClick();
        idle();
        for (CCUser user : room.getUserList()) {
            assertEquals(0, user.getLianmaiStatus());
        }
        list.notifyDataSetChanged();
        idle();
        assertEquals("Ann 未上麦", row(2));
    }
}
