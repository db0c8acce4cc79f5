/*
 * Shows one TextView with the replay title and stores the created instance in a static field for
 * code outside the activity to use.
 */
package com.bokecc.dwlivedemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.solrazo.gyhapp.R;

/** The replay screen, opened after a replay login; liveClose finishes it through replayPlayActivity. */
public class ReplayPlayActivity extends Activity {

  /** The open replay screen, null when none is open. */
  public static ReplayPlayActivity replayPlayActivity;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TextView title = new TextView(this);
    title.setText(R.string.replay_play_title);
    setContentView(title);
    // Assigned last in onCreate, so the field only holds a screen whose content is set.
    replayPlayActivity = this;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The identity check keeps a later instance from losing its reference when an earlier one is
    // torn down after it.
    if (replayPlayActivity == this) {
      replayPlayActivity = null;
    }
  }
}
