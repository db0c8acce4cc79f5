/*
 * Runs StudentDemoActivity's doRequestMai only once camera, audio and storage permissions are
 * held. The check method calls it at once if all are held, otherwise asks the system for them. The
 * activity must pass its permission result to onRequestPermissionsResult, which then calls
 * doRequestMai.
 */
package com.bokecc.cloudclass.demo.activity;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * Helper class for {@link StudentDemoActivity} to simplify permission-asking.
 */
final class StudentDemoActivityPermissionsDispatcher {
    /**
     * Ties the request to its result; other codes are ignored.
     */
    private static final int REQUEST_DOREQUESTMAI = 3;

    private static final String[] PERMISSION_DOREQUESTMAI = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private StudentDemoActivityPermissionsDispatcher() {
    }

    static void doRequestMaiWithPermissionCheck(StudentDemoActivity target) {
      if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOREQUESTMAI)) {
        target.doRequestMai();
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_DOREQUESTMAI, REQUEST_DOREQUESTMAI);
      }
    }

    static void onRequestPermissionsResult(StudentDemoActivity target, int requestCode,
            int[] grantResults) {
      switch (requestCode) {
        case REQUEST_DOREQUESTMAI:
        // A denial does nothing, so doRequestMai is skipped until the next check.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.doRequestMai();
        }
        break;
        default:
        break;
      }
    }
}
