/*
 * Checks the floating windows beside the document: a screen share, a camera and a streamed-media
 * player, each held in a slot that getView reads. Slot 0 is the camera, 1 the share and 2 the
 * player. Share and camera stack in one container, while the player is kept out of it. The z-order
 * of all the surfaces is raised and dropped together.
 */
package com.bokecc.room.drag.view.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.bokecc.room.drag.R;
import com.bokecc.room.drag.view.RoomViewsTestBase;
import com.bokecc.room.drag.view.video.widget.SuspensionVideoView;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The small class's share, camera and streamed-media windows beside the 1000 x 600 document. */
public class StudentMediaLayoutTest extends RoomViewsTestBase {

    private StudentMediaLayout media;
    private FrameLayout container;

    @Before
    public void openMedia() {
        media = new StudentMediaLayout(room, 1, stub(R.id.view_video_other_layout));
        media.layoutContainerLeft(1000, 600, 140);
        // In this FrameLayout a higher child index is drawn on top, so with two windows index 1 is
        // the upper one.
        container = room.findViewById(R.id.student_media_video_container);
    }

    @Test
    public void shareAndCameraWindowsStackAndTheShareLeaves() throws Exception {
        SubscribeRemoteStream share = subscribed("u1", "Eve", 1, 100);
        media.showShare(share, share.getRemoteStream(), 0, 0, 1000, 600);
        SubscribeRemoteStream camera = subscribed("u2", "Tom", 1, 200);
        media.showCamera(camera, camera.getRemoteStream(), 0, 0, 160, 90);
        layout();

        SuspensionVideoView shareView = media.getView(1);
        SuspensionVideoView cameraView = media.getView(0);
        assertSame(shareView.findViewById(R.id.fl_video), share.getRemoteStream().getSurfaceView().getParent());
        // The share's bottom label ends with the user name, so the check uses endsWith rather than
        // equality.
        assertEquals(true, text(shareView, R.id.tv_bottom_name).endsWith("Eve"));
        assertEquals("Tom", text(cameraView, R.id.tv_top_name));
        // The camera was added last, so it starts above the share.
        assertSame(cameraView, container.getChildAt(1));

        // Tapping the share brings it to the top of the stack.
        shareView.performClick();
        assertSame(shareView, container.getChildAt(1));

        // Removing the share leaves only the camera and clears both the stream's surface and the
        // share slot.
        media.removeShare(share);
        assertEquals(1, container.getChildCount());
        assertNull(share.getRemoteStream().getSurfaceView());
        assertNull(media.getView(1));
    }

    @Test
    public void streamedMediaStaysOffTheContainerAndSurfacesYieldToVideosOnTheDocument() throws Exception {
        SubscribeRemoteStream share = subscribed("u1", "Eve", 1, 100);
        media.showShare(share, share.getRemoteStream(), 0, 0, 1000, 600);
        SubscribeRemoteStream inserted = subscribed("t1", "Tea", 0, 50);
        inserted.getRemoteStream().setInterCutVideo(true);
        // With the inter-cut mark set, showAudio returns a player that holds the surface but is
        // never added to the container, and it carries a fixed title instead of the user name
        // "Tea".
        SuspensionVideoView player = media.showAudio(inserted, inserted.getRemoteStream(), "Tea", 0, 0, 320, 180);

        assertEquals(1, container.getChildCount());
        assertSame(player.findViewById(R.id.fl_video), inserted.getRemoteStream().getSurfaceView().getParent());
        assertEquals("视频播放器", text(player, R.id.tv_top_name));

        // A fresh surface gives the default sublayer to compare against.
        int behind = subLayer(new SurfaceView(room));
        // Raising z-order lifts both the share and the player surface above that default, and
        // disableSurfaceZOrder returns both to it.
        media.setSurfaceZOrder(true);
        assertEquals(true, subLayer(share) > behind && subLayer(inserted) > behind);
        media.disableSurfaceZOrder();
        assertEquals(Arrays.asList(behind, behind), Arrays.asList(subLayer(share), subLayer(inserted)));

        // removeAudio empties slot 2 and clears the stream's surface.
        media.removeAudio(inserted);
        assertNull(media.getView(2));
        assertNull(inserted.getRemoteStream().getSurfaceView());
    }

    private static int subLayer(SubscribeRemoteStream stream) {
        return subLayer(stream.getRemoteStream().getSurfaceView());
    }

    /** Where the surface sits among the window's layers. */
    private static int subLayer(SurfaceView surface) {
        // Read with Robolectric's ReflectionHelpers from the platform SurfaceView; the tests only
        // compare it with a fresh surface's value, so only its order matters.
        return ReflectionHelpers.getField(surface, "mRequestedSubLayer");
    }
}
