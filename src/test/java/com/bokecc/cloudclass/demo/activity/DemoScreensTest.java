/*
 * Drives the demo activities under Robolectric. It checks that actions gated on camera, microphone
 * and storage ask for all four permissions with the right request code, run only after a grant,
 * and react to denials and rationales as the screens promise. Answers are given by calling
 * onRequestPermissionsResult directly, after setting the shadow application's grants to match.
 * Started screens and toasts are read from the shadows. The request codes are 0 for the link, 1
 * for scan, 2 for the room preview and 3 for the student mic.
 */
package com.bokecc.cloudclass.demo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bokecc.sskt.base.CCAtlasClient;
import com.solrazo.gyhapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The demo screens' gated actions, run through their permission dispatchers. */
@RunWith(RobolectricTestRunner.class)
public class DemoScreensTest {

  /**
   * Order matters, because answer compares the requested list with this array element by element.
   */
  private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

  /** Checks the last request (its code and permissions), then answers it as the user does. */
  private static void answer(Activity activity, int code, boolean grant) {
    PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertEquals(code, request.requestCode);
    assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));
    // Left all zeros for a grant, since PERMISSION_GRANTED is 0; a denial fills in
    // PERMISSION_DENIED instead.
    int[] results = new int[PERMISSIONS.length];
    if (grant) {
      // The app's permission state is set to the same answer, so later self-checks agree with it
      // and a following click runs at once.
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    } else {
      shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
      Arrays.fill(results, PackageManager.PERMISSION_DENIED);
    }
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
  }

  /** The last screen the activity opened (permission requests open the system's screen too). */
  private static String opened(Activity activity) {
    String last = null;
    // Drains every started intent and keeps the last one. An intent without a component, such as
    // the system permission screen, is named by its action. The result is null when nothing was
    // started.
    for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
      last = intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }
    return last;
  }

  private static String toast() {
    // Runs posted main-thread work first, so a toast shown from a callback is counted; the result
    // is null when no toast was shown.
    shadowOf(Looper.getMainLooper()).idle();
    return ShadowToast.getTextOfLatestToast();
  }

  @Test
  public void homeLinkOpensTheClassroomEntryAtOnceWhenPermitted() {
    // Granted before the activity starts, so the click runs without any request.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
    ((TextView) home.findViewById(R.id.home_link_input)).setText("https://class.example/room?room_id=r1&user_id=s1&viewerName=Ann&role=1");
    home.findViewById(R.id.home_link).performClick();
    assertNull(shadowOf(home).getLastRequestedPermission());
    Intent entry = shadowOf(home).getNextStartedActivity();
    assertEquals(ValidateActivity.class.getName(), entry.getComponent().getClassName());
    // The link's query parameters become the extras: room_id r1, user_id s1, viewerName Ann and
    // role 1.
    assertEquals("r1 s1 Ann 1", entry.getStringExtra("room_id") + " " + entry.getStringExtra("user_id") + " "
      + entry.getStringExtra("viewerName") + " " + entry.getStringExtra("role"));
  }

  @Test
  public void homeAsksThenRunsAfterGrantAndReportsNeverAskAgainAfterDenial() {
    HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
    home.findViewById(R.id.home_scan).performClick();
    // Denying scan, request 1, when no rationale is due counts as never ask again.
    answer(home, 1, false);
    assertEquals(home.getString(R.string.home_permission_never_ask), toast());
    home.findViewById(R.id.home_link).performClick();
    // The link, request 0, opens the system's permission screen first.
    assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, opened(home));
    answer(home, 0, true);
    assertEquals(ValidateActivity.class.getName(), opened(home));
    // After the grant, scan runs at once and reports that scanning is unavailable.
    home.findViewById(R.id.home_scan).performClick();
    assertEquals(home.getString(R.string.home_scan_unavailable), toast());
  }

  @Test
  public void homeRationaleCancelsOrProceeds() {
    // A rationale due for the camera makes scan show a dialog before it asks.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
      .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
    HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
    home.findViewById(R.id.home_scan).performClick();
    // The negative button cancels, and no request is made.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shadowOf(home).getLastRequestedPermission());
    home.findViewById(R.id.home_scan).performClick();
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // a denial while a rationale is still due is not "never ask again"
    answer(home, 1, false);
    assertNull(toast());
  }

  @Test
  public void roomStartsThePreviewOnlyAfterAGrant() {
    RoomActivity room = Robolectric.setupActivity(RoomActivity.class);
    ViewGroup content = room.findViewById(android.R.id.content);
    ViewGroup container = (ViewGroup) content.getChildAt(0);
    // The room asks at start with request 2; after a denial the preview container stays empty.
    answer(room, 2, false);
    assertEquals(0, container.getChildCount());
    answer(room, 2, true);
    // After a grant, the container's first child is the preview SurfaceView.
    assertTrue(container.getChildAt(0) instanceof SurfaceView);
    // A second room, which already holds the permissions from that grant, shows the preview
    // without asking.
    RoomActivity permitted = Robolectric.setupActivity(RoomActivity.class);
    assertTrue(((ViewGroup) ((ViewGroup) permitted.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0) instanceof SurfaceView);
  }

  @Test
  public void studentRequestsTheMicOnlyWhenPermittedAndSeesTheRoomsAnswer() {
    // The shared room client; the state set on it here is what the activity sees.
    CCAtlasClient room = CCAtlasClient.getInstance();
    room.serverLogin("r1", "s1", 1, "", 0, 0); // logged in, class not started
    StudentDemoActivity student = Robolectric.setupActivity(StudentDemoActivity.class);
    TextView status = student.findViewById(R.id.student_mai_status);
    student.findViewById(R.id.student_request_mai).performClick();
    // The mic request is 3; a denial sends nothing and leaves the status empty.
    answer(student, 3, false);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("", status.getText().toString());
    student.findViewById(R.id.student_request_mai).performClick();
    answer(student, 3, true);
    shadowOf(Looper.getMainLooper()).idle();
    // After a grant the request reaches the room, which refuses it while the class has not
    // started.
    assertEquals(student.getString(R.string.student_mai_refused, "class has not started"), status.getText().toString());
    room.serverStartClass();
    // The permissions are now held, so the click asks the room at once, and the room log shows
    // that single request.
    student.findViewById(R.id.student_request_mai).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(student.getString(R.string.student_mai_requested), status.getText().toString());
    assertEquals("[lianmai 1 s1]", room.getRoomLog().toString());
  }
}
