/*
 * Checks that the splash screen honours a "go_to" extra: it starts nothing at once, then opens the
 * notes list and finishes itself after a delay.
 */
package com.pelvatro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelvatro.NotesLists;
import com.pelvatro.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void goToExtraOpensItsScreenAfterTheDelay() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class).putExtra("go_to", "notes");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        // Nothing has started right after setup, so the navigation waits on a delayed main-thread
        // task rather than running in onCreate.
        assertEquals(null, Shadows.shadowOf(splash).getNextStartedActivity());

        // Running the paused main looper one second ahead executes delayed tasks due within that
        // time; the splash delay must fit inside it.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals(NotesLists.class.getName(), Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
