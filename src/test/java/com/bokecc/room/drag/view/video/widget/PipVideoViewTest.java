/*
 * Checks the picture-in-picture box, a 280 x 157 window centred on the 1280 x 720 board that shows
 * one video at a time in its fl_video frame. createPipView builds the box the same way for every
 * test and counts restore clicks in restored. Remote streams come from publishAndSubscribe, and a
 * local preview is handed over wrapped in a VideoStreamView.
 */
package com.bokecc.room.drag.view.video.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.bokecc.room.drag.R;
import com.bokecc.room.drag.model.VideoStreamView;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;

import org.junit.Test;

/** The picture-in-picture box as the room's PiP controller makes it. */
public class PipVideoViewTest extends VideoWindowTestBase {

    /**
     * Raised by the restore listener; JUnit makes a new test instance per test method, so every
     * test starts this count at 0.
     */
    private int restored;

    private PipVideoView createPipView() {
        PipVideoView pipView = new PipVideoView(context);
        pipView.setOnRestorePipListener(() -> restored++);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(280, 157);
        params.gravity = Gravity.CENTER;
        pipView.setLayoutParams(params);
        board.addView(pipView);
        pipView.setOnlyClickable(false);
        pipView.resetToFullScreen();
        pipView.setType(0);
        // The explicit layout gives the box its 280 x 157 size before any test reads getWidth or
        // getHeight.
        layoutBoard();
        return pipView;
    }

    @Test
    public void remoteVideoOpensInTheBoxThatMaximizesAndRestores() throws Exception {
        SubscribeRemoteStream stream = publishAndSubscribe("p1", "Eve", 1, "s-p1", true, true, (s, ccStream) -> { });
        PipVideoView pipView = createPipView();
        pipView.showRemoteStream(stream);

        assertSame(pipView.findViewById(R.id.fl_video), pipView.getStreamVideoViewSurfaceView().getParent());
        assertEquals("p1", pipView.getUserId());

        // The first click maximizes the box to the board's full 1280 width, and the second returns
        // it to the 280 x 157 params. The layoutBoard call after each click is what makes getWidth
        // report the new size.
        pipView.findViewById(R.id.iv_out).performClick();
        layoutBoard();
        assertTrue(pipView.isOut());
        assertEquals(1280, pipView.getWidth());

        pipView.findViewById(R.id.iv_out).performClick();
        layoutBoard();
        assertFalse(pipView.isOut());
        assertEquals(280, pipView.getWidth());
        assertEquals(157, pipView.getHeight());

        // The restore button reports through the listener set in createPipView, so one click moves
        // restored from 0 to 1.
        pipView.findViewById(R.id.iv_restore).performClick();
        assertEquals(1, restored);
    }

    @Test
    public void aSecondStreamReplacesTheFirstInTheBox() throws Exception {
        SubscribeRemoteStream first = publishAndSubscribe("p1", "Eve", 1, "s-p1", true, true, (s, ccStream) -> { });
        SubscribeRemoteStream second = publishAndSubscribe("p2", "Fay", 1, "s-p2", true, true, (s, ccStream) -> { });
        PipVideoView pipView = createPipView();
        pipView.showRemoteStream(first);
        pipView.showRemoteStream(second);

        // The second stream replaces the first rather than stacking on it: the frame holds one
        // child, and the first stream's surface has been taken out of any parent.
        assertEquals(1, ((FrameLayout) pipView.findViewById(R.id.fl_video)).getChildCount());
        assertEquals(null, first.getRemoteStream().getSurfaceView().getParent());
    }

    @Test
    public void ownVideoMovesItsSurfaceIntoTheBoxAndBackOut() {
        FrameLayout tile = new FrameLayout(context);
        SurfaceView preview = new SurfaceView(context);
        // The preview starts hidden inside another parent, as a camera tile would hold it. The
        // asserts therefore prove that showStreamView both reparents it and makes it visible.
        preview.setVisibility(View.GONE);
        tile.addView(preview);
        VideoStreamView local = new VideoStreamView();
        local.setUserId("me");
        local.setSurfaceViewList(preview);

        PipVideoView pipView = createPipView();
        pipView.showStreamView(local);
        assertSame(pipView.findViewById(R.id.fl_video), preview.getParent());
        assertEquals(View.VISIBLE, preview.getVisibility());

        // releaseVideo takes the surface out of the box but keeps the user id, so the box still
        // reports whose video it held.
        pipView.releaseVideo();
        assertEquals(null, preview.getParent());
        assertEquals("me", pipView.getUserId());
    }
}
