/*
 * Load callback for an interstitial that stores a loaded ad in the InterstitialManager and
 * attaches the full-screen callback given at construction, such as an InterstitialDismissListener.
 */
package app.ads;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final InterstitialManager manager;
    public final FullScreenContentCallback callback;

    public InterstitialLoadCallback(InterstitialManager manager, FullScreenContentCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        manager.interstitialAd = interstitialAd;
        // Attaching the callback as soon as the ad loads means its dismissal is reported whenever
        // the ad is later shown.
        interstitialAd.setFullScreenContentCallback(callback);
    }
}
