/*
 * Exercises the bookmarks fragment against one bookmark row seeded into the local database before
 * each test, with requests sent to a backend started per test. The tests cover opening the reader
 * from a row, deleting by long press and confirmation, reloading off the UI thread, and uploading
 * an unsynced bookmark for a signed-in user.
 */
package com.pelvatro.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvatro.BibleReader;
import com.pelvatro.dataModels.Bookmark;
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


import app.bookmarks.BookmarksFragment;
import app.database.DataDbHelper;
import app.helpers.ActivityHelper;
import app.prefs.AppPreferences;
import stubs.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    Application app;
    DataDbHelper dbHelper;
    StubBackend backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dbHelper = new DataDbHelper(app);
        backend = StubBackend.start();
        // Both fields are static and outlive a single test, so each test resets them before any
        // screen is built.
        Constants.apiUrl = backend.apiUrl();
        ActivityHelper.requestQueue = null;
        ContentValues values = new ContentValues();
        values.put("title", "Light");
        values.put("bookEnglish", "Genesis");
        values.put("bookTwi", "Γένεση");
        values.put("chapterNum", 1);
        values.put("verseNum", "1-3");
        values.put("dateCreated", "2024-03-15 09:30:00");
        values.put("bookMarkColor", "2");
        values.put("bookMarkCode", "240315093000+0000");
        // No uid or sync status is put here; the sync test waits for the fragment to fill both in.
        dbHelper.insertBookmark(app, dbHelper.getWritableDatabase(), values, "2");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Hosts the fragment in a bare activity and waits until the seeded row is laid out, because
     * the list can be filled after commitNow returns.
     */
    BookmarksFragment showBookmarks() throws InterruptedException {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BookmarksFragment fragment = new BookmarksFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        NotesTest.waitFor(() -> NotesTest.laidOut(fragment.list).getChildCount() == 1);
        return fragment;
    }

    @Test
    public void rowOpensTheReaderAndLongPressDeletesTheBookmark() throws Exception {
        BookmarksFragment fragment = showBookmarks();

        fragment.list.getChildAt(0).findViewById(R.id.bookmarkRoot).performClick();
        // Tapping the row root starts the reader with the book, chapter and verse range of the
        // seeded row.
        Intent open = Shadows.shadowOf(fragment.requireActivity()).getNextStartedActivity();
        assertEquals(BibleReader.class.getName(), open.getComponent().getClassName());
        assertEquals("Genesis", open.getStringExtra(Constants.bookTitleEnglishKey));
        assertEquals(1, open.getIntExtra(Constants.bookChapterKey, 0));
        assertEquals("1-3", open.getStringExtra("verses"));

        fragment.list.getChildAt(0).findViewById(R.id.bookmarkRoot).performLongClick();
        // The confirmation dialog appears only once the main looper runs.
        ShadowLooper.idleMainLooper();
        fragment.confirmDialog.requireView().findViewById(R.id.yes).performClick();
        // Running the looper 1.6 seconds ahead lets delayed work behind the deletion finish before
        // the database and list are checked.
        ShadowLooper.idleMainLooper(1600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(0, dbHelper.getBookmarks(dbHelper.getReadableDatabase()).size());
        assertEquals(0, NotesTest.laidOut(fragment.list).getChildCount());
    }

    @Test
    public void reloadReplacesTheListOnlyWithItsNotification() throws Exception {
        BookmarksFragment fragment = showBookmarks();
        dbHelper.getWritableDatabase().delete("my_bookmarks", null, null);

        // As on resume, the reload runs on its own thread; until the UI thread is notified the
        // adapter still counts the row the list shows.
        Thread reload = new Thread(fragment::migrateAndLoad);
        reload.start();
        reload.join();
        // join() ensures the background load has ended, yet the adapter still reports the old row:
        // its data only changes when the notification posted to the main looper runs at the next
        // line.
        assertEquals(1, fragment.adapter.getItemCount());
        ShadowLooper.idleMainLooper();
        assertEquals(0, NotesTest.laidOut(fragment.list).getChildCount());
    }

    @Test
    public void signedInUnsyncedBookmarkIsSentToTheServer() throws Exception {
        AppPreferences.getInstance().putString("user_data_key", NotesTest.USER);
        showBookmarks();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // waitFor gives up quietly after about five seconds, so a sync that never happens fails at
        // the assertions below, not here.
        NotesTest.waitFor(() -> dbHelper.getBookmarks(db).get(0).getSyncStatus() > 0);

        Bookmark synced = dbHelper.getBookmarks(db).get(0);
        // A synced bookmark has status 1, the user uid from NotesTest.USER and a non-empty server
        // uid.
        assertEquals(1, synced.getSyncStatus());
        assertEquals("usr_notes", synced.getUserUID());
        assertFalse(synced.get_uid().isEmpty());
    }
}
