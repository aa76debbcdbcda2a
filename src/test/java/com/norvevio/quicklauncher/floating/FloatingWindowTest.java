/*
 * Tests FloatingWindow directly with a plain View and Robolectric's window manager; the last
 * constructor argument chooses the kind, 2 giving a window sized by sub_window_width and 1 a
 * full-screen panel that dims what is behind it. Setters called before attach() return false, and
 * attach() then adds the window with the stored position. After attach, setPosition also yields a
 * position ratio on the screen: 0 at the top edge and 1 when the bottom edge meets the screen's.
 */
package com.norvevio.quicklauncher.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.norvevio.quicklauncher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    @Test
    public void positionWaitsForAttachThenMovesTheWindow() {
        View view = new View(context);
        FloatingWindow window = new FloatingWindow(context, view, windowManager, 2);
        // Before attach both setters return false; the position is still kept and applied by
        // attach(), while the width comes from the dimension, not from setSize(5, 5).
        assertFalse(window.setPosition(10, 20));
        assertFalse(window.setSize(5, 5));
        assertTrue(window.attach());

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        assertEquals(10, params.x);
        assertEquals(20, params.y);
        assertEquals(context.getResources().getDimensionPixelSize(R.dimen.sub_window_width), params.width);

        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // With y equal to screen height minus window height, the bottom edge touches the screen's,
        // so the vertical ratio is 1.
        assertTrue(window.setPosition(30, screenHeight - params.height));
        assertEquals(30, params.x);
        assertEquals(1f, window.getPositionRatio()[1], 0f);
        // y = -5 lies above the top edge, and the ratio reads 0.
        assertTrue(window.setPosition(30, -5));
        assertEquals(0f, window.getPositionRatio()[1], 0f);
        // Asking for the same position again returns false, since nothing changes.
        assertFalse(window.setPosition(30, -5));
    }

    @Test
    public void panelWindowIsFullscreenTakesTheDimAmountAndFocus() {
        View view = new View(context);
        FloatingWindow window = new FloatingWindow(context, view, windowManager, 1);
        // Before attach the dim cannot be set.
        assertFalse(window.setDimAmount(0.2f));
        assertTrue(window.attach());

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);
        // A panel window dims what is behind it from the moment it is attached.
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
        assertTrue(window.setDimAmount(0.2f));
        assertEquals(0.2f, params.dimAmount, 0f);

        // Focus toggles FLAG_NOT_FOCUSABLE and leaves the dim alone.
        window.setFocusable(true);
        // Focusable true clears FLAG_NOT_FOCUSABLE, and false sets it again.
        assertEquals(0, params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setFocusable(false);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
    }
}
