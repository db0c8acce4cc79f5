/*
 * Checks the big class's horizontal strip of video tiles: their order, duplicates, tile size, the
 * marks drawn over each tile, taps, and where each surface is attached. Streams enter through
 * addRemoteStream and leave through removeStream. User settings arrive through the client, and
 * state codes through onStreamUpdated and setStreamState; notifyDataSetChanged or the next layout
 * shows them. The tests read the adapter's videoStreams list directly for order and state.
 */
package com.bokecc.room.drag.view.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.room.drag.R;
import com.bokecc.room.drag.model.VideoStreamView;
import com.bokecc.room.drag.view.RoomViewsTestBase;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The big class's top video strip, as the room makes it (horizontal, 47 px high). */
public class TopVideoListViewTest extends RoomViewsTestBase {

    private TopVideoListView strip;

    @Before
    public void openStrip() {
        strip = new TopVideoListView(room, 0, stub(R.id.view_video_top_layout));
        // The strip is 47 px high, and the tile widths below are derived from this height.
        strip.setVisibility(View.VISIBLE, 47);
    }

    /**
     * Lays the strip out first, because holders exist only for laid-out positions.
     */
    private View tile(int position) {
        layout();
        RecyclerView list = room.findViewById(R.id.id_top_videos);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> userIds() {
        List<String> ids = new ArrayList<>();
        for (VideoStreamView streamView : strip.videoStreams) {
            ids.add(streamView.getUserId());
        }
        return ids;
    }

    @Test
    public void tilesAreListedOnceInJoinOrderAndShrinkToShareTheStrip() {
        SubscribeRemoteStream late = publish("u1", "Ann", 1, 200);
        SubscribeRemoteStream early = publish("u2", "Bob", 1, 100);
        // The last argument of publish orders the list: Bob with 100 comes before Ann with 200
        // although Ann was added first, and adding Ann a second time adds nothing.
        strip.addRemoteStream(late);
        strip.addRemoteStream(early);
        strip.addRemoteStream(late);

        assertEquals(Arrays.asList("u2", "u1"), userIds());
        View first = tile(0);
        assertEquals("Bob", text(first, R.id.id_little_video_item_username));
        assertSame(first.findViewById(R.id.id_little_video_item_root), early.getRemoteStream().getSurfaceView().getParent());
        // A tile is 16:9 on the strip height: 47 x 16 / 9 = 83.5, truncated to 83.
        assertEquals(47 * 16 / 9, first.getWidth());

        for (int i = 3; i <= 16; i++) {
            strip.addRemoteStream(publish("u" + i, "S" + i, 1, 300 + i));
        }
        // Sixteen tiles of 83 px would need 1328 px and no longer fit 1280, so each shrinks to
        // 1280 / 16 = 80.
        assertEquals(1280 / 16, tile(15).getWidth());

        // Removing with true drops Bob from the list, clears his surface and removes him from the
        // subscribed map keyed by stream id.
        strip.removeStream(early, true);
        assertEquals(15, strip.videoStreams.size());
        assertNull(early.getRemoteStream().getSurfaceView());
        assertEquals(false, strip.getSubscribedStreams().containsKey(early.getStreamId()));
    }

    @Test
    public void micCameraPenAndAssistantMarksFollowTheUserList() {
        strip.addRemoteStream(publish("u1", "Ann", 1, 100));
        // With settings 0 and 1 both turned off for u1, a refresh shows the mic mark and the cover
        // with the user name.
        client.userSettingChanged("u1", 0, false);
        client.userSettingChanged("u1", 1, false);
        strip.notifyDataSetChanged();
        View tile = tile(0);
        assertEquals(View.VISIBLE, visibility(tile, R.id.id_little_video_item_mic));
        assertEquals(View.VISIBLE, visibility(tile, R.id.id_little_video_item_other_layout));
        assertEquals("Ann", text(tile, R.id.id_little_video_item_close_video_name));

        // Codes 4, 2 and 8 go through two methods, and the assertions check only their combined
        // effect: the mic mark is hidden once setting 0 is back on, the assistant mark and the
        // raised hand are shown, and drawing is allowed.
        client.userSettingChanged("u1", 0, true);
        strip.notifyDataSetChanged();
        strip.onStreamUpdated("u1", true, false, 4);
        strip.onStreamUpdated("u1", true, false, 2);
        tile(0);
        strip.setStreamState("u1", true, 8);
        tile = tile(0);
        assertEquals(View.GONE, visibility(tile, R.id.id_little_video_item_mic));
        assertEquals(View.VISIBLE, visibility(tile, R.id.id_little_video_item_setup_theacher));
        assertEquals(View.VISIBLE, visibility(tile, R.id.id_little_video_top_hand_up));
        assertEquals(true, strip.videoStreams.get(0).getStream().isAllowDraw());
    }

    @Test
    public void tapOnAStudentTileAsksForPictureInPictureAndTheTileShowsWhereItsVideoWent() {
        strip.addRemoteStream(publish("t1", "Tea", 0, 50));
        SubscribeRemoteStream student = publish("u1", "Ann", 1, 100);
        strip.addRemoteStream(student);
        List<String> asked = new ArrayList<>();
        strip.setOnVideoClickListener((streamView, position) -> asked.add(streamView.getUserId() + "@" + position));

        // The teacher's tile at position 0 is tapped too, but only the student's tap reaches the
        // listener, with position 1.
        tile(1).findViewById(R.id.id_video_relative_layout).performClick();
        tile(0).findViewById(R.id.id_video_relative_layout).performClick();
        assertEquals(Arrays.asList("u1@1"), asked);

        // the room opens the student's video in picture-in-picture
        strip.setSelectionEnabled(true);
        // With selection on, state 11 switched on shows the pip badge; switching 11 and then 10
        // off hides it and puts the surface back into the tile's frame.
        strip.setStreamState("u1", true, 11);
        assertEquals(View.VISIBLE, visibility(tile(1), R.id.rl_video_grid_pip));
        strip.setStreamState("u1", false, 11);
        strip.setStreamState("u1", false, 10);
        FrameLayout frame = tile(1).findViewById(R.id.id_little_video_item_root);
        assertEquals(View.GONE, visibility(tile(1), R.id.rl_video_grid_pip));
        assertSame(frame, student.getRemoteStream().getSurfaceView().getParent());

        // the teacher drags it onto the document
        strip.setListLocation(1);
        strip.setSelectionEnabled(false);
        strip.setStreamState("u1", true, 10);
        frame = tile(1).findViewById(R.id.id_little_video_item_root);
        assertEquals(0, frame.getChildCount());
        assertEquals(View.GONE, visibility(tile(1), R.id.rl_video_grid_pip));
        assertEquals(1, strip.videoStreams.get(1).getLocalVideoLocation());
    }

    @Test
    public void aTileWhoseVideoIsOnTheDocumentLeavesItThereAndStillShowsItsMarks() {
        SubscribeRemoteStream ann = publish("u1", "Ann", 1, 100);
        strip.addRemoteStream(ann);
        tile(0);
        // State 10 is set before the surface is moved into an outside frame that plays the part of
        // the window on the document.
        strip.setStreamState("u1", true, 10);
        tile(0);
        FrameLayout window = new FrameLayout(room);
        window.addView(ann.getRemoteStream().getSurfaceView());

        // A refresh after a setting change still draws the mic mark but leaves the surface in that
        // outside frame.
        client.userSettingChanged("u1", 0, false);
        strip.notifyDataSetChanged();
        assertEquals(View.VISIBLE, visibility(tile(0), R.id.id_little_video_item_mic));
        assertSame(window, ann.getRemoteStream().getSurfaceView().getParent());
    }

    @Test
    public void onlyAStreamWithACachedMoveIsReplayedWhenItsVideoIsReady() {
        List<String> ready = new ArrayList<>();
        strip.setOnStreamReadyListener(stream -> ready.add(stream.getUserId()));
        // Moves are cached under two stream ids and the second is removed again, so when both
        // videos are added and laid out, only u1 is reported ready.
        strip.cacheDomMessage("s-u1", "{\"move\":1}");
        strip.cacheDomMessage("s-u2", "{\"move\":2}");
        strip.removeCachedDom("s-u2");

        strip.addRemoteStream(publish("u1", "Ann", 1, 100));
        strip.addRemoteStream(publish("u2", "Bob", 1, 200));
        layout();
        assertEquals(Arrays.asList("u1"), ready);
    }
}
