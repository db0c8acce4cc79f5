/*
 * Runs the student room's camera, microphone and storage checks for preview, and the microphone
 * check for publishing, without the annotation processor. Each entry point calls the activity at
 * once if the permissions are already held, or asks the system for them. The activity must forward
 * its permission result to handlePermissionResult, which replays the matching call once every
 * permission is granted.
 */
package com.bokecc.room.drag.view.activity;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SaasStudentRoomPermissions {

    /**
     * Request codes 0 and 1 tell the two flows apart in handlePermissionResult; the teacher helper
     * uses 2.
     */
    private static final int REQUEST_CODE_PREVIEW_PERMISSIONS = 0;
    private static final int REQUEST_CODE_PUBLISH_PERMISSION = 1;

    private static final String[] PREVIEW_PERMISSIONS = new String[] {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] PUBLISH_PERMISSIONS = new String[] {
            Manifest.permission.RECORD_AUDIO
    };

    private SaasStudentRoomPermissions() {
    }

    static void publishWithPermission(SaasStudentRoomActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, PUBLISH_PERMISSIONS)) {
            activity.publish();
        } else {
            ActivityCompat.requestPermissions(activity, PUBLISH_PERMISSIONS, REQUEST_CODE_PUBLISH_PERMISSION);
        }
    }

    static void startPreviewWithPermission(SaasStudentRoomActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, PREVIEW_PERMISSIONS)) {
            activity.onCameraMicPermitted();
        } else {
            ActivityCompat.requestPermissions(activity, PREVIEW_PERMISSIONS, REQUEST_CODE_PREVIEW_PERMISSIONS);
        }
    }

    /**
     * A denial, or an empty grant array from a cancelled request, triggers nothing, and any other
     * request code is ignored.
     */
    static void handlePermissionResult(SaasStudentRoomActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PREVIEW_PERMISSIONS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // 权限授予成功回调
                    activity.onCameraMicPermitted();
                }
                return;
            case REQUEST_CODE_PUBLISH_PERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.publish();
                }
        }
    }

}
