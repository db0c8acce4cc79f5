/*
 * Plays a 120 s video through the inserted-media panels on a 1280 x 720 screen, with Robolectric's
 * ShadowMediaPlayer supplying the media. The teacher's panel is driven by clicks and its seek bar,
 * and it writes avMedia and dom_operate_message entries to the room log. Those entries are then
 * fed to a student panel, which must follow them without sending anything. Other tests cover drift
 * correction, stale timeIds, player errors and release, AtlasPlayerView playing through the
 * client, and the layout of InterCutVideoView2. Time moves only when the main looper is idled, so
 * every position check follows an idle call.
 */
package com.bokecc.room.drag.view.video.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bokecc.ccdocview.SPUtil;
import com.bokecc.room.drag.R;
import com.bokecc.sskt.base.CCAtlasClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/** The inserted-media panel as DocPaintManager makes it, on a 1280 x 720 screen; a 120 s video. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class InsertedMediaPanelTest {

    /**
     * Registered in setUp as a 120 000 ms video that takes 500 ms to prepare.
     */
    private static final String VIDEO = "/sdcard/lesson.mp4";
    /**
     * Same length and preparation time, but the shadow raises an error during playback.
     */
    private static final String BROKEN = "/sdcard/broken.mp4";

    private Activity activity;
    private FrameLayout docParent;

    @Before
    public void setUp() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(120_000, 500));
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(120_000, 500);
        // The error comes 2000 ms into playback, so any panel that plays it for 4 s runs into it.
        broken.scheduleErrorAtOffset(2000, 1, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BROKEN), broken);
        // Setting this path as data source throws an IOException, so preparing it fails at once.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/bad.mp4"), new IOException("bad"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        docParent = new FrameLayout(activity);
        activity.setContentView(docParent);
    }

    /**
     * Role 0 logs in as the teacher, and the same role sets the permission flag that open() reads
     * back; insertMediaType is 1 only for the AtlasPlayerView test.
     */
    private void login(int role, int insertMediaType) {
        CCAtlasClient.getInstance().serverLogin("room1", role == 0 ? "teacher1" : "student1", role, "live1",
                insertMediaType, System.currentTimeMillis());
        SPUtil.getIntsance().put("setTeacherPermission", role == 0);
    }

    /** As DocPaintManager.createInteractMediaView, whose close listener is closeInterCutView. */
    private <T extends BaseVideoWidget> T open(final T view) {
        // close() releases the panel and takes it off the document, the same two steps the room
        // takes.
        view.setOnClickInterCutCloseListener(new BaseVideoWidget.OnClickInterCutCloseListener() {
            @Override
            public void close() {
                view.release(true);
                docParent.removeView(view);
            }

            @Override
            public int nextZIndex() {
                return 3;
            }
        });
        // The panel sits at 640 x 360 in the top left of a 1280 x 720 document.
        view.layoutInDoc(0, 0, 640, 360, 1280, 720);
        // Only a login with the teacher flag gets a panel that is not limited to clicking.
        view.setOnlyClickable(!SPUtil.getIntsance().getBoolean("setTeacherPermission", false));
        docParent.addView(view);
        view.setRid("m1");
        view.setVideoType(2);
        view.setType(1);
        view.setTopName("lesson.mp4");
        view.setMediaId("m1");
        return view;
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** A finger drags the bar from its start to the given fraction of its length. */
    private static void drag(SeekBar bar, float fraction) {
        // Touches down at the track's left end, then moves and lifts at the given fraction of the
        // track between the paddings. For example, 0.505 of a 120 s bar lands at 60.6 s, which
        // reads as 60 whole seconds.
        int y = bar.getHeight() / 2;
        int x = bar.getPaddingLeft() + (int) ((bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Keeps only the avMedia entries of the room log, in log order; these are the messages a
     * student panel replays.
     */
    private static List<JSONObject> avMedia() throws Exception {
        List<JSONObject> messages = new ArrayList<>();
        for (String s : CCAtlasClient.getInstance().getRoomLog()) {
            JSONObject json = new JSONObject(s);
            if ("avMedia".equals(json.optString("action"))) {
                messages.add(json);
            }
        }
        return messages;
    }

    /**
     * Collects the operation names of dom_operate_message entries, such as the panel's hide, show
     * and delete.
     */
    private static List<String> operations() throws Exception {
        List<String> operations = new ArrayList<>();
        for (String s : CCAtlasClient.getInstance().getRoomLog()) {
            JSONObject json = new JSONObject(s);
            if ("dom_operate_message".equals(json.optString("action"))) {
                operations.add(json.getJSONObject("value").getString("operation"));
            }
        }
        return operations;
    }

    /**
     * Handler names keep the message order, so comparing lists also checks the order in which
     * messages were sent.
     */
    private static List<String> handlers(List<JSONObject> messages) {
        List<String> handlers = new ArrayList<>();
        for (JSONObject m : messages) {
            handlers.add(m.optString("handler"));
        }
        return handlers;
    }

    /** The teacher opens the video out, as BaseClassRoomActivity.showInterOutInset does, and it plays for 3 s. */
    private InterCutVideoView teacherSession() {
        login(0, 0);
        InterCutVideoView view = open(new InterCutVideoView(activity));
        // Loaded and set to play; of the 3000 ms of looper time, 500 ms go to preparing and about
        // 2.5 s to playback.
        view.load(true, true, VIDEO);
        view.setInterOut(true);
        idle(3000);
        return view;
    }

    @Test
    public void teacherPlaysPausesSeeksAndClosesAndTheRoomIsTold() throws Exception {
        InterCutVideoView view = teacherSession();
        long playing = view.mediaPlayerCurrentPosition();
        // Playback started by itself once prepared: the position is at least 2000 ms and the start
        // label shows 00:02.
        assertTrue("started once prepared: " + playing, playing >= 2000);
        assertEquals("00:02", ((TextView) view.findViewById(R.id.tv_bottom_big_layout_start)).getText().toString());

        // The play button toggles, so on a playing video it pauses, and two more idle seconds
        // leave the position unchanged.
        view.findViewById(R.id.iv_bottom_play).performClick();
        long paused = view.mediaPlayerCurrentPosition();
        idle(2000);
        assertEquals(paused, view.mediaPlayerCurrentPosition());

        // 0.505 x 120 s = 60.6 s; after a short idle the position reads 60 whole seconds.
        drag((SeekBar) view.findViewById(R.id.sb_bottom_big_layout), 0.505f);
        idle(100);
        assertEquals(60, view.mediaPlayerCurrentPosition() / 1000);

        // Hiding writes insetChangeHide, and showing again from the document list writes
        // insetChangeShow.
        view.findViewById(R.id.iv_bottom_hide).performClick();
        assertEquals(View.GONE, view.getVisibility());
        view.setInterCutVisible(true); // DocPaintManager.updateInterCutView, from the document list
        assertEquals(Arrays.asList("insetChangeHide", "insetChangeShow"), operations());

        // Closing runs the close listener from open(), so the panel leaves the document and is
        // released; the room log ends with a delete operation.
        view.findViewById(R.id.iv_bottom_close).performClick();
        assertEquals(0, docParent.getChildCount());
        assertTrue(view.isReleased());
        List<JSONObject> sent = avMedia();
        assertEquals(Arrays.asList("init", "play", "pause", "timeupdate", "close"), handlers(sent));
        assertEquals(VIDEO, sent.get(0).getJSONObject("msg").getString("src"));
        // The timeupdate message carries the seek position in whole seconds, 60.
        assertEquals(60, sent.get(3).getJSONObject("msg").getInt("time"));
        List<String> log = CCAtlasClient.getInstance().getRoomLog();
        assertEquals("delete", new JSONObject(log.get(log.size() - 1)).getJSONObject("value").getString("operation"));
    }

    @Test
    public void studentPanelFollowsTheTeachersMessages() throws Exception {
        InterCutVideoView teacher = teacherSession();
        teacher.findViewById(R.id.iv_bottom_play).performClick();
        drag((SeekBar) teacher.findViewById(R.id.sb_bottom_big_layout), 0.505f);
        teacher.findViewById(R.id.iv_bottom_close).performClick();
        List<JSONObject> sent = avMedia();

        // The teacher's five messages were logged before this second login, yet avMedia() is empty
        // at the end, so logging in again starts an empty room log.
        login(1, 0);
        // DocPaintManager.sendMediaData2: an init for an unknown media id makes the panel
        InterCutVideoView student = open(new InterCutVideoView(activity));
        // init alone makes the panel visible but does not start playback, so the position stays at
        // 0.
        student.handleMediaMessage(sent.get(0));
        idle(1000);
        assertEquals(View.VISIBLE, student.getVisibility());
        assertEquals(0, student.mediaPlayerCurrentPosition());
        // play starts from 0, so 2000 ms later the position reads 2 whole seconds.
        student.handleMediaMessage(sent.get(1));
        idle(2000);
        assertEquals(2, student.mediaPlayerCurrentPosition() / 1000);
        student.handleMediaMessage(sent.get(2));
        long paused = student.mediaPlayerCurrentPosition();
        idle(1000);
        assertEquals(paused, student.mediaPlayerCurrentPosition());
        // timeupdate seeks to the teacher's 60 s.
        student.handleMediaMessage(sent.get(3));
        idle(100);
        assertEquals(60, student.mediaPlayerCurrentPosition() / 1000);
        student.handleMediaMessage(sent.get(4));
        assertEquals(View.GONE, student.getVisibility());
        student.release(true); // DocPaintManager.closeInterCutView, when an inserted stream comes later
        assertTrue(student.isReleased());
        assertTrue(avMedia().isEmpty());
    }

    private InterCutVideoView studentPlaying() throws Exception {
        login(1, 0);
        InterCutVideoView view = open(new InterCutVideoView(activity));
        // init carries timeId 10 and play carries 20; a later message with a smaller timeId is
        // dropped.
        view.handleMediaMessage(new JSONObject("{\"action\":\"avMedia\",\"handler\":\"init\",\"type\":\"videoMedia\",\"timeId\":\"10\",\"msg\":{\"src\":\"" + VIDEO + "\"}}"));
        idle(1000);
        view.handleMediaMessage(new JSONObject("{\"action\":\"avMedia\",\"handler\":\"play\",\"type\":\"videoMedia\",\"timeId\":\"20\"}"));
        // The 1000 ms idle covers the 500 ms preparation, and 2500 ms of playback puts the
        // position at 2 whole seconds.
        idle(2500);
        return view;
    }

    @Test
    public void driftCorrectionReseeksOnlyFiveWholeSecondsOff() throws Exception {
        InterCutVideoView view = studentPlaying();
        assertEquals(2, view.mediaPlayerCurrentPosition() / 1000);
        // In whole seconds, 6.9 against 2 gives 6 - 2 = 4 and leaves the player alone, while 7
        // gives 7 - 2 = 5 and reseeks to 7 s.
        view.updateMediaData(new JSONObject("{\"type\":\"media_sync\",\"data\":{\"current_time\":6.9}}"));
        idle(10);
        assertEquals(2, view.mediaPlayerCurrentPosition() / 1000);
        view.updateMediaData(new JSONObject("{\"type\":\"media_sync\",\"data\":{\"current_time\":7}}"));
        idle(10);
        assertEquals(7, view.mediaPlayerCurrentPosition() / 1000);
    }

    @Test
    public void rolesGetTheirButtonsAndStaleMessagesAreDropped() throws Exception {
        InterCutVideoView student = studentPlaying();
        // A student gets the iv_bottom_in button and no play or close buttons; the teacher gets
        // the opposite set.
        assertEquals(View.VISIBLE, student.findViewById(R.id.iv_bottom_in).getVisibility());
        assertEquals(View.GONE, student.findViewById(R.id.iv_bottom_play).getVisibility());
        assertEquals(View.GONE, student.findViewById(R.id.iv_bottom_close).getVisibility());
        // timeId 15 is older than the play at 20, so this pause is ignored and the position keeps
        // moving.
        student.handleMediaMessage(new JSONObject("{\"handler\":\"pause\",\"type\":\"videoMedia\",\"timeId\":\"15\"}"));
        long position = student.mediaPlayerCurrentPosition();
        idle(1000);
        assertTrue("an older pause is dropped", student.mediaPlayerCurrentPosition() > position);
        // The room log stays empty: the student's panel wrote nothing while it received messages.
        assertTrue("a student sends nothing", CCAtlasClient.getInstance().getRoomLog().isEmpty());

        InterCutVideoView teacher = teacherSession();
        assertEquals(View.GONE, teacher.findViewById(R.id.iv_bottom_in).getVisibility());
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.iv_bottom_play).getVisibility());
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.iv_bottom_close).getVisibility());
    }

    @Test
    public void outVideoIsFittedToTheWholeScreenWidth() {
        InterCutVideoView view = teacherSession();
        // Fitting 1920 x 1080 into 1280 x 693 by height gives 693 x 1920 / 1080 = 1232, narrower
        // than 1280, and the later layoutInDoc keeps that width for the out video.
        view.layoutSurface(1920, 1080, view.surfaceView, 1280, 693);
        view.layoutInDoc(0, 0, 640, 360, 1280, 720);
        assertEquals(1232, view.surfaceView.getLayoutParams().width);
    }

    @Test
    public void atlasPlayerViewPlaysThroughTheSdkPlayer() throws Exception {
        // With insertMediaType 1 the panel plays through the client, so after a pause the client's
        // own position stays at the paused value.
        login(0, 1);
        AtlasPlayerView view = open(new AtlasPlayerView(activity));
        view.load(true, true, VIDEO);
        view.setInterOut(true);
        idle(3000);
        assertEquals(2, view.mediaPlayerCurrentPosition() / 1000);
        assertEquals("00:02", ((TextView) view.findViewById(R.id.tv_bottom_big_layout_start)).getText().toString());

        view.findViewById(R.id.iv_bottom_play).performClick();
        long paused = view.mediaPlayerCurrentPosition();
        idle(1000);
        assertEquals(paused, CCAtlasClient.getInstance().mediaPlayerCurrentPosition());

        // Closing sets the client's duration to 0 and sends no avMedia message; the second-to-last
        // log entry carries status 0.
        view.findViewById(R.id.iv_bottom_close).performClick();
        assertEquals(0, docParent.getChildCount());
        assertEquals(0, CCAtlasClient.getInstance().mediaPlayerDuration());
        assertTrue("the stream reaches the others, not avMedia", avMedia().isEmpty());
        List<String> log = CCAtlasClient.getInstance().getRoomLog();
        assertEquals(0, new JSONObject(log.get(log.size() - 2)).getInt("status"));
    }

    /**
     * Builds a message with a handler, a media type, a timeId and a source, with the fixed
     * filename "f".
     */
    private static JSONObject event(String handler, String type, int timeId, String src) throws Exception {
        return new JSONObject("{\"handler\":\"" + handler + "\",\"type\":\"" + type + "\",\"timeId\":\"" + timeId
                + "\",\"msg\":{\"src\":\"" + src + "\",\"filename\":\"f\"}}");
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object view, String name, Object value) throws Exception {
        Field f = view.getClass().getDeclaredField(name);
        f.setAccessible(true);
        if (value != null) f.set(view, value);
        return (T) f.get(view);
    }

    @Test
    public void releaseStopsEveryPlayerAndAFailedPlayerIsNotCurrent() throws Exception {
        InterCutVideoView view = studentPlaying();
        // An audio media with its own init and play runs beside the video, so the panel holds two
        // players in playerMap.
        view.handleMediaMessage(event("init", "audioMedia", 30, VIDEO));
        view.handleMediaMessage(event("play", "audioMedia", 40, VIDEO));
        idle(1000);
        List<IMediaPlayer> players = new ArrayList<>(((Map<String, IMediaPlayer>) field(view, "playerMap", null)).values());
        assertEquals(2, players.size());
        // release() stops both players, not only the current one.
        view.release();
        for (IMediaPlayer p : players) assertFalse(p.isPlaying());

        // The IOException from bad.mp4 leaves the panel released right after init.
        view.handleMediaMessage(event("init", "videoMedia", 50, "/sdcard/bad.mp4"));
        assertTrue(view.isReleased());
        // BROKEN plays until its error at 2000 ms, and after 4000 ms of idling the panel is
        // released.
        view.handleMediaMessage(event("init", "videoMedia", 60, BROKEN));
        view.handleMediaMessage(event("play", "videoMedia", 70, BROKEN));
        idle(4000);
        assertTrue("an error releases the current player", view.isReleased());
    }

    @Test
    public void aPlayWithinTwoSecondsOfAPausedPrepareKeepsPlaying() throws Exception {
        login(1, 0);
        InterCutVideoView view = open(new InterCutVideoView(activity));
        // load(true, false) prepares without playing, and the old panel does the same through
        // showInterCut.
        view.load(true, false, VIDEO); // DocPaintManager.addResourceDocView of a paused media
        InterCutVideoView2 old = new InterCutVideoView2(activity);
        docParent.addView(old);
        old.showInterCut(true, false, VIDEO);
        idle(1000);
        // play arrives 1000 ms after the paused prepare. After 2200 ms of real time and 2600 ms of
        // looper time, both panels are still playing: the new one is past 2000 ms and the old
        // one's small start label shows 00:02.
        view.handleMediaMessage(event("play", "videoMedia", 10, VIDEO));
        old.handleInteractEvent(event("play", "videoMedia", 10, VIDEO));
        Thread.sleep(2200);
        idle(2600);
        assertTrue(view.mediaPlayerCurrentPosition() >= 2000);
        TextView start = old.findViewById(R.id.tv_bottom_small_layout_start);
        assertEquals("00:02", start.getText().toString());
    }

    @Test
    public void oldPanelReleasesEveryPlayerAndFollowsItsLayout() throws Exception {
        login(1, 0);
        InterCutVideoView2 view = new InterCutVideoView2(activity);
        docParent.addView(view);
        SurfaceView surface = (SurfaceView) ((FrameLayout) view.findViewById(R.id.fl_inter_video)).getChildAt(0);
        // surfaceChanged is fired by hand before any player exists, and the call must return with
        // no player to act on.
        for (SurfaceHolder.Callback c : Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceChanged(surface.getHolder(), 0, 640, 360); // no player yet
        }
        // The margins follow the ratios against the 1000 x 500 area: left 0.1 x 1000 = 100 and top
        // 0.4 x 500 = 200.
        view.applyInsetRatioLayout(1000, 500, 0.1, 0.4, 0.5, 0.5);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(100, lp.leftMargin);
        assertEquals(200, lp.topMargin);

        view.showInterCut(true, true, VIDEO);
        idle(1000);
        // A close message followed by releasePlayers ends the first run before the next show.
        view.handleInteractEvent(event("close", "videoMedia", 10, VIDEO));
        view.releasePlayers();

        // Two shows in a row, the second with false as first argument, leave players in
        // mediaPlayers, and releasePlayers stops each of them.
        view.showInterCut(true, true, VIDEO);
        view.showInterCut(false, true, VIDEO);
        idle(1000);
        List<IMediaPlayer> players = new ArrayList<>(((Map<String, IMediaPlayer>) field(view, "mediaPlayers", null)).values());
        view.releasePlayers();
        for (IMediaPlayer p : players) assertFalse(p.isPlaying());

        // After the error at 2000 ms, the end label still shows the 120 s duration as /02:00.
        view.showInterCut(true, true, BROKEN);
        idle(4000);
        assertEquals("/02:00", ((TextView) view.findViewById(R.id.tv_bottom_small_layout_end)).getText().toString());

        // The video size is set by reflection so that applyLayout has a 1920 x 1080 source; with
        // the out flag set, the surface width comes to 1149 in a 1280 x 673 area.
        field(view, "videoWidth", 1920);
        field(view, "videoHeight", 1080);
        view.setInterOut(true);
        view.applyLayout(0, 0, 320, 180, 1280, 673);
        assertEquals(1149, surface.getLayoutParams().width);
    }
}
