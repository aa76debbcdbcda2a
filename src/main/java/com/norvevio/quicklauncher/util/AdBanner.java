/*
 * Starts loading a banner into the given AdView and keeps the view hidden until an ad arrives: the
 * listener shows it on load, hides it on a failed load, and on close hides it and reloads with the
 * same request.
 */
package com.norvevio.quicklauncher.util;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdBanner {
    public static void loadBanner(final AdView adView) {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                    // Reusing the built request fetches a fresh banner after the user closes one.
                    adView.loadAd(adRequest);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                }
            }
        });

        // The banner starts hidden; only onAdLoaded() makes it visible.
        adView.setVisibility(View.GONE);
    }
}
