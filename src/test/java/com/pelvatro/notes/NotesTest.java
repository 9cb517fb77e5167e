/*
 * Tests the note editor and notes list against the local database and a per-test backend, and
 * holds helpers the other note tests reuse. USER is the signed-in profile, waitFor polls
 * background work while draining the main looper, laidOut forces a RecyclerView to create its
 * rows, and JsonHolder catches one request reply. The tests cover saving a note started from the
 * reader, editing and deleting from the list, syncing with a server refusal and a delete from the
 * server, and keeping row padding on rebind.
 */
package com.pelvatro.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvatro.NoteEditor;
import com.pelvatro.NotesLists;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.dataModels.Note;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import app.database.DataDbHelper;
import app.helpers.ActivityHelper;
import app.prefs.AppPreferences;
import stubs.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /**
     * Profile JSON stored under "user_data_key" to sign a user in; its user_uid "usr_notes" is the
     * value synced notes and bookmarks are expected to carry.
     */
    static final String USER = "{\"name\":\"Ama\",\"email\":\"\",\"mobile\":\"0240000000\",\"title\":\"\",\"country\":\"\","
            + "\"assembly\":\"\",\"gender\":\"\",\"user_uid\":\"usr_notes\",\"church\":\"\",\"photo\":\"\",\"player_id\":\"\"}";

    Application app;
    DataDbHelper dbHelper;
    StubBackend backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dbHelper = new DataDbHelper(app);
        backend = StubBackend.start();
        Constants.apiUrl = backend.apiUrl();
        ActivityHelper.requestQueue = null;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Polls at most 100 times, sleeping 50 ms and then running whatever is queued on the main
     * looper, so results posted from other threads are handled. It returns quietly after about
     * five seconds even when done never turns true, leaving the caller's asserts to report the
     * failure.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Robolectric does not lay views out by itself, so the list is measured and laid out at a
     * fixed 1000 by 2000 pixels to make the adapter bind its visible rows; the same list is
     * returned for chaining.
     */
    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /**
     * Inserts a note straight into the database; the body is "text of " plus the title, e.g. "text
     * of Psalm 23".
     */
    long insertNote(String title, String code, int syncStatus) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("note", "text of " + title);
        values.put("dateCreated", "2024-03-15 09:30:00");
        values.put("note_code", code);
        values.put("sync_status", syncStatus);
        return dbHelper.insertNote(dbHelper.getWritableDatabase(), values);
    }

    @Test
    public void noteFromTheReaderNeedsATitleAndIsSavedWithACode() {
        Intent intent = new Intent(app, NoteEditor.class).putExtra("add_from_reader_key", "John 1:1-3");
        NoteEditor editor = Robolectric.buildActivity(NoteEditor.class, intent).setup().get();
        // The verse reference passed from the reader is prefilled in the body, followed by a
        // newline.
        assertEquals("John 1:1-3\n", editor.noteEdit.getText().toString());

        // With an empty title the save shows a toast and keeps the editor open.
        editor.findViewById(R.id.save_note).performClick();
        assertEquals(app.getString(R.string.enter_note_title), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        editor.titleEdit.setText("In the beginning");
        editor.findViewById(R.id.save_note).performClick();
        assertTrue(editor.isFinishing());
        List<Note> notes = dbHelper.getNotes(dbHelper.getReadableDatabase());
        assertEquals(1, notes.size());
        assertEquals("In the beginning", notes.get(0).getTitle());
        assertEquals("John 1:1-3\n", notes.get(0).getNote());
        // The saved note gets a non-empty code although none was supplied.
        assertFalse(notes.get(0).getNoteCode().isEmpty());
    }

    @Test
    public void tappingANoteEditsItAndLongPressDeletesIt() {
        insertNote("Psalm 23", "240315093000+0000", 1);
        insertNote("John 3", "240315093001+0000", 1);
        NotesLists lists = Robolectric.buildActivity(NotesLists.class).setup().get();
        RecyclerView list = laidOut(lists.recyclerView);
        assertEquals(2, list.getChildCount());

        // The newest note is first; tapping it opens the editor with its id, title and text.
        list.getChildAt(0).findViewById(R.id.root).performClick();
        Intent edit = Shadows.shadowOf(lists).getNextStartedActivity();
        NoteEditor editor = Robolectric.buildActivity(NoteEditor.class, edit).setup().get();
        assertEquals("John 3", editor.titleEdit.getText().toString());
        editor.titleEdit.setText("John 3:16");
        editor.findViewById(R.id.save_note).performClick();
        // After the save the edited note is still first in the list and its sync status is back to
        // 0.
        Note edited = dbHelper.getNotes(dbHelper.getReadableDatabase()).get(0);
        assertEquals("John 3:16", edited.getTitle());
        assertEquals(0, edited.getSyncStatus());

        // The long press is consumed, so no click (and no editor) follows it.
        assertTrue(laidOut(lists.recyclerView).getChildAt(1).findViewById(R.id.root).performLongClick());
        ShadowLooper.idleMainLooper();
        lists.dialog.requireView().findViewById(R.id.yes).performClick();
        assertEquals(1, dbHelper.getNotes(dbHelper.getReadableDatabase()).size());
        assertEquals(1, laidOut(lists.recyclerView).getChildCount());
    }

    @Test
    public void signedInNotesSyncAndAServerRefusalShowsTheBanner() throws Exception {
        AppPreferences.getInstance().putString("user_data_key", USER);
        // Both notes start unsynced; the second has an empty code, which the server refuses.
        insertNote("Synced", "240315093000+0000", 0);
        insertNote("No code", "", 0);
        NotesLists lists = Robolectric.buildActivity(NotesLists.class).setup().get();
        laidOut(lists.recyclerView);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Waits for both the sync banner and a server uid on the coded note, which is second in
        // list order.
        waitFor(() -> lists.findViewById(R.id.sync_content).getVisibility() == View.VISIBLE
                && !dbHelper.getNotes(db).get(1).get_uid().isEmpty());
        Note synced = dbHelper.getNotes(db).get(1);
        assertEquals(1, synced.getSyncStatus());
        assertEquals("usr_notes", synced.getUserUID());
        // The note without a code is refused with errorCode 1: the banner shows the server message.
        assertEquals("noteCode is missing", ((TextView) lists.findViewById(R.id.sync_message)).getText().toString());

        // Deleting with "delete from server" also removes the server copy.
        lists.loadNotes(true);
        laidOut(lists.recyclerView).getChildAt(1).findViewById(R.id.root).performLongClick();
        ShadowLooper.idleMainLooper();
        ((RadioButton) lists.dialog.requireView().findViewById(R.id.delete_from_server)).setChecked(true);
        lists.dialog.requireView().findViewById(R.id.yes).performClick();
        // Sleeps half a second so the delete request can reach the server, then pulls the user's
        // notes directly; an empty "documents" array shows the server copy is gone.
        Thread.sleep(500);
        JsonHolder reply = new JsonHolder();
        ActivityHelper.sendRequest(new org.json.JSONObject("{\"action\":\"documentsync@pullNotes\",\"data\":{\"user_uid\":\"usr_notes\",\"uids\":[]}}"), reply);
        waitFor(() -> reply.response != null);
        assertEquals(0, reply.response.getJSONObject("data").getJSONArray("documents").length());
    }

    @Test
    public void signedInRowKeepsItsTitlePaddingWhenBoundAgain() {
        AppPreferences.getInstance().putString("user_data_key", USER);
        insertNote("Psalm 23", "240315093000+0000", 1);
        NotesLists lists = Robolectric.buildActivity(NotesLists.class).setup().get();
        TextView title = laidOut(lists.recyclerView).getChildAt(0).findViewById(R.id.title);
        int padding = title.getPaddingLeft();

        // Binding the same row again must leave the title padding unchanged, so any padding set
        // during bind must not pile up across binds.
        lists.adapter.notifyDataSetChanged();
        title = laidOut(lists.recyclerView).getChildAt(0).findViewById(R.id.title);
        assertEquals(padding, title.getPaddingLeft());
    }

    /**
     * Keeps the body of a successful reply; failures are ignored, so a failed request leaves
     * response null and the waiting caller times out.
     */
    static class JsonHolder implements app.prefs.JsonResponseListener {
        org.json.JSONObject response;

        @Override
        public void onSuccess(org.json.JSONObject response) {
            this.response = response;
        }

        @Override
        public void onFailure(com.android.volley.VolleyError error) {
        }
    }
}
