package com.pelvatro.native_ad_template;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * A layout that shows a native ad's headline and body; as the ad's view it reports the ad's
 * impression once shown and a click when tapped.
 */
public class TemplateView extends NativeAdView {
    public final TextView adText;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text view is made in code, so this view needs no child layout in XML.
        adText = new TextView(context);
        addView(adText);
    }

    @Override
    public void setNativeAd(NativeAd nativeAd) {
        // Headline and body are shown on two lines.
        adText.setText(nativeAd.getHeadline() + "\n" + nativeAd.getBody());
        // The call to super makes this view the ad's view, which reports the impression and
        // clicks.
        super.setNativeAd(nativeAd);
    }
}
