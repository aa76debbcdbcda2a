package com.norvevio.quicklauncher.permission.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The permission to draw over other apps; before Android 6 it is granted at install.
 */
public class OverlayPermissions {
    public static boolean hasOverlayPermission(Context context) {
        // Below Android 6 this is always true without asking the user.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system screen where the user grants this package the permission.
     */
    public static void requestOverlayPermission(Activity activity) {
        // Below Android 6 nothing opens, as the permission is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        }
    }
}
