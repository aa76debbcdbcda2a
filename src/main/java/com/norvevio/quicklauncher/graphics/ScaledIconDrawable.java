/*
 * Wraps another drawable and forwards bounds, alpha and color filter to it. Before delegating draw
 * it applies a canvas scale about the bounds' centre, and setScale invalidates so the new factor
 * shows on the next frame.
 */
package com.norvevio.quicklauncher.graphics;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws an icon scaled about the centre of its bounds; a null icon draws nothing.
 */
public class ScaledIconDrawable extends Drawable {
    private final Drawable icon;
    private float scale = 1f;

    public ScaledIconDrawable(Drawable icon) {
        this.icon = icon;
    }

    public void setScale(float scale) {
        this.scale = scale;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (icon != null) icon.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        if (icon == null) return;
        Rect bounds = getBounds();
        int save = canvas.save();
        // With bounds 0,0,100,100 and scale 0.5 the icon covers 25,25 to 75,75; restoreToCount
        // keeps this scale from reaching later drawing on the same canvas.
        canvas.scale(scale, scale, bounds.exactCenterX(), bounds.exactCenterY());
        icon.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 reports no intrinsic size.
        return icon == null ? -1 : icon.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return icon == null ? -1 : icon.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        if (icon != null) icon.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (icon != null) icon.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
