// Stand-in for Google Mobile Ads' NativeAdView (not the real SDK): the frame a native ad is shown in.
// Once it is laid out with its ad while it and its parents are visible, it reports the ad's impression;
// a tap on it reports a click.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private NativeAd ad;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        ad = nativeAd;
        setOnClickListener(v -> ad.clicked());
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (ad != null && isShown()) {
            ad.shown();
        }
    }
}
