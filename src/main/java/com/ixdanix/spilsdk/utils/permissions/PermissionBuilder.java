/*
 * Keeps one shared instance bound to the Activity passed to setActivity, which must be set before
 * any request method runs. requestAllDangerousPermissions collects the manifest's requested
 * permissions whose base protection level is dangerous and that are not yet granted, then asks for
 * them in one system request under REQUEST_CODE. requestPermission first explains in a dialog and
 * starts that request only when the player taps OK. The game passes its Activity's permission
 * results to onRequestPermissionResult, which uses the stored askDeniedAgain flag to ask for
 * denied permissions once more.
 */
package com.ixdanix.spilsdk.utils.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;

import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the player, through the game's Activity, for the manifest's dangerous permissions that are not
 * granted yet.
 */
public class PermissionBuilder {

    public static final int REQUEST_CODE = 7001;
    private static PermissionBuilder instance;
    private Activity activity;
    /**
     * Set by each call to requestAllDangerousPermissions, and cleared by onRequestPermissionResult
     * once it has asked again.
     */
    private boolean askDeniedAgain;

    public static synchronized PermissionBuilder getInstance() {
        if (instance == null) {
            instance = new PermissionBuilder();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param askDeniedAgain asks once more for a permission that the player denies.
     */
    public void requestAllDangerousPermissions(boolean askDeniedAgain) {
        // Stored before the version check, so it is set even when nothing gets asked.
        this.askDeniedAgain = askDeniedAgain;
        // Before Android 6.0, permissions are granted at install time, so there is nothing to ask
        // for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        PackageManager packageManager = activity.getPackageManager();
        List<String> missing = new ArrayList<>();
        try {
            String[] requested = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // requestedPermissions is null when the manifest lists no permissions, and the loop
            // then runs over an empty array.
            for (String permission : requested != null ? requested : new String[0]) {
                try {
                    PermissionInfo info = packageManager.getPermissionInfo(permission, 0);
                    // protectionLevel also carries flag bits, so only its base part, masked by
                    // PROTECTION_MASK_BASE, is compared.
                    if ((info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS
                            && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A permission the device does not know is skipped, and the others are still
                    // checked.
                    LoggingUtil.w("Unknown permission: " + permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LoggingUtil.e("Could not read the permissions of the manifest: " + e.getMessage());
        }
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void requestPermission(String title, String message, final boolean askDeniedAgain) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> requestAllDangerousPermissions(askDeniedAgain))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with another request code are ignored, and so are results when no retry is
        // pending.
        if (requestCode != REQUEST_CODE || !askDeniedAgain) {
            return;
        }
        // Cleared before asking again, so a second denial stops here instead of looping. Example:
        // camera and location are asked and camera is denied, so only camera is asked once more.
        askDeniedAgain = false;
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (!denied.isEmpty()) {
            activity.requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
