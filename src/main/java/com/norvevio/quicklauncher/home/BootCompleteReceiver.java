/*
 * Starts the floating service in the foreground on any broadcast delivered to this receiver, but
 * only while the launcher's saved enabled flag is set.
 */
package com.norvevio.quicklauncher.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import com.norvevio.quicklauncher.settings.LauncherSettings;
import com.norvevio.quicklauncher.floating.FloatingService;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (LauncherSettings.isEnabled(context)) {
            // ContextCompat uses startForegroundService on newer platforms and plain startService
            // on older ones.
            ContextCompat.startForegroundService(
                context, new Intent(context, FloatingService.class));
        }
    }
}
