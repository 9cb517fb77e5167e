/*
 * Handles the events of a native ad shown in a container. Clicks, impressions and opens are passed
 * to Config.logAdActivity with the "native" type. On a successful load it recolours an optional
 * background for the current theme and may pad the content so the ad does not cover it. On a
 * failed load it loads a banner into the same container and hands this object to a
 * BannerAdListener, which reuses all of these fields.
 */
package app.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pelvatro.MainActivity;
import com.pelvatro.api.MyApplication;
import com.pelvatro.dataModels.Config;
import com.pelvatro.superenglishandgreekbible.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import app.helpers.ActivityHelper;

public final class NativeAdListener extends AdListener {
    /**
     * This view gets bottom padding equal to the ad's measured height, so its content is not
     * hidden behind the ad.
     */
    public final View paddedView;
    /**
     * These params are applied to MainActivity.bottomView after their bottom margin is set; the
     * fallback banner path changes the same object.
     */
    public final RelativeLayout.LayoutParams layoutParams;
    public final Activity activity;

    /**
     * The container hosts the native ad, and also the fallback banner when the native load fails.
     */
    public final FrameLayout container;

    /**
     * This view may be null, in which case no recolouring is done.
     */
    public final View backgroundView;

    public final boolean darkMode;

    /**
     * When false, no padding or margin is changed after a load.
     */
    public final boolean adjustForBottom;
    /**
     * The activity class is passed unchanged to every Config.logAdActivity call, for both the
     * native and the fallback banner events.
     */
    public final Class activityClass;

    public NativeAdListener(Activity activity, FrameLayout container, View backgroundView, boolean darkMode, boolean adjustForBottom, View paddedView,
                            RelativeLayout.LayoutParams layoutParams, Class activityClass) {
        this.activity = activity;
        this.container = container;
        this.backgroundView = backgroundView;
        this.adjustForBottom = adjustForBottom;
        this.darkMode = darkMode;
        this.paddedView = paddedView;
        this.layoutParams = layoutParams;
        this.activityClass = activityClass;
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        Config.logAdActivity("clicked", activityClass, "native");
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        super.onAdFailedToLoad(adError);
        // Concatenating with "" turns the error into text, and a null error is logged as "null".
        Log.d("template_view", "" + adError);

        // Fall back to a banner ad in the same container
        AdView adView = ActivityHelper.loadBanner(activity, container);

        // Passing this object lets the banner listener reuse the same views, theme flag and layout
        // params.
        BannerAdListener bannerAdListener = new BannerAdListener(this, adView);
        adView.setAdListener(bannerAdListener);
    }



    @Override
    public void onAdImpression() {
        super.onAdImpression();
        Config.logAdActivity("impression", activityClass,"native");
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        if (backgroundView != null) {
            if(!darkMode) {
                backgroundView.setBackgroundColor(activity.getApplicationContext().getResources().getColor(R.color.white));
            }
            else {
                backgroundView.setBackgroundColor(activity.getApplicationContext().getResources().getColor(R.color.darkModeTwi));
            }
        }

        if(adjustForBottom) {

            // Once the ad has been measured, keep the content and the bottom view above it
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The container's measured height is used here; the banner path uses the ad
                    // view's measured height instead.
                    paddedView.setPadding(0,0,0, container.getMeasuredHeight());
                    if(MainActivity.bottomView != null) {
                        // Example: a container measured at 300 px and a dpToPx result of 30 give a
                        // bottom margin of 330 on bottomView.
                        layoutParams.bottomMargin = container.getMeasuredHeight() + MyApplication.dpToPx(10, activity.getApplicationContext());
                        MainActivity.bottomView.setLayoutParams(layoutParams);
                    }
                }
            }, 200);
        }
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        Config.logAdActivity("opened", activityClass, "native");
    }
}
