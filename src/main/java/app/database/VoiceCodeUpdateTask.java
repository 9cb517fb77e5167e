/*
 * Runnable that, when run, stamps one voice note row's voice_code with
 * DataDbHelper.timestampWithZone(), selecting the row by the note's id. Below API 24 that helper
 * returns an empty string, so the code is then set to empty text.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;

import com.pelvatro.dataModels.VoiceNote;

public class VoiceCodeUpdateTask implements Runnable {
    public final DataDbHelper helper;
    public final SQLiteDatabase db;
    public final VoiceNote voiceNote;

    public VoiceCodeUpdateTask(DataDbHelper helper, SQLiteDatabase db, VoiceNote voiceNote) {
        this.helper = helper;
        this.db = db;
        this.voiceNote = voiceNote;
    }

    @Override
    public void run() {
        db.execSQL("UPDATE `my_voice_notes` SET voice_code='" + DataDbHelper.timestampWithZone() + "' WHERE _id=" + voiceNote.getVoiceId());
    }
}
