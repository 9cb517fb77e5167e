/*
 * Receives the result of an interstitial ad load for the reader. A loaded ad is stored in
 * reader.interstitialAd. A failure only calls the superclass, so any ad stored earlier stays in
 * place.
 */
package app.listeners;

import com.pelvatro.BibleReader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialLoadCallback extends InterstitialAdLoadCallback {

    public final BibleReader reader;

    public InterstitialLoadCallback(BibleReader reader) {
        this.reader = reader;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        this.reader.interstitialAd = interstitialAd;
    }
}
