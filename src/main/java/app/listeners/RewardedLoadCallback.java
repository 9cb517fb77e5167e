/*
 * Receives the result of a rewarded ad load for the reader. A loaded ad is stored in
 * reader.rewardedAd. A failure only calls the superclass, so any ad stored earlier is kept.
 */
package app.listeners;

import com.pelvatro.BibleReader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedLoadCallback extends RewardedAdLoadCallback {

    public final BibleReader reader;

    public RewardedLoadCallback(BibleReader reader) {
        this.reader = reader;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
    }

    @Override
    public void onAdLoaded(RewardedAd rewardedAd) {
        super.onAdLoaded(rewardedAd);
        this.reader.rewardedAd = rewardedAd;
    }
}
