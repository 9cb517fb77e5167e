/*
 * Holds the state that the interstitial callbacks share: the ad that InterstitialLoadCallback sets
 * and InterstitialDismissListener clears, plus the activity and the listener told on dismissal.
 */
package app.ads;

import android.app.Activity;

import app.listeners.AdDismissedListener;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public class InterstitialManager {
    /**
     * This is null until a load succeeds, and null again after a dismissal.
     */
    public InterstitialAd interstitialAd;
    public Activity activity;
    public AdDismissedListener listener;

    public InterstitialManager(Activity activity, AdDismissedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }
}
