/*
 * Inflates a cup image and a name label, starting hidden. showCup makes the view visible, grows
 * the cup from 20% to full size over 500 ms, and posts hide to make the view gone SHOW_MS later.
 */
package com.bokecc.room.drag.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bokecc.room.drag.R;

/**
 * The cup a reward shows over the room: it grows in with the rewarded user's name, stays a moment
 * and goes.
 */
public class CupView extends FrameLayout {

    /**
     * Time in ms from showCup until the view is hidden, counting the 500 ms grow.
     */
    static final long SHOW_MS = 3000;

    private final View cup;
    private final TextView nameView;
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public CupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.cc_cup_layout, this, true);
        cup = findViewById(R.id.cup_image);
        nameView = findViewById(R.id.cup_user_name);
        setVisibility(GONE);
    }

    /** An empty name shows the cup alone (a reward to everybody). */
    public void showCup(String userName) {
        // Cancels a pending hide, so a repeated call keeps the new cup for the full SHOW_MS
        // instead of letting the earlier timer hide it early.
        removeCallbacks(hide);
        nameView.setText(userName);
        nameView.setVisibility(TextUtils.isEmpty(userName) ? GONE : VISIBLE);
        setVisibility(VISIBLE);
        // Resets the scale so every call grows from 20%, even if an earlier animation was cut off
        // midway.
        cup.setScaleX(0.2f);
        cup.setScaleY(0.2f);
        cup.animate().scaleX(1f).scaleY(1f).setDuration(500).start();
        postDelayed(hide, SHOW_MS);
    }
}
