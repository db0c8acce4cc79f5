/*
 * Checks SuspensionVideoView, the floating window for a screen share, which showShare builds
 * inside the subscription callback. The window carries a name bar above and below the video, so
 * its video frame is 48 px shorter than the window. layoutSuspensionRatio turns fractions of the
 * board size into the window's position and size. The stream field keeps the last subscribed
 * stream so that tests can reach its SurfaceView and detach it.
 */
package com.bokecc.room.drag.view.video.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bokecc.room.drag.R;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;

import org.junit.Test;

/** Floating windows of a screen share or a camera; the name bars take 24 px above and below the video. */
public class SuspensionVideoViewTest extends VideoWindowTestBase {

    /**
     * Set by every showShare call; tests read its surface after the window has taken it.
     */
    private SubscribeRemoteStream stream;

    /** A participant shares the screen; the room shows it in a floating window as its media layout does. */
    private SuspensionVideoView showShare(String userId, String name, int top, int left) throws Exception {
        final SuspensionVideoView[] view = new SuspensionVideoView[1];
        stream = publishAndSubscribe(userId, name, 1, "share-" + userId, false, true, (shared, ccStream) -> {
            // The sharer's name is looked up by the stream's user id and used both for
            // setScreenShareUser and for the bottom bar text.
            String sharer = client.getUserName(shared.getUserId2());
            view[0] = new SuspensionVideoView(context);
            view[0].setBackgroundColor(Color.TRANSPARENT);
            board.addView(view[0]);
            view[0].setType(2);
            view[0].setTopName("共享桌面");
            view[0].setScreenShareUser(sharer);
            view[0].setBottomName("共享人：" + sharer);
            view[0].setOnlyClickable(true);
            // Top and left come from the caller, which
            // windowOpensWhereTheRoomAsksAndKeepsItsSizeWhenOnlyMoved checks as 30 and 50. The
            // size starts at 640 x 360.
            view[0].attachStreamAt(shared, ccStream, top, left, 640, 360, false);
        });
        layoutBoard();
        return view[0];
    }

    @Test
    public void shareWindowFollowsTheRatiosTheRoomSends() throws Exception {
        SuspensionVideoView share = showShare("s1", "Lily", 0, 0);
        assertEquals("共享人：Lily", ((TextView) share.findViewById(R.id.tv_bottom_name)).getText().toString());
        SurfaceView surface = stream.getRemoteStream().getSurfaceView();
        assertEquals(640, share.getWidth());

        // Fractions of 1280 x 720: top 0.1 x 720 = 72, left 0.2 x 1280 = 256, width 0.3 x 1280 =
        // 384 plus 40 = 424, height 0.4 x 720 = 288. The video frame gets 288 - 2 x 24 = 240, and
        // the surface is 24 px narrower than the window at 400.
        share.layoutSuspensionRatio(1280, 720, 0.1, 0.2, 0.3, 0.4);
        layoutBoard();

        assertEquals(72, share.getTop());
        assertEquals(256, share.getLeft());
        assertEquals(384 + 40, share.getWidth());
        assertEquals(288, share.getHeight());
        assertEquals(240, share.findViewById(R.id.fl_video).getHeight());
        assertEquals(424 - 24, surface.getWidth());
    }

    @Test
    public void windowOpensWhereTheRoomAsksAndKeepsItsSizeWhenOnlyMoved() throws Exception {
        SuspensionVideoView camera = showShare("s2", "Max", 30, 50);
        assertEquals(30, camera.getTop());
        assertEquals(50, camera.getLeft());

        // The position follows the fractions: 0.5 x 720 = 360 and 0.5 x 1280 = 640. The width,
        // 0.46875 x 1280 + 40 = 640, matches the current width. The test expects the height to
        // stay 360 rather than become 0.9 x 720 = 648.
        camera.layoutSuspensionRatio(1280, 720, 0.5, 0.5, 0.46875, 0.9);
        layoutBoard();
        assertEquals(360, camera.getTop());
        assertEquals(640, camera.getLeft());
        assertEquals(640, camera.getWidth());
        assertEquals(360, camera.getHeight());
    }

    @Test
    public void maximizeHideAndDetach() throws Exception {
        SuspensionVideoView share = showShare("s3", "Nia", 0, 0);
        // iv_top_out toggles maximize, first to the full 1280 width and then back to 640.
        share.findViewById(R.id.iv_top_out).performClick();
        layoutBoard();
        assertTrue(share.isOut());
        assertEquals(1280, share.getWidth());
        share.findViewById(R.id.iv_top_out).performClick();
        layoutBoard();
        assertFalse(share.isOut());
        assertEquals(640, share.getWidth());

        share.findViewById(R.id.iv_top_hide).performClick();
        assertEquals(View.GONE, share.getVisibility());

        assertEquals("share-s3", share.getSuspensionStreamId());
        SurfaceView surface = stream.getRemoteStream().getSurfaceView();
        // detachStream clears the window's stream id and the stream's surface reference and hides
        // the old surface, which is why the surface was fetched beforehand.
        share.detachStream(stream);
        assertNull(share.getSuspensionStreamId());
        assertNull(stream.getRemoteStream().getSurfaceView());
        assertEquals(View.GONE, surface.getVisibility());
    }
}
