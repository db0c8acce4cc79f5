/*
 * Reads the room id, user id, viewer name and role from the launching intent, shows them in a
 * single TextView, then logs in through CCAtlasClient. On success the text switches to the room's
 * name, and the matching room screen replaces this one. A failure leaves this screen up with the
 * error shown.
 */
package com.bokecc.cloudclass.demo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bokecc.room.drag.view.activity.SaasStudentRoomActivity;
import com.bokecc.room.drag.view.activity.SaasTeacherRoomActivity;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.solrazo.gyhapp.R;

/**
 * The classroom entry: logs in to the room that playClassRoom hands it (room id, user id, viewer
 * name, role "1" student or "0" teacher) and opens the student's or the teacher's room; a refused
 * login shows the reason.
 */
public class ValidateActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    final String viewerName = intent.getStringExtra("viewerName");
    final String role = intent.getStringExtra("role");
    final TextView text = new TextView(this);
    text.setText(getString(R.string.validate_room, intent.getStringExtra("room_id"), viewerName, role));
    setContentView(text);
    // A missing role is passed to login as -1.
    CCAtlasClient.getInstance().login(intent.getStringExtra("room_id"), intent.getStringExtra("user_id"),
      viewerName, role == null ? -1 : Integer.parseInt(role), new CCAtlasCallBack<CCAtlasClient.Room>() {
        @Override
        public void onSuccess(CCAtlasClient.Room room) {
          text.setText(getString(R.string.validate_room, room.getRoomName(), viewerName, role));
          // Any role other than "1" or "0", including null, still logs in but opens no room; this
          // screen stays up showing the room name.
          if ("1".equals(role)) {
            startActivity(new Intent(ValidateActivity.this, SaasStudentRoomActivity.class));
            // finish removes this entry screen, so Back from the room does not return to it.
            finish();
          } else if ("0".equals(role)) {
            startActivity(new Intent(ValidateActivity.this, SaasTeacherRoomActivity.class));
            finish();
          }
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
          text.setText(getString(R.string.validate_refused, errorMsg));
        }
      });
  }
}
