package com.bokecc.room.drag.view.video.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bokecc.room.drag.R;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.stream.bean.CCStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Floating windows of a screen share or a camera in a 1280 x 720 container at density 1: the name
 * bars take 24 px above and below the video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SuspensionVideoViewTest {

    private final CCAtlasClient client = CCAtlasClient.getInstance();
    private Context context;
    private FrameLayout container;
    private SubscribeRemoteStream stream;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        container = new FrameLayout(context);
    }

    private void layout() {
        container.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 1280, 720);
    }

    /** A participant shares the screen; the room subscribes and shows it in a floating window. */
    private SuspensionVideoView showShare(String userId, String name, final int top, final int left) throws Exception {
        stream = client.remotePublish(userId, name, 1, "share-" + userId, false, true);
        final SuspensionVideoView[] view = new SuspensionVideoView[1];
        client.SubscribeStream(stream.getRemoteStream(), 2, new CCAtlasCallBack<CCStream>() {
            @Override
            public void onSuccess(CCStream ccStream) {
                String sharer = client.getUserName(stream.getUserId2());
                view[0] = new SuspensionVideoView(context);
                view[0].setBackgroundColor(Color.TRANSPARENT);
                container.addView(view[0]);
                view[0].setType(2);
                view[0].setTopName("共享桌面");
                view[0].setScreenShareUser(sharer);
                view[0].setBottomName("共享人：" + sharer);
                view[0].setOnlyClickable(true);
                view[0].attachStreamAt(stream, ccStream, top, left, 640, 360, false);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                throw new AssertionError(errMsg);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        layout();
        return view[0];
    }

    @Test
    public void shareWindowFollowsTheRatiosTheRoomSends() throws Exception {
        SuspensionVideoView share = showShare("s1", "Lily", 0, 0);
        assertEquals("共享人：Lily", ((TextView) share.findViewById(R.id.tv_bottom_name)).getText().toString());
        SurfaceView surface = (SurfaceView) ((FrameLayout) share.findViewById(R.id.fl_video)).getChildAt(1);
        assertEquals(640, share.getWidth());

        share.layoutSuspensionRatio(1280, 720, 0.1, 0.2, 0.3, 0.4);
        layout();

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

        camera.layoutSuspensionRatio(1280, 720, 0.5, 0.5, 0.46875, 0.9);
        layout();
        assertEquals(360, camera.getTop());
        assertEquals(640, camera.getLeft());
        assertEquals(640, camera.getWidth());
        assertEquals(360, camera.getHeight());
    }

    @Test
    public void maximizeHideAndDetach() throws Exception {
        SuspensionVideoView share = showShare("s3", "Nia", 0, 0);
        share.findViewById(R.id.iv_top_out).performClick();
        layout();
        assertTrue(share.isOut());
        assertEquals(1280, share.getWidth());
        share.findViewById(R.id.iv_top_out).performClick();
        layout();
        assertFalse(share.isOut());
        assertEquals(640, share.getWidth());

        share.findViewById(R.id.iv_top_hide).performClick();
        assertEquals(View.GONE, share.getVisibility());

        assertEquals("share-s3", share.getSuspenStreamId());
        SurfaceView surface = stream.getRemoteStream().getSurfaceView();
        share.detachStream(stream);
        assertNull(share.getSuspenStreamId());
        assertNull(stream.getRemoteStream().getSurfaceView());
        assertEquals(View.GONE, surface.getVisibility());
    }
}
