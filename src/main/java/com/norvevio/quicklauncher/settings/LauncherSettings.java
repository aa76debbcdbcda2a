/*
 * Each getter reads its preference afresh with a fixed default, and each setter writes at once, so
 * there is no cached copy to go stale. Instance getters and setters use the context stored by
 * init, so calling them before init hands PreferenceUtils a null context. The enabled flag is
 * static and takes the caller's context instead, so the services can read and toggle it without
 * the singleton.
 */
package com.norvevio.quicklauncher.settings;

import android.content.Context;

import com.norvevio.quicklauncher.util.PreferenceUtils;

/**
 * The launcher's settings, kept in the default SharedPreferences. The app hands the instance its
 * context at start (LauncherApp), so the screens read it without one.
 */
public class LauncherSettings {
    private static final String KEY_ENABLED = "key_launcher_enabled";
    private static final String KEY_TOUCH_SIZE = "key_touch_size";
    private static final String KEY_TOUCH_ALPHA = "key_touch_alpha";
    private static final String KEY_BACKGROUND_DIM = "key_background_dim";
    private static final String KEY_SHOW_SETTING_BUTTON = "key_show_setting_button";
    private static final String KEY_SHOW_ADD_ACTION = "key_show_add_action";
    private static final String KEY_ANIMATION_ENABLED = "key_animation_enabled";
    private static final String KEY_LAYOUT_MODE = "key_layout_mode";

    /**
     * Created eagerly when the class loads; only its context is filled in later.
     */
    private static final LauncherSettings instance = new LauncherSettings();
    private Context context;

    public static LauncherSettings getInstance() {
        return instance;
    }

    public static void init(Context context) {
        // Stores the application context rather than the caller's, so a short-lived component
        // passed in is not kept alive by the singleton.
        instance.context = context.getApplicationContext();
    }

    public static boolean isEnabled(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_ENABLED, false);
    }

    public static void setEnabled(Context context, boolean enabled) {
        // Writes only the flag; starting or stopping the floating service is left to the caller.
        PreferenceUtils.putBoolean(context, KEY_ENABLED, enabled);
    }

    /** Side of the touch button in dp. */
    public int getTouchSize() {
        // Defaults to 60 dp; FloatingService multiplies by display density, so on a density-2.0
        // screen the button is 120 px square.
        return PreferenceUtils.getInt(context, KEY_TOUCH_SIZE, 60);
    }

    public void setTouchSize(int size) {
        PreferenceUtils.putInt(context, KEY_TOUCH_SIZE, size);
    }

    /** Alpha of the touch button, 0 to 255. */
    public int getTouchAlpha() {
        // Defaults to 130; FloatingService divides by 255, giving about 0.51 view alpha.
        return PreferenceUtils.getInt(context, KEY_TOUCH_ALPHA, 130);
    }

    public void setTouchAlpha(int alpha) {
        PreferenceUtils.putInt(context, KEY_TOUCH_ALPHA, alpha);
    }

    /** Dim behind the panel, 0 to 1. */
    public float getBackgroundDim() {
        return PreferenceUtils.getFloat(context, KEY_BACKGROUND_DIM, 0.5f);
    }

    public void setBackgroundDim(float dim) {
        PreferenceUtils.putFloat(context, KEY_BACKGROUND_DIM, dim);
    }

    public boolean isShowSettingButton() {
        return PreferenceUtils.getBoolean(context, KEY_SHOW_SETTING_BUTTON, true);
    }

    public void setShowSettingButton(boolean show) {
        PreferenceUtils.putBoolean(context, KEY_SHOW_SETTING_BUTTON, show);
    }

    public boolean isShowAddAction() {
        return PreferenceUtils.getBoolean(context, KEY_SHOW_ADD_ACTION, true);
    }

    public void setShowAddAction(boolean show) {
        PreferenceUtils.putBoolean(context, KEY_SHOW_ADD_ACTION, show);
    }

    public boolean isAnimationEnabled() {
        return PreferenceUtils.getBoolean(context, KEY_ANIMATION_ENABLED, true);
    }

    public void setAnimationEnabled(boolean enabled) {
        PreferenceUtils.putBoolean(context, KEY_ANIMATION_ENABLED, enabled);
    }

    /** Mode 2 lays the action editor out left to right; any other mode right to left. */
    public int getLayoutMode() {
        // With nothing stored, the default of 2 gives the left-to-right layout.
        return PreferenceUtils.getInt(context, KEY_LAYOUT_MODE, 2);
    }
}
