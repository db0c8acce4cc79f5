/*
 * Shows a single TextView title as its whole content and keeps the created instance in a static
 * field, so code outside the activity can reach it.
 */
package com.bokecc.dwlivedemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.solrazo.gyhapp.R;

/** The live play screen, opened after a live login; liveClose finishes it through livePlayActivity. */
public class LivePlayActivity extends Activity {

  /** The open live screen, null when none is open. */
  public static LivePlayActivity livePlayActivity;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TextView title = new TextView(this);
    title.setText(R.string.live_play_title);
    setContentView(title);
    // Set only after the content is in place, so the field never points to a half-built screen.
    livePlayActivity = this;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cleared only if it still points here, so a newer instance that already took the field keeps
    // it when an older one is destroyed.
    if (livePlayActivity == this) {
      livePlayActivity = null;
    }
  }
}
