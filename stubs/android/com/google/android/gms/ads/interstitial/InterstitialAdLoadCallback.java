// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback (not the real SDK). Abstract because the
// app subclasses it; both methods are no-ops so the app's super calls work.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
