// Stand-in for Google Mobile Ads' NativeAd (not the real SDK): a plain ad with fixed placeholder
// assets for a template to show (headline, body, call to action, icon, advertiser).
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    /** An ad image asset. */
    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() { return drawable; }

        public Uri getUri() { return null; }

        public double getScale() { return 1.0; }
    }

    private final Image icon = new Image(new ColorDrawable(Color.LTGRAY));
    public NativeAd() {}

    public String getHeadline() { return "Test ad"; }

    public String getBody() { return "This is a stand-in native ad."; }

    public String getCallToAction() { return "Open"; }

    public Image getIcon() { return icon; }

    public String getAdvertiser() { return "Advertiser"; }

    /** No store or rating for this ad: a template hides those rows. */
    public String getStore() { return null; }

    public Double getStarRating() { return null; }

    public void destroy() {}
}
