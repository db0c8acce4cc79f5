package com.bokecc.cloudclass.demo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.solrazo.gyhapp.cc.RNCloudClassLoginModule;
import com.solrazo.gyhapp.cc.RNCloudClassLoginPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The way into the classroom: React Native's playClassRoom, then the classroom entry's login. */
@RunWith(RobolectricTestRunner.class)
public class ValidateActivityTest {

  private Intent playClassRoom(String roomId, String viewerName) {
    ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    RNCloudClassLoginModule module =
      (RNCloudClassLoginModule) new RNCloudClassLoginPackage().createNativeModules(context).get(0);
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    context.onHostResume(host);
    module.playClassRoom(roomId, viewerName);
    return shadowOf(host).getNextStartedActivity();
  }

  @Test
  public void playClassRoomOpensTheEntryWithTheRoomAndViewer() {
    Intent intent = playClassRoom("room1", "Tom");
    assertEquals(ValidateActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals("room1", intent.getStringExtra("room_id"));
    assertEquals("Tom", intent.getStringExtra("viewerName"));
    assertEquals("YOUR_CC_USER_ID", intent.getStringExtra("user_id"));
    assertEquals("1", intent.getStringExtra("role"));
    assertEquals("", intent.getStringExtra("room_name"));
  }

  @Test
  public void anEmptyRoomIdIsRefusedWithTheReasonAndNoRoom() {
    ValidateActivity entry = Robolectric.buildActivity(ValidateActivity.class, playClassRoom("", "Tom")).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    TextView shown = (TextView) shadowOf(entry).getContentView();
    assertEquals("无法进入教室：empty room id", shown.getText().toString());
    assertNull(shadowOf(entry).getNextStartedActivity());
    assertFalse(entry.isFinishing());
  }
}
