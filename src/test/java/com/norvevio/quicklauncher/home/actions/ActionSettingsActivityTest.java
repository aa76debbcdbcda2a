/*
 * Drives the action settings screen end to end: helpers install apps in the shadow package
 * manager, open the screen and wait for its two grids, then read labels, tap cells and drag
 * preview rows by dispatching touch events. The test picks, reorders, deletes and adds a shortcut,
 * opening a new screen between steps so each change is seen to be saved, then checks a recreated
 * screen and an uninstalled app. ActionRulesTest reuses these helpers.
 */
package com.norvevio.quicklauncher.home.actions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.norvevio.quicklauncher.R;
import com.norvevio.quicklauncher.home.actions.fragment.ActivityFragment;
import com.norvevio.quicklauncher.home.actions.fragment.ShortcutFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// The Start's screen: above 240 dpi the app icons come through PackageManager.getApplicationIcon.
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActionSettingsActivityTest {

    /** Installs an app whose one activity answers the given action (and category, if any). */
    static void install(String packageName, String label, String action, String category) {
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".Main";
        // The label goes in nonLocalizedLabel, so it is read as plain text rather than from the
        // package's resources.
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = packageName;
        // Another package's resources here hold only the framework's, so its icon is one of those.
        activity.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
        // The filter decides where the app shows: ACTION_MAIN with CATEGORY_LAUNCHER puts it in
        // the app grid, ACTION_CREATE_SHORTCUT with no category puts it in the shortcut grid, as
        // Maker shows below.
        IntentFilter filter = new IntentFilter(action);
        if (category != null) filter.addCategory(category);
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addOrUpdateActivity(activity);
        // The component name matches the activity added just above, so the filter attaches to that
        // activity.
        packageManager.addIntentFilterForActivity(new ComponentName(packageName, activity.name), filter);
    }

    public static void installApp(String packageName, String label) {
        install(packageName, label, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
    }

    static void idle() {
        // Runs main-looper tasks due within 50 ms of virtual time; work on other threads is not
        // waited for.
        shadowMainLooper().idleFor(Duration.ofMillis(50));
    }

    /** Opens the screen and waits until both loaders have filled their grids. */
    static ActionSettingsActivity open() throws InterruptedException {
        return loaded(Robolectric.buildActivity(ActionSettingsActivity.class).setup());
    }

    static ActionSettingsActivity loaded(ActivityController<ActionSettingsActivity> screen) throws InterruptedException {
        ActionSettingsActivity activity = screen.get();
        // Idling alone never gives other threads real time, so each round also sleeps 20 ms; after
        // 100 rounds with an empty grid the loop gives up and the caller's assertions fail
        // instead.
        for (int i = 0; i < 100 && (grid(activity, ActivityFragment.class).getCount() == 0
                || grid(activity, ShortcutFragment.class).getCount() == 0); i++) {
            idle();
            Thread.sleep(20);
        }
        // One last idle lets the final adapter updates reach the views before children are read.
        idle();
        return activity;
    }

    static AbsListView grid(ActionSettingsActivity activity, Class<?> fragmentClass) {
        // Both grids use the same view id, so the grid is looked up inside the fragment of the
        // wanted class rather than by id on the activity.
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragmentClass.isInstance(fragment)) return (AbsListView) fragment.getView().findViewById(R.id.gridView);
        }
        throw new AssertionError("no " + fragmentClass);
    }

    static AbsListView preview(Activity activity) {
        return (AbsListView) activity.findViewById(R.id.settings_preview_list);
    }

    /** The labels shown by the children of a grid or list, skipping empty slots. */
    static List<String> labels(ViewGroup list) {
        // Idles first so pending list changes are laid out before children are read.
        idle();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Grid cells and preview rows keep their label in different views, chosen by whether
            // the list has the grid's id.
            TextView label = (TextView) child.findViewById(list.getId() == R.id.gridView ? R.id.action_grid_label_tv : R.id.app_name_tv);
            // An empty slot is recognised by its hidden label, which is how empty slots are
            // skipped.
            if (label.getVisibility() == View.VISIBLE) labels.add(label.getText().toString());
        }
        return labels;
    }

    static void tap(ViewGroup grid, String label) {
        // Only laid-out children are searched, so a label that is not laid out fails with an
        // AssertionError.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (label.equals(((TextView) child.findViewById(R.id.action_grid_label_tv)).getText().toString())) {
                child.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    /** Long-presses row from of the list, carries it to row to and lets go. */
    static void drag(ViewGroup list, int from, int to) {
        // from and to are child indices, which match adapter positions only while the list is
        // scrolled to its top.
        View start = list.getChildAt(from), end = list.getChildAt(to);
        float x = list.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        // The touch lands 10 px below the top of the start row, at the list's horizontal centre.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, start.getTop() + 10, 0));
        // Holding 200 ms past the long-press timeout lets the long press begin the drag before any
        // move arrives.
        shadowMainLooper().idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        long now = SystemClock.uptimeMillis();
        // One move straight to the target row, then release at the same point; both events carry
        // the down time as the gesture's start.
        list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x, end.getTop() + 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, x, end.getTop() + 10, 0));
        idle();
    }

    @Test
    public void choosesOrdersAndRemovesActions() throws Exception {
        // Installed out of order, so the alphabetical grid shows the apps are sorted by label.
        installApp("com.gamma", "Gamma");
        installApp("com.alpha", "Alpha");
        installApp("com.beta", "Beta");
        install("com.maker", "Maker", Intent.ACTION_CREATE_SHORTCUT, null);

        ActionSettingsActivity activity = open();
        // The app itself is a launchable app too.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma", "Quick Launcher"), labels(grid(activity, ActivityFragment.class)));
        assertEquals(Arrays.asList("Maker"), labels(grid(activity, ShortcutFragment.class)));

        // Picks are added in tap order, and each picked app leaves the grid.
        tap(grid(activity, ActivityFragment.class), "Gamma");
        tap(grid(activity, ActivityFragment.class), "Alpha");
        assertEquals(Arrays.asList("Gamma", "Alpha"), labels(preview(activity)));
        // The title carries the number of chosen actions.
        assertEquals("Select actions(2)", activity.toolbar.getTitle().toString());
        assertEquals(Arrays.asList("Beta", "Quick Launcher"), labels(grid(activity, ActivityFragment.class)));

        // A new screen loads from saved data, so equal results prove the picks were stored.
        activity = open();
        assertEquals(Arrays.asList("Gamma", "Alpha"), labels(preview(activity)));
        assertEquals("Select actions(2)", activity.toolbar.getTitle().toString());
        assertEquals(Arrays.asList("Beta", "Quick Launcher"), labels(grid(activity, ActivityFragment.class)));
        // Dragging row 0 onto row 1 swaps the two.
        drag(preview(activity), 0, 1);
        assertEquals(Arrays.asList("Alpha", "Gamma"), labels(preview(activity)));

        activity = open();
        assertEquals(Arrays.asList("Alpha", "Gamma"), labels(preview(activity)));
        preview(activity).getChildAt(0).findViewById(R.id.delete_badge_iv).performClick();
        idle();
        assertEquals(Arrays.asList("Gamma"), labels(preview(activity)));

        activity = open();
        assertEquals(Arrays.asList("Gamma"), labels(preview(activity)));
        tap(grid(activity, ShortcutFragment.class), "Maker");
        // A shortcut maker is not added on tap; it is started for a result with
        // ACTION_CREATE_SHORTCUT aimed at its component.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, request.intent.getAction());
        assertEquals(new ComponentName("com.maker", "com.maker.Main"), request.intent.getComponent());
        // The reply carries name, target intent and icon in the standard shortcut extras; the name
        // becomes the preview label.
        Intent result = new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call Mom")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("tel:123")))
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        idle();
        assertEquals(Arrays.asList("Gamma", "Call Mom"), labels(preview(activity)));

        // After a rotation the grids still add what is tapped.
        ActivityController<ActionSettingsActivity> screen = Robolectric.buildActivity(ActionSettingsActivity.class).setup();
        // Recreated before loading, so the grids that take the tap are the ones restored after the
        // configuration change.
        screen.recreate();
        activity = loaded(screen);
        tap(grid(activity, ActivityFragment.class), "Beta");
        assertEquals(Arrays.asList("Gamma", "Call Mom", "Beta"), labels(preview(activity)));
        assertEquals(Arrays.asList("Alpha", "Quick Launcher"), labels(grid(activity, ActivityFragment.class)));

        // With both the activity and the package removed, Gamma no longer resolves and a reopened
        // screen leaves it out, keeping the others in order.
        shadowOf(activity.getPackageManager()).removeActivity(new ComponentName("com.gamma", "com.gamma.Main"));
        shadowOf(activity.getPackageManager()).removePackage("com.gamma");
        assertEquals(Arrays.asList("Call Mom", "Beta"), labels(preview(open())));
    }
}
