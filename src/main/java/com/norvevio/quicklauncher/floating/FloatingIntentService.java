package com.norvevio.quicklauncher.floating;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import com.norvevio.quicklauncher.settings.LauncherSettings;

/**
 * Turns the floating launcher on (type 1004), off (1003) or restarts it so new display settings
 * show (1005, only while it is enabled); the screens start it with the extra "type".
 */
public class FloatingIntentService extends IntentService {

    public FloatingIntentService() {
        super("FloatingIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent floating = new Intent(this, FloatingService.class);
        // Any other type, including a missing extra (0), does nothing.
        switch (intent.getIntExtra("type", 0)) {
            case 1004:
                LauncherSettings.setEnabled(this, true);
                // Started from this background service, so it must be a foreground start on O+.
                ContextCompat.startForegroundService(this, floating);
                break;
            case 1003:
                // Saved as off before the stop, so a later 1005 will not bring it back.
                LauncherSettings.setEnabled(this, false);
                stopService(floating);
                break;
            case 1005:
                // Stop then start, so the service is created anew and builds the button with the
                // current settings; a start alone keeps the existing button.
                if (LauncherSettings.isEnabled(this)) {
                    stopService(floating);
                    ContextCompat.startForegroundService(this, floating);
                }
                break;
        }
    }
}
