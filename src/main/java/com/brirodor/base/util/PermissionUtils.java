/*
 * Checks runtime permissions through ContextCompat and requests missing ones through the Dexter
 * library. Both request methods first check current grants with hasPermission or hasAllPermissions
 * and start a Dexter request only when something is missing. So a call made while everything is
 * already granted does nothing, and no listener is notified.
 */
package com.brirodor.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;

public final class PermissionUtils {

    /**
     * The listener is invoked only when at least one permission is missing. onSameThread makes
     * Dexter deliver the callbacks on the calling thread.
     */
    public static void requestPermissions(final Activity activity, MultiplePermissionsListener listener, String... permissions) {
        if (!hasAllPermissions(activity, permissions)) {
            Dexter.withActivity(activity).withPermissions(permissions).withListener(listener).onSameThread().check();
        }
    }

    public static void requestPermission(final Activity activity, String permission) {
        if(hasPermission(activity,permission)) {
            return;
        }

        // The outcome is shown only as a toast; nothing is returned to the caller.
        Dexter.withActivity(activity).
                withPermission(permission).withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        Toast.makeText(activity, "Permession Granted ", Toast.LENGTH_SHORT).show();
                    }


                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        Toast.makeText(activity, "Permession Deny", Toast.LENGTH_SHORT).show();
                        // A permanently denied permission can no longer be requested by a dialog,
                        // so the user is sent to this app's details screen in system settings. The
                        // new-task flag lets the intent start outside the current task.
                        if (response.isPermanentlyDenied()) {
                            // navigate user to app settings
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Continues the request straight away, without showing any rationale to
                        // the user.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    public static boolean hasPermission(Context context, String permission) {
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, permission);
    }

    /**
     * A null or empty list counts as all granted. The loop stops at the first permission that is
     * not granted.
     */
    public static boolean hasAllPermissions(Context context, String[] requiredPermissionIds) {
        boolean permissionsDenied = false;
        if (requiredPermissionIds == null || requiredPermissionIds.length == 0) {
            return true;
        }

        for (String permissionId : requiredPermissionIds) {
            if (!hasPermission(context, permissionId)) {
                permissionsDenied = true;
                break;
            }
        }
        return !permissionsDenied;
    }
}
