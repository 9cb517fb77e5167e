// Stand-in for Google Mobile Ads' InterstitialAd (not the real SDK). load() always succeeds (onAdLoaded
// posted on the main looper); show() runs the full-screen callbacks: showed, impression, dismissed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.callback = callback; }

    /** An ad shows once; a second show reports onAdFailedToShowFullScreenContent. */
    public void show(Activity activity) {
        final boolean again = shown;
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback cb = callback;
            if (cb == null) return;
            if (again) {
                cb.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
                return;
            }
            cb.onAdShowedFullScreenContent();
            cb.onAdImpression();
            cb.onAdDismissedFullScreenContent();
        });
    }
}
