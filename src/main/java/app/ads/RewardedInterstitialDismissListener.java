/*
 * Full-screen callback for a rewarded interstitial; of its three overrides, only dismissal does
 * anything, and it tells the manager's listener.
 */
package app.ads;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class RewardedInterstitialDismissListener extends FullScreenContentCallback {
    public final RewardedInterstitialManager manager;

    public RewardedInterstitialDismissListener(RewardedInterstitialManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // The manager's ad is not cleared here, so it keeps the shown ad until the next loadAd
        // call resets it.
        manager.listener.onAdDismissed();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {

    }

    @Override
    public void onAdShowedFullScreenContent() {

    }
}
