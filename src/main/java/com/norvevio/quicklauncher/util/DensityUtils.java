package com.norvevio.quicklauncher.util;

import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.TextView;

public class DensityUtils {
    /** Largest font scale the long texts follow, so they still fit their screen. */
    private static final float MAX_FONT_SCALE = 1.3f;

    /**
     * The window type for views drawn over other apps on the running platform.
     */
    @SuppressWarnings("deprecation")
    public static int getWindowType() {
        // Before O there is no TYPE_APPLICATION_OVERLAY. From O on, overlays from other apps must
        // use it instead of the deprecated TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return WindowManager.LayoutParams.TYPE_PHONE;
    }

    /**
     * The density bucket one step above the screen's, so icons stay sharp when drawn larger.
     */
    public static int getIconSize(int density) {
        // For example, 120 gives 160 and 160 gives 240. Every density above 160 gives 320, so 320
        // and higher get no step up.
        if (density <= DisplayMetrics.DENSITY_LOW) return DisplayMetrics.DENSITY_MEDIUM;
        if (density <= DisplayMetrics.DENSITY_MEDIUM) return DisplayMetrics.DENSITY_HIGH;
        return DisplayMetrics.DENSITY_XHIGH;
    }

    /**
     * Keeps the text from growing past MAX_FONT_SCALE when the user picks a larger font.
     */
    public static void scaleText(Context context, TextView textView) {
        float fontScale = context.getResources().getConfiguration().fontScale;
        // At or below the cap the size is left as it is.
        if (fontScale > MAX_FONT_SCALE) {
            // The current size is multiplied by MAX_FONT_SCALE / fontScale. For example, 30 px at
            // scale 1.5 becomes 26 px, as if the scale were 1.3. Each call scales the current size
            // again, so a second call on the same view shrinks it further.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    textView.getTextSize() * MAX_FONT_SCALE / fontScale);
        }
    }

    public static void scaleText(TextView textView) {
        scaleText(textView.getContext(), textView);
    }

    /**
     * start and end are indexes into text, and setSpan throws if they fall outside it. With
     * EXCLUSIVE_EXCLUSIVE, text later inserted at either edge stays outside the span.
     */
    public static SpannableString createSpan(String text, int start, int end, ClickableSpan span) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
