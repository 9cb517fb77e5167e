/*
 * Checks that the dictionary download service replaces stored words with what the stub backend
 * serves. A stale row is written straight into the dictionary table and the service's intent is
 * handled once. The test then polls the notification manager until the completion notification
 * appears, and counts the rows left.
 */
package com.pelvatro.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.pelvatro.dataModels.Constants;
import com.pelvatro.services.DictionaryDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import app.database.DataDbHelper;
import stubs.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class DictionaryDownloadServiceTest {
    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start();
        // Points the app's request base at this stub, so every request the service makes goes to
        // it.
        Constants.apiUrl = backend.apiUrl();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    // The old words are deleted, then pages are stored until an empty page, which posts the
    // "downloaded" notification (id 1).
    @Test
    public void replacesTheDictionaryPageByPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new DataDbHelper(app).getWritableDatabase();
        ContentValues stale = new ContentValues();
        stale.put("word", "stale");
        stale.put("desc", "old");
        db.insert("super_bile_dictionary", null, stale);
        // Closed before the service runs, so the service works through its own connection.
        db.close();

        // handleIntent runs the service's work for this intent; the pages can still arrive
        // afterwards through callbacks, hence the polling below.
        Robolectric.buildIntentService(DictionaryDownloadService.class, new Intent(app, DictionaryDownloadService.class))
                .create().handleIntent();

        ShadowNotificationManager notifications = Shadows.shadowOf(app.getSystemService(NotificationManager.class));
        // Waits up to 100 × 50 ms, about five seconds, and idles the main looper each round so
        // work posted to it runs.
        for (int i = 0; i < 100 && notifications.getNotification(1) == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(notifications.getNotification(1));
        db = new DataDbHelper(app).getWritableDatabase();
        // An exact count rather than a lower bound, so a surviving stale row would make it fail.
        assertEquals(12, new DataDbHelper(app).countDictionaryWords(db));
        db.close();
    }
}
