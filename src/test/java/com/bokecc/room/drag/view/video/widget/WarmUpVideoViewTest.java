/*
 * Checks that the warm-up video view starts looping playback once shown and played, pauses and
 * resumes with the room's onStop and onResume, and ends the player and hides itself on release. It
 * also checks that the surface keeps the video's aspect ratio. startRoom is the shared setup: it
 * registers a one-minute media for the URL and hooks player creation, so the shadow player reports
 * a chosen video size and both player objects land in fields. It then attaches, shows, plays and
 * lays out the view, idling the main looper in between. The tests read the captured player's state
 * afterwards.
 */
package com.bokecc.room.drag.view.video.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.bokecc.room.drag.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The warm-up video of the student room; the device's player plays a 640 x 360 video. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class WarmUpVideoViewTest {

    private static final String URL = "http://127.0.0.1/warmup.mp4";

    private ShadowMediaPlayer player;
    private MediaPlayer mediaPlayer;

    @After
    public void tearDown() {
        // The create listener is static. Without clearing it, a later test's player creation would
        // still run this instance's lambda with its sizes and fields.
        ShadowMediaPlayer.setCreateListener(null);
    }

    private WarmUpVideoView startRoom(boolean portrait, int width, int height, int videoWidth, int videoHeight) {
        // 60000 ms long with no preparation delay, so preparation completes as soon as the main
        // looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((created, shadow) -> {
            // The size is set on the shadow as it is created, before playback, so the view already
            // sees this video size when it sizes the surface.
            ReflectionHelpers.setField(shadow, "videoWidth", videoWidth);
            ReflectionHelpers.setField(shadow, "videoHeight", videoHeight);
            player = shadow;
            mediaPlayer = created;
        });
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        WarmUpVideoView view = new WarmUpVideoView(room);
        // Starting hidden makes the first test's VISIBLE check depend on show().
        view.setVisibility(View.GONE);
        room.setContentView(view, new FrameLayout.LayoutParams(width, height));
        view.setPortrait(portrait);
        view.show();
        view.play(URL);
        // Runs what play posted to the main looper, so the player can be prepared and started
        // before the first layout.
        shadowOf(Looper.getMainLooper()).idle();
        // An exact measure and layout at the room's size give the view the size it fits the video
        // into; the second idle runs whatever that layout posted.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void playsBeforeClassPausesWithTheRoomAndStopsWhenReleased() {
        WarmUpVideoView view = startRoom(false, 1280, 720, 640, 360);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(State.STARTED, player.getState());
        // The warm-up video is set to loop, so it keeps playing while the room waits.
        assertEquals(true, mediaPlayer.isLooping());

        view.onStop();
        assertEquals(State.PAUSED, player.getState());
        view.onResume();
        assertEquals(State.STARTED, player.getState());

        view.release();
        assertEquals(State.END, player.getState());
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void pictureSpansTheWidthInPortraitAndTheHeightInLandscape() {
        View portrait = startRoom(true, 720, 1280, 640, 360).findViewById(R.id.sv_warm_up_video);
        assertEquals(720, portrait.getLayoutParams().width);
        // Portrait spans the 720 px width, and 720 * 360 / 640 = 405 keeps the video's ratio.
        assertEquals(405, portrait.getLayoutParams().height);

        View landscape = startRoom(false, 1280, 720, 640, 480).findViewById(R.id.sv_warm_up_video);
        assertEquals(960, landscape.getLayoutParams().width);
        // Landscape spans the 720 px height, and 720 * 640 / 480 = 960 keeps the video's ratio.
        assertEquals(720, landscape.getLayoutParams().height);
    }
}
