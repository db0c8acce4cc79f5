/*
 * Drives the panel that holds streamed videos on a 1000 x 600 board and checks the result through
 * laid-out views. Each test adds subscribed streams with a placement code and four ratios, lays
 * the room out, and then reads three things: window positions, grid tile sizes, and which frame
 * now owns each stream's surface. In these tests placement 0 gives a free window keyed by stream
 * id, 1 a grid tile, and 2 is used where a video is bound again. Room log entries and toasts show
 * what the panel sent to the room or told the user.
 */
package com.bokecc.room.drag.view.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.room.drag.R;
import com.bokecc.room.drag.model.VideoStreamView;
import com.bokecc.room.drag.view.RoomViewsTestBase;
import com.bokecc.room.drag.view.stream.StreamDispatcher;
import com.bokecc.room.drag.view.video.widget.StreamVideoView2;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;

import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The videos the teacher puts on the document of a 16:9 small class (board 1000 x 600): free
 * windows, the tile grid (StreamVideoAdapter) and the rebind after picture-in-picture.
 */
public class MultiStreamPanelTest extends RoomViewsTestBase {

    /**
     * Made fresh before each test, so no window or tile carries over from one test to the next.
     */
    private MultiStreamPanel panel;

    @Before
    public void openPanel() {
        panel = new MultiStreamPanel(room, 1, stub(R.id.view_video_tile_layout));
        // The container is laid out at the board size before any stream arrives; every position
        // asserted later is a fraction of these 1000 x 600 pixels.
        panel.layoutContainerLeft(1000, 600, 0);
    }

    /**
     * Lays the room out first because a RecyclerView only has holders for laid-out positions; for
     * any other position findViewHolderForAdapterPosition returns null and reading itemView
     * throws.
     */
    private View tile(int position) {
        layout();
        RecyclerView grid = room.findViewById(R.id.id_stream_tiling_videos);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void videoGoesOnTheDocumentMovesAndJoinsTheGrid() throws Exception {
        SubscribeRemoteStream ann = subscribed("u1", "Ann", 1, 100);
        // Placement 0 puts Ann in a free window. The asserts read the first ratio against the
        // height and the second against the width: top 0.1 x 600 = 60, left 0.2 x 1000 = 200,
        // width 0.3 x 1000 = 300.
        panel.addStreamAtRatio(ann, 0, 0.1, 0.2, 0.3, 0.4);
        layout();
        StreamVideoView2 window = panel.getStreamViews().get("s-u1");
        assertEquals(200, window.getLeft());
        assertEquals(60, window.getTop());
        assertEquals(300, window.getWidth());
        assertSame(window.findViewById(R.id.id_video_root_rl), ann.getRemoteStream().getSurfaceView().getParent());

        // Same order here: left 0.5 x 1000 = 500 and height 0.2 x 600 = 120 after the next layout
        // pass.
        window.setVideoLayout(0.5, 0.5, 0.2, 0.2);
        panel.bringToFront(window);
        layout();
        assertEquals(500, window.getLeft());
        assertEquals(120, window.getHeight());

        SubscribeRemoteStream bob = subscribed("u2", "Bob", 1, 200);
        // Adding a grid tile also pulls Ann's free window into the grid, so the window map empties
        // while the grid list holds both users.
        panel.addStreamAtRatio(bob, 1, 0, 0, 0, 0);
        assertEquals(0, panel.getStreamViews().size());
        assertEquals(2, panel.getVideoList().size());
        // a 16:9 grid of 994 x 559 beside the small-window column, two tiles side by side
        View first = tile(0);
        // The tile height is 994 x 9 / 16 = 559.1, truncated to 559, and two tiles split the width
        // into 497 each.
        assertEquals(994 / 2, first.getWidth());
        assertEquals(559, first.getHeight());
        assertSame(first.findViewById(R.id.id_little_video_item_root), ann.getRemoteStream().getSurfaceView().getParent());

        // With Bob gone, the one remaining tile takes the whole 994 px width.
        panel.removeStream(bob, 1);
        assertEquals(1, panel.getVideoList().size());
        assertEquals(994, tile(0).getWidth());
    }

    @Test
    public void micAndCameraChangesRedrawOnlyTheirTile() throws Exception {
        panel.addStreamAtRatio(subscribed("u1", "Ann", 1, 100), 1, 0, 0, 0, 0);
        panel.addStreamAtRatio(subscribed("u2", "Bob", 1, 200), 1, 0, 0, 0, 0);
        View bob = tile(1);
        assertEquals(View.GONE, visibility(bob, R.id.id_little_video_item_mic));

        // The last argument differs between the two calls; only after both does Bob's tile show
        // the mic mark and the cover with his name, while Ann's tile keeps its cover hidden and no
        // toast is raised for another user's change.
        panel.updateUserState("u2", false, true, 0);
        panel.updateUserState("u2", false, true, 1);
        bob = tile(1);
        assertEquals(View.VISIBLE, visibility(bob, R.id.id_little_video_item_mic));
        assertEquals(View.VISIBLE, visibility(bob, R.id.id_little_video_item_other_layout));
        assertEquals("Bob", text(bob, R.id.id_little_video_item_close_video_name));
        assertEquals(View.GONE, visibility(tile(0), R.id.id_little_video_item_other_layout));
        assertEquals(0, ShadowToast.shownToastCount());

        // the teacher closes this user's own mic: only the user is told
        VideoStreamView me = new VideoStreamView();
        me.setUserId("me");
        me.setStream(client.remotePublish("me", "Me", 1, "s-me", true, true));
        // With the local user set as main stream, turning that user's mic off raises exactly one
        // toast, against none for Bob above.
        panel.updateMainStream(me, 1, 0, 0, 0, 0);
        panel.updateUserState("me", false, false, 0);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void teachersTapOnATileShowsItToTheClassOnlyWhileLive() throws Exception {
        // Logs in as role 0 user "me". While the class is not live, a tap only raises the
        // class-start tip and writes nothing to the room log.
        client.serverLogin("room1", "me", 0, "live1", 0, 0);
        panel.addStreamAtRatio(subscribed("u1", "Ann", 1, 100), 1, 0, 0, 0, 0);
        client.serverLive(false);
        tile(0).findViewById(R.id.id_little_video_item_root).performClick();
        layout();
        assertEquals(room.getString(R.string.cc_class_start_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(client.getRoomLog().isEmpty());

        client.serverLive(true);
        // The shadow clock moves on one second before the second tap, so the two taps are not back
        // to back in time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        tile(0).findViewById(R.id.id_little_video_item_root).performClick();
        layout();
        // Once live, the tap writes one room message naming the tile's user and its stream id,
        // which in these fixtures is "s-" followed by the user id.
        assertEquals(1, client.getRoomLog().size());
        JSONObject sync = new JSONObject(client.getRoomLog().get(0));
        assertEquals("u1", sync.getString("userid"));
        assertEquals("s-u1", sync.getString("streamid"));
    }

    @Test
    public void pictureInPictureUserKeepsItsVideoOutOfTheGridUntilRebound() throws Exception {
        SubscribeRemoteStream ann = subscribed("u1", "Ann", 1, 100);
        // Marking u1 as the picture-in-picture user before it joins the grid leaves its tile frame
        // empty and shows the pip badge with the name instead of the video.
        panel.setUser(true, "u1");
        panel.addStreamAtRatio(ann, 1, 0, 0, 0, 0);
        View tile = tile(0);
        FrameLayout frame = tile.findViewById(R.id.id_little_video_item_root);
        assertEquals(0, frame.getChildCount());
        assertEquals(View.VISIBLE, visibility(tile, R.id.rl_video_grid_pip));
        assertEquals("Ann", text(tile, R.id.id_little_video_item_username));

        // Clearing the mark and adding again with placement 2 puts the surface back into the
        // tile's frame and hides the badge.
        panel.setUser(false, "u1");
        panel.addStreamAtRatio(ann, 2, 0, 0, 0, 0);
        tile = tile(0);
        assertSame(tile.findViewById(R.id.id_little_video_item_root), ann.getRemoteStream().getSurfaceView().getParent());
        assertEquals(View.GONE, visibility(tile, R.id.rl_video_grid_pip));
    }

    @Test
    public void fullScreenResizesEachOfThreeTiles() throws Exception {
        for (int i = 1; i <= 3; i++) {
            panel.addStreamAtRatio(subscribed("u" + i, "S" + i, 1, 100 + i), 1, 0, 0, 0, 0);
        }
        // Lays the grid out at normal size first; the returned tile is not used.
        tile(2);
        // Full screen makes the 16:9 canvas 720 high, so 720 x 16 / 9 = 1280 wide, and a third of
        // that in integer division is 426 per tile.
        panel.setFullScreen(true);
        // the 16:9 canvas as tall as the screen, a third of it a tile
        assertEquals(720 * 16 / 9 / 3, tile(2).findViewById(R.id.id_video_relative_layout).getWidth());
    }

    @Test
    public void clearAllEmptiesWindowsAndGrid() throws Exception {
        panel.addStreamAtRatio(subscribed("u0", "W", 1, 50), 0, 0, 0, 0.2, 0.2);
        for (int i = 1; i <= 4; i++) {
            panel.addStreamAtRatio(subscribed("u" + i, "S" + i, 1, 100 + i), 1, 0, 0, 0, 0);
        }
        panel.addStreamAtRatio(subscribed("u9", "W", 1, 900), 0, 0, 0, 0.2, 0.2);
        // Six streams went in and five are listed, so one of the two free windows is not in the
        // grid list.
        assertEquals(5, panel.getVideoList().size());

        // One clearStreams call empties the grid list, the window map and the main stream, and the
        // grid view is gone after the next layout.
        panel.clearStreams();
        assertTrue(panel.getVideoList().isEmpty());
        assertTrue(panel.getStreamViews().isEmpty());
        assertNull(panel.getMainStreamView());
        layout();
        assertEquals(View.GONE, room.findViewById(R.id.id_stream_tiling_videos).getVisibility());
    }

    @Test
    public void dispatchedWindowIsClearedAfterARebind() throws Exception {
        // A dispatcher built with a null first argument still lays the stream out as a free window
        // on this panel.
        new StreamDispatcher(null, panel).setStreamLayout(subscribed("u1", "Ann", 1, 100), 0, 0, 0, 0.2, 0.2);
        StreamVideoView2 window = panel.getStreamViews().get("s-u1");
        VideoStreamView main = new VideoStreamView();
        main.setUserId("u2");
        main.setSurfaceViewList(new android.view.SurfaceView(room));
        // A rebind of a different user with placement 2 comes between the window and the clear;
        // afterwards the remote streams are empty and the earlier window has no parent.
        panel.updateMainStream(main, 2, 0, 0, 0, 0);
        panel.clearStreams();
        assertTrue(panel.getRemoteStreams().isEmpty());
        assertNull(window.getParent());
    }

    @Test
    @Config(qualifiers = "w800dp-h600dp-land-mdpi")
    public void onANarrowScreenThe16To9ContainerTakesTheScreenWidth() {
        // On an 800 x 600 screen the container takes the full 800 px width and a height of 800 x 9
        // / 16 = 450.
        panel.setVisibility(View.VISIBLE, 0);
        View container = room.findViewById(R.id.student_stream_video_container);
        assertEquals(800, container.getLayoutParams().width);
        assertEquals(450, container.getLayoutParams().height);
    }
}
