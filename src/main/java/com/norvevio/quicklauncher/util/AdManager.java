/*
 * Keeps one app-wide interstitial ad: init() creates and preloads it once, show() displays it when
 * ready and at most every ten seconds, and destroy() drops it so init() can build a new one.
 * show() wraps the caller's listener, which receives onAdClosed() in the not-ready and throttled
 * cases as well as after a real close, and the next ad is preloaded after each close.
 */
package com.norvevio.quicklauncher.util;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norvevio.quicklauncher.log.Logger;

import java.util.Calendar;

public class AdManager {

    /**
     * Created eagerly when the class loads; every caller shares the same ad state.
     */
    private static AdManager instance = new AdManager();
    public static AdManager getInstance() {
        return instance;
    }

    private boolean initialized = false;
    private InterstitialAd interstitialAd;
    /**
     * 0 lets the first show() pass the ten-second check.
     */
    private long lastShowTime = 0;

    private void loadAd() {
        // Skips a new request while one is still in flight; needs init() to have created the ad
        // first.
        if (!interstitialAd.isLoading()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();

            interstitialAd.loadAd(adRequest);
        }
    }

    public void init(Context context) {
        // Repeated calls do nothing until destroy() resets the flag.
        if (!initialized) {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
            loadAd();
            initialized = true;
        }
    }

    public void show(final AdListener listener) {
        // With no ready ad the listener is notified at once through onAdClosed(), so callers always get a
        // continuation.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                    // Detaches the wrapper, then preloads the next ad for the following show().
                    interstitialAd.setAdListener(null);
                    loadAd();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A load failure is reported to the caller as a close so its flow continues.
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    if (listener != null) {
                        listener.onAdLeftApplication();
                    }
                }

                @Override
                public void onAdOpened() {
                    if (listener != null) {
                        listener.onAdOpened();
                    }
                }

                @Override
                public void onAdLoaded() {
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                }
            });

            Calendar cal = Calendar.getInstance();
            long now = cal.getTimeInMillis();
            // Shows at most once every 10 seconds; inside that window the ad is not shown and the
            // listener is told at once through onAdClosed().
            if (now - lastShowTime >= 1000 * 10) {
                Logger.info("Ad show");
                interstitialAd.show();
                lastShowTime = now;
            } else if (listener != null) {
                listener.onAdClosed();
            }
        } else {
            if (listener != null) {
                listener.onAdClosed();
            }
        }
    }

    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
            initialized = false;
        }
    }
}
