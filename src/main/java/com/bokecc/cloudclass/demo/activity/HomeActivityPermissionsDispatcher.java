/*
 * Gates HomeActivity's scan and link actions behind camera, microphone and storage permissions.
 * Each entry method runs its action at once when all four permissions are held. Otherwise it
 * either passes the activity a request object for a rationale prompt or asks the system directly.
 * The activity must forward its permission callback to onRequestPermissionsResult, which matches
 * the request code and then runs the action or reports a permanent denial.
 */
package com.bokecc.cloudclass.demo.activity;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class HomeActivityPermissionsDispatcher {
    private static final String[] PERMISSION_GOSCAN = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * The system echoes this code back with the result; it must differ from REQUEST_GOBYLINK (0)
     * so the switch below can route each result to its action.
     */
    private static final int REQUEST_GOSCAN = 1;

    private static final String[] PERMISSION_GOBYLINK = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final int REQUEST_GOBYLINK = 0;

    private HomeActivityPermissionsDispatcher() {
    }

    static void goScanWithPermissionCheck(HomeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GOSCAN)) {
            target.goScan();
        } else {
            // This is true when the user has denied before without blocking future prompts, so the
            // activity can explain first and call proceed() or cancel() on the request object.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GOSCAN)) {
                target.showRationaleForCamera(new HomeActivityGoScanPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_GOSCAN, REQUEST_GOSCAN);
            }
        }
    }

    static void goByLinkWithPermissionCheck(HomeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GOBYLINK)) {
            target.goByLink();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GOBYLINK)) {
                // Both actions share the same rationale handler and differ only in the request
                // object they pass.
                target.showRationaleForCamera(new HomeActivityGoByLinkPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_GOBYLINK, REQUEST_GOBYLINK);
            }
        }
    }

    /**
     * verifyPermissions treats the request as granted only if every entry in grantResults is
     * granted, so a single denial among the four blocks the action.
     */
    static void onRequestPermissionsResult(HomeActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_GOSCAN:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.goScan();
                } else {
                    // A denial with no rationale flag means the system will not prompt again, so
                    // the activity is told; a plain denial that can still be retried runs nothing.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GOSCAN)) {
                        target.onCameraNeverAskAgain();
                    }
                }
                break;
            case REQUEST_GOBYLINK:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.goByLink();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GOBYLINK)) {
                        target.onCameraNeverAskAgain();
                    }
                }
                break;
            // Codes from other requests on this activity are ignored.
            default:
                break;
        }
    }

    /**
     * Holds the activity weakly so a pending rationale prompt does not keep a destroyed activity
     * alive; proceed() returns silently if it has been collected.
     */
    private static final class HomeActivityGoScanPermissionRequest implements PermissionRequest {
        private final WeakReference<HomeActivity> weakTarget;

        private HomeActivityGoScanPermissionRequest(HomeActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            HomeActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            // Reuses REQUEST_GOSCAN so the answer comes back through the matching case in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(target, PERMISSION_GOSCAN, HomeActivityPermissionsDispatcher.REQUEST_GOSCAN);
        }

        @Override
        public void cancel() {
        }
    }

    private static final class HomeActivityGoByLinkPermissionRequest implements PermissionRequest {
        private final WeakReference<HomeActivity> weakTarget;

        private HomeActivityGoByLinkPermissionRequest(HomeActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            HomeActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            // Reuses REQUEST_GOBYLINK so the answer routes to goByLink.
            ActivityCompat.requestPermissions(target, PERMISSION_GOBYLINK, HomeActivityPermissionsDispatcher.REQUEST_GOBYLINK);
        }

        @Override
        public void cancel() {
        }
    }
}
