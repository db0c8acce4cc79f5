/*
 * Robolectric tests of the React Native module named "IntentModule", taken from the packages of
 * the app's own React Native host. setUp starts a plain activity whose intent carries the extra
 * "data" = "d1" and resumes the React context on it, so that activity is the module's current
 * activity and starts every screen the module opens. Each test calls the module as JS would and
 * checks the result: an intent the host started, a finished activity, a stored row, or the values
 * passed to the two recording callbacks.
 */
package com.solrazo.gyhapp.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bokecc.dwlivedemo.activity.LivePlayActivity;
import com.bokecc.dwlivedemo.activity.ReplayPlayActivity;
import com.bokecc.sdk.mobile.live.SignInServer;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.solrazo.gyhapp.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class IntentModuleTest {
  /**
   * The module takes screens as full class names, so the real class names stand for the two play
   * screens.
   */
  private static final String LIVE = LivePlayActivity.class.getName();
  private static final String REPLAY = ReplayPlayActivity.class.getName();

  private ReactApplicationContext context;
  private MyIntentModule module;
  private Activity host;
  /**
   * JUnit 4 makes a new instance for each test, so these lists start empty in every test; each
   * callback keeps only its first argument.
   */
  private final List<Object> ok = new ArrayList<>();
  private final List<Object> fail = new ArrayList<>();
  private final Callback okCb = args -> ok.add(args[0]);
  private final Callback failCb = args -> fail.add(args[0]);

  @Before
  public void setUp() {
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    context = new ReactApplicationContext(app);
    // module stays null if no package yields a module named "IntentModule", and then every test
    // fails with a NullPointerException.
    for (ReactPackage p : app.getReactNativeHost().getPackages()) {
      for (NativeModule m : p.createNativeModules(context)) {
        if (m.getName().equals("IntentModule")) {
          module = (MyIntentModule) m;
        }
      }
    }
    // The "d1" extra is the value dataToJS is expected to return while this activity is current.
    host = Robolectric.buildActivity(Activity.class, new Intent().putExtra("data", "d1")).setup().get();
    context.onHostResume(host);
  }

  /**
   * Login calls open their screen only after a delay, so the main looper is run for
   * SignInServer.ANSWER_DELAY_MS first; getNextStartedActivity then takes the next started intent,
   * or null if none was started.
   */
  private Intent opened() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SignInServer.ANSWER_DELAY_MS));
    return shadowOf(host).getNextStartedActivity();
  }

  @Test
  public void liveCloseFinishesBothPlayScreens() {
    LivePlayActivity live = Robolectric.buildActivity(LivePlayActivity.class).setup().get();
    ReplayPlayActivity replay = Robolectric.buildActivity(ReplayPlayActivity.class).setup().get();
    module.liveClose();
    assertTrue(live.isFinishing());
    assertTrue(replay.isFinishing());
  }

  @Test
  public void startActivityFromJsOpensTheClassWithDownloadMode() {
    module.startActivityFromJS(LIVE, "2");
    Intent intent = shadowOf(host).getNextStartedActivity();
    assertEquals(LIVE, intent.getComponent().getClassName());
    assertEquals(2, intent.getIntExtra("downloadMode", 0));
    // An unknown class name throws at once, unlike the login calls, which start nothing.
    assertThrows(JSApplicationIllegalArgumentException.class, () -> module.startActivityFromJS("no.Such", "1"));
  }

  @Test
  public void liveLoginOpensTheNamedScreen() {
    module.playLiveActivityFromJS(LIVE, "room1", "Tom", "t");
    assertEquals(LIVE, opened().getComponent().getClassName());
  }

  @Test
  public void refusedLiveLoginOrUnknownScreenOpensNothing() {
    // An empty user name makes the login fail, so no screen opens.
    module.playLiveActivityFromJS(LIVE, "room1", "", "t");
    assertNull(opened());
    module.playLiveActivityFromJS("no.Such", "room1", "Tom", "t");
    assertNull(opened());
  }

  @Test
  public void replayLoginOpensTheNamedScreen() {
    module.playLiveBackActivityFromJS(REPLAY, "room1", "rec1", "live1", "Tom", "t");
    assertEquals(REPLAY, opened().getComponent().getClassName());
  }

  @Test
  public void dataToJsGivesTheDataExtraOrSaysWhy() {
    // Three calls give three results: "d1" while the first host is current, the "no data" message
    // once an activity without the extra is current, and one failure once no activity is current.
    module.dataToJS(okCb, failCb);
    context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
    module.dataToJS(okCb, failCb);
    context.onHostResume(null);
    module.dataToJS(okCb, failCb);
    assertEquals(List.of("d1", "没有数据"), ok);
    assertEquals(1, fail.size());
  }

  @Test
  public void doDownVideoStoresOnlyNewEntries() {
    // Entries are split on commas, and each has four fields joined by "#video#". The second,
    // identical call reports that the file already exists, and the row count stays at 2.
    String data = "v1#video#One#video#c1.png#video#1,v2#video#Two#video#c2.png#video#2";
    module.doDownVideo("u1", "course1", "s1", "3", data, "1", okCb, failCb);
    module.doDownVideo("u1", "course1", "s1", "3", data, "1", okCb, failCb);
    assertEquals(List.of("已加入下载列表啊", "文件已存在"), ok);
    assertEquals(2, com.solrazo.gyhapp.cc.database.DataSet.getDownloadInfos("", "u1", 1).size());
  }

  @Test
  public void malformedEntryFails() {
    // An entry with only two fields is rejected through the failure callback.
    module.doDownVideo("u1", "course1", "s1", "3", "v1#video#One", "1", okCb, failCb);
    assertEquals(List.of("加入下载列表失败"), fail);
  }

  @Test
  public void queryAlreadyDownVideoListsSectionsOfBothKinds() {
    // Traced: for u1, sections a and b are stored with last argument "1" and c with "2"; u2's x is
    // left out. The expected result joins the "1" sections with commas, then "#", then the "2"
    // sections, giving "a,b#c".
    module.doDownVideo("u1", "c", "a", "1", "v1#video#One#video#p#video#1", "1", okCb, failCb);
    module.doDownVideo("u1", "c", "b", "1", "v2#video#Two#video#p#video#2", "1", okCb, failCb);
    module.doDownVideo("u1", "c", "c", "1", "v3#video#Three#video#p#video#3", "2", okCb, failCb);
    module.doDownVideo("u2", "c", "x", "1", "v4#video#Four#video#p#video#4", "1", okCb, failCb);
    module.queryAlreadyDownVideo("u1", okCb, failCb);
    assertEquals("a,b#c", ok.get(ok.size() - 1));
  }
}
