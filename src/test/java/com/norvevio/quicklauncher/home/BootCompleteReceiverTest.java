/*
 * Sends ACTION_BOOT_COMPLETED as the system would, and idles the main looper so the registered
 * receiver runs. It then reads the next started service, or null when none was started. The test
 * checks that FloatingService starts after boot only once LauncherSettings has been set to
 * enabled.
 */
package com.norvevio.quicklauncher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.norvevio.quicklauncher.floating.FloatingService;
import com.norvevio.quicklauncher.settings.LauncherSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootCompleteReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void bootStartsTheLauncherOnlyWhenItWasLeftOn() {
        // Settings start out disabled, so the first boot starts nothing.
        assertNull(boot());
        LauncherSettings.setEnabled(app, true);
        assertEquals(FloatingService.class.getName(), boot().getComponent().getClassName());
    }
}
