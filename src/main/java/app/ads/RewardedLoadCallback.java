/*
 * Load callback for a rewarded ad that stores a loaded ad in the RewardedAdManager and attaches
 * the full-screen callback given at construction, such as a RewardedDismissListener.
 */
package app.ads;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedLoadCallback extends RewardedAdLoadCallback {
    public final RewardedAdManager manager;
    public final FullScreenContentCallback callback;

    public RewardedLoadCallback(RewardedAdManager manager, FullScreenContentCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
    }

    @Override
    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
        super.onAdLoaded(rewardedAd);
        manager.rewardedAd = rewardedAd;
        // Attaching the callback as soon as the ad loads means its dismissal is reported whenever
        // the ad is later shown.
        rewardedAd.setFullScreenContentCallback(callback);
    }
}
