/*
 * Builds the home screen in code. Both buttons go through HomeActivityPermissionsDispatcher, which
 * runs goScan or goByLink only when camera, audio and storage permissions are held. Before asking
 * again it may show the rationale dialog, whose buttons resume or drop the pending request; a
 * permanent denial shows a toast instead. The system's permission answer has to be forwarded in
 * onRequestPermissionsResult so the dispatcher can complete a pending call.
 */
package com.bokecc.cloudclass.demo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solrazo.gyhapp.R;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;

/**
 * The demo's home screen: into a room by scanning its code or by its link (typed in), each behind the
 * permission check of HomeActivityPermissionsDispatcher (kept as written; no processor makes it).
 */
public class HomeActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    Button scan = new Button(this);
    scan.setId(R.id.home_scan);
    scan.setText(R.string.home_scan);
    scan.setOnClickListener(v -> HomeActivityPermissionsDispatcher.goScanWithPermissionCheck(this));
    EditText linkInput = new EditText(this);
    // This id is how goByLink finds the input later through findViewById.
    linkInput.setId(R.id.home_link_input);
    linkInput.setHint(R.string.home_link_hint);
    Button link = new Button(this);
    link.setId(R.id.home_link);
    link.setText(R.string.home_link);
    link.setOnClickListener(v -> HomeActivityPermissionsDispatcher.goByLinkWithPermissionCheck(this));
    layout.addView(scan);
    layout.addView(linkInput);
    layout.addView(link);
    setContentView(layout);
  }

  /** This build has no code reader: the user is told so and pointed at the link. */
  @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
  void goScan() {
    Toast.makeText(this, R.string.home_scan_unavailable, Toast.LENGTH_LONG).show();
  }

  /** Opens the classroom entry with the room link's room_id, user_id, viewerName and role. */
  @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
  void goByLink() {
    // Whitespace is trimmed before parsing. Text without a scheme, for example room_id=5, still
    // parses as a relative hierarchical Uri but has no query, so all four extras come out null.
    Uri link = Uri.parse(((EditText) findViewById(R.id.home_link_input)).getText().toString().trim());
    Intent intent = new Intent(this, ValidateActivity.class);
    for (String key : new String[] {"room_id", "user_id", "viewerName", "role"}) {
      // Opaque links such as mailto: would make getQueryParameter throw, so they yield null for
      // every key. A key that is missing from the query also gives null.
      intent.putExtra(key, link.isHierarchical() ? link.getQueryParameter(key) : null);
    }
    startActivity(intent);
  }

  @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
  void showRationaleForCamera(final PermissionRequest request) {
    // proceed continues the permission request; cancel drops it, so neither goScan nor goByLink
    // runs.
    new AlertDialog.Builder(this)
      .setMessage(R.string.home_permission_rationale)
      .setPositiveButton(R.string.home_permission_allow, (dialog, which) -> request.proceed())
      .setNegativeButton(R.string.home_permission_deny, (dialog, which) -> request.cancel())
      .show();
  }

  @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
  void onCameraNeverAskAgain() {
    // Shown after a permanent denial, once the system dialog will no longer appear.
    Toast.makeText(this, R.string.home_permission_never_ask, Toast.LENGTH_LONG).show();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Without this forwarding the dispatcher never learns the result, and the guarded method is
    // never run.
    HomeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
  }
}
