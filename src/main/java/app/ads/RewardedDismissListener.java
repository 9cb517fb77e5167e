/*
 * Rewarded-ad callback that, on dismissal, tells the manager's listener and then clears the
 * manager's ad.
 */
package app.ads;

import com.google.android.gms.ads.FullScreenContentCallback;

public class RewardedDismissListener extends FullScreenContentCallback {
    public final RewardedAdManager manager;

    public RewardedDismissListener(RewardedAdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        // The listener is told before the ad is cleared, so during onAdDismissed the manager still
        // holds the shown ad. The interstitial listener uses the opposite order.
        manager.listener.onAdDismissed();
        manager.rewardedAd = null;
    }
}
