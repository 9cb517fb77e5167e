// Stand-in for Google Mobile Ads' NativeAd (not the real SDK): a plain ad with placeholder text for
// a template to show.
package com.google.android.gms.ads.nativead;

public class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public NativeAd() {}

    public String getHeadline() { return "Test ad"; }

    public String getBody() { return "This is a stand-in native ad."; }

    public void destroy() {}
}
