/*
 * Guards RoomActivity's preview behind the same four permissions. It runs startPreview at once if
 * they are held; otherwise it asks the system, and the activity's forwarded permission result with
 * code 2 starts the preview once everything is granted.
 */
package com.bokecc.cloudclass.demo.activity;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class RoomActivityPermissionsDispatcher {
    private static final String[] PERMISSION_STARTPREVIEW = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final int REQUEST_STARTPREVIEW = 2;

    private RoomActivityPermissionsDispatcher() {
    }

    static void startPreviewWithPermissionCheck(RoomActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTPREVIEW)) {
            target.startPreview();
        } else {
            // There is no rationale step here; the system prompt is shown directly.
            ActivityCompat.requestPermissions(target, PERMISSION_STARTPREVIEW, REQUEST_STARTPREVIEW);
        }
    }

    static void onRequestPermissionsResult(RoomActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STARTPREVIEW:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // Any denial leaves the preview unstarted and calls nothing in the activity,
                    // so the user gets no denial feedback from this class.
                    target.startPreview();
                }
                break;
            default:
                // Results for other request codes are ignored.
                break;
        }
    }
}
