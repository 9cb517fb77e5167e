// Stand-in for Google Mobile Ads' RewardedAdLoadCallback (not the real SDK). Abstract because the app
// subclasses it; both methods are no-ops so the app's super calls work.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd rewardedAd) {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
