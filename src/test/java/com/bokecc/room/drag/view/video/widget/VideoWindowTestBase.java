/*
 * Shared setup for the window tests. Robolectric runs with a 1280 x 720 dp landscape screen at
 * mdpi, so dp and px are equal and the board numbers in the tests are pixels. Each test gets a
 * fresh FrameLayout board that is never attached to a window, so it only gets sizes when
 * layoutBoard measures and lays it out. publishAndSubscribe has the shared client publish a
 * participant's stream and subscribe to it. Once the main looper has run its pending work, it
 * leaves the board laid out for the caller.
 */
package com.bokecc.room.drag.view.video.widget;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.stream.bean.CCStream;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BiConsumer;

/**
 * A 1280 x 720 board at density 1 (the 16:9 area above the 47 px bar is 1196 x 673) and a room in
 * which other participants publish streams that this client subscribes to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public abstract class VideoWindowTestBase {

    /**
     * getInstance hands out one client for every test, so state such as media mode and the room
     * log carries over from test to test.
     */
    protected final CCAtlasClient client = CCAtlasClient.getInstance();
    protected Context context;
    protected FrameLayout board;

    @Before
    public void setUpBoard() {
        context = RuntimeEnvironment.getApplication();
        board = new FrameLayout(context);
    }

    protected void layoutBoard() {
        // Exact specs force the board to 1280 x 720 whatever its children ask for. Tests call this
        // after every change whose size or position they check.
        board.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        board.layout(0, 0, 1280, 720);
    }

    protected void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are the same instant. The event is recycled after
        // dispatch, so a view must not keep a reference to it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A participant publishes a stream; the room subscribes and hands the answer on. */
    protected SubscribeRemoteStream publishAndSubscribe(String userId, String name, int role, String streamId,
                                                        boolean mic, boolean camera,
                                                        BiConsumer<SubscribeRemoteStream, CCStream> onSubscribed)
            throws Exception {
        final SubscribeRemoteStream stream = client.remotePublish(userId, name, role, streamId, mic, camera);
        // Failure throws AssertionError with the error message instead of being ignored. Success
        // passes both the published stream and the subscribed CCStream to the caller.
        client.SubscribeStream(stream.getRemoteStream(), 2, new CCAtlasCallBack<CCStream>() {
            @Override
            public void onSuccess(CCStream ccStream) {
                onSubscribed.accept(stream, ccStream);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                throw new AssertionError(errMsg);
            }
        });
        // Runs the work posted to the main looper, so that anything the subscription posted there
        // has happened before the board is laid out and the stream returned.
        shadowOf(Looper.getMainLooper()).idle();
        layoutBoard();
        return stream;
    }
}
