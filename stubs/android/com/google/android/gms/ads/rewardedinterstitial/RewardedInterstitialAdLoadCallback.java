// Stand-in for Google Mobile Ads' RewardedInterstitialAdLoadCallback (not the real SDK). Abstract because
// the app subclasses it; both methods are no-ops.
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedInterstitialAdLoadCallback {
    public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
