/*
 * Opens a student's picture-in-picture box on the room's root layout and follows its lifecycle,
 * first for a subscribed remote stream and then for the local preview. The controller keeps one
 * box at a time. Showing a stream creates the box at the given size and moves the surface into its
 * video frame. The restore button hands the box to the listener, and the matching remove call
 * detaches both the box and the surface.
 */
package com.bokecc.room.drag.view.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.bokecc.room.drag.R;
import com.bokecc.room.drag.model.VideoStreamView;
import com.bokecc.room.drag.view.RoomViewsTestBase;
import com.bokecc.room.drag.view.video.widget.PipVideoView;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A student's picture-in-picture box over the room (the room opens it at 0, 0, 280 x 157). */
public class PipStreamControllerTest extends RoomViewsTestBase {

    @Test
    public void remoteAndOwnVideoOpenInTheBoxAndTheRestoreButtonClosesIt() throws Exception {
        PipStreamController pip = new PipStreamController(room, 1, rootLayout, stub(R.id.view_video_pip_layout));
        List<PipVideoView> restored = new ArrayList<>();
        // The listener records every box it is handed, so the later assert proves the restore
        // button reported this box exactly once.
        pip.setRestoreListener(restored::add);

        SubscribeRemoteStream ann = subscribed("u1", "Ann", 1, 100);
        pip.showStream(ann, 0, 0, 280, 157);
        layout();
        PipVideoView box = pip.getPipView();
        assertSame(rootLayout, box.getParent());
        assertEquals(280, box.getWidth());
        assertEquals(157, box.getHeight());
        assertSame(box.findViewById(R.id.fl_video), ann.getRemoteStream().getSurfaceView().getParent());

        box.findViewById(R.id.iv_restore).performClick();
        assertEquals(Arrays.asList(box), restored);
        pip.removeStream(ann);
        assertNull(box.getParent());
        assertNull(ann.getRemoteStream().getSurfaceView().getParent());

        // The preview starts inside another frame, so showing it in the box has to move it out of
        // that frame.
        FrameLayout tile = new FrameLayout(room);
        SurfaceView preview = new SurfaceView(room);
        tile.addView(preview);
        VideoStreamView me = new VideoStreamView();
        me.setUserId("me");
        me.setSurfaceViewList(preview);
        pip.showStreamView(me, 0, 0, 280, 157);
        PipVideoView first = pip.getPipView();
        // Showing the same user again replaces the box: the first one is detached, and a new one
        // of the same size holds the preview.
        pip.showStreamView(me, 0, 0, 280, 157);
        assertNull(first.getParent());
        layout();
        assertEquals(280, pip.getPipView().getWidth());
        assertSame(pip.getPipView().findViewById(R.id.fl_video), preview.getParent());
        // Removing the local view drops the controller's box reference and takes the preview out
        // of the box.
        pip.removeStreamView(me);
        assertNull(pip.getPipView());
        assertNull(preview.getParent());
    }
}
