/*
 * Base for room view tests. Each test opens a Room activity, swaps its content for a FrameLayout
 * holding four ViewStubs under the ids the room's views look up, and logs this client into
 * CCAtlasClient's server side as "me" in a live class. Subclasses inflate stubs through stub(),
 * bring in other participants with publish or subscribed, and call layout() to run pending
 * main-thread work and measure the 1280 x 720 screen. text and visibility read child views by id.
 */
package com.bokecc.room.drag.view;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bokecc.room.drag.R;
import com.bokecc.room.drag.view.base.BaseActivity;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.stream.bean.CCStream;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A 1280 x 720 room screen (density 1) holding the ViewStubs from which the room makes its video
 * strip, tile panel, share/camera windows and picture-in-picture; other participants join and
 * publish through CCAtlasClient's server side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public abstract class RoomViewsTestBase {

    /**
     * The layout it names is replaced by rootLayout in openRoom.
     */
    public static class Room extends BaseActivity {
        @Override
        protected int getLayoutId() {
            return R.layout.cc_view_video_pip_layout;
        }
    }

    protected final CCAtlasClient client = CCAtlasClient.getInstance();
    protected Room room;
    protected FrameLayout rootLayout;

    @Before
    public void openRoom() {
        room = Robolectric.buildActivity(Room.class).setup().get();
        rootLayout = new FrameLayout(room);
        addStub(R.id.view_video_top_layout, R.layout.cc_view_video_top_layout);
        addStub(R.id.view_video_tile_layout, R.layout.cc_view_video_tile_layout);
        addStub(R.id.view_video_other_layout, R.layout.cc_view_video_other_layout);
        addStub(R.id.view_video_pip_layout, R.layout.cc_view_video_pip_layout);
        // The stubs are added before rootLayout becomes the content, so room.findViewById reaches
        // them from the first test step.
        room.setContentView(rootLayout);
        client.serverLogin("room1", "me", 1, "live1", 0, 0);
        // Marks the class as live before any test step runs.
        client.serverLive(true);
    }

    private void addStub(int id, int layout) {
        // The stub inflates the given layout in its own place when inflate() is called.
        ViewStub stub = new ViewStub(room, layout);
        stub.setId(id);
        rootLayout.addView(stub);
    }

    protected ViewStub stub(int id) {
        // Finds the stub only while it is still in the tree.
        return room.findViewById(id);
    }

    /** Answers what is pending on the main thread, then lays the screen out. */
    protected void layout() {
        // Idled before measuring so posted view changes are in place, and again afterwards so work
        // posted during layout runs too.
        shadowOf(Looper.getMainLooper()).idle();
        rootLayout.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        rootLayout.layout(0, 0, 1280, 720);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A participant joins the room and publishes a stream with mic and camera on. */
    protected SubscribeRemoteStream publish(String userId, String name, int role, long joinTime) {
        client.userJoin(userId, name, role, joinTime);
        // The stream id is "s-" plus the user id, with both flags on for mic and camera.
        return client.remotePublish(userId, name, role, "s-" + userId, true, true);
    }

    /** A participant's published stream that this client has subscribed to (as the strip does). */
    protected SubscribeRemoteStream subscribed(String userId, String name, int role, long joinTime) throws Exception {
        SubscribeRemoteStream stream = publish(userId, name, role, joinTime);
        client.SubscribeStream(stream.getRemoteStream(), 1, new CCAtlasCallBack<CCStream>() {
            @Override
            public void onSuccess(CCStream ccStream) {
            }

            @Override
            public void onFailure(int code, String reason) {
                // A failed subscription fails the test at once.
                throw new AssertionError(reason);
            }
        });
        // Idled so the subscription's answer has been delivered before the stream is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return stream;
    }

    protected static String text(View parent, int id) {
        // The view under id must be a TextView, or the cast fails.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static int visibility(View parent, int id) {
        return parent.findViewById(id).getVisibility();
    }
}
