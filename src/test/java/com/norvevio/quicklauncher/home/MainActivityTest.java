/*
 * Drives MainActivity and checks what it starts. Its on/off switch sends FloatingIntentService a
 * request of type 1004 to turn the launcher on or 1003 to turn it off, and
 * runFloatingIntentService() runs that request synchronously to see whether FloatingService was
 * started. Without the overlay permission, opening the screen or turning the launcher on asks for
 * it through Settings.ACTION_MANAGE_OVERLAY_PERMISSION, and the launcher starts once the
 * permission is granted. The other rows and the share menu item must open their screens, links or
 * chooser.
 */
package com.norvevio.quicklauncher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.norvevio.quicklauncher.R;
import com.norvevio.quicklauncher.floating.FloatingIntentService;
import com.norvevio.quicklauncher.floating.FloatingService;
import com.norvevio.quicklauncher.home.actions.ActionSettingsActivity;
import com.norvevio.quicklauncher.home.wc.LaunchFlowTest;
import com.norvevio.quicklauncher.settings.LauncherSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Runs the request MainActivity sent through FloatingIntentService, as the system would. */
    private Intent runFloatingIntentService(int expectedType) {
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(FloatingIntentService.class.getName(), sent.getComponent().getClassName());
        assertEquals(expectedType, sent.getIntExtra("type", 0));
        // handleIntent runs the request on the test thread, so its result can be read as soon as
        // it returns.
        Robolectric.buildIntentService(FloatingIntentService.class, sent).create().handleIntent();
        // The service the request started, such as FloatingService for 1004.
        return shadowOf(app).getNextStartedService();
    }

    private static boolean switchOn(MainActivity activity) {
        return ((SwitchCompat) activity.findViewById(R.id.main_switch_sw_onoff)).isChecked();
    }

    @Test
    public void switchTurnsTheLauncherOnAndOffAndSurvivesARestart() {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(switchOn(screen.get()));
        // The ad view is expected to be hidden on this screen.
        assertEquals(View.GONE, screen.get().findViewById(R.id.adView).getVisibility());

        screen.get().findViewById(R.id.main_switch_container).performClick();
        Intent floating = runFloatingIntentService(1004);
        assertEquals(FloatingService.class.getName(), floating.getComponent().getClassName());
        assertTrue(LauncherSettings.isEnabled(app));

        // The first screen is destroyed before a new one is built, so the switch's state must come
        // from the saved settings.
        screen.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(switchOn(again));
        // Restoring the saved state sends the start again.
        runFloatingIntentService(1004);

        again.findViewById(R.id.main_switch_sw_onoff).performClick();
        // Turning the switch off sends the stop request, which clears the enabled setting.
        runFloatingIntentService(1003);
        assertFalse(LauncherSettings.isEnabled(app));
    }

    @Test
    public void withoutThePermissionTurningOnSavesEnabledAndAsksForIt() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // Without the permission, opening the screen already asks for it.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextActivity().getAction());

        screen.get().findViewById(R.id.main_switch_container).performClick();
        assertTrue(LauncherSettings.isEnabled(app));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextActivity().getAction());
        // No service is started while the permission is missing.
        assertNull(shadowOf(app).getNextStartedService());

        // Back on the same screen with the permission granted, the launcher starts.
        ShadowSettings.setCanDrawOverlays(true);
        // Pausing and resuming makes the screen check the permission again on the same instance.
        screen.pause().resume();
        assertTrue(switchOn(screen.get()));
        runFloatingIntentService(1004);
    }

    @Test
    public void rowsAndMenuOpenTheirScreens() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.main_actions_container).performClick();
        assertEquals(ActionSettingsActivity.class.getName(), nextActivity().getComponent().getClassName());
        activity.findViewById(R.id.main_display_container).performClick();
        assertEquals(DisplaySettingActivity.class.getName(), nextActivity().getComponent().getClassName());

        activity.findViewById(R.id.main_other_privacy_container).performClick();
        assertNull(nextActivity());
        // With no browser installed, the privacy row starts nothing and shows this toast.
        assertEquals("You should have at least one browser to open URLs", ShadowToast.getTextOfLatestToast());

        // With a browser but no store, Rate falls back to the store's web page.
        LaunchFlowTest.installBrowser("http", "https");
        // Checking activities makes a start that no installed activity can handle fail, as it
        // would on a device.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.main_other_rate_container).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(),
                nextActivity().getDataString());
        activity.findViewById(R.id.main_other_more_container).performClick();
        assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", nextActivity().getDataString());
        activity.findViewById(R.id.main_other_privacy_container).performClick();
        assertEquals("https", nextActivity().getData().getScheme());

        // Turns the check off again so the chooser intent is recorded without an activity that
        // matches it.
        shadowOf(app).checkActivities(false);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the share intent itself in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
    }
}
