// Stand-in for Google Mobile Ads' AdView (not the real SDK): an empty banner frame. loadAd() reports
// onAdLoaded to the AdListener (posted on the main looper, so a listener set right after loadAd still hears it).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /** No ad server here, so the unit id is not needed. */
    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }
}
