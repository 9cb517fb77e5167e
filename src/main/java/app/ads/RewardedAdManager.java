/*
 * Holds the state shared by the rewarded-ad callbacks: the ad that RewardedLoadCallback sets and
 * RewardedDismissListener clears, the activity, and the listener told on dismissal.
 */
package app.ads;

import android.app.Activity;

import app.listeners.AdDismissedListener;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;

public class RewardedAdManager  {
    /**
     * This is null until a load succeeds, and null again once the ad is dismissed.
     */
    public RewardedAd rewardedAd;
    public final Activity activity;
    public AdDismissedListener listener;

    public RewardedAdManager(Activity activity, AdDismissedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static void onRewardEarned(RewardItem rewardItem) {

    }
}
