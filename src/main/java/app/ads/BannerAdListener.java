/*
 * Handles the events of a banner that stands in for a native ad, taking its views, theme flag and
 * activity class from the NativeAdListener it was built with. Each click, load and open is passed
 * to Config.logAdActivity with the "banner" type. A load also recolours the optional background
 * and, when asked, schedules BannerLayoutRunnable to make room for the banner.
 */
package app.ads;

import android.os.Handler;
import android.view.View;

import com.pelvatro.dataModels.Config;
import com.pelvatro.superenglishandgreekbible.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

public class BannerAdListener extends AdListener {
    public final NativeAdListener nativeAdListener;

    public final AdView adView;

    public BannerAdListener(NativeAdListener nativeAdListener, AdView adView) {
        this.nativeAdListener = nativeAdListener;
        this.adView = adView;
    }

    @Override
    public void onAdClicked() {
        Config.logAdActivity("clicked", this.nativeAdListener.activityClass, "banner");
    }

    @Override
    public void onAdLoaded() {
        // The background view is optional; when it is null, only the layout and logging steps run.
        if (nativeAdListener.backgroundView != null) {
            if(!nativeAdListener.darkMode) {
                // The banner uses the listBackground colour in light mode, where the native ad
                // uses white for the same view.
                nativeAdListener.backgroundView.setBackgroundColor(nativeAdListener.activity.getApplicationContext().getResources().getColor(R.color.listBackground));
            }
            else {
                nativeAdListener.backgroundView.setBackgroundColor(nativeAdListener.activity.getApplicationContext().getResources().getColor(R.color.darkModeTwi));
            }
        }

        if(nativeAdListener.adjustForBottom) {

            // The 200 ms delay gives the banner time to be measured, because BannerLayoutRunnable
            // reads the ad view's measured height. The Handler is bound to the calling thread's
            // looper.
            new Handler().postDelayed(new BannerLayoutRunnable(this), 200);
        }

        Config.logAdActivity("impression", nativeAdListener.activityClass,"banner");
    }

    @Override
    public void onAdOpened() {
        Config.logAdActivity("opened", nativeAdListener.activityClass, "banner");
    }
}
