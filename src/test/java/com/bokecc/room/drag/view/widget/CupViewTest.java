/*
 * Shows the reward cup with a user's name and then with an empty name. It checks that the name
 * line hides for an empty name and that the cup hides itself on a timer that each showCup
 * restarts.
 */
package com.bokecc.room.drag.view.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bokecc.room.drag.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The reward cup over the room. */
@RunWith(RobolectricTestRunner.class)
public class CupViewTest {

    @Test
    public void showsTheNameThenGoesAndAnUnnamedCupHasNoName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CupView cup = new CupView(activity, null);
        activity.setContentView(cup);
        TextView name = cup.findViewById(R.id.cup_user_name);

        cup.showCup("Ann");
        assertEquals(View.VISIBLE, cup.getVisibility());
        assertEquals("Ann", name.getText().toString());
        // Two seconds pass between the shows, so the second call arrives while the cup from the
        // first is still up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        cup.showCup("");
        assertEquals(View.GONE, name.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Four seconds after the first show but only two after the second, the cup is still up, so
        // the second call restarted the timer.
        assertEquals(View.VISIBLE, cup.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Gone by four seconds after the second call.
        assertEquals(View.GONE, cup.getVisibility());
    }
}
