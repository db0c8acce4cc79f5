package com.bokecc.room.drag.view.video.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.bokecc.room.drag.R;
import com.bokecc.room.drag.model.VideoStreamView;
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

/** The picture-in-picture box as the room's PiP controller makes it, on a 1280 x 720 screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PipVideoViewTest {

    private Context context;
    private FrameLayout container;
    private int restored;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        container = new FrameLayout(context);
    }

    private PipVideoView createPipView() {
        PipVideoView pipView = new PipVideoView(context);
        pipView.setOnRestorePipListerening(() -> restored++);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(280, 157);
        params.gravity = Gravity.CENTER;
        pipView.setLayoutParams(params);
        container.addView(pipView);
        pipView.setOnlyClickable(false);
        pipView.resetToFullScreen();
        pipView.setType(0);
        layout();
        return pipView;
    }

    private void layout() {
        container.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 1280, 720);
    }

    @Test
    public void remoteVideoOpensInTheBoxThatMaximizesAndRestores() throws Exception {
        CCAtlasClient client = CCAtlasClient.getInstance();
        final SubscribeRemoteStream stream = client.remotePublish("p1", "Eve", 1, "s-p1", true, true);
        client.SubscribeStream(stream.getRemoteStream(), 2, new CCAtlasCallBack<CCStream>() {
            @Override
            public void onSuccess(CCStream ccStream) {
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                throw new AssertionError(errMsg);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        PipVideoView pipView = createPipView();
        pipView.showRemoteStream(stream);

        assertSame(pipView.findViewById(R.id.fl_video), pipView.getStreamVideoViewSurfaceView().getParent());
        assertEquals("p1", pipView.getUserId());

        pipView.findViewById(R.id.iv_out).performClick();
        layout();
        assertTrue(pipView.isOut());
        assertEquals(1280, pipView.getWidth());

        pipView.findViewById(R.id.iv_out).performClick();
        layout();
        assertFalse(pipView.isOut());
        assertEquals(280, pipView.getWidth());
        assertEquals(157, pipView.getHeight());

        pipView.findViewById(R.id.iv_restore).performClick();
        assertEquals(1, restored);
    }

    @Test
    public void ownVideoMovesItsSurfaceIntoTheBoxAndBackOut() {
        FrameLayout tile = new FrameLayout(context);
        SurfaceView preview = new SurfaceView(context);
        preview.setVisibility(View.GONE);
        tile.addView(preview);
        VideoStreamView local = new VideoStreamView();
        local.setUserId("me");
        local.setSurfaceViewList(preview);

        PipVideoView pipView = createPipView();
        pipView.showStreamView(local);
        assertSame(pipView.findViewById(R.id.fl_video), preview.getParent());
        assertEquals(View.VISIBLE, preview.getVisibility());

        pipView.releaseVideo();
        assertEquals(null, preview.getParent());
        assertEquals("me", pipView.getUserId());
    }
}
