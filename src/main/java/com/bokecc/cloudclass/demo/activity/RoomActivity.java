/*
 * Shows a full-screen FrameLayout. Once RoomActivityPermissionsDispatcher confirms the
 * permissions, the view returned by CCAtlasClient's startPreview is added into it.
 */
package com.bokecc.cloudclass.demo.activity;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.bokecc.sskt.base.CCAtlasClient;

import permissions.dispatcher.NeedsPermission;

/** A room screen: the local camera preview starts once the permissions are held. */
public class RoomActivity extends Activity {

  private FrameLayout previewContainer;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    previewContainer = new FrameLayout(this);
    setContentView(previewContainer);
    // The check runs at creation. If permissions are missing, startPreview waits until the result
    // is forwarded from onRequestPermissionsResult.
    RoomActivityPermissionsDispatcher.startPreviewWithPermissionCheck(this);
  }

  @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
  void startPreview() {
    // previewContainer is set in onCreate before the check, so it always exists by the time this
    // runs.
    previewContainer.addView(CCAtlasClient.getInstance().startPreview(this, 1));
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    RoomActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
  }
}
