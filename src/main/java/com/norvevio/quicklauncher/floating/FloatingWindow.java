/*
 * Wraps one view shown as an overlay window through a WindowManager: it builds the window's layout
 * parameters by type, adds or removes the view, and changes position, size, dim, focus and touch
 * flags while the view is shown. Before attach, setPosition writes into the stored layout
 * parameters that attach later hands to addView. After attach, changes go to the params the view
 * itself carries and are pushed with updateViewLayout. Geometry changes also record the window
 * center as a fraction of screen width and height, read back through getPositionRatio, and the
 * focusable and notTouchable fields carry over between calls to decide the flags each updateLayout
 * applies.
 */
package com.norvevio.quicklauncher.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.norvevio.quicklauncher.R;
import com.norvevio.quicklauncher.log.Logger;
import com.norvevio.quicklauncher.util.DensityUtils;

public class FloatingWindow {
    /** value that leaves the corresponding layout attribute unchanged */
    private static final int DONT_CARE = -3;

    private Context context = null;
    /**
     * 1 gives a full-screen dimmed window, 2 a fixed-size sub window; the value also appears in
     * log messages.
     */
    private int windowType = 1;

    private WindowManager windowManager;
    private View view = null;
    private LayoutParams layoutParams;
    /**
     * Window center as fractions of screen width and height, about 0 to 1 while the center is on
     * screen; both are -1 until setPosition on a type 2 window or a geometry change in
     * updateLayout fills them.
     */
    private float[] position = new float[2];
    /**
     * Last focus value given to updateLayout; setPosition passes it back so moving the window
     * leaves focus as it was.
     */
    private boolean focusable = false;
    /**
     * Read only by updateLayout, which then ties FLAG_NOT_TOUCHABLE to the focus value.
     */
    private boolean notTouchable = false;

    /**
     * True between a successful attach and a successful detach; decides whether setPosition edits
     * the stored params or the live window.
     */
    private boolean attached = false;

    public FloatingWindow(Context context, View view, WindowManager windowManager, int type) {
        this.context = context;
        this.view = view;
        this.windowManager = windowManager;
        this.windowType = type;

        /** create default LayoutParams **/
        layoutParams = createLayoutParams();
        /** default position , not initialized */
        position[0] = -1;
        position[1] = -1;
    }

    private LayoutParams createLayoutParams() {
        // Starts not focusable, so the window gets no key focus, and not touch-modal, so touches
        // outside it go to windows behind; NO_LIMITS and IN_SCREEN let it extend past the screen
        // edges.
        LayoutParams temp = new LayoutParams(
                DensityUtils.getWindowType(),
                LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_FOCUSABLE
                        | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT);
        // Top-left gravity makes x and y plain pixel offsets from the screen's top-left corner,
        // which the ratio math relies on.
        temp.gravity = Gravity.TOP | Gravity.LEFT;

        // Any type other than 1 or 2 keeps the size the three-argument constructor gives.
        if (windowType == 1) {
            temp.setTitle("CmdController");

            /** Must be fullscreen */
            temp.width = LayoutParams.MATCH_PARENT;
            temp.height = LayoutParams.MATCH_PARENT;

            // dim the content behind this window
            temp.flags |= LayoutParams.FLAG_DIM_BEHIND;
            // Darkens everything behind this window by 70%.
            temp.dimAmount = 0.7f;

            // hide the status bar
            temp.flags |= LayoutParams.FLAG_FULLSCREEN;

            temp.setTitle("CmdController");
        } else if (windowType == 2) {
            // Fixed pixel size read from dimension resources, so the sub window does not follow
            // its content.
            temp.setTitle("CmdController(sub)");

            /** fixed size from resources */
            temp.width = context.getResources().getDimensionPixelSize(R.dimen.sub_window_width);
            temp.height = context.getResources().getDimensionPixelSize(R.dimen.sub_window_height);
        }

        return temp;
    }

    public void setVisibility(int visible) {
        if (null != view) {
            // Skips the call when the visibility would not change.
            if (view.getVisibility() != visible) {
                view.setVisibility(visible);
            }
        }
    }

    public void setFocusable(final boolean focusable) {
        // Only the focus flags change here, since all geometry is DONT_CARE; the result of
        // updateLayout is dropped.
        updateLayout(focusable, DONT_CARE, DONT_CARE, DONT_CARE, DONT_CARE);
    }

    public boolean setDimAmount(float dimAmount) {

        // Reads the params the view currently carries; when they are not WindowManager params
        // (null included) the method returns false.
        ViewGroup.LayoutParams params = view.getLayoutParams();

        if (params instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) params;
            boolean needUpdate = false;

            if (dimAmount != DONT_CARE && layoutParams.dimAmount != dimAmount) {
                layoutParams.dimAmount = dimAmount;
                needUpdate = true;
            }

            // The new value is already written into the params, so it stays there even if
            // updateViewLayout throws; the method still returns true after logging, as it does
            // when nothing changed.
            if (needUpdate) {
                try {
                    windowManager.updateViewLayout(view, layoutParams);
                    return true;
                } catch (IllegalArgumentException e) {
                    Logger.error("Failed to update window " + windowType, e);
                }
            }

            return true;
        } else {
            return false;
        }

    }

    /**
     * Set the position of windows
     * 
     * @param x (origin in left-top screen)
     * @param y (origin in left-top screen)
     * @return false if the window is not attached yet, otherwise the result of updating its layout.
     */
    public boolean setPosition(int x, int y) {
        // Once shown, the move goes through updateLayout with the stored focus so the flags keep
        // their state.
        if (attached) {
            return updateLayout(focusable, x, y, DONT_CARE, DONT_CARE);
        } else {
            // Not shown yet: the coordinates go into the params attach will pass to addView, and
            // false tells the caller no window moved.
            layoutParams.x = x;
            layoutParams.y = y;

            if (windowType == 2) {
                final int windowSize = context.getResources().getDimensionPixelSize(R.dimen.sub_window_width);
                final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                final int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
                // Uses half the sub-window width resource as the offset on both axes. Example: x =
                // 100, y = 400, width 200, screen 1080 by 1920 gives center (200, 500) and ratios
                // 0.185 and 0.26.
                final int centerX = x + windowSize / 2;
                final int centerY = y + windowSize / 2;
                position[0] = (float) (centerX) / (float) (screenWidth);
                position[1] = (float) (centerY) / (float) (screenHeight);
            }

            return false;
        }
    }

    public boolean updateLayout(final boolean focusable, int newX, int newY, int newW, int newH) {
        // An argument equal to DONT_CARE keeps the current value; a change to any of x, y, width
        // or height recomputes the center ratio.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) params;
            boolean needUpdate = false;

            if (newX != DONT_CARE && layoutParams.x != newX) {
                layoutParams.x = newX;
                needUpdate = true;
            }

            if (newY != DONT_CARE && layoutParams.y != newY) {
                layoutParams.y = newY;
                needUpdate = true;
            }

            if (newW != DONT_CARE && layoutParams.width != newW) {
                layoutParams.width = newW;
                needUpdate = true;
            }

            if (newH != DONT_CARE && layoutParams.height != newH) {
                layoutParams.height = newH;
                needUpdate = true;
            }

            if (needUpdate) {
                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

                int centerX = layoutParams.x + layoutParams.width / 2;
                int centerY = layoutParams.y + layoutParams.height / 2;

                position[0] = (float) (centerX) / (float) (screenWidth);
                position[1] = (float) (centerY) / (float) (screenHeight);

                // Clamps only the vertical ratio at the edges: with height 300 on a 1920 screen, y
                // = 1700 puts the bottom at 2000, giving 1, and y = -50 gives 0.
                if (layoutParams.y + layoutParams.height >= screenHeight) {
                    /* bottom bound */
                    position[1] = 1f;

                } else if (layoutParams.y <= 0) {
                    /* top bound */
                    position[1] = 0f;
                }
            }

            // Stored only when the view carries window params, and then even if no flag changes.
            this.focusable = focusable;
            if (focusable) {
                if ((layoutParams.flags & LayoutParams.FLAG_NOT_FOCUSABLE) != 0) {
                    layoutParams.flags &= ~LayoutParams.FLAG_NOT_FOCUSABLE;
                    needUpdate = true;
                }
                // With notTouchable set, a focused window becomes touchable again and an unfocused
                // one ignores touches; without it FLAG_NOT_TOUCHABLE is left alone.
                if (notTouchable) {
                    if ((layoutParams.flags & LayoutParams.FLAG_NOT_TOUCHABLE) != 0) {
                        layoutParams.flags &= ~LayoutParams.FLAG_NOT_TOUCHABLE;
                        needUpdate = true;
                    }
                }
            } else {
                if ((layoutParams.flags & LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                    layoutParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
                    needUpdate = true;
                }
                if (notTouchable) {
                    if ((layoutParams.flags & LayoutParams.FLAG_NOT_TOUCHABLE) == 0) {
                        layoutParams.flags |= LayoutParams.FLAG_NOT_TOUCHABLE;
                        needUpdate = true;
                    }
                }
            }

            // True whenever an update was attempted, even if updateViewLayout threw because the
            // view is not added; false means nothing differed or the view carries no window
            // params.
            if (needUpdate) {
                try {
                    windowManager.updateViewLayout(view, layoutParams);
                    return true;
                } catch (IllegalArgumentException e) {
                    Logger.error("Failed to update window " + windowType);
                    return true;
                }
            } else {
                Logger.debug("skip update.");
            }
        }
        return false;
    }

    public float[] getPositionRatio() {
        // Returns a copy, so callers cannot alter the stored ratios.
        float[] result = new float[2];

        result[0] = position[0];
        result[1] = position[1];

        return result;
    }

    public void setBackgroundDim(boolean isDim) {

        if (null == view) {
            return;
        }

        if (isDim) {
            // Replaces the view's own background, and false removes any background, not only the
            // dim color.
            view.setBackgroundResource(R.color.window_background_dim);
        } else {
            view.setBackground(null);
        }
    }

    /**
     * Same pattern as setDimAmount: DONT_CARE keeps a side, and a no-op or failed update still
     * returns true. Unlike updateLayout, it leaves the position ratio as it was.
     */
    public boolean setSize(int w, int h) {
        ViewGroup.LayoutParams params = view.getLayoutParams();

        if (params instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) params;
            boolean needUpdate = false;

            if (w != DONT_CARE && layoutParams.width != w) {
                layoutParams.width = w;
                needUpdate = true;
            }

            if (h != DONT_CARE && layoutParams.height != h) {
                layoutParams.height = h;
                needUpdate = true;
            }

            if (needUpdate) {
                try {
                    windowManager.updateViewLayout(view, layoutParams);
                    return true;
                } catch (IllegalArgumentException e) {
                    Logger.error("Failed to update window " + windowType, e);
                }
            }

            return true;
        } else {
            return false;
        }

    }

    /**
     * Set whether layout updates should toggle the not-touchable flag.
     * @param notTouchable
     */
    public void setNotTouchable(boolean notTouchable) {
        // Takes effect at the next updateLayout; the current flags are not touched here.
        this.notTouchable = notTouchable;
    }

    public int[] getPosition() {
        // Pixel coordinates; this local shadows the position field, which holds ratios. Requires a
        // non-null view.
        int[] position = new int[2];

        ViewGroup.LayoutParams params = view.getLayoutParams();

        // Falls back to the stored params, the ones attach will use, when the view carries no
        // window params.
        if (params instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) params;

            position[0] = layoutParams.x;
            position[1] = layoutParams.y;
        } else {
            position[0] = layoutParams.x;
            position[1] = layoutParams.y;
        }

        return position;
    }

    /**
     * Values may be MATCH_PARENT (-1) rather than pixels, as for a type 1 window.
     */
    public int[] getSize() {
        int[] size = new int[2];

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) params;

            size[0] = layoutParams.width;
            size[1] = layoutParams.height;
        } else {
            size[0] = layoutParams.width;
            size[1] = layoutParams.height;
        }

        return size;
    }

    /**
     * Show the window to the user by adding its view to the window manager.
     * 
     * @return true if success, false if there is no view or adding it failed
     */
    public boolean attach() {
        if (null != view) {
            try {

                // Adds with the stored params, so any setPosition calls made before attach take
                // effect here.
                windowManager.addView(view, layoutParams);
                attached = true;
                return true;
            } catch (IllegalArgumentException e) {
                Logger.error("Failed to attach window " + windowType);
                return false;
            } catch (SecurityException se) {
                // Reported to the user by toast as missing overlay permission; attached stays
                // false.
                Logger.error("Failed to attach window " + se.getMessage());
                Toast.makeText(context, "Overlay view permission is not granted! Please go Settings to access it", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            return false;
        }

    }

    public boolean detach() {
        if (null != view) {

            try {
                // attached is cleared only on success; removing a view that isn't added throws,
                // returns false and leaves attached unchanged.
                windowManager.removeView(view);
                attached = false;
                return true;
            } catch (IllegalArgumentException e) {
                Logger.error("Failed to detach window " + windowType);
                return false;
            }

        } else {
            return false;
        }
    }
}
