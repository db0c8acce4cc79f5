/*
 * Drives the student classroom screen end to end under Robolectric. Each test first sets up a room
 * through server-side calls on the CCAtlasClient singleton. It then logs in through
 * ValidateActivity, builds the SaasStudentRoomActivity that the login starts, plays teacher
 * actions through the same singleton and checks the outcome. The screen is read by flattening the
 * visible view tree into texts and "video" markers, and the student's own actions are read back
 * from the client's room log. The main looper is idled before every read so that posted work has
 * run first.
 */
package com.bokecc.room.drag.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bokecc.ccdocview.CCDocPaintView;
import com.bokecc.cloudclass.demo.activity.ValidateActivity;
import com.bokecc.room.drag.R;
import com.bokecc.room.drag.core.request.DocHistoryRequest;
import com.bokecc.room.drag.model.MyEBEvent;
import com.bokecc.sskt.base.CCAtlasClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The student room, opened by the classroom entry's login; the teacher acts through the stand-in's server side. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SaasStudentRoomActivityTest {

    /**
     * A docDone "add" message for a five-page document d1 at page 0 and zIndex 1. A test builds a
     * second document from it with replace, which swaps every "d1", so both rid and docid change
     * together.
     */
    private static final String DOC_ADD = "{\"message_from\":\"t1\",\"value\":{\"type\":\"docDone\",\"operation\":\"add\",\"rid\":\"d1\","
            + "\"receiveTime\":100,\"data\":{\"display\":1,\"position\":{\"left\":0.1,\"top\":0.1,\"width\":0.5,\"height\":0.5,\"zIndex\":1},"
            + "\"property\":{\"docid\":\"d1\",\"fileName\":\"Lesson.pdf\",\"totalPage\":5,\"page\":0,\"url\":\"u\"}}}}";

    /**
     * Every teacher action in these tests is a server-side call on this instance, so the tests
     * rely on the room activity reaching the same instance through getInstance().
     */
    private final CCAtlasClient teacher = CCAtlasClient.getInstance();

    /** Logs in to the room the server has set up and opens the room as the entry does. */
    private SaasStudentRoomActivity enter() {
        // Granting the camera, audio and storage permissions up front keeps the room from stopping
        // at a permission request. The mic test later denies RECORD_AUDIO on purpose to reach that
        // path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Role "1" logs in as the student s1 named Ann; the teacher tests use role "0" and reach a
        // different activity.
        Intent login = new Intent(RuntimeEnvironment.getApplication(), ValidateActivity.class)
                .putExtra("room_id", "r1").putExtra("user_id", "s1").putExtra("viewerName", "Ann").putExtra("role", "1");
        ValidateActivity entry = Robolectric.buildActivity(ValidateActivity.class, login).setup().get();
        idle();
        // The login's next started Intent is captured from the shadow rather than followed. It is
        // checked to target the student room, then used to build that activity with the same
        // extras.
        Intent room = shadowOf(entry).getNextStartedActivity();
        assertEquals(SaasStudentRoomActivity.class.getName(), room.getComponent().getClassName());
        return Robolectric.buildActivity(SaasStudentRoomActivity.class, room).setup().get();
    }

    /**
     * Runs only the tasks already due on the main looper. The clock is not advanced, so delayed
     * posts stay pending.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts and video surfaces the room shows, in layout order. */
    private static List<String> shows(View v) {
        // Depth-first, in child order. A visible TextView with text adds its text, a SurfaceView
        // adds "video", and a ViewGroup adds its children's results. A view that is not VISIBLE
        // drops its whole subtree, and an empty TextView adds nothing. For example, a visible
        // layout holding a SurfaceView and a TextView "Ann" yields [video, Ann].
        List<String> out = new ArrayList<>();
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                out.add(((TextView) v).getText().toString());
            } else if (v instanceof SurfaceView) {
                out.add("video");
            } else if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    out.addAll(shows(((ViewGroup) v).getChildAt(i)));
                }
            }
        }
        return out;
    }

    private static CCDocPaintView paintView(View v) {
        // Children are searched before the view itself, so the first CCDocPaintView found
        // depth-first wins over any enclosing one. The result is null when the subtree holds none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CCDocPaintView found = paintView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return v instanceof CCDocPaintView ? (CCDocPaintView) v : null;
    }

    private static String shows(SaasStudentRoomActivity room) {
        // Idling first lets pending posts reach the views. The result is the list's toString, such
        // as "[video, Ann]", which the tests compare exactly, so view order matters.
        idle();
        return shows(room.findViewById(android.R.id.content)).toString();
    }

    @Test
    public void theStudentWaitsHandsUpGoesOnTheMicFollowsTheTeacherAndLeaves() {
        // The room has to exist before enter(), because the login that opens the activity runs
        // against it.
        teacher.serverRoom("Maths", 1, 1, null);
        SaasStudentRoomActivity room = enter();
        teacher.serverMicMode(3, true);
        // Before class starts, the waiting text leads and "未上课" stands where the class clock later
        // appears.
        assertEquals("[video, 老师还未上课，请稍候, 发送, Maths, 未上课, 摄像头, 切换摄像头, 麦克风, 镜像, 离开]", shows(room));

        teacher.serverStartClass();
        teacher.serverPublish("t1", "Teacher", 0, "t1-camera");
        teacher.serverChat("t1", "Teacher", 0, "hello");
        assertEquals("[video, Teacher, Teacher: hello, 发送, Maths, 00:00, 摄像头, 切换摄像头, 麦克风, 镜像, 离开]", shows(room));
        // By now the student side has logged "lianmai 1 s1"; the final log check shows it is the
        // first entry.
        assertTrue(teacher.getRoomLog().contains("lianmai 1 s1"));
        teacher.serverMute("s1", false);
        idle();
        assertEquals("您被老师开启禁言", ShadowToast.getTextOfLatestToast());

        teacher.serverUpMic("s1", true);
        // After the mic-up, the student's own tile "video, Ann" comes before the teacher's.
        assertEquals("[video, Ann, video, Teacher, Teacher: hello, 发送, Maths, 00:00, 摄像头, 切换摄像头, 麦克风, 镜像, 离开]", shows(room));
        teacher.serverCamera("s1", false);
        teacher.serverQuality("t1-camera", 1, 30, 2);
        teacher.serverUnpublish("t1-camera");
        // The teacher's tile is gone after the unpublish, and the status line shows the 30 and 2
        // passed to serverQuality as "30ms" and "2%".
        assertEquals("[video, Ann, Teacher: hello, 发送, Maths, 00:00, 网络优 延迟30ms 丢包2%, 摄像头, 切换摄像头, 麦克风, 镜像, 离开]", shows(room));
        teacher.serverUpMic("s1", false);
        assertFalse(shows(room).contains("Ann"));
        teacher.serverVote("v1", 0, 2);
        // The vote with arguments (0, 2) adds a panel after the toolbar with two options, A and B.
        assertTrue(shows(room).endsWith("离开, 答题卡, A, B, 提交]"));

        teacher.serverEndClass();
        // After class ends, the waiting text leads again and the chat history remains.
        assertTrue(shows(room).startsWith("[老师还未上课，请稍候, Teacher: hello"));
        assertEquals("已下课", ShadowToast.getTextOfLatestToast());
        // Leaving goes through a confirmation dialog. Only its positive button finishes the
        // activity, and the idle lets the leave run.
        room.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(room.isFinishing());
        // The full log fixes the order: the student publishes before turning video on, turns video
        // off and unpublishes before dropping the mic, and sends leave last.
        assertEquals("[lianmai 1 s1, publish s1-camera, video on s1, video off s1, unpublish s1-camera, lianmai 0 s1, leave s1]",
                teacher.getRoomLog().toString());
    }

    @Test
    public void theMicWaitsForItsPermissionTheTeacherPausesStudentsAndLeavingUnpublishesFirst() {
        teacher.serverRoom("Maths", 1, 1, null);
        SaasStudentRoomActivity room = enter();
        // RECORD_AUDIO is denied only after entering, so that the mic-up has to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        teacher.serverStartClass();
        teacher.serverPublish("s2", "Bob", 1, "s2-camera");
        teacher.serverUpMic("s1", true);
        idle();
        PermissionsRequest asked = shadowOf(room).getLastRequestedPermission();
        // Only RECORD_AUDIO is requested, and the empty log shows nothing was published while the
        // request was open.
        assertEquals("[android.permission.RECORD_AUDIO]", Arrays.toString(asked.requestedPermissions));
        assertTrue(teacher.getRoomLog().isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The result is delivered by hand. It is what lets the publish go ahead, which is why
        // "publish s1-camera" heads the log below.
        room.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        teacher.serverStudentsAudio(false);
        room.isDocPaused = true; // status 0 then lists the users, whose rows are no camera or mic actions
        // The event goes straight to onInteractEvent instead of coming from the client; the latest
        // dialog it shows is then clicked.
        room.onInteractEvent(new MyEBEvent(4112, 0, null, null));
        // The current toast is kept so the check below can show that the click raised no different
        // toast.
        String toast = ShadowToast.getTextOfLatestToast();
        ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        room.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // serverStudentsAudio(false) shows up as pausing Bob's stream s2-camera. On leaving, the
        // student unpublishes before dropping the mic and sending leave.
        assertEquals("[publish s1-camera, video on s1, pause audio s2-camera, unpublish s1-camera, lianmai 0 s1, leave s1]",
                teacher.getRoomLog().toString());
        assertTrue(room.isFinishing());
    }

    /** Ticks the options (0 the first) of the tool panel shown and submits them. */
    private static void answer(SaasStudentRoomActivity room, int... options) {
        // Idling first makes sure the panel exists. Each option is a child index of tool_body, and
        // with no options only submit is clicked.
        idle();
        for (int option : options) {
            ((ViewGroup) room.findViewById(R.id.tool_body)).getChildAt(option).performClick();
        }
        room.findViewById(R.id.tool_submit).performClick();
    }

    @Test
    public void theTeachersToolsComeAndGoAndTheirResultsCountThisStudentsAnswer() throws Exception {
        teacher.serverRoom("Maths", 1, 1, null);
        SaasStudentRoomActivity room = enter();
        teacher.serverStartClass();
        // A snapshot with no tool open, which every ended tool must return the screen to.
        String plain = shows(room);
        teacher.serverRollCall();
        teacher.serverEndRollCall();
        teacher.serverTimer(90000);
        // 90000 ms is 90 s, shown as 01:30.
        assertTrue(shows(room).endsWith("离开, 01:30]"));
        teacher.serverStopTimer();
        teacher.serverBrainStorm("b1", "Brainstorm", "Why?");
        teacher.serverEndBrainStorm();
        assertEquals(plain, shows(room));

        teacher.serverVote("v1", 0, 3);
        // Index 1 ticks option B.
        answer(room, 1);
        teacher.serverEndVote();
        teacher.serverVoteResult(new JSONArray("[2,0,1]"));
        // The server's counts [2,0,1] plus this student's B answer give A 2, B 1, C 1, a total of
        // 4. That yields 2/4 = 50% and 1/4 = 25% for each of the others.
        assertTrue(shows(room).endsWith("离开, 答题结果, A: 2人 50%, B: 1人 25%, C: 1人 25%, 关闭]"));
        answer(room); // closed
        teacher.serverBallot("p1", "Lunch", 1, new JSONArray("[\"rice\",\"noodles\"]"));
        // Ticks both options, 0 and 1, before submitting.
        answer(room, 0, 1);
        teacher.serverBallotResult(new JSONArray("[1,0]"));
        // The counts [1,0] plus this student's two picks give rice 2 and noodles 1, a total of 3.
        // The shares show as 66% and 33%, so the percentages are cut down, not rounded.
        assertTrue(shows(room).endsWith("离开, Lunch, rice: 2人 66%, noodles: 1人 33%, 关闭]"));
    }

    @Test
    public void aStudentJoiningALiveClassGetsItsDocumentsAndVideos() throws Exception {
        teacher.serverRoom("Maths", 1, 1, null);
        teacher.serverStartClass();
        // d2 goes in first, at zIndex 2.
        teacher.serverDom(DOC_ADD.replace("d1", "d2").replace("\"zIndex\":1", "\"zIndex\":2"));
        teacher.serverDom(DOC_ADD); // below the first: the history is replayed in zIndex order
        teacher.remoteDraw("d1", 0, new JSONObject().put("type", "line").put("points", new JSONArray().put(0.1).put(0.5)));
        // The history URL is set before enter(), because the test then waits for the room to fill
        // from that history.
        DocHistoryRequest.setServerUrl(teacher.serveDocHistory());
        SaasStudentRoomActivity room = enter();
        // The polling loop waits up to 250 × 20 ms = 5 s of real time for the snapshot to begin
        // with "1". The sleep lets work off the main thread finish, and shows() idles on each
        // pass.
        for (int i = 0; i < 250 && !shows(room).startsWith("[1"); i++) {
            Thread.sleep(20);
        }
        teacher.remotePageChange("d2", 2);
        teacher.serverPublish("t1", "Teacher", 0, "t1-camera");
        assertEquals("[1, 3, video, Teacher]", shows(room)); // the document's window, the teacher; the menus step aside
        assertEquals(1, paintView(room.findViewById(android.R.id.content)).getCurrentData().size()); // with the class's draw
        teacher.serverEndClass();
    }

    @Test
    public void theBaseRoomFollowsTheTeachersMenusDocumentsVideosChatRewardsUsersAndKick() {
        // Room type 0 here, where the other tests use 1; this room also shows the 成员 and 聊天 menus.
        teacher.serverRoom("Maths", 0, 1, null);
        SaasStudentRoomActivity room = enter();
        teacher.serverStartClass();
        teacher.serverPublish("t1", "Teacher", 0, "t1-camera");
        teacher.serverDom("{\"message_from\":\"t1\",\"value\":{\"type\":\"videoDone\",\"operation\":\"videoDragToDoc\",\"rid\":\"t1-camera\","
                + "\"data\":{\"position\":{\"left\":0.5,\"top\":0.5,\"width\":0.25,\"height\":0.25},\"property\":{\"uid\":\"t1\",\"streamId\":\"t1-camera\"}}}}");
        // the teacher's video leaves the strip for the board; the tile keeps its name
        assertEquals("[画中画播放中, Teacher, Maths, 00:00, 摄像头, 切换摄像头, 麦克风, 镜像, 离开, 成员, 聊天, video, Teacher]", shows(room));
        room.findViewById(R.id.menu_camera).performClick();
        room.findViewById(R.id.menu_user_list).performClick();
        teacher.userJoin("s3", "Cid", 1, 5);
        // The counts line reads 2 students: Ann and the newly joined Cid.
        assertTrue(shows(room).contains("学生:2人 旁听:0人, 昵称, 身份, Teacher, 教师, Ann, 学生, Cid, 学生"));
        teacher.serverUserLeave("s3");
        assertFalse(shows(room).contains("Cid"));
        room.findViewById(R.id.menu_chat).performClick();
        teacher.serverChat("t1", "Teacher", 0, "hello");
        teacher.serverReward("s1");
        // The reward to s1 adds "Ann" after the chat's send button.
        assertEquals("[画中画播放中, Teacher, Maths, 00:00, 摄像头, 切换摄像头, 麦克风, 镜像, 离开, 成员, 聊天, Teacher: hello, 发送, Ann, video, Teacher]", shows(room));

        teacher.serverDom(DOC_ADD);
        assertEquals("[1, 画中画播放中, Teacher, Ann, video, Teacher]", shows(room)); // the document's window; the menus step aside
        teacher.remoteSetTeacher("s1", true); // a lecturer takes the board back to the whiteboard
        idle();
        room.findViewById(R.id.doc_menu_whiteboard).performClick();
        // Log entry 1 is the whiteboard operation the click sent.
        assertTrue(teacher.getRoomLog().get(1).contains("\"operation\":\"backToWhiteBoard\""));
        teacher.serverPublish("s2", "Bob", 1, "s2-camera");
        androidx.recyclerview.widget.RecyclerView top = room.findViewById(R.id.id_top_videos);
        idle();
        // Clicking the second tile in the top strip puts Bob in picture-in-picture, which the next
        // snapshot checks.
        top.getChildAt(1).findViewById(R.id.id_video_relative_layout).performClick();
        assertEquals("[1, 画中画播放中, Teacher, 画中画播放中, Bob, Ann, video, Teacher, video]", shows(room)); // Bob in picture-in-picture

        teacher.serverKick("s1");
        idle();
        AlertDialog kicked = (AlertDialog) ShadowDialog.getLatestDialog();
        // The kick dialog cannot be cancelled, so its positive button is the only way out.
        assertFalse(shadowOf(kicked).isCancelable());
        kicked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(room.isFinishing());
        // Leaving is logged as the third entry, after the whiteboard operation.
        assertEquals("leave s1", teacher.getRoomLog().get(2));
    }
}
