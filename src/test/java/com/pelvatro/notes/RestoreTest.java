/*
 * Checks a full restore for a signed-in user. One bookmark and six notes are first sent to the
 * server through the app's own request helper, a note that exists only on the phone is added, and
 * SyncAllUpService is run directly. Afterwards the local tables hold just the server's six notes
 * and one bookmark, each note with a server uid, so the local-only note has been dropped.
 */
package com.pelvatro.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.pelvatro.dataModels.Bookmark;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.dataModels.Note;
import com.pelvatro.services.SyncAllUpService;
import com.pelvatro.superenglishandgreekbible.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.database.DataDbHelper;
import app.helpers.ActivityHelper;
import app.prefs.AppPreferences;
import stubs.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class RestoreTest {

    StubBackend backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void restoreReplacesLocalBookmarksAndNotesWithTheServerPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        backend = StubBackend.start();
        Constants.apiUrl = backend.apiUrl();
        ActivityHelper.requestQueue = null;
        AppPreferences.getInstance().putString("user_data_key", NotesTest.USER);

        // The server holds one bookmark and six notes (two pages of notes).
        NotesTest.JsonHolder[] replies = new NotesTest.JsonHolder[7];
        for (int i = 0; i < 7; i++) {
            JSONObject data = i == 0
                    ? new JSONObject().put("bookmarkCode", "bk1").put("title", "Love").put("bookEnglish", "John")
                    .put("bookTwi", "ΚΑΤΑ ΙΩΑΝΝΗΝ").put("chapterNumber", 3).put("verseNumbers", "16").put("bookmarkColor", "3")
                    : new JSONObject().put("noteCode", "n" + i).put("title", "Note " + i).put("note", "text");
            replies[i] = new NotesTest.JsonHolder();
            ActivityHelper.sendRequest(new JSONObject().put("action", i == 0 ? "documentsync@syncBookmark" : "documentsync@syncNotes")
                    .put("data", data.put("userUID", "usr_notes").put("dateCreated", "2024-03-15 09:30:00")), replies[i]);
        }
        // Only the first and last replies are waited on; the count of six notes below confirms the
        // rest arrived too.
        NotesTest.waitFor(() -> replies[6].response != null && replies[0].response != null);

        DataDbHelper dbHelper = new DataDbHelper(app);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // This note has no code and no uid, so only the phone knows it; its absence afterwards
        // shows the restore replaced local data rather than merging.
        ContentValues local = new ContentValues();
        local.put("title", "Only on this phone");
        local.put("dateCreated", "2024-03-15 09:30:00");
        dbHelper.insertNote(db, local);

        SyncAllUpService service = Robolectric.buildService(SyncAllUpService.class).create().get();
        // onHandleIntent runs on the test thread; the "synced" toast marks the end of the work
        // that the wait polls for.
        service.onHandleIntent(new Intent());
        NotesTest.waitFor(() -> app.getString(R.string.synced).equals(ShadowToast.getTextOfLatestToast()));

        List<Note> notes = dbHelper.getNotes(dbHelper.getReadableDatabase());
        // Six notes mean both server pages were fetched and the local-only note is gone.
        assertEquals(6, notes.size());
        for (Note note : notes) {
            assertFalse(note.get_uid().isEmpty());
        }
        List<Bookmark> bookmarks = dbHelper.getBookmarks(dbHelper.getReadableDatabase());
        assertEquals(1, bookmarks.size());
        assertEquals("bk1", bookmarks.get(0).getBookmarkCode());
        assertEquals("16", bookmarks.get(0).getVerseNumbers());
    }
}
