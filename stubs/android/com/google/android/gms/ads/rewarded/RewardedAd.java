// Stand-in for Google Mobile Ads' RewardedAd (not the real SDK). load() always succeeds (onAdLoaded posted
// on the main looper); show() runs: showed, impression, the reward, dismissed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new RewardedAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.callback = callback; }

    /** An ad shows once; a second show reports onAdFailedToShowFullScreenContent and grants nothing. */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        final boolean again = shown;
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback cb = callback;
            if (again) {
                if (cb != null) {
                    cb.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
                }
                return;
            }
            if (cb != null) {
                cb.onAdShowedFullScreenContent();
                cb.onAdImpression();
            }
            if (rewardListener != null) {
                rewardListener.onUserEarnedReward(new RewardItem());
            }
            if (cb != null) {
                cb.onAdDismissedFullScreenContent();
            }
        });
    }
}
