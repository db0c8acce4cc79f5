package com.bokecc.cloudclass.demo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.solrazo.gyhapp.R;

/** The classroom entry: shows the room and the viewer that playClassRoom hands it. */
public class ValidateActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    TextView text = new TextView(this);
    text.setText(getString(R.string.validate_room, intent.getStringExtra("room_id"),
      intent.getStringExtra("viewerName"), intent.getStringExtra("role")));
    setContentView(text);
  }
}
