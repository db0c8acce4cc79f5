/*
 * Robolectric tests of MenuView, the top menu, wired to an in-test MenuActionListener that stands
 * in for the classroom activity. The listener keeps camera, microphone, lens and mirror state in
 * plain fields and records leave and end-live calls in heard. setUp logs teacher t1 into room1 and
 * joins that user before building the activity, so the user list holds one teacher. Each test then
 * calls init with the role it needs. The listener field is package-visible so that
 * MenuLeftViewTest can reuse it.
 */
package com.bokecc.room.drag.view.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bokecc.room.drag.R;
import com.bokecc.room.drag.view.base.BaseActivityTest;
import com.bokecc.sskt.base.CCAtlasClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The big-class menu over a room that answers as the classroom activity does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MenuViewTest {

    /**
     * Holds the calls that carry no state, in the order they arrived, so the test can compare them
     * as one string.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * front and mirror start true and camera and mic start false, so a single click on each button
     * shows up as a flip.
     */
    private boolean cameraOn, micOn, front = true, mirror = true;
    /**
     * Returned by getStartTime; the live-time checks move it back in time to fake the time that
     * has passed.
     */
    private long startTime;
    private BaseActivityTest.Screen activity;
    private MenuView menu;

    final MenuActionListener room = new MenuActionListener() {
        public long getStartTime() { return startTime; }
        public String getRoomName() { return "Maths"; }
        public void endLive() { heard.add("end live"); }
        public void onLeaveClicked() { heard.add("leave"); }
        public boolean isCameraOn() { return cameraOn; }
        public void setCameraEnabled(boolean on) { cameraOn = on; }
        public boolean isCameraFront() { return front; }
        public void switchCamera(boolean toFront) { front = toFront; }
        public boolean isMicOn() { return micOn; }
        public void setMicEnabled(boolean on) { micOn = on; }
        public boolean isLocalMirror() { return mirror; }
        public void setLocalMirror(boolean on) { mirror = on; }
    };

    @Before
    public void setUp() {
        CCAtlasClient.getInstance().serverLogin("room1", "t1", 0, "live1", 0, 0);
        // Joining as role 0 gives the teacher count of 1 that the user-list title shows.
        CCAtlasClient.getInstance().userJoin("t1", "Teacher", 0, 1);
        activity = Robolectric.buildActivity(BaseActivityTest.Screen.class).setup().get();
        menu = new MenuView(activity, null);
        activity.setContentView(menu);
    }

    private String text(int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        menu.findViewById(id).performClick();
    }

    @Test
    public void teacherButtonsActOnTheRoomAndLiveTimeRunsWhileClassIsOn() {
        menu.init(activity, true, room);
        assertEquals("Maths", text(R.id.menu_room_name));
        // Until publishing starts, the live-time label shows the not-in-class text instead of a
        // clock.
        assertEquals("未上课", text(R.id.menu_live_time));
        click(R.id.menu_camera);
        click(R.id.menu_mic);
        click(R.id.menu_switch_camera);
        click(R.id.menu_mirror);
        click(R.id.menu_leave);
        click(R.id.menu_end_live);
        // Each button was clicked once, so each value has flipped exactly once from its starting
        // value.
        assertTrue(cameraOn && micOn && !front && !mirror);
        assertTrue(menu.findViewById(R.id.menu_camera).isSelected());
        assertFalse(menu.findViewById(R.id.menu_mirror).isSelected());
        assertEquals("[leave, end live]", heard.toString());

        // A start 65 s in the past gives 01:05, or 01:06 if a second boundary passes, which is why
        // the pattern accepts both.
        startTime = System.currentTimeMillis() - 65_000;
        menu.onPublishStarted();
        assertTrue(text(R.id.menu_live_time).matches("01:0[56]"));
        // Moving the start another 60 s back and then advancing the looper by a second lets the
        // menu's repeating refresh recompute the time from startTime, giving 02:05 or 02:06.
        startTime -= 60_000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(R.id.menu_live_time).matches("02:0[56]"));
        menu.onPublishStopped();
        assertEquals("未上课", text(R.id.menu_live_time));

        // Quality 1 gives the first quality label, with the delay in ms and the loss in percent
        // appended.
        menu.updateNetworkStatus(1, 40, 2);
        assertEquals("网络优 延迟40ms 丢包2%", text(R.id.menu_network));
        // Quality 9 falls outside the labelled values and shows the unknown label, while the delay
        // and loss are still shown.
        menu.updateNetworkQuality(9, 300, 30);
        assertEquals("网络未知 延迟300ms 丢包30%", text(R.id.menu_network));
    }

    @Test
    public void studentMenuHasNoEndLiveAndSwitchesBetweenUserListAndChat() {
        menu.init(activity, false, room);
        // Role 1 is set before the user list is opened, so the student view hides end-live.
        menu.setUserListRole(1);
        assertEquals(View.GONE, menu.findViewById(R.id.menu_end_live).getVisibility());
        menu.setMicClickStatus(false);
        assertFalse(menu.findViewById(R.id.menu_mic).isEnabled());

        // The user list and the chat are alternatives: opening chat hides the user list.
        click(R.id.menu_user_list);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_user_list_view).getVisibility());
        assertEquals("教师:1人　学生:0人 旁听:0人", text(R.id.user_list_title));
        click(R.id.menu_chat);
        assertEquals(View.GONE, menu.findViewById(R.id.menu_user_list_view).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_chat_view).getVisibility());

        // The muted chat label and the disabled send button are checked only after
        // refreshChatEntry has run.
        menu.setAllowChat(false);
        menu.refreshChatEntry();
        assertEquals("聊天(禁言)", text(R.id.menu_chat));
        assertFalse(menu.findViewById(R.id.chat_send).isEnabled());
    }
}
