package com.pelvatro.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvatro.NotificationDetailsActivity;
import com.pelvatro.quiz.GameDashboardActivity;
import com.pelvatro.superenglishandgreekbible.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    // Each watched rewarded ad reaches onUserEarnedReward; every second reward grants one key.
    @Test
    public void rewardedAdGrantsAKeyOnTheDashboard() {
        GameDashboardActivity dashboard = Robolectric.buildActivity(GameDashboardActivity.class).setup().get();
        int keys = dashboard.gameStore.getGameValue().getKeys();
        for (int watched = 0; watched < 2; watched++) {
            ShadowLooper.idleMainLooper();
            dashboard.findViewById(R.id.watch_ad).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(keys + 1, dashboard.gameStore.getGameValue().getKeys());
    }

    // With an ad loaded, back shows it instead of leaving; the screen closes once it is dismissed.
    @Test
    public void backPressShowsTheAdThenCloses() {
        NotificationDetailsActivity activity = Robolectric.buildActivity(NotificationDetailsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.backPressAdHelper.hasAd());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
