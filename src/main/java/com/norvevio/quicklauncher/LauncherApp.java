/*
 * Hands the settings singleton the application context once at process start, before any screen or
 * service reads it.
 */
package com.norvevio.quicklauncher;

import android.app.Application;

import com.norvevio.quicklauncher.settings.LauncherSettings;

public class LauncherApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        LauncherSettings.init(this);
    }
}
