/*
 * Checks the two kinds of board window. StreamVideoView holds a DocView and is raised above its
 * siblings when touched. StreamVideoView2 shows a subscribed participant stream with name, mic and
 * camera marks, and reports drags to the room. showOnBoard builds each StreamVideoView2 inside the
 * subscription callback; touch drives the drags, whose results are read back from
 * client.getRoomLog() as JSON. The client is the shared CCAtlasClient instance, so a media mode
 * set in one test would reach the next without tearDown.
 */
package com.bokecc.room.drag.view.video.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bokecc.room.drag.R;
import com.bokecc.room.drag.view.multimedia.doc.DocView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.List;

/** Document windows (StreamVideoView) and participants' videos over the document (StreamVideoView2). */
public class StreamVideoViewsTest extends VideoWindowTestBase {

    /**
     * Puts media mode back to 1 after every test, even when cameraMarksFollowRoleAndMediaMode
     * fails after switching to 0, because the singleton client outlives each test.
     */
    @After
    public void tearDown() {
        client.changeMediaMode(1);
    }

    /** The room shows a subscribed stream in a window over the board, as its stream panel does. */
    private StreamVideoView2 showOnBoard(String userId, String name, int role, boolean mic, boolean camera) throws Exception {
        // A one-element array lets the callback hand the view back. If the subscription callback
        // has not run by the time publishAndSubscribe returns, this method returns null.
        final StreamVideoView2[] view = new StreamVideoView2[1];
        publishAndSubscribe(userId, name, role, "s-" + userId, mic, camera, (stream, ccStream) -> {
            view[0] = new StreamVideoView2(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(300, 200);
            params.topMargin = 100;
            params.leftMargin = 100;
            view[0].setLayoutParams(params);
            board.addView(view[0]);
            view[0].setType(0);
            // Picture-in-picture starts hidden, which is the state
            // whileInPictureInPictureTheWindowLeavesTheSurfaceAlone changes from.
            view[0].setPipVisibility(View.GONE);
            view[0].bindRemoteStream(stream);
        });
        return view[0];
    }

    @Test
    public void documentWindowHoldsItsDocAndComesToFrontWhenTouched() {
        StreamVideoView docWindow = new StreamVideoView(context);
        docWindow.setBottomVisible(false);
        DocView docView = new DocView(context);
        docView.setDocID("doc-1");
        docView.setDocTitle("Lesson 1");
        docWindow.setDocMode(1);
        docWindow.addUiDocView(docView);
        docWindow.setRates(0.1, 0.2, 0.5, 0.5);
        board.addView(docWindow, new FrameLayout.LayoutParams(640, 360));
        // A second window is added after the document window, so it starts on top at index 1. The
        // touch must then move docWindow to the last index.
        board.addView(new StreamVideoView(context), new FrameLayout.LayoutParams(640, 360));
        layoutBoard();

        // ACTION_DOWN alone is enough to reorder the board's children. The touch leaves the doc,
        // its parent and the width rate given to setRates unchanged.
        touch(docWindow, MotionEvent.ACTION_DOWN, 300, 200);

        assertSame(docWindow, board.getChildAt(1));
        assertEquals("doc-1", docWindow.getUiDocView().getDocID());
        assertSame(docWindow, docView.getParent());
        assertEquals(0.5, docWindow.getWidthRate(), 0);
    }

    @Test
    public void participantVideoShowsNameAndMarksAndReportsItsNewSize() throws Exception {
        // With the mic off and the camera on, the test expects the mic mark shown and the camera
        // mark hidden, so each icon marks the medium that is off.
        StreamVideoView2 view = showOnBoard("u1", "Ann", 1, false, true);
        SurfaceView surface = view.getStreamVideoViewSurfaceView();
        assertSame(view.findViewById(R.id.id_video_root_rl), surface.getParent());
        assertEquals("Ann", ((TextView) view.findViewById(R.id.id_video_item_username_tv)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.id_video_item_mic_iv).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.id_video_item_video_iv).getVisibility());

        view.setOnlyClickable(false);
        // A drag of 100 x 50 px ends with ACTION_UP. The last room message is then a
        // videoChangeSize whose width and height are the window's 300 x 200 size as fractions of
        // the 1196 x 673 area: 300/1196 and 200/673.
        touch(view, MotionEvent.ACTION_DOWN, 150, 100);
        touch(view, MotionEvent.ACTION_MOVE, 250, 150);
        touch(view, MotionEvent.ACTION_UP, 250, 150);

        List<String> sent = client.getRoomLog();
        JSONObject value = new JSONObject(sent.get(sent.size() - 1)).getJSONObject("value");
        assertEquals("videoChangeSize", value.getString("operation"));
        assertEquals("s-u1", value.getJSONObject("data").getJSONObject("property").getString("streamId"));
        JSONObject position = value.getJSONObject("data").getJSONObject("position");
        assertEquals(300 / 1196.0, position.getDouble("width"), 1e-9);
        assertEquals(200 / 673.0, position.getDouble("height"), 1e-9);
    }

    @Test
    public void cameraMarksFollowRoleAndMediaMode() throws Exception {
        StreamVideoView2 teacher = showOnBoard("t1", "Teacher", 0, true, false);
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.id_video_item_other_layout_rl).getVisibility());
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.id_video_item_video_iv).getVisibility());
        assertEquals("Teacher", ((TextView) teacher.findViewById(R.id.id_video_item_close_video_name_tv)).getText().toString());

        // In media mode 0, a student with the camera on still gets the other layout and a hidden
        // name, so the camera flag alone does not decide it.
        client.changeMediaMode(0);
        StreamVideoView2 student = showOnBoard("u2", "Bob", 1, true, true);
        assertEquals(View.VISIBLE, student.findViewById(R.id.id_video_item_other_layout_rl).getVisibility());
        assertEquals(View.GONE, student.findViewById(R.id.id_video_item_username_tv).getVisibility());

        client.changeMediaMode(1);
        // initState re-reads the room state after the cup and the mode change. Then, in mode 1,
        // the other layout hides and the cup count reads " x 1".
        client.sendCup("u2");
        student.initState();
        assertEquals(View.GONE, student.findViewById(R.id.id_video_item_other_layout_rl).getVisibility());
        assertEquals(" x 1", ((TextView) student.findViewById(R.id.id_video_top_cup_num_tv)).getText().toString());
    }

    @Test
    public void roomPlacesTheVideoByFractionsOfTheBoard() throws Exception {
        StreamVideoView2 view = showOnBoard("u3", "Cy", 1, true, true);
        // These fractions are of the full 1280 x 720 board: top 0.1 x 720 = 72, left 0.25 x 1280 =
        // 320, width 0.5 x 1280 = 640, height 0.5 x 720 = 360.
        view.setVideoLayout(0.1, 0.25, 0.5, 0.5);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(72, params.topMargin);
        assertEquals(320, params.leftMargin);
        assertEquals(640, params.width);
        assertEquals(360, params.height);
    }

    @Test
    public void whileInPictureInPictureTheWindowLeavesTheSurfaceAlone() throws Exception {
        StreamVideoView2 view = showOnBoard("u4", "Di", 1, true, true);
        SurfaceView surface = view.getStreamVideoViewSurfaceView();
        // While the PiP mark is visible, releaseSurface keeps the surface. Once the mark is
        // hidden, the same call detaches the surface, hides it and empties the root.
        view.setPipVisibility(View.VISIBLE);
        view.releaseSurface();
        assertSame(surface, view.getStreamVideoViewSurfaceView());

        view.setPipVisibility(View.GONE);
        view.releaseSurface();
        assertEquals(null, surface.getParent());
        assertEquals(View.GONE, surface.getVisibility());
        assertEquals(0, ((ViewGroup) view.findViewById(R.id.id_video_root_rl)).getChildCount());

        // a drag of the emptied window sends nothing
        int sent = client.getRoomLog().size();
        // The same setOnlyClickable(false) as before the reporting drag in the resize test, so the
        // released surface is the difference between the two drags.
        view.setOnlyClickable(false);
        touch(view, MotionEvent.ACTION_DOWN, 150, 100);
        touch(view, MotionEvent.ACTION_UP, 150, 100);
        assertEquals(sent, client.getRoomLog().size());
    }
}
