/*
 * Drives the first-run headings flow. When headings are missing, the splash screen starts the
 * titles installer. Its Install button fetches the headings from the stub backend, writes them to
 * the English and Greek tables and starts the main screen, and after that the splash goes straight
 * to the main screen. BibleDatabase's singleton is cleared before each test so it opens against
 * this test's application, and the title helper reads one heading back per table.
 */
package com.pelvatro.downloads;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvatro.MainActivity;
import com.pelvatro.SplashScreen;
import com.pelvatro.TitlesDownloader;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.superenglishandgreekbible.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;


import app.database.BibleDatabase;
import stubs.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class TitlesDownloaderTest {
    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start();
        Constants.apiUrl = backend.apiUrl();
        BibleDatabase.instance = null;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Creates the splash screen and advances the main looper's clock by two seconds so a delayed
     * start it posts can fire. Returns the intent it started, or null if it started none.
     */
    private Intent nextFromSplash() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        return Shadows.shadowOf(splash).getNextStartedActivity();
    }

    // Without headings the splash offers them; Install writes them into the three tables and
    // opens MainActivity, and the next launch goes straight to MainActivity.
    @Test
    public void splashOffersTitlesAndInstallWritesThem() throws Exception {
        Intent offer = nextFromSplash();
        assertEquals(TitlesDownloader.class.getName(), offer.getComponent().getClassName());

        // Built from the splash's own intent so it receives any extras the splash passed.
        TitlesDownloader activity = Robolectric.buildActivity(TitlesDownloader.class, offer).setup().get();
        activity.findViewById(R.id.install).performClick();
        Intent next = null;
        // Polls for up to about five seconds, since the install finishes asynchronously before
        // MainActivity is started.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        BibleDatabase database = BibleDatabase.getInstance(RuntimeEnvironment.getApplication());
        database.openDatabase();
        assertEquals("The Beginning", title(database.database, "niv_english", "Genesis", 1, 1));
        assertEquals("The Beginning", title(database.database, "kjv_english", "Genesis", 1, 1));
        // The Greek table is keyed by the Greek book name, not the English one.
        assertEquals("Ο Λόγος", title(database.database, "greek", "ΚΑΤΑ ΙΩΑΝΝΗΝ", 1, 1));
        database.close();

        // A second launch with the headings in place must skip the installer.
        assertEquals(MainActivity.class.getName(), nextFromSplash().getComponent().getClassName());
    }

    /**
     * Reads the heading of one verse. The table name is concatenated because SQL placeholders only
     * bind values, and null is returned when no row matches.
     */
    private static String title(SQLiteDatabase db, String table, String book, int chapter, int verse) {
        try (Cursor c = db.rawQuery("SELECT titles FROM " + table + " WHERE book=? AND chapternum=? AND versenum=?",
                new String[]{book, String.valueOf(chapter), String.valueOf(verse)})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
