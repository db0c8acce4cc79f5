/*
 * Robolectric tests of the RNVodPlayer view manager, with Robolectric's ShadowMediaPlayer in place
 * of real playback. setUp records every data source the player opens and every JS event sent, then
 * creates the manager's view on a resumed activity. play sets the "play_parameters" prop and
 * command sends a named command through getCommandsMap; both run the main looper so that posted
 * work finishes. pass moves the clock forward, so the shadow player's position advances only while
 * it is playing, and getPlayTime shows what each prop or command did.
 */
package com.solrazo.gyhapp.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.bokecc.sdk.mobile.play.DWIjkMediaPlayer;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.solrazo.gyhapp.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class RNVodPlayerTest {
  private final List<DataSource> sources = new ArrayList<>();
  private final List<String> events = new ArrayList<>();
  private Activity activity;
  private RNVodPlayer manager;
  private CCPlayVideoController view;

  @Before
  public void setUp() {
    // Every source is 600000 ms long with a preparation delay of 0, so a player is prepared as
    // soon as the looper runs.
    ShadowMediaPlayer.setMediaInfoProvider(source -> {
      sources.add(source);
      return new ShadowMediaPlayer.MediaInfo(600000, 0);
    });
    ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    // Events are kept as "method arg0 arg1" strings, for example "emit PositionEventReminder
    // {second=65}".
    context.setJSReceiver((module, method, args) -> events.add(method + " " + args[0] + " " + args[1]));
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    context.onHostResume(activity);
    // The loop keeps the last view manager the package returns; the cast fails if that manager is
    // not an RNVodPlayer.
    for (ViewManager m : new MyReactPackage().createViewManagers(context)) {
      manager = (RNVodPlayer) m;
    }
    view = manager.createView(new ThemedReactContext(context, activity));
  }

  private void play(String vid, boolean autoStart) {
    JavaOnlyMap params = new JavaOnlyMap();
    params.putString("vid", vid);
    params.putBoolean("is_auto_start", autoStart);
    params.putString("v_name", "Lesson " + vid);
    params.putString("uid", "u1");
    manager.updateProperty(view, "play_parameters", params);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void command(String name, Object... args) {
    manager.receiveCommand(view, manager.getCommandsMap().get(name), new JavaOnlyArray(args));
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void pass(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  @Test
  public void playParametersLoadTheVideoAndStartOnlyWhenAsked() {
    // Traced: without auto start the position is still 0 after 1000 ms; with it, the position is
    // 1000 after 1000 ms.
    play("v1", false);
    pass(1000);
    assertEquals(0, view.getPlayTime());
    play("v1", true);
    pass(1000);
    assertEquals(DataSource.toDataSource(DWIjkMediaPlayer.playUrl("v1")), sources.get(0));
    assertEquals(1000, view.getPlayTime());
  }

  @Test
  public void updateVidSwitchesToTheTrimmedVid() {
    play("v1", true);
    // The spaces around v2 must be dropped, since the second source opened must be v2's plain play
    // URL. The new video starts from 0, so 500 ms of play gives 500.
    command("updateVid", " v2 ", "Two");
    pass(500);
    assertEquals(DataSource.toDataSource(DWIjkMediaPlayer.playUrl("v2")), sources.get(1));
    assertEquals(500, view.getPlayTime());
  }

  @Test
  public void playAndPauseFollowTheAction() {
    play("v1", true);
    pass(1000);
    // The 1000 ms spent paused do not count, so the two playing periods add up to 2000.
    command("pause", "pause");
    pass(1000);
    assertEquals(1000, view.getPlayTime());
    command("play", "play");
    pass(1000);
    assertEquals(2000, view.getPlayTime());
  }

  @Test
  public void reloadPlayGoesBackToTheStartAndPlays() {
    play("v1", true);
    pass(5000);
    command("pause", "pause");
    // Reload starts over from 0 even while paused, so 300 ms later the position is 300.
    command("reloadPlay");
    pass(300);
    assertEquals(300, view.getPlayTime());
  }

  @Test
  public void currentPositionSendsWholeSeconds() {
    play("v1", true);
    // 65432 ms gives 65 whole seconds, because the fraction is dropped.
    pass(65432);
    command("currentPosition");
    assertEquals(List.of("emit PositionEventReminder {second=65}"), events);
  }

  @Test
  public void changePortraitTurnsTheScreenPortrait() {
    // Orientation is set on the current activity, with no video loaded.
    command("changePortrait");
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
  }

  @Test
  public void recordKeepsThePositionForTheNextPlay() {
    play("v1", true);
    pass(5000);
    // The position of 5000 is recorded for v1, so opening v1 again after v2, without auto start,
    // resumes at 5000.
    command("record");
    play("v2", true);
    play("v1", false);
    assertEquals(5000, view.getPlayTime());
  }

  @Test
  public void releaseStopsThePlayer() {
    play("v1", true);
    pass(1000);
    // After release, the position reads 0 and does not advance.
    command("release");
    pass(1000);
    assertEquals(0, view.getPlayTime());
  }
}
