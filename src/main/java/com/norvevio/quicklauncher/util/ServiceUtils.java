/*
 * Checks whether a running service's class name equals the given class's name; the package is not
 * compared.
 */
package com.norvevio.quicklauncher.util;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceUtils {
    public static boolean isServiceRunning(Context context, Class<?> cls) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE places no cap on the returned list.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(cls.getName())) {
                return true;
            }
        }
        return false;
    }
}
