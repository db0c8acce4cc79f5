/*
 * Runs a scripted session of the app without React Native's JavaScript side, driving the native
 * modules and view managers of MainApplication's packages from the steps in a system property.
 * start builds the React context and a host activity, then parses each step and dispatches it to
 * the matching action. Taps and typing find their target with find, top and field, and list items
 * are tapped with tap. Module methods and participant actions are reached by reflection in call
 * and room. After every step the main looper is idled and report brings up any activities started,
 * moving the covered one to the background. report also prints what changed since the previous
 * report, using the counters kept in the fields.
 */
package com.solrazo.gyhapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.doclibserver.DocLibServer;
import com.bokecc.room.drag.core.request.DocHistoryRequest;
import com.bokecc.room.drag.core.request.ListRequest;
import com.bokecc.room.drag.view.activity.BaseClassRoomActivity;
import com.bokecc.sskt.base.CCAtlasClient;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.solrazo.gyhapp.cc.CCPlayVideoController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The start: plays React Native's part. Takes the packages from MainApplication, makes an activity
 * current (its "data" extra from -Drn.data), then runs the steps of -Drn (separated by ';'):
 * "Module.method [json args]" calls a @ReactMethod (Callback parameters are filled in and print
 * what they get), "View.prop {json}" sets a view property, "View.command [json args]" sends a
 * view command, "wait ms" lets time pass (real time too), "start class {json extras}" starts a screen
 * by its Intent, "png file" saves the current screen (with the dialog shown), "click id" taps the
 * top-most shown view of that id (in the dialog shown, else the fragments shown, else the current
 * screen), "click id position" taps that item of the list of that id, "type id text" puts text into
 * the field of that id (or the first in it), "touch x y [x2 y2]" is a finger's tap at that point of
 * the screen (pixels, as in the png), or pressed there, moved to the second point and lifted,
 * "Room.name [json args]" makes another participant act through the
 * classroom stand-in's server side (serverName, else the member name). The room's document history
 * is the stand-in's; -Drn.lib='["room id", [documents], [videos]]' serves the document library.
 * Prints callbacks, JS events and the activities opened (also by opened screens; the screen they
 * cover goes to the background), what a text screen shows, and for a room screen its toasts,
 * dialogs, what it sent to the room and what it shows when that changes.
 * Videos are -Drn.media ms long.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class RnStart {

  /**
   * Activities built by report, oldest first; the last one is the current screen for png, click,
   * type and touch, and finished ones are dropped.
   */
  private final List<Activity> opened = new ArrayList<>();
  /**
   * How many CCPlayVideoController log entries have been printed so far.
   */
  private int logged;
  /**
   * Toasts already reported; compared with the shown-toast count on each report.
   */
  private int toasts;
  /**
   * Room log entries already printed, reset when the room's log becomes shorter.
   */
  private int roomLogged;
  /**
   * The room screen's text as last printed, so it is only printed again when it changes.
   */
  private String roomShown;
  /**
   * Keeps each activity's controller so report can pause and stop a screen when another opens over
   * it.
   */
  private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
  /**
   * Index of the next shown dialog still to be printed.
   */
  private int dialogs;

  @Test
  public void start() throws Exception {
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    final long mediaMs = Long.parseLong(System.getProperty("rn.media", "60000"));
    // Every media source gets the same duration, 60000 ms unless rn.media is set, with no
    // preparation delay.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo((int) mediaMs, 0));
    ReactApplicationContext context = new ReactApplicationContext(app);
    // Events modules send to JavaScript are printed instead of delivered.
    context.setJSReceiver((module, method, args) ->
        System.out.println("  JS event " + module + "." + method + " " + Arrays.deepToString(args)));
    List<NativeModule> modules = new ArrayList<>();
    List<ViewManager> managers = new ArrayList<>();
    // Modules and managers from all packages share one context and one list each, so a step names
    // them across packages.
    for (ReactPackage p : app.getReactNativeHost().getPackages()) {
      modules.addAll(p.createNativeModules(context));
      managers.addAll(p.createViewManagers(context));
    }
    Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("data", System.getProperty("rn.data"));
    // A plain activity stands in for React Native's; onHostResume makes it the current activity
    // modules see, and its startActivity calls are only recorded until report builds them.
    Activity host = Robolectric.buildActivity(Activity.class, intent).setup().get();
    // Granted up front, so permission checks for these pass without asking.
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    context.onHostResume(host);
    DocHistoryRequest.setServerUrl(CCAtlasClient.getInstance().serveDocHistory());
    // Element 0 is the room id, element 1 the documents and element 2 the videos; list requests
    // then go to this server.
    if (System.getProperty("rn.lib") != null) { // ["room id", [documents], [videos]]
      JSONArray lib = new JSONArray(System.getProperty("rn.lib"));
      DocLibServer server = new DocLibServer();
      server.setDocs(lib.getString(0), lib.getJSONArray(1));
      server.setVideos(lib.getString(0), lib.getJSONArray(2));
      ListRequest.setServerUrl(server.getUrl());
    }
    // Holds at most one view, created by the first View step and reused by every later one.
    List<View> views = new ArrayList<>();
    // Steps are split on every ';', so no step's arguments can contain one; empty steps, such as
    // after a trailing ';', are skipped.
    for (String step : System.getProperty("rn", "").split(";")) {
      step = step.trim();
      if (step.isEmpty()) {
        continue;
      }
      System.out.println("> " + step);
      String[] parts = step.split(" ", 2);
      // A step with no arguments is given an empty JSON array.
      String arg = parts.length > 1 ? parts[1].trim() : "[]";
      try {
        if (parts[0].equals("wait")) {
          // Time passes in 10 ms slices, both on the main looper and in real time, so answers
          // arriving on other threads are handled in between. For example, wait 25 advances 10, 10
          // and then 5 ms.
          for (long left = Long.parseLong(arg); left > 0; left -= 10) { // real time passes too, for answers over HTTP
            Thread.sleep(Math.min(left, 10));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(left, 10)));
          }
        } else if (parts[0].equals("start")) {
          String[] screen = arg.split(" ", 2);
          // Extras are put as strings. The activity only starts when report picks up the recorded
          // intent.
          Intent start = new Intent(host, Class.forName(screen[0]));
          JSONObject extras = new JSONObject(screen.length > 1 ? screen[1] : "{}");
          for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String k = keys.next();
            start.putExtra(k, extras.getString(k));
          }
          host.startActivity(start);
        } else if (parts[0].equals("png")) {
          Activity shown = opened.isEmpty() ? host : opened.get(opened.size() - 1);
          View root = shown.getWindow().getDecorView();
          // Bitmap.createBitmap rejects a zero size, so an activity not yet laid out still yields
          // a 1 x 1 image.
          Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
              Bitmap.Config.ARGB_8888);
          Canvas canvas = new Canvas(bitmap);
          root.draw(canvas);
          android.app.Dialog dialog = ShadowDialog.getLatestDialog();
          if (dialog != null && dialog.isShowing()) { // the dialog shown, over the screen at its centre
            View top = dialog.getWindow().getDecorView();
            // Centres the dialog: a 400 x 300 dialog over 1280 x 720 is drawn from 440,210.
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
          }
          try (FileOutputStream out = new FileOutputStream(arg)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
          }
          System.out.println("  saved " + arg + " (" + shown.getClass().getName() + ", "
              + bitmap.getWidth() + " x " + bitmap.getHeight() + ")");
        } else if (parts[0].equals("click") || parts[0].equals("type")) {
          String[] target = arg.split(" ", 2);
          // Looks in the current screen; a name that is no R.id field throws NoSuchFieldException,
          // which is not caught below and ends the run.
          View view = find(opened.isEmpty() ? host : opened.get(opened.size() - 1), target[0]);
          if (parts[0].equals("type")) {
            // Text missing from the step clears the field; if no field is found, the resulting
            // NullPointerException is printed like any other runtime failure.
            field(view).setText(target.length > 1 ? target[1] : "");
          } else if (target.length > 1) {
            // A position taps a list item, so the view found must be a ViewGroup.
            tap((ViewGroup) view, Integer.parseInt(target[1]));
          } else {
            view.performClick();
          }
        } else if (parts[0].equals("touch")) { // a finger: a tap, or pressed, moved in a few steps and lifted
          // Four numbers make a drag, and fewer make a tap at the first two. The events go to the
          // activity and so to its whole window, which is why x and y are screen pixels as in the
          // png.
          String[] p = arg.split("\\s+");
          float x = Float.parseFloat(p[0]);
          float y = Float.parseFloat(p[1]);
          float x2 = p.length > 3 ? Float.parseFloat(p[2]) : x;
          float y2 = p.length > 3 ? Float.parseFloat(p[3]) : y;
          Activity shown = opened.isEmpty() ? host : opened.get(opened.size() - 1);
          long t = SystemClock.uptimeMillis();
          shown.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
          // Five moves 20 ms apart, each a fifth of the way. For example, 100 100 200 300 moves
          // through 120,140 and 140,180 up to 200,300, then lifts at 150 ms.
          for (int i = 1; p.length > 3 && i <= 5; i++) {
            shown.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                x + (x2 - x) * i / 5, y + (y2 - y) * i / 5, 0));
          }
          shown.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x2, y2, 0));
        } else if (parts[0].startsWith("Room.")) {
          // Drops the "Room." prefix and passes the arguments as an array.
          room(parts[0].substring(5), new JSONArray(arg));
        } else {
          // A step with no '.' makes substring throw, which is printed as a failure of that step.
          String target = parts[0].substring(0, parts[0].indexOf('.'));
          String member = parts[0].substring(parts[0].indexOf('.') + 1);
          // View managers are searched first, so a name shared with a module goes to the view.
          ViewManager manager = find(managers, target);
          if (manager == null) {
            call(find(modules, target), member, new JSONArray(arg));
          } else {
            if (views.isEmpty()) {
              views.add(manager.createView(new ThemedReactContext(context, host)));
            }
            View view = views.get(0);
            // An object sets props, and an array sends the command whose id the manager's command
            // map gives for that name.
            if (arg.startsWith("{")) {
              manager.updateProperty(view, member, toMap(new JSONObject(arg)));
            } else {
              JSONArray a = new JSONArray(arg);
              Object[] values = new Object[a.length()];
              for (int i = 0; i < values.length; i++) {
                values[i] = a.get(i);
              }
              manager.receiveCommand(view, (Integer) manager.getCommandsMap().get(member), new JavaOnlyArray(values));
            }
          }
        }
      } catch (InvocationTargetException e) {
        System.out.println("  threw " + e.getCause());
      } catch (RuntimeException e) {
        System.out.println("  threw " + e);
      }
      // Runs after every step, failed or not, so what the step posted happens before the report.
      shadowOf(Looper.getMainLooper()).idle();
      report(host, views);
    }
  }

  private void report(Activity host, List<View> views) {
    // Where this report's newly opened activities start, for printing what text screens show.
    int before = opened.size();
    List<Activity> starters = new ArrayList<>(opened);
    // The host and every opened activity may have started screens. New activities join the end of
    // this list, so screens started while one is being set up are picked up in the same pass.
    starters.add(0, host);
    for (int s = 0; s < starters.size(); s++) {
      for (Intent next; (next = shadowOf(starters.get(s)).getNextStartedActivity()) != null; ) {
        System.out.println("  opened " + next.getComponent().getClassName() + " " + next.getExtras());
        try {
          ActivityController<? extends Activity> started = Robolectric.buildActivity(
              Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
          if (!opened.isEmpty() && !opened.get(opened.size() - 1).isFinishing()) {
            // The previous top screen is paused and stopped before the new one is set up, unless
            // it is already finishing.
            controllers.get(opened.get(opened.size() - 1)).pause().stop(); // the screen it covers goes to the background
          }
          Activity a = started.setup().get();
          controllers.put(a, started);
          opened.add(a);
          starters.add(a);
        } catch (ClassNotFoundException e) {
          System.out.println("  no such activity");
        }
      }
      // Lets each starter's new screen finish its posted work before the next starter is checked.
      shadowOf(Looper.getMainLooper()).idle();
    }
    for (Activity a : opened.subList(before, opened.size())) {
      View content = a.findViewById(android.R.id.content);
      // A screen whose content is just a text view is a message screen; its text is printed once,
      // when it opens.
      if (content instanceof ViewGroup && ((ViewGroup) content).getChildAt(0) instanceof TextView) {
        System.out.println("  " + a.getClass().getSimpleName() + " shows \""
            + ((TextView) ((ViewGroup) content).getChildAt(0)).getText() + "\"");
      }
    }
    for (Iterator<Activity> it = opened.iterator(); it.hasNext(); ) {
      Activity a = it.next();
      if (a.isFinishing()) {
        System.out.println("  finished " + a.getClass().getName());
        // Removing finished screens makes the previous one, or the host, current again.
        it.remove();
      }
    }
    // One line for each toast shown since the last report, each printing the text of the latest
    // toast.
    for (; toasts < ShadowToast.shownToastCount(); toasts++) {
      System.out.println("  toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
    }
    for (; dialogs < ShadowDialog.getShownDialogs().size(); dialogs++) {
      System.out.println("  dialog " + texts(ShadowDialog.getShownDialogs().get(dialogs).getWindow().getDecorView()));
    }
    List<String> sent = CCAtlasClient.getInstance().getRoomLog();
    // A log shorter than what was printed means a new login started a new log, so printing
    // restarts at 0. For example, with 5 printed and 2 now logged, entries 0 and 1 are printed.
    for (roomLogged = sent.size() < roomLogged ? 0 : roomLogged; roomLogged < sent.size(); roomLogged++) { // a new login, a new log
      System.out.println("  sent to the room: " + sent.get(roomLogged));
    }
    // Only a room screen on top is described, and only when its visible texts differ from the last
    // print.
    if (!opened.isEmpty() && opened.get(opened.size() - 1) instanceof BaseClassRoomActivity) {
      String shows = texts(opened.get(opened.size() - 1).findViewById(android.R.id.content)).toString();
      if (!shows.equals(roomShown)) {
        System.out.println("  room shows " + (roomShown = shows));
      }
    }
    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CCPlayVideoController");
    for (; logged < logs.size(); logged++) {
      System.out.println("  log " + logs.get(logged).msg);
    }
    for (View v : views) {
      // Each view made by a View step must be a CCPlayVideoController whose second child is a
      // TextView; otherwise these casts throw outside any catch and end the run.
      System.out.println("  shows \"" + ((TextView) ((ViewGroup) v).getChildAt(1)).getText() + "\", play time "
          + ((CCPlayVideoController) v).getPlayTime() + " ms, orientation " + host.getRequestedOrientation());
    }
  }

  /** The texts of the shown text views and the classes of the shown video surfaces, in layout order. */
  private static List<String> texts(View v) {
    List<String> out = new ArrayList<>();
    // A hidden view hides its whole subtree, so nothing below it is collected.
    if (v.getVisibility() != View.VISIBLE) {
      return out;
    }
    // A text view with empty text adds nothing and is not searched further.
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
      out.add(((TextView) v).getText().toString());
    } else if (v instanceof SurfaceView) {
      out.add(v.getClass().getSimpleName());
    } else if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        out.addAll(texts(((ViewGroup) v).getChildAt(i)));
      }
    }
    return out;
  }

  /**
   * The top-most shown view of that id (R.id name, "android:" for the platform's) in the dialog
   * shown, else in the fragments the user sees (a pager's current page), else in the screen.
   */
  private static View find(Activity screen, String name) throws Exception {
    // "android:content" reads android.R.id.content; without a colon, indexOf gives -1, so the
    // whole name is looked up in the room's R.id.
    int id = (name.startsWith("android:") ? android.R.id.class : com.bokecc.room.drag.R.id.class)
        .getField(name.substring(name.indexOf(':') + 1)).getInt(null);
    android.app.Dialog dialog = ShadowDialog.getLatestDialog();
    // A dialog that is showing takes precedence over the screen underneath.
    View view = dialog != null && dialog.isShowing() ? top(dialog.getWindow().getDecorView(), id) : null;
    if (view == null && screen instanceof FragmentActivity) {
      view = find(((FragmentActivity) screen).getSupportFragmentManager(), id);
    }
    // The whole window is searched when no dialog or fragment had the view.
    return view != null ? view : top(screen.getWindow().getDecorView(), id);
  }

  /** The shown view of that id that is drawn last, so on top, as a finger finds it. */
  private static View top(View v, int id) {
    // A view counts only if it and all its ancestors are visible.
    View found = v.getId() == id && v.isShown() ? v : null;
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      View child = top(((ViewGroup) v).getChildAt(i), id);
      // Later children replace earlier finds, so the last match in child order wins, and a match
      // inside a view beats the view itself.
      found = child != null ? child : found;
    }
    return found;
  }

  private static View find(FragmentManager fragments, int id) {
    for (Fragment f : fragments.getFragments()) {
      // Only the fragment the user sees, such as a pager's current page, is searched; its child
      // fragments come before its own views.
      if (f.isVisible() && f.getUserVisibleHint()) {
        View view = find(f.getChildFragmentManager(), id);
        view = view != null ? view : top(f.getView(), id);
        if (view != null) {
          return view;
        }
      }
    }
    return null;
  }

  /** The field that is the view, or the first in it (a panel's answer). */
  private static EditText field(View v) {
    // Depth first, so the first EditText in child order wins; null if there is none.
    for (int i = 0; !(v instanceof EditText) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      EditText found = field(((ViewGroup) v).getChildAt(i));
      if (found != null) {
        return found;
      }
    }
    return v instanceof EditText ? (EditText) v : null;
  }

  /** A finger's tap on the item at that position (of a RecyclerView's adapter, else the child at that index). */
  private static void tap(ViewGroup list, int position) {
    View item;
    if (list instanceof RecyclerView) {
      ((RecyclerView) list).scrollToPosition(position);
      shadowOf(Looper.getMainLooper()).idle();
      item = ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
    } else {
      item = list.getChildAt(position);
    }
    // The item's centre in the list's own coordinates, less the scroll, as the list receives
    // touches.
    float x = item.getLeft() + item.getWidth() / 2f - list.getScrollX();
    float y = item.getTop() + item.getHeight() / 2f - list.getScrollY();
    long t = SystemClock.uptimeMillis();
    list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    // Down and up 50 ms apart at one point make a tap.
    list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
  }

  private static <T> T find(List<T> list, String name) {
    for (T t : list) {
      // An element that is not a NativeModule is taken to be a ViewManager; names are compared
      // exactly.
      String n = t instanceof NativeModule ? ((NativeModule) t).getName() : ((ViewManager) t).getName();
      if (n.equals(name)) {
        return t;
      }
    }
    return null;
  }

  private static void call(NativeModule module, String name, JSONArray args) throws Exception {
    for (Method m : module.getClass().getMethods()) {
      // The first public method with that name and @ReactMethod is used, whatever its parameter
      // count.
      if (m.getName().equals(name) && m.isAnnotationPresent(ReactMethod.class)) {
        Class<?>[] types = m.getParameterTypes();
        Object[] values = new Object[types.length];
        int a = 0;
        for (int i = 0; i < types.length; i++) {
          final int n = i;
          // Callback parameters get a printer labelled with the parameter index, and the others
          // take the JSON arguments in order. For example, (String, Callback) with ["x"] receives
          // "x" and a callback that prints as "callback 1".
          values[i] = types[i] == Callback.class
              ? (Callback) out -> System.out.println("  callback " + n + ": " + Arrays.deepToString(out))
              : args.get(a++);
        }
        m.invoke(module, values);
        return;
      }
    }
    throw new IllegalArgumentException("no @ReactMethod " + name + " in " + module.getName());
  }

  /**
   * Another participant acts through the classroom stand-in's server side: server<Name>(args), else
   * the member of that name (a JSON object argument as a JSONObject, an array as a JSONArray).
   */
  private static void room(String name, JSONArray args) throws Exception {
    // server<Name> is tried before <Name>, and names match ignoring case.
    for (String member : new String[] {"server" + name, name}) {
      for (Method m : CCAtlasClient.class.getMethods()) {
        Class<?>[] types = m.getParameterTypes();
        // The first method whose parameter count equals the argument count is called.
        if (m.getName().equalsIgnoreCase(member) && types.length == args.length()) {
          Object[] values = new Object[types.length];
          for (int i = 0; i < types.length; i++) {
            // Arguments are converted by parameter type; for any other type a JSON null becomes
            // null and anything else a string.
            values[i] = types[i] == int.class ? args.getInt(i) : types[i] == boolean.class ? args.getBoolean(i)
                : types[i] == long.class ? args.getLong(i) : types[i] == JSONObject.class ? args.getJSONObject(i)
                : types[i] == JSONArray.class ? args.getJSONArray(i) : args.isNull(i) ? null : args.getString(i);
          }
          m.invoke(CCAtlasClient.getInstance(), values);
          return;
        }
      }
    }
    throw new IllegalArgumentException("no server" + name + " or " + name + " with " + args.length() + " arguments");
  }

  private static JavaOnlyMap toMap(JSONObject o) throws Exception {
    JavaOnlyMap map = new JavaOnlyMap();
    for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
      String k = keys.next();
      Object v = o.get(k);
      // Booleans stay booleans; numbers, strings and nested values are all put as strings, so
      // {"seek":5} sets seek to "5".
      if (v instanceof Boolean) {
        map.putBoolean(k, (Boolean) v);
      } else {
        map.putString(k, String.valueOf(v));
      }
    }
    return map;
  }
}
