/*
 * Edits one row of the local "my_notes" table. onCreate decides from the intent extras whether
 * this is an existing note or a new one, and pre-fills the fields. saveNote then inserts or
 * updates through DataDbHelper and closes the screen.
 */
package com.pelvatro;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvatro.superenglishandgreekbible.R;

import app.database.DataDbHelper;
import app.helpers.ActivityHelper;

/**
 * Writes a new note, one started from the reader ("add_from_reader_key" begins the text), or
 * edits the note whose id, title and text NotesLists passes in.
 */
public class NoteEditor extends AppCompatActivity {

    public EditText titleEdit, noteEdit;
    /**
     * -1 marks a new note; any id read from the extras switches saveNote to an update.
     */
    public int noteId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_editor);
        setSupportActionBar(findViewById(R.id.noteEditorToolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleEdit = findViewById(R.id.note_title);
        noteEdit = findViewById(R.id.note_text);
        Bundle extras = getIntent().getExtras();
        // An existing note wins: when "NoteIdKey" is present, any reader text in the extras is
        // ignored.
        if (extras != null && extras.containsKey("NoteIdKey")) {
            noteId = extras.getInt("NoteIdKey");
            titleEdit.setText(extras.getString("NoteTitleKey"));
            noteEdit.setText(extras.getString("NoteNoteKey"));
        } else if (extras != null && extras.getString("add_from_reader_key") != null) {
            // The reader's text is followed by a newline so that typing starts on the line below
            // it.
            noteEdit.setText(extras.getString("add_from_reader_key") + "\n");
        }
        // The cursor is placed at the end of any pre-filled text.
        noteEdit.setSelection(noteEdit.getText().length());
        findViewById(R.id.save_note).setOnClickListener(v -> saveNote());
    }

    /**
     * The list shows notes by title, so a note needs one; the text may be empty.
     */
    public void saveNote() {
        // The title is trimmed, so a title of only spaces counts as empty and is rejected; the
        // note text is saved untrimmed.
        String title = titleEdit.getText().toString().trim();
        if (title.isEmpty()) {
            ActivityHelper.showToast(this, getString(R.string.enter_note_title));
            return;
        }
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("note", noteEdit.getText().toString());
        DataDbHelper dbHelper = new DataDbHelper(this);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        if (noteId < 0) {
            // Only a new note gets its creation time and a timestamp with zone as its note code;
            // an update leaves both as they were.
            values.put("dateCreated", DataDbHelper.currentTimestamp());
            values.put("note_code", DataDbHelper.timestampWithZone());
            dbHelper.insertNote(database, values);
        } else {
            // An edited note is sent to the server again on the next list load.
            values.put("sync_status", 0);
            database.update("my_notes", values, "_id=?", new String[]{String.valueOf(noteId)});
        }
        // The database is closed before the screen finishes, on both the insert and the update
        // path.
        database.close();
        ActivityHelper.showToast(this, getString(R.string.note_saved));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the editor without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
