// Stand-in for Google's ad SDK, which is not served: there is no ad, nothing ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * This stub requests and shows nothing, unlike the SDK, which fetches a banner.
     */
    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
