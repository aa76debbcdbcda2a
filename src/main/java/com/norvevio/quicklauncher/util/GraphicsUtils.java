package com.norvevio.quicklauncher.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class GraphicsUtils {
    public static int distance(int x1, int y1, int x2, int y2) {
        // Euclidean distance truncated toward zero, e.g. (0,0)-(3,4) gives 5 and (0,0)-(1,1) gives
        // 1.
        return (int) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    public static BitmapDrawable viewToDrawable(View view) {
        // The view must already be laid out; zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return new BitmapDrawable(view.getResources(), bitmap);
    }

    /**
     * Whether point p lies in the given quadrant relative to point t
     * @param quadrant the quadrant (1,2,3,4) counted counterclockwise on screen, starting from upper right
     */
    public static boolean isInQuadrant(int quadrant, Point p, Point t) {
        // Screen y grows downward; the mixed strict and inclusive bounds put each boundary point
        // in exactly one quadrant, and p equal to t is in none.
        switch (quadrant) {
        case 1: return p.x > t.x && p.y <= t.y;
        case 2: return p.x <= t.x && p.y < t.y;
        case 3: return p.x < t.x && p.y >= t.y;
        case 4: return p.x >= t.x && p.y > t.y;
        }
        return false;
    }
}
