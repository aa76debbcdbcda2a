/*
 * Drives FloatingIntentService with an int "type" extra and checks its effect on LauncherSettings
 * and on FloatingService: 1004 enables the launcher and starts the service with the saved look,
 * 1003 disables it and stops the service, and 1005 restarts it only while enabled. send() runs the
 * service and polls, because its work finishes on another thread. startFloatingService() then runs
 * the recorded start by hand so the overlay button can be measured. It reads the button through
 * FloatingServiceTest.windows(), which lists windows in the order they were added.
 */
package com.norvevio.quicklauncher.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.norvevio.quicklauncher.settings.LauncherSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class FloatingIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    @Before
    public void setUp() {
        // Makes Settings.canDrawOverlays report true in every test.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Sends the intent the screens send and waits (bounded) until its worker thread is done. */
    private void send(int type) throws InterruptedException {
        // The service reads the request from the "type" extra.
        Intent intent = new Intent(app, FloatingIntentService.class).putExtra("type", type);
        FloatingIntentService service = Robolectric.buildService(FloatingIntentService.class, intent)
                .create().startCommand(0, 1).get();
        // 250 tries of 20 ms allow about 5 seconds; the loop waits for stopSelf with id 1, the
        // start id passed to startCommand.
        for (int i = 0; i < 250 && shadowOf(service).getStopSelfId() != 1; i++) {
            Thread.sleep(20);
        }
        // Fails the test if the worker never finished within the bound.
        assertEquals(1, shadowOf(service).getStopSelfId());
    }

    /** Runs FloatingService as the system would for the started intent; returns its button. */
    private View startFloatingService() {
        // Robolectric only records a started service, so the intent is taken from the queue and
        // its class checked before the service is run.
        Intent started = shadowApp.getNextStartedService();
        assertEquals(FloatingService.class.getName(), started.getComponent().getClassName());
        FloatingService service = Robolectric.buildService(FloatingService.class, started).create().startCommand(0, 1).get();
        // The service must have put itself in the foreground with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Index 1, because the trash box window is added first at index 0.
        return FloatingServiceTest.windows().get(1);
    }

    @Test
    public void startTurnsTheLauncherOnWithTheSavedLook() throws InterruptedException {
        // Alpha is on a 0–255 scale, so 51 becomes a view alpha of 51 / 255 = 0.2.
        LauncherSettings.getInstance().setTouchSize(80);
        LauncherSettings.getInstance().setTouchAlpha(51);
        send(1004);
        assertTrue(LauncherSettings.isEnabled(app));
        View button = startFloatingService();
        // The saved size is in dp; multiplying by density and truncating with the int cast gives
        // the pixel width the window must have.
        int size = (int) (80 * app.getResources().getDisplayMetrics().density);
        assertEquals(size, ((WindowManager.LayoutParams) button.getLayoutParams()).width);
        assertEquals(size, ((WindowManager.LayoutParams) button.getLayoutParams()).height);
        assertEquals(0.2f, button.getAlpha(), 0.001f);
    }

    @Test
    public void stopTurnsItOffAndRestartOnlyBringsItBackWhileEnabled() throws InterruptedException {
        // Starts from enabled so the stop has something to turn off.
        LauncherSettings.setEnabled(app, true);
        send(1003);
        assertFalse(LauncherSettings.isEnabled(app));
        assertEquals(FloatingService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());

        // While disabled, 1005 neither stops nor starts the service.
        send(1005);
        assertNull(shadowApp.getNextStoppedService());
        assertNull(shadowApp.getNextStartedService());

        LauncherSettings.setEnabled(app, true);
        LauncherSettings.getInstance().setTouchSize(40);
        // While enabled, 1005 stops the service and starts it again, and the new start picks up
        // the changed size of 40.
        send(1005);
        assertEquals(FloatingService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        View button = startFloatingService();
        assertEquals((int) (40 * app.getResources().getDisplayMetrics().density),
                ((WindowManager.LayoutParams) button.getLayoutParams()).width);
    }
}
