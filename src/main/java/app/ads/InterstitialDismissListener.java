/*
 * Interstitial callback that, on dismissal, drops the manager's ad reference and then tells the
 * manager's listener.
 */
package app.ads;

import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialDismissListener extends FullScreenContentCallback {
    public final InterstitialManager interstitialManager;

    public InterstitialDismissListener(InterstitialManager interstitialManager) {
        this.interstitialManager = interstitialManager;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        // The reference is cleared before the listener is told, so a listener that checks or
        // reloads the manager already sees no ad.
        interstitialManager.interstitialAd = null;
        interstitialManager.listener.onAdDismissed();
    }
}
