/*
 * Drives the React Native classroom login module under Robolectric and follows the Intents it
 * starts. playClassRoom must open ValidateActivity with the room extras, and that entry then
 * starts the student room and finishes itself once the main looper drains. module() builds a fresh
 * module and a resumed host Activity, and every test reads the started Intents from that host, so
 * module() has to run before any shadowOf(host) call. An empty or absent room id must leave the
 * entry open, showing the reason instead of starting anything.
 */
package com.bokecc.cloudclass.demo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bokecc.dwlivedemo.activity.LivePlayActivity;
import com.bokecc.dwlivedemo.activity.ReplayPlayActivity;
import com.bokecc.room.drag.view.activity.SaasStudentRoomActivity;
import com.bokecc.sdk.mobile.live.SignInServer;
import com.facebook.react.bridge.ReactApplicationContext;
import com.solrazo.gyhapp.cc.RNCloudClassLoginModule;
import com.solrazo.gyhapp.cc.RNCloudClassLoginPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** React Native's classroom module: the live and replay logins, and the way into the classroom (playClassRoom, then the entry's login). */
@RunWith(RobolectricTestRunner.class)
public class ValidateActivityTest {

  /**
   * Assigned by module(), so it is only valid to read after module() has run in the same test.
   */
  private Activity host;

  private RNCloudClassLoginModule module() {
    ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    host = Robolectric.buildActivity(Activity.class).setup().get();
    // Resuming the context with host makes host the module's current activity, which is why
    // started Intents are read from shadowOf(host).
    context.onHostResume(host);
    // Takes the first native module, so the package must list the login module first for this cast
    // to hold.
    return (RNCloudClassLoginModule) new RNCloudClassLoginPackage().createNativeModules(context).get(0);
  }

  /**
   * Returns null if the call started nothing.
   */
  private Intent playClassRoom(String roomId, String viewerName) {
    module().playClassRoom(roomId, viewerName);
    return shadowOf(host).getNextStartedActivity();
  }

  @Test
  public void playClassRoomOpensTheEntryWhichLogsInAndOpensTheStudentRoom() {
    Intent intent = playClassRoom("room1", "Tom");
    assertEquals(ValidateActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals("room1", intent.getStringExtra("room_id"));
    assertEquals("Tom", intent.getStringExtra("viewerName"));
    assertEquals("YOUR_CC_USER_ID", intent.getStringExtra("user_id"));
    // The role travels as the string "1" and the room name as an empty string, never null.
    assertEquals("1", intent.getStringExtra("role"));
    assertEquals("", intent.getStringExtra("room_name"));

    ValidateActivity entry = Robolectric.buildActivity(ValidateActivity.class, intent).setup().get();
    // Draining the main looper runs the work the entry posted there before its started activity is
    // read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(SaasStudentRoomActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    assertTrue(entry.isFinishing());
  }

  @Test
  public void liveAndReplayLoginsOpenTheirPlayScreensAndLiveCloseFinishesThem() {
    RNCloudClassLoginModule module = module();
    module.liveLogin("room1", "Tom", "t");
    module.playbackLogin("room1", "rec1", "live1", "Tom", "t");
    // Advancing the clock by the sign-in server's answer delay lets both delayed logins answer
    // before their screens are looked for.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SignInServer.ANSWER_DELAY_MS));
    assertEquals(ReplayPlayActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    assertEquals(LivePlayActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    // Both play screens are built directly so liveClose has live instances to finish, including
    // the replay one.
    LivePlayActivity live = Robolectric.buildActivity(LivePlayActivity.class).setup().get();
    ReplayPlayActivity replay = Robolectric.buildActivity(ReplayPlayActivity.class).setup().get();
    module.liveClose();
    assertTrue(live.isFinishing());
    assertTrue(replay.isFinishing());
  }

  @Test
  public void anEmptyRoomIdIsRefusedWithTheReasonAndNoRoom() {
    // An empty room id still yields an Intent to the entry; the refusal happens inside the entry,
    // not in the module.
    ValidateActivity entry = Robolectric.buildActivity(ValidateActivity.class, playClassRoom("", "Tom")).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    // The entry's whole content view is one TextView carrying the refusal text.
    TextView shown = (TextView) shadowOf(entry).getContentView();
    assertEquals("无法进入教室：empty room id", shown.getText().toString());
    assertNull(shadowOf(entry).getNextStartedActivity());
    // The entry stays open so the message remains visible.
    assertFalse(entry.isFinishing());

    // The demo home's link opens the entry with no extras at all.
    entry = Robolectric.buildActivity(ValidateActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("无法进入教室：empty room id", ((TextView) shadowOf(entry).getContentView()).getText().toString());
  }
}
