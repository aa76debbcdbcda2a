/*
 * Runs FloatingService with two installed test apps saved as actions, and drives its overlay
 * windows by dispatching touch events by hand. windows() lists them in the order they were added:
 * the hidden trash box, the button, and the panel while it is open. The tests tap the button to
 * open the panel, click its rows and buttons, and drag the button onto the trash box or elsewhere.
 * A rotation changes the qualifiers and passes the new configuration to the service. The static
 * helpers are shared with other tests in the package.
 */
package com.norvevio.quicklauncher.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvevio.quicklauncher.R;
import com.norvevio.quicklauncher.data.ActionConstants;
import com.norvevio.quicklauncher.floating.widget.TrashBoxLayout;
import com.norvevio.quicklauncher.home.MainActivity;
import com.norvevio.quicklauncher.home.actions.ActionSettingsActivity;
import com.norvevio.quicklauncher.home.actions.ActionSettingsActivityTest;
import com.norvevio.quicklauncher.settings.LauncherSettings;
import com.norvevio.quicklauncher.shortcut.ShortcutInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private FloatingService service;
    private WindowManager windowManager;

    /** An installed launchable app labelled label; returns its saved action key. */
    static String installApp(String packageName, String label) {
        // Installs the app through ActionSettingsActivityTest's helper, so both tests see the same
        // fake package.
        ActionSettingsActivityTest.installApp(packageName, label);
        return key(packageName);
    }

    static String key(String packageName) {
        // The key is a serialized activity shortcut whose class is the package name plus ".Main",
        // the class the panel's click must start.
        return new ShortcutInfo(0, packageName, packageName + ".Main", ActionConstants.TYPE_ACTIVITY, null).serialize();
    }

    static List<View> windows() {
        // ShadowWindowManagerImpl lists the attached views in the order they were added.
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    private static void idle(long ms) {
        // Advancing the main looper's clock runs delayed tasks and animation frames due within ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        // Alpha is saved before Beta, and the panel lists them in that order.
        new ActionConstants(app).saveActions(Arrays.asList(
                installApp("com.example.alpha", "Alpha"), installApp("com.example.beta", "Beta")));
        LauncherSettings.setEnabled(app, true);
        // Checked later against the panel window's dimAmount.
        LauncherSettings.getInstance().setBackgroundDim(0.3f);
        // The settings are written before the service is built, so anything it reads on start sees
        // them.
        service = Robolectric.buildService(FloatingService.class).create().startCommand(0, 1).get();
        idle(50);
    }

    /** The trash box is attached first, hidden, so the button stays above it. */
    private TrashBoxLayout trashBox() {
        return (TrashBoxLayout) windows().get(0);
    }

    private View button() {
        return windows().get(1);
    }

    private static void touch(View view, int action, float x, float y) {
        // The event carries a down time, event time and meta state of 0; recycle() returns it to
        // the pool after dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private View openPanel() {
        WindowManager.LayoutParams lp = params(button());
        // Down and up at the same point, 5 px inside the button's top-left corner, make a tap
        // rather than a drag.
        touch(button(), MotionEvent.ACTION_DOWN, lp.x + 5, lp.y + 5);
        touch(button(), MotionEvent.ACTION_UP, lp.x + 5, lp.y + 5);
        // The open panel is a third window.
        assertEquals(3, windows().size());
        return windows().get(2);
    }

    private static List<String> labels(View panel) {
        ViewGroup actions = (ViewGroup) panel.findViewById(R.id.floating_panel_actions);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < actions.getChildCount(); i++) {
            // Each row's text is read from its label view.
            labels.add(((TextView) actions.getChildAt(i).findViewById(R.id.floating_panel_item_label)).getText().toString());
        }
        return labels;
    }

    /** Drags the button so that its center ends at (x, y) on the screen, then lets go. */
    private void dragTo(int x, int y) {
        moveTo(x, y);
        touch(button(), MotionEvent.ACTION_UP, x, y);
        idle(1500);
    }

    private void moveTo(int x, int y) {
        View button = button();
        WindowManager.LayoutParams lp = params(button);
        // Starts from the window's center in screen coordinates, so the button is grabbed in its
        // middle.
        float startX = lp.x + lp.width / 2f, startY = lp.y + lp.height / 2f;
        touch(button, MotionEvent.ACTION_DOWN, startX, startY);
        // A first move to the halfway point starts the drag, which must show the trash box.
        touch(button, MotionEvent.ACTION_MOVE, (startX + x) / 2, (startY + y) / 2);
        assertEquals(View.VISIBLE, trashBox().getVisibility());
        idle(50);
        touch(button, MotionEvent.ACTION_MOVE, x, y);
        // After the last move the window's center must follow the finger within 1 px; lp.width / 2
        // rounds down.
        assertEquals(x, lp.x + lp.width / 2, 1);
        assertEquals(y, lp.y + lp.height / 2, 1);
    }

    @Test
    public void tappingTheButtonOpensThePanelWhoseActionStartsTheApp() {
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        View panel = openPanel();
        // Only the two saved actions, in saved order.
        assertEquals(Arrays.asList("Alpha", "Beta"), labels(panel));
        assertEquals(0.3f, params(panel).dimAmount, 0.001f);

        ((ViewGroup) panel.findViewById(R.id.floating_panel_actions)).getChildAt(1).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.beta.Main", started.getComponent().getClassName());
        assertEquals(2, windows().size());
    }

    @Test
    public void panelShowsInstalledActionsAndTheButtonsTheSwitchesAsk() {
        // com.example.gone is never installed, so only Alpha's row is shown.
        new ActionConstants(app).saveActions(Arrays.asList(key("com.example.gone"), key("com.example.alpha")));
        LauncherSettings.getInstance().setShowSettingButton(false);
        LauncherSettings.getInstance().setShowAddAction(false);
        View panel = openPanel();
        assertEquals(Arrays.asList("Alpha"), labels(panel));
        assertEquals(View.GONE, panel.findViewById(R.id.floating_panel_settings).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.floating_panel_add).getVisibility());
        // A click on the panel outside its rows closes it.
        panel.performClick();
        assertEquals(2, windows().size());

        LauncherSettings.getInstance().setShowSettingButton(true);
        LauncherSettings.getInstance().setShowAddAction(true);
        openPanel().findViewById(R.id.floating_panel_settings).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, windows().size());
        openPanel().findViewById(R.id.floating_panel_add).performClick();
        assertEquals(ActionSettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, windows().size());
    }

    @Test
    public void droppingTheButtonOnTheTrashBoxTurnsTheLauncherOff() {
        // The target is the middle of the trash box's height above the screen's bottom edge, at
        // the screen's horizontal center.
        int height = app.getResources().getDimensionPixelSize(R.dimen.trash_box_layout_height);
        int screenWidth = app.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = app.getResources().getDisplayMetrics().heightPixels;
        moveTo(screenWidth / 2, screenHeight - height / 2);
        // Over the trash box's center the icon is at its largest.
        assertEquals(1.1f, trashBox().findViewById(R.id.trash_box_icon_container).getScaleX(), 0.01f);
        touch(button(), MotionEvent.ACTION_UP, screenWidth / 2, screenHeight - height / 2);
        // 1500 ms lets the release animation end before the result is checked.
        idle(1500);
        assertFalse(LauncherSettings.isEnabled(app));
        // Dropping on the trash box disables the launcher and makes the service call stopSelf.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private void rotate(String orientation) {
        // A qualifier with "+" changes only that part of the configuration; onConfigurationChanged
        // is called by hand to pass it to the service.
        RuntimeEnvironment.setQualifiers(orientation);
        service.onConfigurationChanged(app.getResources().getConfiguration());
    }

    @Test
    public void afterARotationTheButtonStaysOnScreenAndTheTrashBoxAtTheBottom() {
        rotate("+land");
        // The button is dropped 30 px from the right edge of the wider landscape screen, so in
        // portrait it would lie past the edge unless moved.
        dragTo(app.getResources().getDisplayMetrics().widthPixels - 30, 100);
        rotate("+port");
        WindowManager.LayoutParams lp = params(button());
        assertTrue(lp.x + lp.width <= app.getResources().getDisplayMetrics().widthPixels);
        rotate("+land");
        // Repeats the trash box drop in landscape, after two rotations, to check the box still
        // sits at the bottom.
        droppingTheButtonOnTheTrashBoxTurnsTheLauncherOff();
    }

    @Test
    public void droppingTheButtonElsewhereKeepsTheLauncherOn() {
        dragTo(100, 100);
        // Released away from the trash box, the box hides while the button stays and the service
        // keeps running.
        assertEquals(View.GONE, trashBox().getVisibility());
        assertEquals(View.VISIBLE, button().getVisibility());
        assertTrue(LauncherSettings.isEnabled(app));
        assertFalse(shadowOf(service).isStoppedBySelf());
    }
}
