/*
 * Runs after a banner loads and sizes the surrounding layout from the banner's measured height,
 * reading every view and setting through the BannerAdListener it holds.
 */
package app.ads;

import android.widget.RelativeLayout;

import com.pelvatro.MainActivity;
import com.pelvatro.api.MyApplication;

// Keeps the content and the bottom view above the loaded banner
public class BannerLayoutRunnable implements Runnable {
    public final BannerAdListener bannerAdListener;

    public BannerLayoutRunnable(BannerAdListener bannerAdListener) {
        this.bannerAdListener = bannerAdListener;
    }

    @Override
    public void run() {
        // Before the view has been measured, getMeasuredHeight returns 0, and no bottom padding is
        // added.
        bannerAdListener.nativeAdListener.paddedView.setPadding(0,0,0, bannerAdListener.adView.getMeasuredHeight());
        if(MainActivity.bottomView != null) {
            // Example: a 150 px banner and a dpToPx result of 30 give a bottom margin of 180. The
            // layoutParams object comes from NativeAdListener and is changed in place.
            bannerAdListener.nativeAdListener.layoutParams.bottomMargin = bannerAdListener.adView.getMeasuredHeight() +
                    MyApplication.dpToPx(10, bannerAdListener.nativeAdListener.activity.getApplicationContext());
            MainActivity.bottomView.setLayoutParams(bannerAdListener.nativeAdListener.layoutParams);
        }
    }
}
