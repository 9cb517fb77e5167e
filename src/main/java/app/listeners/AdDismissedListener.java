package app.listeners;

/**
 * Told when a full-screen ad (interstitial, rewarded or rewarded interstitial) is dismissed.
 */
public interface AdDismissedListener {
    /**
     * Runs after the ad closes. BackPressAdHelper's listener uses it to close the screen.
     */
    void onAdDismissed();
}
