// Stand-in for Google Mobile Ads' FullScreenContentCallback (not the real SDK): events of a shown
// full-screen ad, no-ops by default. Abstract because the app subclasses it (the *DismissListener classes).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdClicked() {}

    public void onAdDismissedFullScreenContent() {}

    public void onAdFailedToShowFullScreenContent(AdError adError) {}

    public void onAdImpression() {}

    public void onAdShowedFullScreenContent() {}
}
