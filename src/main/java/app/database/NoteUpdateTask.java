/*
 * A Runnable that writes the current zoned timestamp into note_code of the my_notes row whose _id
 * equals the note's id.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;

import com.pelvatro.dataModels.Note;

public class NoteUpdateTask implements Runnable {
    public final DataDbHelper repository;
    public final SQLiteDatabase database;
    public final Note note;

    public NoteUpdateTask(final DataDbHelper repository, final SQLiteDatabase database, final Note note){
        this.repository = repository;
        this.database = database;
        this.note = note;
    }

    @Override
    public void run() {
        final String zonedDateTime = DataDbHelper.timestampWithZone();
        StringBuilder sql = new StringBuilder("UPDATE `my_notes` SET note_code='");
        sql.append(zonedDateTime).append("' WHERE _id=")
                .append(note.getId());
        // Runs on whatever thread calls run, and changes nothing if no row has that id.
        database.execSQL(sql.toString());
    }
}
