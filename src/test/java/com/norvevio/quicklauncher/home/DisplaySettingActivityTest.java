/*
 * Tests the display settings screen: each seek bar writes a value derived from its progress, and
 * letting go sends FloatingIntentService a restart request of type 1005. Touch size is 20 + 2 ×
 * progress, alpha is 30 + progress, and dim is progress / 10. The two visibility switches also
 * send the restart, while the animation switch sends nothing. Reopening the screen must show the
 * saved values again. A landscape test checks that scrolling reaches the last switch.
 */
package com.norvevio.quicklauncher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.norvevio.quicklauncher.R;
import com.norvevio.quicklauncher.floating.FloatingIntentService;
import com.norvevio.quicklauncher.settings.LauncherSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DisplaySettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LauncherSettings settings = LauncherSettings.getInstance();

    private static DisplaySettingActivity open() {
        return Robolectric.buildActivity(DisplaySettingActivity.class).setup().get();
    }

    /** Drags the bar to progress and lets go. */
    private static void drag(DisplaySettingActivity activity, int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        bar.setProgress(progress);
        // setProgress does not report a finger lift, so onStopTrackingTouch is called by hand to
        // stand for letting go of the bar.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static int progress(DisplaySettingActivity activity, int id) {
        return ((SeekBar) activity.findViewById(id)).getProgress();
    }

    private void assertRestartSent() {
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(FloatingIntentService.class.getName(), sent.getComponent().getClassName());
        // 1005 is the restart request that FloatingIntentService acts on only while enabled.
        assertEquals(1005, sent.getIntExtra("type", 0));
    }

    @Test
    public void barsAndSwitchesAreSavedShownAgainAndRestartTheLauncher() {
        DisplaySettingActivity activity = open();
        drag(activity, R.id.sb_touch_size, 10);
        // 20 + 2 × 10 = 40.
        assertEquals(40, settings.getTouchSize());
        assertRestartSent();
        drag(activity, R.id.sb_touch_alpha, 70);
        // 30 + 70 = 100.
        assertEquals(100, settings.getTouchAlpha());
        assertRestartSent();
        drag(activity, R.id.sb_bg_dim, 3);
        // 3 / 10 = 0.3.
        assertEquals(0.3f, settings.getBackgroundDim(), 0.001f);
        assertRestartSent();

        // The switches' starting states are read first, so the test holds whatever the defaults
        // are.
        boolean showSettings = settings.isShowSettingButton();
        boolean showAdd = settings.isShowAddAction();
        boolean animation = settings.isAnimationEnabled();
        activity.findViewById(R.id.switch_show_setting_btn).performClick();
        assertRestartSent();
        activity.findViewById(R.id.switch_show_add_action).performClick();
        assertRestartSent();
        activity.findViewById(R.id.switch_animation_enable).performClick();
        // The animation switch changes the setting but sends no restart.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(!showSettings, settings.isShowSettingButton());
        assertEquals(!showAdd, settings.isShowAddAction());
        assertEquals(!animation, settings.isAnimationEnabled());

        // A fresh screen reads the saved settings back into the bars and switches.
        DisplaySettingActivity again = open();
        assertEquals(10, progress(again, R.id.sb_touch_size));
        assertEquals(70, progress(again, R.id.sb_touch_alpha));
        assertEquals(3, progress(again, R.id.sb_bg_dim));
        assertEquals(!showSettings, ((CompoundButton) again.findViewById(R.id.switch_show_setting_btn)).isChecked());
        assertEquals(!showAdd, ((CompoundButton) again.findViewById(R.id.switch_show_add_action)).isChecked());
        assertEquals(!animation, ((CompoundButton) again.findViewById(R.id.switch_animation_enable)).isChecked());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void aSwipeUpBringsTheLastSwitchOnALandscapeScreen() {
        DisplaySettingActivity activity = open();
        View screen = activity.getWindow().getDecorView();
        // The first move past the touch slop starts the drag, the second scrolls.
        int[][] swipe = {{MotionEvent.ACTION_DOWN, 600}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}};
        for (int[] event : swipe) {
            screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, event[0], 300, event[1], 0));
        }
        View animation = activity.findViewById(R.id.switch_animation_enable);
        int[] location = new int[2];
        animation.getLocationInWindow(location);
        // After the swipe the switch's bottom edge must lie within the window's height.
        assertTrue(location[1] + animation.getHeight() <= screen.getHeight());
    }

    @Test
    public void barsMapTheirWholeRangeBothWays() {
        DisplaySettingActivity activity = open();
        // The defaults sit inside each bar's range, so opening shows them as they are.
        assertEquals(settings.getTouchSize(), 20 + 2 * progress(activity, R.id.sb_touch_size));
        assertEquals(settings.getTouchAlpha(), 30 + progress(activity, R.id.sb_touch_alpha));

        drag(activity, R.id.sb_touch_size, 40);
        drag(activity, R.id.sb_touch_alpha, 225);
        drag(activity, R.id.sb_bg_dim, 10);
        // Top ends: 20 + 2 × 40 = 100, 30 + 225 = 255, and 10 / 10 = 1.0.
        assertEquals(100, settings.getTouchSize());
        assertEquals(255, settings.getTouchAlpha());
        assertEquals(1.0f, settings.getBackgroundDim(), 0.001f);
        // SeekBar clamps progress to its maximum, so 1000 still yields 255 and reopening shows
        // 225.
        drag(activity, R.id.sb_touch_alpha, 1000);
        assertEquals(255, settings.getTouchAlpha());

        DisplaySettingActivity again = open();
        assertEquals(40, progress(again, R.id.sb_touch_size));
        assertEquals(225, progress(again, R.id.sb_touch_alpha));
        assertEquals(10, progress(again, R.id.sb_bg_dim));
    }
}
