/*
 * Robolectric tests of DocPaintManager, the document zone, built the way the room builds it on a
 * 1280 x 720 screen. open() logs in as teacher or student, replaces the activity content with a
 * frame holding the zone's ViewStub, and builds the zone with a size and a class kind. It also
 * records every listener callback as a string in heard and forces a full layout. Helpers then add
 * document windows from teacher-style JSON messages and drive touches. They read back two things:
 * the strokes held by a window's paint view, and the messages this client logged to the room under
 * each action. A test may call open twice; the second call replaces the room and zone fields, and
 * heard keeps growing.
 */
package com.bokecc.room.drag.view.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bokecc.ccdocview.CCDocPaintView;
import com.bokecc.courseware.view.shape.BaseShapeView;
import com.bokecc.room.drag.R;
import com.bokecc.room.drag.model.DocLibDocBean;
import com.bokecc.room.drag.model.DocListBean;
import com.bokecc.room.drag.model.DocMediaBean;
import com.bokecc.room.drag.model.DomVideoBean;
import com.bokecc.room.drag.view.base.BaseActivity;
import com.bokecc.room.drag.view.multimedia.doc.DocView;
import com.bokecc.room.drag.view.multimedia.doc.SendTextView;
import com.bokecc.room.drag.view.video.widget.InterCutVideoView;
import com.bokecc.room.drag.view.video.widget.StreamVideoView;
import com.bokecc.room.drag.view.video.widget.SuspensionVideoView;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.callback.OnDocSyncMessageListener;
import com.bokecc.stream.bean.CCStream;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The document zone as BaseClassRoomActivity.getOrCreateDocView makes it, in a room whose layout
 * holds the zone's ViewStub, on a 1280 x 720 screen; the teacher acts through CCAtlasClient.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class DocPaintManagerTest {

    /**
     * BaseActivity needs a layout id, so a stock platform layout is supplied; open() replaces the
     * content straight away.
     */
    public static class Room extends BaseActivity {
        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }
    }

    @Before
    public void media() {
        // Gives ShadowMediaPlayer media info for both files: a 120 s duration and a 500 ms
        // preparation delay. This lets players built on these paths prepare during the tests.
        for (String media : new String[]{"/sdcard/lesson.mp4", "/sdcard/a.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new ShadowMediaPlayer.MediaInfo(120_000, 500));
        }
    }

    private final CCAtlasClient client = CCAtlasClient.getInstance();
    private final List<String> heard = new ArrayList<>();
    private Room room;
    private DocPaintManager zone;

    /** role 0 teacher, 1 student; the small class floats with the zoom button. */
    private DocPaintManager open(int role, boolean live, boolean smallClass, int width, int height) {
        // The user ids teacher1 and student1 must match the ids that the remote rights calls use,
        // or those calls count as aimed at someone else.
        client.serverLogin("room1", role == 0 ? "teacher1" : "student1", role, "live1", 0, 1000);
        client.serverLive(live);
        room = Robolectric.buildActivity(Room.class).setup().get();
        FrameLayout root = new FrameLayout(room);
        ViewStub stub = new ViewStub(room, R.layout.cc_view_doc_layout);
        stub.setId(R.id.view_video_doc_layout);
        root.addView(stub);
        room.setContentView(root);
        // Small classes get the offset of 100 and big classes 0; the teacher flag is role 0 and
        // the ratio is 16:9.
        zone = new DocPaintManager(room, role == 0, smallClass, width, height, smallClass ? 100 : 0, 16.0 / 9);
        zone.setVisibility(View.VISIBLE);
        zone.setDocManagerListener(new DocPaintManager.DocManagerListener() {
            public void onDrawAuthChanged(String userid, boolean allow) { heard.add("draw " + userid + " " + allow); }
            public void onPPTTriggerChanged(String userid, boolean allow) { heard.add("ppt " + userid + " " + allow); }
            public void onSetTeacherStatus(String userid, boolean allow) { heard.add("teacher " + userid + " " + allow); }
            public void onDocVisibilityChanged(boolean visible) { heard.add("visible " + visible); }
            public void onDocListItemAdded(DocListBean bean) { heard.add("added " + bean.getId() + " " + bean.getType()); }
            public void onDocListItemRemoved(String id) { heard.add("removed " + id); }
            public void onDocAuthChanged(boolean allow) { heard.add("docAuth " + allow); }
            public void onDocReady() { heard.add("library"); }
        });
        zone.setFullScreenListener(full -> heard.add("full " + full));
        // Lays out at once so that layout params and margins are final when the caller reads them.
        layout();
        return zone;
    }

    private void layout() {
        // Idles first so posted view work has run, then forces the decor to exactly 1280 x 720
        // whatever the window size is.
        idle();
        View decor = room.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1280, 720);
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** A document-window message of the teacher, parsed as dispatchDomMessage parses it. */
    private static DomVideoBean.ValueBean dom(String operation, String rid, int display, double left, double top,
                                              double width, double height) {
        // The JSON uses single quotes, which Gson's lenient reader accepts. The position and
        // scroll values are fractions of the zone, and the property makes rid the docid of a
        // 5-page document.
        String json = "{'message_from':'teacher1','value':{'type':'docDone','operation':'" + operation
                + "','rid':'" + rid + "','data':{'display':" + display + ",'pptDisplay':0,'position':{'left':"
                + left + ",'top':" + top + ",'width':" + width + ",'height':" + height + ",'zIndex':1},"
                + "'scrollTo':{'scrollX':0.5,'scrollY':0.25},'property':{'docid':'" + rid
                + "','fileName':'Lesson.pdf','pageTitle':'Lesson','totalPage':5,'page':0,'url':'u','flag':'zoomIn'}}}}";
        return new Gson().fromJson(json, DomVideoBean.class).getValue();
    }

    /** The teacher adds a window at a tenth of the zone, half its size. */
    private StreamVideoView addWindow(String rid) {
        // In a 1000 x 562 zone these fractions give a window 500 px wide and 281 px high, with its
        // left edge at 100.
        DomVideoBean.ValueBean value = dom("add", rid, 1, 0.1, 0.1, 0.5, 0.5);
        zone.addDocView(value, value.getData().getProperty(), false);
        layout();
        return window(rid);
    }

    private ViewGroup docParent() {
        return room.findViewById(R.id.doc_parent);
    }

    private StreamVideoView window(String rid) {
        for (int i = 0; i < docParent().getChildCount(); i++) {
            View child = docParent().getChildAt(i);
            // A window is matched by the docid of its document view; null means the window is
            // closed or was never added.
            if (child instanceof StreamVideoView && rid.equals(((StreamVideoView) child).getUiDocView().getDocID())) {
                return (StreamVideoView) child;
            }
        }
        return null;
    }

    private static CCDocPaintView paint(StreamVideoView window) {
        return window.getUiDocView().getCCDocPaintView();
    }

    private static List<JSONObject> strokes(StreamVideoView window, int page) {
        Map<Integer, List<JSONObject>> data = paint(window).getCurrentData();
        // A page with no drawing has no key, so an empty list is returned to keep size checks from
        // hitting null.
        return data.containsKey(page) ? data.get(page) : Collections.<JSONObject>emptyList();
    }

    /** A finger on the window's page: a line from (x, y) to (x + 100, y + 20), or a tap. */
    private static void stroke(View window, int x, int y, boolean tap) {
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A drag goes down at (x, y), moves to (x + 50, y + 10) and lifts at (x + 100, y + 20); a
        // tap keeps all three events at (x, y).
        int dx = tap ? 0 : 100;
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y + dx / 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dx / 5, 0));
    }

    /** What this client sent to the room under an action (draw, page_change, dom_operate_message ...). */
    private List<JSONObject> sent(String action) throws Exception {
        List<JSONObject> values = new ArrayList<>();
        // Parses every message the client logged and keeps the value objects under the matching
        // action, in the order they were sent.
        for (String s : client.getRoomLog()) {
            JSONObject json = new JSONObject(s);
            if (action.equals(json.optString("action"))) {
                values.add(json.getJSONObject("value"));
            }
        }
        return values;
    }

    private static FrameLayout.LayoutParams params(View view) {
        return (FrameLayout.LayoutParams) view.getLayoutParams();
    }

    private static JSONObject line() throws Exception {
        return new JSONObject().put("type", "line").put("color", "#0000ff").put("width", 2)
                .put("points", new JSONArray().put(0.1).put(0.1).put(0.5).put(0.5));
    }

    @Test
    public void smallClassFloatsAndTheZoomButtonTogglesFullScreenBigClassIsCentred() {
        open(0, true, true, 1000, 562);
        View zoneView = room.findViewById(R.id.levelContentZone);
        View zoom = room.findViewById(R.id.zoomButton);
        assertEquals(1000, params(zoneView).width);
        assertEquals(562, params(zoneView).height);
        assertEquals(View.VISIBLE, zoom.getVisibility());
        // The zoom button sits at the zone width plus the 100 offset, minus 40.
        assertEquals(1000 + 100 - 40, params(zoom).leftMargin);
        StreamVideoView window = addWindow("d1");

        // In full screen the zone grows to the whole 1280 x 720 screen and the half-width window
        // scales with it to 640.
        zoom.performClick();
        assertEquals(1280, params(zoneView).width);
        assertEquals(720, params(zoneView).height);
        assertEquals(640, params(window).width);
        assertEquals(0, params(room.findViewById(R.id.student_doc_container)).leftMargin);
        zoom.performClick();
        assertEquals(1000, params(zoneView).width);
        // Toggling back restores the 1000 px zone and the 500 px window.
        assertEquals(500, params(window).width);
        assertTrue(heard.containsAll(java.util.Arrays.asList("full true", "full false")));

        open(1, true, false, 1196, 673);
        assertEquals(1196, params(room.findViewById(R.id.levelContentZone)).width);
        // The big-class zone is not floated; its top margin is 47, which is 720 minus 673.
        assertEquals(47, params(room.findViewById(R.id.levelContentZone)).topMargin);
        assertEquals(View.GONE, room.findViewById(R.id.zoomButton).getVisibility());
    }

    @Test
    public void penColourWidthTextAndEraserReachTheBoardAndTheTextBarSendsText() throws Exception {
        open(0, true, true, 1000, 562);
        // The teacher gets the setup flag before drawing; setPaintTool(1) then draws lines with
        // the colour and width set just before.
        zone.handleOnSetupTeacher(true);
        StreamVideoView window = addWindow("d1");
        zone.setColor("#00ff00");
        zone.setStrokeWidth(4);
        zone.setPaintTool(1);
        stroke(window, 100, 100, false);
        JSONObject drawn = strokes(window, 0).get(0);
        assertEquals("#00ff00", drawn.getString("color"));
        assertEquals(4, drawn.getDouble("width"), 0);
        // The draw message carries the docid of the window it was drawn on.
        assertEquals("d1", sent("draw").get(0).getString("docid"));

        // Tool 2 turns a tap into a text prompt: the send bar opens and the listener hears docAuth
        // false.
        zone.setPaintTool(2);
        zone.setTextSize(20);
        stroke(window, 200, 150, true);
        SendTextView bar = room.findViewById(R.id.doc_send_text);
        assertTrue(bar.isShowing());
        assertTrue(heard.contains("docAuth false"));
        ((EditText) bar.getChildAt(0)).setText("x = 2");
        bar.getChildAt(1).performClick();
        assertFalse(bar.isShowing());
        JSONObject text = strokes(window, 0).get(1);
        assertEquals("x = 2", text.getString("text"));
        assertEquals(20, text.getInt("textSize"));

        // Switching to tool 6 leaves the page as it is, while tool 3 empties it.
        zone.setPaintTool(6);
        assertEquals(1, strokes(window, 0).size());
        zone.setPaintTool(3);
        assertTrue(strokes(window, 0).isEmpty());
    }

    @Test
    public void theBoardsChangesGoToTheRoomAndTheRoomsComeOntoTheBoardWithoutEchoing() throws Exception {
        open(0, true, false, 1000, 562);
        zone.handleOnSetupTeacher(true);
        zone.setPaintTool(1);
        // In a big class without a document window, the board's first child under the holder takes
        // the drawing.
        ViewGroup board = (ViewGroup) ((ViewGroup) room.findViewById(R.id.cc_paint_board_holder)).getChildAt(0);
        stroke(board, 100, 100, false);
        // A local stroke is sent as a courseware add whose shape type is path.
        assertEquals("add", sent("courseware").get(0).getString("operation"));
        assertEquals("path", sent("courseware").get(0).getJSONObject("shape").getString("type"));

        JSONObject text = new JSONObject().put("id", "x1").put("type", "text").put("canvasW", 1000)
                .put("canvasH", 562).put("centerX", 500).put("centerY", 300).put("textSize", 20).put("textContent", "hi");
        client.remoteShape("add", text);
        // The move is sent on a copy, so the original text object keeps its centre for the calls
        // that follow.
        client.remoteShape("move", new JSONObject(text.toString()).put("centerX", 700));
        idle();
        // Child 0 is the locally drawn path, so the remote text is child 1; the delta of 1 allows
        // for rounding when the shape is placed.
        BaseShapeView shown = (BaseShapeView) board.getChildAt(1);
        assertEquals(700, shown.getCoursewareInfo().getCenterX(), 1);
        client.remoteShape("update", text.put("textContent", "bye"));
        idle();
        assertEquals("bye", shown.getCoursewareInfo().getTextContent());
        client.remoteShape("delete", text);
        idle();
        // Deleting the text leaves only the path, and clear removes both.
        assertEquals(1, board.getChildCount());
        client.remoteShape("clear", null);
        idle();
        assertEquals(0, board.getChildCount());
        // None of the remote add, move, update, delete or clear calls is sent back: only the one
        // local stroke went out.
        assertEquals(1, sent("courseware").size());
    }

    @Test
    public void theRoomsDrawsPageTurnsAndSlideStepsAppearOnce() throws Exception {
        open(1, true, true, 1000, 562);
        StreamVideoView window = addWindow("d1");
        client.remoteDraw("d1", 0, line());
        client.remoteDraw("d9", 0, line());
        idle();
        // The draw for d9 has no open window and is dropped; only the d1 line appears.
        assertEquals(1, strokes(window, 0).size());
        // one batch: a draw on a closed document does not drop the next one
        java.lang.reflect.Field sync = CCAtlasClient.class.getDeclaredField("docSyncMessageListener");
        sync.setAccessible(true);
        JSONArray batch = new JSONArray();
        for (String doc : new String[]{"d9", "d1"}) {
            batch.put(new JSONObject().put("action", "draw").put("value", new JSONObject().put("docid", doc)
                    .put("page", 0).put("data", line()).put("msgid", "b" + doc)));
        }
        ((OnDocSyncMessageListener) sync.get(client)).OnDocSyncMessageReceived(batch);
        assertEquals(2, strokes(window, 0).size());

        // The page change and the step are both for page 2; the doc view's fourth child shows the
        // step number.
        client.remotePageChange("d1", 2);
        client.remotePptStep("d1", 2, 3);
        idle();
        assertEquals(2, paint(window).getCurrentPage());
        assertEquals(3, paint(window).getStep());
        assertEquals("3", ((TextView) window.getUiDocView().getChildAt(3)).getText().toString());
    }

    @Test
    public void rightsFromTheTeacherChangeWhatTheStudentMayDo() throws Exception {
        open(1, true, true, 1000, 562);
        StreamVideoView window = addWindow("d1");
        // Before any grant, a student's drag leaves nothing on the page.
        stroke(window, 100, 100, false);
        assertTrue(strokes(window, 0).isEmpty());

        client.remoteAuthDraw("student1", true);
        idle();
        assertEquals("你可以使用画笔工具了！", ShadowToast.getTextOfLatestToast());
        stroke(window, 100, 100, false);
        // With rights, the student's stroke uses #FF000F and exactly one draw is sent.
        assertEquals("#FF000F", strokes(window, 0).get(0).getString("color"));
        assertEquals(1, sent("draw").size());
        client.remoteAuthDraw("student1", false);
        idle();
        assertEquals("你现在无权使用画笔工具了！", ShadowToast.getTextOfLatestToast());
        stroke(window, 100, 100, false);
        // After the rights are taken back, a drag sends nothing more.
        assertEquals(1, sent("draw").size());

        client.remoteSetTeacher("student1", true);
        idle();
        assertEquals("您被老师设为讲师", ShadowToast.getTextOfLatestToast());
        // Being set as a lecturer makes the window take more than plain clicks.
        assertFalse(window.getOnlyClickable());
        assertTrue(heard.contains("teacher student1 true"));

        client.remotePptTrigger("student1", true);
        idle();
        assertEquals("你可以操作PPT了！", ShadowToast.getTextOfLatestToast());
        // With the PPT right, a tap on the window sends a slide step of 1.
        stroke(window, 100, 100, true);
        assertEquals(1, sent("animation_change").get(0).getInt("step"));
        assertTrue(heard.containsAll(java.util.Arrays.asList("draw student1 true", "ppt student1 true")));
    }

    @Test
    public void rightsOfOtherUsersOnlyReachTheListener() {
        open(1, true, true, 1000, 562);
        StreamVideoView window = addWindow("d1");
        client.remoteAuthDraw("student2", true);
        client.remoteSetTeacher("student2", true);
        idle();
        // Rights for student2 show no toast and leave this student's window click-only.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(window.getOnlyClickable());
        // The last recorded callback is still the draw grant, so the set-teacher call for another
        // user adds nothing to heard.
        assertEquals(Collections.singletonList("draw student2 true"), heard.subList(heard.size() - 1, heard.size()));
    }

    @Test
    public void drawingHistoryOfAPageIsLoaded() throws Exception {
        open(1, true, true, 1000, 562);
        client.remoteDraw("d1", 0, line());
        client.remoteDraw("d1", 1, line());
        client.remoteDraw("WhiteBorad", 0, line());
        client.remoteDraw("d3", 0, line());
        idle();
        StreamVideoView window = addWindow("d1");
        StreamVideoView third = addWindow("d3");
        // Draws received before a window opened are not on it until loadDrawHistory is called.
        assertTrue(strokes(window, 0).isEmpty());
        zone.loadDrawHistory();
        idle();
        // The history puts each page's line on the right page of d1 and on d3.
        assertEquals(1, strokes(window, 0).size());
        assertEquals(1, strokes(window, 1).size());
        assertEquals(1, strokes(third, 0).size());
    }

    @Test
    public void windowsFollowTheTeachersMessagesAndTheTeachersOwnActionsAreSent() throws Exception {
        open(1, true, true, 1000, 562);
        StreamVideoView window = addWindow("d1");
        // The window's left edge is 0.1 of 1000 and its height is 0.5 of 562.
        assertEquals(100, params(window).leftMargin);
        assertEquals(281, params(window).height);
        assertTrue(heard.contains("visible true"));

        zone.maximizeDocView("d1", 0);
        assertTrue(window.isOut());
        // Restoring takes the size from the message: 0.4 of the 1000 px zone gives 400.
        zone.restoreDocView(dom("zoomIn", "d1", 1, 0.2, 0.2, 0.4, 0.4));
        assertFalse(window.isOut());
        assertEquals(400, params(window).width);
        room.findViewById(R.id.zoomButton).performClick();
        // In full screen the 0.2 left fraction is applied to 1280, giving 256.
        assertEquals(256, params(window).leftMargin);
        room.findViewById(R.id.zoomButton).performClick();
        zone.scrollDocView(dom("scroll", "d1", 1, 0, 0, 0, 0));
        // The scrolled paint view reads 200, which is half of the window's 400 px width.
        assertEquals(200, paint(window).getScrollX());
        zone.minimizeDocView("d1");
        assertEquals(View.GONE, window.getVisibility());
        zone.reShowDocView(null, "d1", null, false);
        assertEquals(View.VISIBLE, window.getVisibility());
        zone.clearActiveDocView("d1");
        assertNull(window("d1"));
        // A student following the teacher's messages sends no window operations of its own.
        assertTrue(sent("dom_operate_message").isEmpty());

        open(0, true, true, 1000, 562);
        zone.handleOnSetupTeacher(true);
        window = addWindow("d2");
        DocView doc = window.getUiDocView();
        ((ViewGroup) ((ViewGroup) doc.getChildAt(1)).getChildAt(1)).getChildAt(1).performClick();
        assertTrue(window.isOut());
        ((ViewGroup) doc.getChildAt(2)).getChildAt(1).performClick();
        assertNull(window("d2"));
        List<JSONObject> ops = sent("dom_operate_message");
        assertEquals("enlarge", ops.get(0).getString("operation"));
        // The enlarge is sent with a width ratio of 1, followed by a delete, and the listener
        // hears the window removed.
        assertEquals(1, ops.get(0).getDouble("widthR"), 0);
        assertEquals("delete", ops.get(1).getString("operation"));
        assertTrue(heard.contains("removed d2"));
    }

    @Test
    public void aWindowOpenedMaximizedRestoresToItsOwnWidthAndHeight() {
        open(1, true, true, 800, 600);
        // Display 3 opens the window maximized at the full zone size.
        DomVideoBean.ValueBean value = dom("add", "d1", 3, 0, 0, 1, 1);
        zone.addDocView(value, value.getData().getProperty(), false);
        StreamVideoView window = window("d1");
        // The window keeps 270 x 360 as the size it restores to, not the maximized zone size.
        assertEquals(270, window.getInWidth());
        assertEquals(360, window.getInHeight());
    }

    @Test
    public void boardAndDocumentsSwitchAndTheTeacherOpensALibraryDocument() throws Exception {
        open(0, true, false, 1196, 673);
        zone.onShowBlackBoard(true);
        // Showing the board hides the document windows, and going back to documents shows them
        // again; both switches are sent in that order.
        assertEquals(View.GONE, docParent().getVisibility());
        zone.onShowDocView(true);
        assertEquals(View.VISIBLE, docParent().getVisibility());
        List<JSONObject> ops = sent("dom_operate_message");
        assertEquals("backToWhiteBoard", ops.get(0).getString("operation"));
        assertEquals("backToDoc", ops.get(1).getString("operation"));

        DocLibDocBean doc = new Gson().fromJson("{'picDomain':'http://pic','roomId':'r9','id':'lib1','name':'Maths',"
                + "'pageSize':12,'useSDK':0,'mode':0}", DocLibDocBean.class);
        // A library document opens maximized and is titled with its name; it becomes the last
        // document-list item, reported with type 3.
        zone.openDocFromResourceLib(doc);
        layout();
        assertTrue(window("lib1").isOut());
        assertEquals("Maths", window("lib1").getUiDocView().getTitle());
        assertEquals("lib1", zone.getLastDocListItem().getId());
        assertTrue(heard.contains("added lib1 3"));
        assertEquals("add", sent("dom_operate_message").get(2).getString("operation"));
        // The first page URL is built from the picture domain, the room id, the document id and
        // page 0.
        assertEquals("http://pic/image/r9/lib1/0.jpg", sent("page_change").get(0).getString("url"));
    }

    @Test
    public void pageMediaInsertedPlayerAndStreamedMediaWindow() throws Exception {
        open(1, true, true, 1000, 562);
        DocMediaBean media = new DocMediaBean();
        media.setDocId("d1");
        media.setPageNum(1);
        media.setDpData("[{\"handle\":\"play\"}]");
        HashMap<String, DocMediaBean> medias = new HashMap<>();
        medias.put("d1", media);
        // Media are keyed by docid, so the window opened for d1 hands its dpData to its paint
        // view.
        zone.setMediaMap(medias);
        StreamVideoView window = addWindow("d1");
        assertEquals("[{\"handle\":\"play\"}]", paint(window).getMediaData());

        // An inserted video goes into the document parent as an InterCutVideoView and is listed as
        // type 1; closing it drops it and reports the removal.
        zone.addMediaViewWithDoc(true, true, "m1", "m1", "/sdcard/lesson.mp4", "lesson.mp4", 0, 0, 320, 180);
        assertTrue(zone.getInterCutView() instanceof InterCutVideoView);
        assertEquals(docParent(), zone.getInterCutView().getParent());
        assertTrue(heard.contains("added m1 1"));
        zone.closeInterCutView();
        assertNull(zone.getInterCutView());
        assertTrue(heard.contains("removed m1"));

        SubscribeRemoteStream stream = client.remotePublish("teacher1", "T", 0, "inset-1", true, true);
        SuspensionVideoView streamed = new SuspensionVideoView(room);
        // The stream is attached inside the subscribe callback, so idle() has to run before the
        // view is handed to the zone.
        client.SubscribeStream(stream.getRemoteStream(), 2, new CCAtlasCallBack<CCStream>() {
            public void onSuccess(CCStream ccStream) {
                streamed.attachStreamAt(stream, ccStream, 0, 0, 320, 180, false);
            }

            public void onFailure(int errCode, String errMsg) {
            }
        });
        idle();
        zone.setSuspensionView(streamed);
        // Moving the suspension view keeps it in the document parent, and removeSuspensionView
        // detaches it completely.
        zone.updateSuspensionView(0.5, 0.5, 0.25, 0.25);
        assertEquals(docParent(), streamed.getParent());
        zone.removeSuspensionView();
        assertNull(streamed.getParent());
    }

    @Test
    public void theTeachersResourceMediaReusesItsPlayer() {
        open(0, true, false, 1196, 673);
        // With insert type 1, a second resource on the same file reuses the player instead of
        // building a new one.
        client.getInteractBean().setInsertMediaType(1);
        zone.addResourceDocView(false, true, "m1", "/sdcard/a.mp3", "a.mp3", 0, 0, 320, 180);
        View player = zone.getInterCutView();
        zone.addResourceDocView(false, true, "m2", "/sdcard/a.mp3", "a.mp3", 0, 0, 320, 180);
        assertTrue(player == zone.getInterCutView());
        assertEquals(docParent(), player.getParent());
    }

    @Test
    public void classStartsStopsAndIsReleased() {
        open(1, false, true, 1000, 562);
        // Starting the class shows the zoom button, even though the room was opened with live off.
        zone.startClass();
        assertEquals(View.VISIBLE, room.findViewById(R.id.zoomButton).getVisibility());
        StreamVideoView window = addWindow("d1");
        zone.handleOnSetupTeacher(true);
        room.findViewById(R.id.zoomButton).performClick();

        // Stopping the class closes the windows and hides zoom. It also reports the lecturer flag
        // as false and returns the zone to its 1000 px width, although the zoom had left it full
        // screen.
        zone.stopClass(false);
        assertNull(window("d1"));
        assertEquals(View.GONE, room.findViewById(R.id.zoomButton).getVisibility());
        assertTrue(heard.contains("teacher student1 false"));
        assertEquals(1000, params(room.findViewById(R.id.levelContentZone)).width);

        zone.addMediaViewWithDoc(false, true, "m1", "m1", "/sdcard/a.mp3", "a.mp3", 0, 0, 320, 180);
        layout();
        // Advances a second, past the 500 ms preparation delay, before clearing, so the player is
        // prepared when it is released.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Clearing every source empties the media list and the student document container.
        zone.clearAllViewSource(true);
        assertTrue(zone.getMediaViews().isEmpty());
        assertEquals(0, ((ViewGroup) room.findViewById(R.id.student_doc_container)).getChildCount());
    }
}
