/*
 * Robolectric tests for the backup and restore popup of Settings. They cover a full round trip of
 * notes, bookmarks, voice notes and recordings, and a backup whose voice note has no recording on
 * disk. openPopup taps the backup row, fakes a granted permission reply, idles the looper so the
 * popup is built, then ticks the action radio and all three content radios. backUp creates the
 * Settings activity, stores it in the shared settings field, and returns the file named in the
 * final toast. backUp must therefore run before any later openPopup call in a test, which reuses
 * that same activity for the restore.
 */
package com.pelvatro.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.RadioButton;

import com.pelvatro.Settings;
import com.pelvatro.notes.NotesTest;
import com.pelvatro.superenglishandgreekbible.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.database.DataDbHelper;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    Settings settings;

    /** Taps the backup row, grants the storage permissions and fills in the popup. */
    View openPopup(int action) {
        // The click asks for storage permissions. The request the shadow recorded supplies the
        // code and permission names for the faked reply below.
        settings.backupLayout.performClick();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(settings).getLastRequestedPermission();
        // The results array has two grants, matched by position to the requested names, so it
        // covers exactly two requested permissions.
        Intent granted = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The requestPermissions who-string sends this result to the activity's permission
        // callback instead of its ordinary activity-result path.
        Shadows.shadowOf(settings).internalCallDispatchActivityResult("@android:requestPermissions:",
                request.requestCode, Activity.RESULT_OK, granted);
        // The popup appears only after queued main-looper work runs. requireView throws if the
        // fragment has no view yet.
        ShadowLooper.idleMainLooper();
        View popup = settings.backupPopup.requireView();
        // The chosen action radio is ticked first, then the bookmark, notes and voice-note
        // options, so every kind of data is part of the operation.
        for (int id : new int[]{action, R.id.backup_bookmark, R.id.restore_notes, R.id.restore_voice_notes}) {
            ((RadioButton) popup.findViewById(id)).setChecked(true);
        }
        return popup;
    }

    /** A voice note row for the recording super_bible_voice_20240315_093000.3gp. */
    static ContentValues voiceNote() {
        // The filename must match the recording that the round-trip test writes under
        // filesDir/recordings, or the voice note has no audio to back up.
        ContentValues voice = new ContentValues();
        voice.put("title", "Sermon");
        voice.put("filename", "super_bible_voice_20240315_093000.3gp");
        voice.put("duration", "00:00:05");
        voice.put("dateCreated", "2024-03-15 09:30:00");
        voice.put("voice_code", "240315093000+0000");
        return voice;
    }

    /** Opens Settings, backs up everything and returns the file the toast names. */
    File backUp() throws Exception {
        // The trailing space is part of the prefix, so cutting it off the toast leaves only the
        // file path.
        String saved = RuntimeEnvironment.getApplication().getString(R.string.backup_saved) + " ";
        settings = Robolectric.buildActivity(Settings.class).setup().get();
        openPopup(R.id.backup_radio).findViewById(R.id.btn_continue).performClick();
        // Advancing the main looper by one second lets delayed work posted by the continue button
        // run before the wait below.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // Earlier toasts with other text are ignored. The wait ends only once the latest toast
        // starts with the saved prefix.
        NotesTest.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(saved));
        // For a toast reading the saved message, a space and then /x/backup.json, this returns the
        // file /x/backup.json.
        return new File(ShadowToast.getTextOfLatestToast().substring(saved.length()));
    }

    @Test
    public void backupFileRestoresBookmarksNotesAndVoiceNotes() throws Exception {
        // The test seeds one note, one voice note with its recording and one bookmark. It backs
        // them up, wipes them, restores from the picked file, and checks that each came back.
        Application app = RuntimeEnvironment.getApplication();
        DataDbHelper dbHelper = new DataDbHelper(app);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues note = new ContentValues();
        note.put("title", "Psalm 23");
        note.put("note", "The Lord is my shepherd");
        note.put("dateCreated", "2024-03-15 09:30:00");
        note.put("note_code", "240315093000+0000");
        dbHelper.insertNote(db, note);
        db.insert("my_voice_notes", null, voiceNote());
        ContentValues bookmark = new ContentValues();
        bookmark.put("title", "Love");
        bookmark.put("bookEnglish", "John");
        bookmark.put("bookTwi", "ΚΑΤΑ ΙΩΑΝΝΗΝ");
        bookmark.put("chapterNum", 3);
        bookmark.put("verseNum", "16");
        bookmark.put("dateCreated", "2024-03-15 09:30:00");
        bookmark.put("bookMarkCode", "240315093000+0000");
        db.insert("my_bookmarks", null, bookmark);
        File recordings = new File(app.getFilesDir(), "recordings");
        recordings.mkdirs();
        // Four known bytes let the restored recording be compared byte for byte.
        byte[] audio = {1, 2, 3, 4};
        Files.write(new File(recordings, "super_bible_voice_20240315_093000.3gp").toPath(), audio);

        File backup = backUp();
        assertTrue(backup.exists());

        // Tables and recordings are emptied so anything found afterwards can only have come from
        // the restore.
        db.delete("my_notes", null, null);
        db.delete("my_bookmarks", null, null);
        db.delete("my_voice_notes", null, null);
        for (File file : recordings.listFiles()) {
            file.delete();
        }

        // The popup is opened on the activity that backUp stored in the settings field.
        View popup = openPopup(R.id.restore_radio);
        popup.findViewById(R.id.btn_file_picker).performClick();
        Intent picker = Shadows.shadowOf(settings).getNextStartedActivity();
        // The file picker's reply is faked with a file Uri pointing at the backup just written.
        Shadows.shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        popup.findViewById(R.id.btn_continue).performClick();
        // The toast is checked straight after the click with no looper idling, so the restore
        // finishes and posts its toast within the click.
        assertEquals(app.getString(R.string.backup_restored), ShadowToast.getTextOfLatestToast());

        assertEquals("The Lord is my shepherd", dbHelper.getNotes(db).get(0).getNote());
        assertEquals("16", dbHelper.getBookmarks(db).get(0).getVerseNumbers());
        // The restored file name is read from the voice-note row, not assumed, and then used to
        // locate the audio.
        String restoredFile = dbHelper.getVoiceNotes(db).get(0).getVoiceFileName();
        assertArrayEquals(audio, Files.readAllBytes(new File(recordings, restoredFile).toPath()));
    }

    // A voice note whose recording is not on disk gets no encode callback; the backup still ends.
    @Test
    public void backupFinishesWhenNoVoiceNoteHasItsFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the row is inserted; no recording file is written.
        new DataDbHelper(app).getWritableDatabase().insert("my_voice_notes", null, voiceNote());

        File backup = backUp();
        // The backup still completes, and its voice_notes array is empty because the row without a
        // file is left out.
        assertEquals(0, new JSONObject(new String(Files.readAllBytes(backup.toPath()))).getJSONArray("voice_notes").length());
    }
}
