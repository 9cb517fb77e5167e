package app.prefs;

import android.app.Activity;

import app.ads.InterstitialManager;
import app.ads.RewardedAdManager;
import app.listeners.AdDismissedListener;

/**
 * Holds the ad a screen shows on back press: a rewarded ad or an interstitial, whichever manager
 * the screen set. The listener closes the screen once the ad is dismissed.
 */
public class BackPressAdHelper {
    public final Activity activity;
    public final AdDismissedListener adCloseListener;
    public RewardedAdManager rewardedAdManager;
    public InterstitialManager interstitialManager;

    public BackPressAdHelper(Activity activity, AdDismissedListener adCloseListener) {
        this.activity = activity;
        this.adCloseListener = adCloseListener;
    }

    /**
     * True only when a manager is set and holds a loaded ad. Callers check this before showAd.
     */
    public boolean hasAd() {
        return (rewardedAdManager != null && rewardedAdManager.rewardedAd != null)
                || (interstitialManager != null && interstitialManager.interstitialAd != null);
    }

    public void showAd() {
        // The rewarded ad wins when both managers hold one. With neither, showAd does nothing.
        if (rewardedAdManager != null && rewardedAdManager.rewardedAd != null) {
            rewardedAdManager.rewardedAd.show(activity, RewardedAdManager::onRewardEarned);
        } else if (interstitialManager != null && interstitialManager.interstitialAd != null) {
            interstitialManager.interstitialAd.show(activity);
        }
    }
}
