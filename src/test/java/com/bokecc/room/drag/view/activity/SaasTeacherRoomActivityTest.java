/*
 * Drives the teacher classroom screen under Robolectric. enter() sets up the room on the
 * CCAtlasClient singleton, logs in through ValidateActivity with role "0", sets the live flag and
 * builds the SaasTeacherRoomActivity the login starts. Student actions and library contents come
 * from server-side calls and from a DocLibServer served over HTTP. The screen and dialogs are read
 * as flattened lists of visible texts, and the teacher's own actions as the client's room log.
 */
package com.bokecc.room.drag.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bokecc.cloudclass.demo.activity.ValidateActivity;
import com.bokecc.doclibserver.DocLibServer;
import com.bokecc.room.drag.R;
import com.bokecc.room.drag.core.request.DocHistoryRequest;
import com.bokecc.room.drag.core.request.ListRequest;
import com.bokecc.room.drag.view.doclib.CommonListFragment;
import com.bokecc.room.drag.view.doclib.DocLibFragment;
import com.bokecc.room.drag.view.multimedia.doc.DocView;
import com.bokecc.room.drag.view.video.widget.StreamVideoView;
import com.bokecc.sskt.base.CCAtlasClient;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The teacher room, opened by the classroom entry's login with role 0; students act through the stand-in's server side. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SaasTeacherRoomActivityTest {

    /**
     * Each test talks to the room as the server through this instance, relying on the activity
     * reaching the same one through getInstance().
     */
    private final CCAtlasClient server = CCAtlasClient.getInstance();

    /**
     * Sets up the room with the given type and logs in as t1 "Tom". The live flag is set after the
     * login but before the room is built, so the activity starts already knowing whether a live is
     * running.
     */
    private SaasTeacherRoomActivity enter(int roomType, boolean live) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server.serverRoom("Maths", roomType, 1, null);
        Intent login = new Intent(RuntimeEnvironment.getApplication(), ValidateActivity.class)
                .putExtra("room_id", "r1").putExtra("user_id", "t1").putExtra("viewerName", "Tom").putExtra("role", "0");
        ValidateActivity entry = Robolectric.buildActivity(ValidateActivity.class, login).setup().get();
        idle();
        Intent room = shadowOf(entry).getNextStartedActivity();
        assertEquals(SaasTeacherRoomActivity.class.getName(), room.getComponent().getClassName());
        server.serverLive(live);
        SaasTeacherRoomActivity teacher = Robolectric.buildActivity(SaasTeacherRoomActivity.class, room).setup().get();
        // Advancing the clock by one second runs the room's delayed start-up tasks, which a plain
        // idle would leave pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return teacher;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> shows(View v) {
        List<String> out = new ArrayList<>();
        // Same walk as the student test, except that a null view adds nothing instead of failing.
        if (v != null && v.getVisibility() == View.VISIBLE) {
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

    private static String shows(SaasTeacherRoomActivity room) {
        idle();
        // The snapshot is rooted at saas_root rather than the window content.
        return shows(room.findViewById(R.id.saas_root)).toString();
    }

    private static String dialog() {
        // Reads the latest dialog's whole window, so its message and buttons come out in layout
        // order, such as "[是否结束直播？, 取消, 确定]".
        idle();
        return shows(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    /** Opens the library as the teacher does: the document menu's paint tools, then the resources cell. */
    private static DocLibFragment openLibrary(SaasTeacherRoomActivity room) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // no double tap
        room.findViewById(R.id.doc_menu_paint).performClick();
        idle();
        RecyclerView grid = ShadowDialog.getLatestDialog().findViewById(R.id.paint_tools);
        // Position 7 only has a view holder once the grid has been laid out, hence the idle after
        // the click.
        View cell = grid.findViewHolderForAdapterPosition(7).itemView;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart, 5 px inside the cell's top-left corner, go through the
        // grid's touch handling instead of performClick.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cell.getLeft() + 5, cell.getTop() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, cell.getLeft() + 5, cell.getTop() + 5, 0));
        idle();
        DocLibFragment lib = (DocLibFragment) room.getSupportFragmentManager().findFragmentById(R.id.fl_doc_lib);
        // The lists load from the HTTP library server. The test sleeps in 10 ms steps, up to 5 s,
        // until both tab 0 and tab 1 hold items, idling each time so results reach the adapters.
        for (int i = 0; i < 500 && (list(lib, 0).getAdapter().getItemCount() == 0 || list(lib, 1).getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(10);
            idle();
        }
        return lib;
    }

    private static RecyclerView list(DocLibFragment lib, int tab) {
        // The tab index doubles as the index into the child fragment manager's fragment list.
        return ((CommonListFragment<?>) lib.getChildFragmentManager().getFragments().get(tab)).getView().findViewById(R.id.common_list_recycler_view);
    }

    private static void pick(SaasTeacherRoomActivity room, int tab, int position) throws Exception {
        DocLibFragment lib = openLibrary(room);
        // Tab 1 has to be selected through its indicator before its list can be clicked.
        if (tab == 1) {
            ((ViewGroup) lib.getView().findViewById(R.id.id_slidingtab_indicator)).getChildAt(1).performClick();
            idle();
        }
        list(lib, tab).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static void tap(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    @Test
    public void theTeacherPreviewsGoesLiveSeesAStudentAndEndsTheLive() {
        SaasTeacherRoomActivity room = enter(0, false);
        // Before the live, the screen shows "未上课" and ends with the start-live button.
        assertEquals("[video, Tom, 文档, 画笔, 颜色粗细, Maths, 未上课, 摄像头, 切换摄像头, 麦克风, 镜像, 离开, 下课, 成员, 聊天, 开始直播]", shows(room));
        room.findViewById(R.id.cc_start_live_btn).performClick();
        server.serverPublish("s2", "Bob", 1, "s2-camera");
        assertEquals("[video, Tom, video, Bob, 文档, 画笔, 颜色粗细, Maths, 00:00, 摄像头, 切换摄像头, 麦克风, 镜像, 离开, 下课, 成员, 聊天]", shows(room));
        // The end-live menu is enabled only while live, and it turns disabled again after ending.
        assertTrue(room.findViewById(R.id.menu_end_live).isEnabled());

        room.findViewById(R.id.menu_end_live).performClick();
        assertEquals("[是否结束直播？, 取消, 确定]", dialog());
        tap(R.id.common_dialog_positive);
        assertEquals("已结束直播", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(room).endsWith("未上课, 摄像头, 切换摄像头, 麦克风, 镜像, 离开, 下课, 成员, 聊天, 开始直播]"));
        assertFalse(room.findViewById(R.id.menu_end_live).isEnabled());
        // Starting the live publishes the teacher's camera, and ending it unpublishes.
        assertEquals("[startLive 1, publish t1-camera, unpublish t1-camera]", server.getRoomLog().toString());
    }

    @Test
    public void aStudentWhoLeavesLeavesTheStrip() {
        SaasTeacherRoomActivity room = enter(0, false);
        room.findViewById(R.id.cc_start_live_btn).performClick();
        server.serverPublish("s2", "Bob", 1, "s2-camera");
        assertTrue(shows(room).startsWith("[video, Tom, video, Bob, 文档"));
        server.serverUserLeave("s2");
        assertTrue(shows(room).startsWith("[video, Tom, 文档"));
    }

    @Test
    public void aSmallClassIsRefusedAndALiveRoomIsContinuedOrStopped() throws Exception {
        SaasTeacherRoomActivity room = enter(1, false);
        // Room type 1 is refused with a dialog. Confirming finishes the room, and only leave is
        // logged.
        assertEquals("[暂不支持 1v1 老师端, 确定]", dialog());
        tap(R.id.common_dialog_positive);
        assertTrue(room.isFinishing());
        assertEquals("[leave t1]", server.getRoomLog().toString());

        // The document added before the next entry is what the continued live's history holds.
        server.serverDom("{\"message_from\":\"a1\",\"value\":{\"type\":\"docDone\",\"operation\":\"add\",\"rid\":\"d1\",\"data\":{\"display\":1,"
                + "\"position\":{\"width\":0.5,\"height\":0.5},\"property\":{\"docid\":\"d1\",\"totalPage\":5,\"page\":0,\"url\":\"u\"}}}}");
        DocHistoryRequest.setServerUrl(server.serveDocHistory());
        room = enter(0, true);
        // The loop polls for up to 5 s until the document from the history leads the snapshot.
        for (int i = 0; i < 250 && !shows(room).startsWith("[1"); i++) {
            Thread.sleep(20);
        }
        // Entering a room that is already live asks whether to continue or stop.
        assertEquals("[是否继续上场直播, 终止, 继续]", dialog());
        tap(R.id.common_dialog_positive);
        assertTrue(shows(room).startsWith("[1, ")); // the live's open document stays
        assertFalse(shows(room).contains("开始直播"));
        // Continuing logs startLive and the camera publish again.
        assertEquals("[startLive 1, publish t1-camera]", server.getRoomLog().toString());

        room = enter(0, true);
        // The negative button stops the live, and the start-live button comes back.
        tap(R.id.common_dialog_negative);
        assertFalse(server.isRoomLive());
        assertTrue(shows(room).endsWith("开始直播]"));
    }

    @Test
    public void theLibraryOpensDocumentsAndVideosOnlyWhileLiveFiveAtMost() throws Exception {
        DocLibServer lib = new DocLibServer();
        ListRequest.setServerUrl(lib.getUrl());
        JSONArray docs = new JSONArray();
        for (int i = 0; i < 5; i++) {
            docs.put(new JSONObject().put("id", "d" + i).put("name", "Doc " + i).put("pageSize", 3).put("roomId", "r1"));
        }
        lib.setDocs("r1", docs);
        lib.setVideos("r1", new JSONArray().put(new JSONObject().put("id", "v1").put("title", "Clip").put("mediaType", 1)));
        // Registers the media v1 that the library's video entry refers to.
        server.serverMedia("v1", 1, "http://127.0.0.1:1/v1.mp4");
        SaasTeacherRoomActivity room = enter(0, false);
        pick(room, 1, 0);
        // Before the live, picking from the library is refused with a toast.
        assertEquals("还未上课", ShadowToast.getTextOfLatestToast());
        room.findViewById(R.id.cc_start_live_btn).performClick();
        pick(room, 1, 0);
        assertTrue(shows(room).startsWith("[video, 00:00, /00:00, video, Tom")); // the inserted media's player
        // Log entry 3 carries media_type 1, matching the library entry's mediaType.
        assertTrue(server.getRoomLog().get(3).contains("\"media_type\":1"));
        for (int i = 0; i < 5; i++) {
            pick(room, 0, i); // the fifth document is one too many
        }
        // Four document windows are open, so the fifth pick was refused.
        assertEquals("[video, 00:00, /00:00, 1, 1, 1, 1, video, Tom]", shows(room));
        assertEquals("[最多只能打开5个文档, 确定]", dialog());
        // Counting the dialogs shown so far lets the loop below check only those that appear after
        // the next pick.
        int dialogs = ShadowDialog.getShownDialogs().size();
        pick(room, 0, 0); // already open: switched to, with no second refusal
        for (Dialog shownSince : ShadowDialog.getShownDialogs().subList(dialogs, ShadowDialog.getShownDialogs().size())) {
            assertFalse(shows(shownSince.getWindow().getDecorView()).contains("最多只能打开5个文档"));
        }
        DocLibFragment shown = openLibrary(room);
        shown.getView().findViewById(R.id.bt_doc_lib_close).performClick();
        idle();
        // Closing hides the library fragment, which stays attached.
        assertTrue(shown.isHidden());
        lib.stop();
    }

    @Test
    public void closingTheOpenDocumentBringsTheMenusBack() throws Exception {
        DocLibServer lib = new DocLibServer();
        ListRequest.setServerUrl(lib.getUrl());
        lib.setDocs("r1", new JSONArray().put(new JSONObject().put("id", "d1").put("name", "Doc").put("pageSize", 3).put("roomId", "r1")));
        lib.setVideos("r1", new JSONArray().put(new JSONObject().put("id", "v1").put("title", "Clip").put("mediaType", 1)));
        SaasTeacherRoomActivity room = enter(0, false);
        room.findViewById(R.id.cc_start_live_btn).performClick();
        pick(room, 0, 0);
        // While the document window is open, 下课 is not shown.
        assertFalse(shows(room).contains("下课"));
        // The close button is reached by child index inside the first StreamVideoView's DocView.
        DocView doc = ((StreamVideoView) ((ViewGroup) room.findViewById(R.id.doc_parent)).getChildAt(0)).getUiDocView();
        ((ViewGroup) doc.getChildAt(2)).getChildAt(1).performClick(); // the maximised window's 关闭
        assertTrue(shows(room).endsWith("离开, 下课, 成员, 聊天]"));
        lib.stop();
    }

    @Test
    public void theTeacherLeavesWithOrWithoutEndingTheLive() {
        SaasTeacherRoomActivity room = enter(0, false);
        room.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Without a live, the plain exit dialog's positive button finishes the room.
        assertTrue(room.isFinishing());

        room = enter(0, false);
        room.findViewById(R.id.cc_start_live_btn).performClick();
        idle();
        room.onBackPressed();
        // During a live the exit dialog offers leaving alone or leaving and ending the live.
        assertEquals("[正在直播中，是否退出教室？, 仅退出教室, 退出并结束直播]", dialog());
        tap(R.id.common_dialog_negative);
        assertTrue(room.isFinishing());
        // Leaving alone keeps the room live on the server.
        assertTrue(server.isRoomLive());

        room = enter(0, true);
        // Continues the live first, so that leaving and ending it has a live to stop.
        tap(R.id.common_dialog_positive);
        room.onBackPressed();
        tap(R.id.common_dialog_positive);
        assertTrue(room.isFinishing());
        assertFalse(server.isRoomLive());
        // Ending on exit unpublishes the camera before leave.
        assertEquals("[startLive 1, publish t1-camera, unpublish t1-camera, leave t1]", server.getRoomLog().toString());
    }
}
