// Stand-in for Google Mobile Ads' NativeAd (not the real SDK): a plain ad with placeholder text for
// a template to show. The NativeAdView showing it reports its impression and clicks to the AdListener
// the AdLoader was built with.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.AdListener;

public class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    private AdListener listener;
    private boolean impressed;

    public NativeAd(AdListener listener) {
        this.listener = listener;
    }

    public String getHeadline() { return "Test ad"; }

    public String getBody() { return "This is a stand-in native ad."; }

    /** A destroyed ad reports nothing more. */
    public void destroy() { listener = null; }

    /** The ad is on screen: one impression per ad. */
    void shown() {
        if (listener != null && !impressed) {
            impressed = true;
            listener.onAdImpression();
        }
    }

    void clicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }
}
