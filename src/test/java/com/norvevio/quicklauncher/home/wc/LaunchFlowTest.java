/*
 * Follows the first-run path: the splash screen starts the welcome screen or the
 * overlay-permission screen according to the first-launch flag and Settings.canDrawOverlays, and
 * each screen's button starts the next activity and finishes itself. Started intents are read from
 * the application's shadow, and delays pass by idling the main looper in virtual time. The privacy
 * link test uses native graphics so the TextView has a real layout to hit.
 */
package com.norvevio.quicklauncher.home.wc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.norvevio.quicklauncher.R;
import com.norvevio.quicklauncher.home.MainActivity;
import com.norvevio.quicklauncher.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent nextActivity() {
        // Each call takes the oldest recorded start off the list and returns null once none are
        // left.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> expected, Intent intent) {
        // Only the target class name is compared, not the action or extras.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    private static void idle(long millis) {
        shadowMainLooper().idleFor(Duration.ofMillis(millis));
    }

    /** Taps the privacy text where its link is drawn. */
    private static void tapLink(TextView view) {
        Spanned text = (Spanned) view.getText();
        // Uses the first clickable span and its midpoint: a span from 10 to 20 gives offset 15,
        // which the layout turns into a line and x, shifted by padding into view coordinates.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        int offset = (text.getSpanStart(link) + text.getSpanEnd(link)) / 2;
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        float x = layout.getPrimaryHorizontal(offset) + view.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart make a tap for the text's touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Installs a browser that opens links of the given schemes. */
    public static void installBrowser(String... schemes) {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit intents passed to startActivity match only filters that include
        // CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    @Test
    public void firstLaunchShowsWelcomeThenThePermissionScreen() {
        // With the flag still set, the splash opens welcome, and that intent starts the welcome
        // screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent welcome = nextActivity();
        assertOpens(WelcomeActivity.class, welcome);

        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        activity.findViewById(R.id.btn_continue).performClick();
        // The flag is cleared at the click, before the next screen starts.
        assertFalse(PreferenceUtils.isFirstTimeLaunch(app));
        // The next screen starts only after 500 ms of idling.
        idle(500);
        assertOpens(WelcomeOverlayPermissionActivity.class, nextActivity());
        assertTrue(activity.isFinishing());

        // The next launch skips the welcome; without the permission it asks for it.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Here the permission screen is already started without any idling.
        assertOpens(WelcomeOverlayPermissionActivity.class, nextActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void privacyLinkOpensTheBrowserOrSaysThereIsNone() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TextView privacy = activity.findViewById(R.id.tv_pp);
        // Idles so the text is laid out before the link's position is measured.
        shadowMainLooper().idle();

        tapLink(privacy);
        // With nothing to handle https, no activity starts and a toast says so.
        assertNull(nextActivity());
        assertEquals("You should have at least one browser to open URLs", ShadowToast.getTextOfLatestToast());

        installBrowser("https");
        tapLink(privacy);
        Intent view = nextActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https", view.getData().getScheme());
    }

    @Test
    public void startAsksForThePermissionUntilItIsGranted() {
        WelcomeOverlayPermissionActivity activity =
                Robolectric.buildActivity(WelcomeOverlayPermissionActivity.class).setup().get();
        activity.findViewById(R.id.btn_start).performClick();
        // Without the permission the button opens the overlay settings for this package, with data
        // package: plus its name.
        Intent request = nextActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        assertEquals("package:" + app.getPackageName(), request.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        // Once overlays are allowed, the same button opens the main screen after idling and
        // finishes.
        activity.findViewById(R.id.btn_start).performClick();
        idle(500);
        assertOpens(MainActivity.class, nextActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterLaunchWithThePermissionOpensMainAfterOneSecond() {
        PreferenceUtils.setFirstTimeLaunchDone(app);
        ShadowSettings.setCanDrawOverlays(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 900 ms nothing has started; 100 ms more reaches one second, when the main screen
        // opens.
        idle(900);
        assertNull(nextActivity());
        idle(100);
        assertOpens(MainActivity.class, nextActivity());
        assertTrue(splash.isFinishing());
    }
}
