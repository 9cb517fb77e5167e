/*
 * Loads and shows a single rewarded interstitial ad. loadAd clears any held ad and requests a new
 * one; a successful load stores it and attaches a RewardedInterstitialDismissListener.
 * showIfLoaded then shows the stored ad with the reward listener, so loadAd must succeed before
 * anything is shown.
 */
package app.ads;

import android.app.Activity;

import androidx.annotation.NonNull;

import app.listeners.AdDismissedListener;

import com.pelvatro.superenglishandgreekbible.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

public class RewardedInterstitialManager {
    /**
     * This is null before the first load finishes, from the start of each loadAd call, and after a
     * failed load.
     */
    public RewardedInterstitialAd rewardedInterstitialAd;
    public Activity activity;

    /**
     * The reward listener is passed to show(), so the ad reports earned rewards to it.
     */
    public OnUserEarnedRewardListener rewardListener;

    /**
     * The dismiss listener reads this field when a shown ad is closed.
     */
    public AdDismissedListener listener;

    public RewardedInterstitialManager(Activity activity, OnUserEarnedRewardListener rewardListener, AdDismissedListener listener) {

        this.activity = activity;
        this.rewardListener = rewardListener;
        this.listener = listener;
    }

    public RewardedInterstitialAd getRewardedInterstitialAd() {
        return rewardedInterstitialAd;
    }

    /**
     * Shows the ad, with the reward listener, when one is loaded.
     */
    public void showIfLoaded() {
        // When no ad is loaded, this call does nothing and gives no signal.
        if (rewardedInterstitialAd != null) {
            rewardedInterstitialAd.show(activity, rewardListener);
        }
    }

    public void loadAd() {
        // Clearing the ad first means showIfLoaded does nothing while a new load is pending, and
        // also after that load fails.
        this.rewardedInterstitialAd = null;
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id is read from the game_rewarded_ad_unit string resource.
        RewardedInterstitialAd.load(this.activity, activity.getResources()
                .getString(R.string.game_rewarded_ad_unit), adRequest, new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

            }

            @Override
            public void onAdLoaded(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
                // The qualified this is needed because the parameter has the same name as the
                // field.
                RewardedInterstitialManager.this.rewardedInterstitialAd = rewardedInterstitialAd;

                // A new dismiss listener is attached to each loaded ad.
                rewardedInterstitialAd.setFullScreenContentCallback(new RewardedInterstitialDismissListener(RewardedInterstitialManager.this));
            }
        });
    }
}
