/*
 * Tests the ad flows on Robolectric screens: rewarded ads adding keys on the game dashboard, a
 * native ad on the home screen being logged to a stub backend, and a loaded ad shown on back on
 * the notification details screen.
 */
package com.pelvatro.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.Signature;
import android.view.ViewGroup;

import com.pelvatro.MainActivity;
import com.pelvatro.NotificationDetailsActivity;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.quiz.GameDashboardActivity;
import com.pelvatro.superenglishandgreekbible.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.helpers.ActivityHelper;
import stubs.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    // Each watched rewarded ad reaches onUserEarnedReward; every second reward grants one key.
    @Test
    public void rewardedAdGrantsAKeyOnTheDashboard() {
        // setup() takes the activity through create, start and resume.
        GameDashboardActivity dashboard = Robolectric.buildActivity(GameDashboardActivity.class).setup().get();
        // The key count before any ad is watched.
        int keys = dashboard.gameStore.getGameValue().getKeys();
        for (int watched = 0; watched < 2; watched++) {
            // Idling the main looper before and after each click lets posted ad callbacks run.
            ShadowLooper.idleMainLooper();
            dashboard.findViewById(R.id.watch_ad).performClick();
            ShadowLooper.idleMainLooper();
        }
        // Two watched ads must add exactly one key.
        assertEquals(keys + 1, dashboard.gameStore.getGameValue().getKeys());
    }

    // The home screen's native ad reports its impression once shown and a click when tapped; the app
    // logs both with bible@logAdActivity.
    @Test
    public void nativeAdOnTheHomeScreenLogsImpressionAndClick() throws Exception {
        StubBackend backend = StubBackend.start();
        // Requests go to the stub backend so its recorded ad events can be checked.
        Constants.apiUrl = backend.apiUrl();
        ActivityHelper.requestQueue = null;
        Application app = RuntimeEnvironment.getApplication();
        // Sets the signature that the package manager reports for the app before the home screen
        // is built.
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("308201")};
        try {
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            ((ViewGroup) home.findViewById(R.id.template_ad)).getChildAt(0).performClick();
            // Polls up to 100 times, 50 ms apart, for about 5 seconds in total, until at least two
            // ad events arrive.
            for (int i = 0; i < 100 && backend.adEvents().size() < 2; i++) {
                Thread.sleep(50);
            }
            // containsAll ignores the order of the events and any extra ones.
            assertTrue(backend.adEvents().containsAll(List.of("impression BibleReader native", "clicked BibleReader native")));
        } finally {
            // The backend is stopped even when an assertion fails.
            backend.stop();
        }
    }

    // With an ad loaded, back shows it instead of leaving; the screen closes once it is dismissed.
    @Test
    public void backPressShowsTheAdThenCloses() {
        NotificationDetailsActivity activity = Robolectric.buildActivity(NotificationDetailsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // An ad must already be loaded after the looper idles, or the back press below would not
        // show it.
        assertTrue(activity.backPressAdHelper.hasAd());
        activity.onBackPressed();
        // Back shows the ad instead of closing the screen.
        assertFalse(activity.isFinishing());
        // Idling lets the ad's dismissal run, which then finishes the screen.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
