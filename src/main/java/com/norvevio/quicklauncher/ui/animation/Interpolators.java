package com.norvevio.quicklauncher.ui.animation;

import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;

/**
 * Shared easing curves: DEFAULT for moves inside a view, SHOW_HIDE for views that appear or leave.
 */
public class Interpolators {
    /**
     * The four numbers are the two control points of a cubic Bézier curve running from (0,0) to
     * (1,1).
     */
    public static final Interpolator DEFAULT = PathInterpolatorCompat.create(0.4f, 0.0f, 0.2f, 1.0f);
    public static final Interpolator SHOW_HIDE = PathInterpolatorCompat.create(0.33f, 0.0f, 0.2f, 1.0f);
}
