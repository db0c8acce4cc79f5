/*
 * Runs the teacher preview's camera, microphone and storage check directly: startPreview is called
 * at once if all four are held, otherwise they are requested. handlePermissionResult replays
 * startPreview only when the result carries request code 2 and every permission was granted;
 * denial does nothing.
 */
package com.bokecc.room.drag.view.activity;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SaasTeacherRoomPermissions {

    private static final int REQUEST_CODE_PREVIEW_PERMISSIONS = 2;
    private static final String[] PREVIEW_PERMISSIONS = new String[] {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private SaasTeacherRoomPermissions() {
    }

    static void startPreviewWithPermission(SaasTeacherRoomActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, PREVIEW_PERMISSIONS)) {
            activity.startPreview();
        } else {
            ActivityCompat.requestPermissions(activity, PREVIEW_PERMISSIONS, REQUEST_CODE_PREVIEW_PERMISSIONS);
        }
    }

    /**
     * An empty grant array from a cancelled request counts as not granted, so no preview starts.
     */
    static void handlePermissionResult(SaasTeacherRoomActivity activity, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_CODE_PREVIEW_PERMISSIONS && PermissionUtils.verifyPermissions(grantResults)) {
            activity.startPreview();
        }
    }

}
