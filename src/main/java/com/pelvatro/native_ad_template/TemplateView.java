package com.pelvatro.native_ad_template;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * A layout that shows a native ad's headline and body.
 */
public class TemplateView extends FrameLayout {
    public NativeAd nativeAd;
    public final TextView adText;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adText = new TextView(context);
        addView(adText);
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        adText.setText(nativeAd.getHeadline() + "\n" + nativeAd.getBody());
    }
}
