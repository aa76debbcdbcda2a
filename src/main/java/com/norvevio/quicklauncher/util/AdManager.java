package com.norvevio.quicklauncher.util;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norvevio.quicklauncher.log.Logger;

import java.util.Calendar;

/**
 * Process-wide holder of one interstitial ad, created eagerly.
 */
public class AdManager {

    private static AdManager instance = new AdManager();
    public static AdManager getInstance() {
        return instance;
    }

    private boolean initialized = false;
    private InterstitialAd interstitialAd;
    private long lastShowTime = 0;

    private void loadAd() {
        // Skips a new request while one is already loading.
        if (!interstitialAd.b()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .b("YOUR_TEST_DEVICE_ID")
                    .a();

            interstitialAd.loadAd(adRequest);
        }
    }

    public void init(Context context) {
        // Repeated calls are ignored until destroy() resets the flag.
        if (!initialized) {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
            loadAd();
            initialized = true;
        }
    }

    public void show(final AdListener listener) {
        // With no ready ad the listener is notified at once through a(), so callers always get a
        // continuation.
        if (interstitialAd != null && interstitialAd.a()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void a() {
                    if (listener != null) {
                        listener.a();
                    }
                    // Detaches this wrapper and preloads the next ad after the current one
                    // finishes.
                    interstitialAd.setAdListener((AdListener) null);
                    loadAd();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    if (listener != null) {
                        listener.a();
                    }
                }

                @Override
                public void b() {
                    if (listener != null) {
                        listener.b();
                    }
                }

                @Override
                public void c() {
                    if (listener != null) {
                        listener.c();
                    }
                }

                @Override
                public void d() {
                    if (listener != null) {
                        listener.d();
                    }
                }
            });

            Calendar cal = Calendar.getInstance();
            long now = cal.getTimeInMillis();
            // Shows at most once every 10 seconds; inside that window the ad is not shown and the
            // listener gets no callback.
            if (now - lastShowTime >= 1000 * 10) {
                Logger.info("Ad show");
                interstitialAd.c();
                lastShowTime = now;
            }
        } else {
            if (listener != null) {
                listener.a();
            }
        }
    }

    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.setAdListener((AdListener) null);
            interstitialAd = null;
            // init() must be called again before show() can succeed.
            initialized = false;
        }
    }
}
