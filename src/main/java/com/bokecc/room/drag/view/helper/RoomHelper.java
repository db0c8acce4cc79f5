/*
 * Each tool panel is inflated into the activity's content FrameLayout and held in its own field.
 * Every show first removes the previous panel of that kind, so at most one of each is on screen.
 * remove always returns null, which clears the field. Answers go to the CCAtlasClient singleton
 * and then close their panel. The countdown ticks on a main-thread Handler that stopTimer and
 * release clear.
 */
package com.bokecc.room.drag.view.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.common.utils.Tools;
import com.bokecc.room.drag.R;
import com.bokecc.room.drag.common.util.ToastHelper;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.bean.Ballot;
import com.bokecc.sskt.base.bean.BallotResult;
import com.bokecc.sskt.base.bean.BrainStom;
import com.bokecc.sskt.base.bean.Vote;
import com.bokecc.sskt.base.bean.VoteResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-class tools the teacher opens over the student's room: roll call, countdown timer,
 * answer sheet (vote) and its result, brainstorm, ballot and its result, and the speak state.
 * Each tool is a panel over the room's content.
 */
public class RoomHelper {

    private final Activity activity;
    /**
     * Tied to the main looper, so ticks run on the UI thread and may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View rollCallView, timerView, voteView, voteResultView, brainStormView, ballotView, ballotResultView;
    /**
     * Milliseconds still to count; only startTimer and the tick change it.
     */
    private long timerLeft;

    /**
     * Each run shows the time left; while that is above zero it takes off one second and posts
     * itself again. The run that shows zero posts nothing. For example, 2500 shows 2500, 1500, 500
     * and then 0, because max clamps 500 − 1000 to 0.
     */
    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            ((TextView) timerView.findViewById(R.id.tool_title)).setText(Tools.getTimeStrmmss(timerLeft));
            if (timerLeft > 0) {
                timerLeft = Math.max(0, timerLeft - 1000);
                handler.postDelayed(this, 1000);
            }
        }
    };

    public RoomHelper(Activity activity) {
        this.activity = activity;
    }

    /** 1: the teacher gives this student the floor; other values take it back. */
    public void updateSpeakState(int state) {
        // Only a toast; no view changes.
        ToastHelper.showToast(activity.getString(state == 1 ? R.string.cc_speak_on : R.string.cc_speak_off));
    }

    public void showRollCall() {
        // Drops any earlier roll call panel first.
        dismissRollCall();
        rollCallView = showPanel(activity.getString(R.string.cc_roll_call), R.string.cc_roll_call_answer);
        rollCallView.findViewById(R.id.tool_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Answering closes the panel.
                CCAtlasClient.getInstance().answerRollCall();
                dismissRollCall();
            }
        });
    }

    public void dismissRollCall() {
        rollCallView = remove(rollCallView);
    }

    /** Counts down from the time left, in ms, to 00:00. */
    public void startTimer(long timeLeft) {
        // Stops the previous countdown and removes its panel, so a restart never runs two ticks at
        // once.
        stopTimer();
        timerLeft = timeLeft;
        // Button 0 gives a panel with no button; its title serves as the clock.
        timerView = showPanel("", 0);
        // The first tick runs now, so the start time shows without waiting a second.
        timerTick.run();
    }

    public void stopTimer() {
        // The pending tick is removed before the panel, because a tick after remove would find
        // timerView null.
        handler.removeCallbacks(timerTick);
        timerView = remove(timerView);
    }

    public void showVote(final Vote vote) {
        dismissVote();
        List<String> labels = new ArrayList<>();
        // Options are lettered by index, so voteCount 4 gives A to D. The indices, not the
        // letters, are what gets sent.
        for (int i = 0; i < vote.getVoteCount(); i++) {
            labels.add(String.valueOf((char) ('A' + i)));
        }
        // Here voteType 0 makes the sheet single choice.
        voteView = showChoices(activity.getString(R.string.cc_vote), labels, vote.getVoteType() == 0, new Choice() {
            @Override
            public void onChosen(List<Integer> options) {
                CCAtlasClient.getInstance().sendVoteSelected(vote.getVoteId(), options);
                dismissVote();
            }
        });
    }

    public void dismissVote() {
        voteView = remove(voteView);
    }

    /** Moves the answer sheet to where the teacher dragged it, in px of the room. */
    public void moveVoteView(int left, int top) {
        // Nothing happens when no answer sheet shows. Gravity is reset to top-left so the margins
        // count from the content's corner.
        if (voteView != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) voteView.getLayoutParams();
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.leftMargin = left;
            params.topMargin = top;
            voteView.setLayoutParams(params);
        }
    }

    public void showVoteResult(VoteResult result) {
        dismissVoteResult();
        List<String> labels = new ArrayList<>();
        // The letters follow the order of the count list, matching the vote's option indices.
        for (int i = 0; i < result.getOptionCounts().size(); i++) {
            labels.add(String.valueOf((char) ('A' + i)));
        }
        voteResultView = showCounts(activity.getString(R.string.cc_vote_result), labels, result.getOptionCounts());
        voteResultView.findViewById(R.id.tool_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissVoteResult();
            }
        });
    }

    public void dismissVoteResult() {
        voteResultView = remove(voteResultView);
    }

    public void showBrainStorm(final BrainStom brainStom) {
        dismissBrainStorm();
        // The title comes from the brainstorm; the submit label comes from resources.
        brainStormView = showPanel(brainStom.getTitle(), R.string.cc_tool_submit);
        LinearLayout body = brainStormView.findViewById(R.id.tool_body);
        TextView question = new TextView(activity);
        question.setText(brainStom.getContent());
        body.addView(question);
        final EditText answer = new EditText(activity);
        body.addView(answer);
        brainStormView.findViewById(R.id.tool_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = answer.getText().toString().trim();
                // A blank answer is refused with a toast, and the panel stays open.
                if (TextUtils.isEmpty(text)) {
                    ToastHelper.showToast(activity.getString(R.string.cc_tool_empty));
                    return;
                }
                CCAtlasClient.getInstance().sendBrainStom(brainStom.getId(), text);
                dismissBrainStorm();
            }
        });
    }

    public void dismissBrainStorm() {
        brainStormView = remove(brainStormView);
    }

    public void showBallot(final Ballot ballot) {
        // Ballot has no dismiss method; its field is cleared in place through remove.
        ballotView = remove(ballotView);
        // Here selectType 0 makes the ballot single choice.
        ballotView = showChoices(ballot.getTitle(), ballot.getOptions(), ballot.getSelectType() == 0, new Choice() {
            @Override
            public void onChosen(List<Integer> options) {
                CCAtlasClient.getInstance().sendBallot(ballot.getBallotId(), options);
                ballotView = remove(ballotView);
            }
        });
    }

    public void showBallotResult(BallotResult result) {
        // A result also removes a ballot panel that is still unanswered.
        ballotView = remove(ballotView);
        ballotResultView = remove(ballotResultView);
        ballotResultView = showCounts(result.getTitle(), result.getOptions(), result.getOptionCounts());
        ballotResultView.findViewById(R.id.tool_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ballotResultView = remove(ballotResultView);
            }
        });
    }

    /** Class ended: every tool goes. */
    public void reset() {
        // Stopping the timer here means no tick outlives the class.
        dismissRollCall();
        stopTimer();
        dismissVote();
        dismissVoteResult();
        dismissBrainStorm();
        ballotView = remove(ballotView);
        ballotResultView = remove(ballotResultView);
    }

    public void release() {
        reset();
        // After reset, anything else still posted on this handler is dropped too; call this when
        // the activity goes away.
        handler.removeCallbacksAndMessages(null);
    }

    private interface Choice {
        void onChosen(List<Integer> options);
    }

    /** A panel of options to tick (only one when single) and a submit button. */
    private View showChoices(String title, List<String> labels, final boolean single, final Choice choice) {
        View panel = showPanel(title, R.string.cc_tool_submit);
        final LinearLayout body = panel.findViewById(R.id.tool_body);
        for (String label : labels) {
            CheckBox option = new CheckBox(activity);
            option.setText(label);
            option.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    // With single choice, checking one box unchecks all the others. Those unchecks
                    // call this listener with checked false, so the loop does not run again.
                    // Multiple choice skips the loop.
                    for (int i = 0; single && checked && i < body.getChildCount(); i++) {
                        if (body.getChildAt(i) != button) {
                            ((CheckBox) body.getChildAt(i)).setChecked(false);
                        }
                    }
                }
            });
            body.addView(option);
        }
        panel.findViewById(R.id.tool_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the indices of ticked boxes in order. The body holds only the
                // checkboxes, so a child's index equals its option index.
                List<Integer> options = new ArrayList<>();
                for (int i = 0; i < body.getChildCount(); i++) {
                    if (((CheckBox) body.getChildAt(i)).isChecked()) {
                        options.add(i);
                    }
                }
                // With nothing ticked, a toast shows and the panel stays.
                if (options.isEmpty()) {
                    ToastHelper.showToast(activity.getString(R.string.cc_tool_empty));
                } else {
                    choice.onChosen(options);
                }
            }
        });
        return panel;
    }

    /** A panel with one line per option: its count and share of the answers. */
    private View showCounts(String title, List<String> labels, List<Integer> counts) {
        View panel = showPanel(title, R.string.cc_tool_close);
        LinearLayout body = panel.findViewById(R.id.tool_body);
        // The sum of all counts is the denominator of every share.
        int total = 0;
        for (int count : counts) {
            total += count;
        }
        // The loop runs over the labels, so counts needs at least as many entries as labels.
        for (int i = 0; i < labels.size(); i++) {
            TextView line = new TextView(activity);
            line.setText(activity.getString(R.string.cc_tool_count, labels.get(i), counts.get(i),
                    total == 0 ? 0 : counts.get(i) * 100 / total));
            body.addView(line);
        }
        return panel;
    }

    /** A tool panel over the room's content; button 0 leaves it without a button. */
    private View showPanel(String title, int button) {
        // An activity's content view is a FrameLayout, which remove and moveVoteView rely on.
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Inflated against content so the panel gets FrameLayout params, but attached only by
        // addView below.
        View panel = LayoutInflater.from(activity).inflate(R.layout.cc_tool_panel, content, false);
        ((TextView) panel.findViewById(R.id.tool_title)).setText(title);
        TextView submit = panel.findViewById(R.id.tool_submit);
        if (button == 0) {
            submit.setVisibility(View.GONE);
        } else {
            submit.setText(button);
        }
        // Added last, so a newer panel sits above older ones.
        content.addView(panel);
        return panel;
    }

    private View remove(View panel) {
        // Accepts null and already detached panels. It always returns null, so callers write field
        // = remove(field).
        if (panel != null && panel.getParent() != null) {
            ((FrameLayout) panel.getParent()).removeView(panel);
        }
        return null;
    }
}
