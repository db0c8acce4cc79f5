/*
 * Opens RoomHelper's panels on a bare activity and answers them as a logged-in student would. Each
 * show call adds a panel to the content frame. panel() takes the last child, so title(), body()
 * and submit() act on the most recent panel. Answers are checked through the newest entry of the
 * room log, and dismissal through the child count of the content frame.
 */
package com.bokecc.room.drag.view.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.room.drag.R;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.bean.Ballot;
import com.bokecc.sskt.base.bean.BallotResult;
import com.bokecc.sskt.base.bean.BrainStom;
import com.bokecc.sskt.base.bean.Vote;
import com.bokecc.sskt.base.bean.VoteResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The student's in-class tools, opened as the room's events open them. */
@RunWith(RobolectricTestRunner.class)
public class RoomHelperTest {

    private final CCAtlasClient room = CCAtlasClient.getInstance();
    private Activity activity;
    private RoomHelper helper;

    @Before
    public void setUp() {
        room.serverLogin("room1", "s1", 1, "live1", 0, 0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new RoomHelper(activity);
    }

    private View panel() {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Assumes at least one child; with an empty content frame getChildAt returns null, and the
        // lookups that follow throw.
        return content.getChildAt(content.getChildCount() - 1);
    }

    private String title() {
        return ((TextView) panel().findViewById(R.id.tool_title)).getText().toString();
    }

    private LinearLayout body() {
        return panel().findViewById(R.id.tool_body);
    }

    private String lastSent() {
        List<String> log = room.getRoomLog();
        // Throws when the log is empty.
        return log.get(log.size() - 1);
    }

    private void submit() {
        panel().findViewById(R.id.tool_submit).performClick();
    }

    @Test
    public void rollCallIsAnsweredAndTimerCountsDown() {
        helper.showRollCall();
        submit();
        assertTrue(lastSent().contains("roll_call_answer"));

        // Three seconds show as 00:03; after five seconds of looper time the title reads 00:00, so
        // the countdown stops at zero.
        helper.startTimer(3000);
        assertEquals("00:03", title());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("00:00", title());
        helper.stopTimer();
        // Stopping the timer must leave the content frame with no panels at all.
        assertEquals(0, ((FrameLayout) activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void singleChoiceVoteSendsOneOptionAndMovesWithTheTeacher() {
        helper.showVote(new Vote("v1", 0, 4));
        submit();
        // Submitting with nothing chosen shows a toast instead of sending.
        assertEquals("请先作答", ShadowToast.getTextOfLatestToast());
        View sheet = panel();
        // Moving the sheet sets its left and top margins to the given values.
        helper.moveVoteView(300, 120);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sheet.getLayoutParams();
        assertEquals(300, params.leftMargin);
        assertEquals(120, params.topMargin);
        ((CheckBox) body().getChildAt(0)).setChecked(true);
        ((CheckBox) body().getChildAt(2)).setChecked(true);
        assertEquals("C", ((CheckBox) body().getChildAt(2)).getText().toString());
        // Two boxes were checked, yet only option 2, labelled C, is sent.
        submit();
        assertTrue(lastSent().contains("\"voteId\":\"v1\",\"options\":[2]"));

        helper.showVoteResult(new VoteResult(Arrays.asList(1, 3, 0)));
        // Counts of 1, 3 and 0 total 4, so option B with 3 votes reads 75%.
        assertEquals("B: 3人 75%", ((TextView) body().getChildAt(1)).getText().toString());
        helper.dismissVoteResult();
        assertEquals(0, ((FrameLayout) activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void brainstormAndSeveralChoiceBallot() {
        helper.showBrainStorm(new BrainStom("b1", "Brainstorm", "Why is the sky blue?"));
        ((EditText) body().getChildAt(1)).setText("light");
        submit();
        // The second body child is the answer field, and its text is sent together with the
        // brainstorm id.
        assertTrue(lastSent().contains("\"id\":\"b1\",\"content\":\"light\""));

        helper.showBallot(new Ballot("p1", "Lunch", Arrays.asList("rice", "noodles", "soup"), 1));
        ((CheckBox) body().getChildAt(0)).setChecked(true);
        ((CheckBox) body().getChildAt(2)).setChecked(true);
        submit();
        // This ballot sends both checked options, 0 and 2.
        assertTrue(lastSent().contains("\"ballotId\":\"p1\",\"options\":[0, 2]"));

        helper.showBallotResult(new BallotResult("Lunch", Arrays.asList("rice", "noodles"), Arrays.asList(0, 0)));
        // With every count at zero, the share reads 0% rather than failing on a zero total.
        assertEquals("noodles: 0人 0%", ((TextView) body().getChildAt(1)).getText().toString());
        helper.showVote(new Vote("v2", 0, 2));
        helper.reset();
        // reset removes every panel, including the vote opened just before it.
        assertNull(((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0));
    }
}
