/*
 * Wires the title dialog shown after a voice recording. Pressing its button saves the note into
 * the my_voice_notes table with the recorded file name and the timer's duration text, or asks for
 * a title when none is given. On a successful insert the list is reloaded on a new thread, the
 * dialog is dismissed and the timer counters are cleared.
 */
package app.listeners;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelvatro.VoiceNotesLists;
import com.pelvatro.superenglishandgreekbible.R;

import app.database.DataDbHelper;
import app.dialogs.MessagePopup;
import app.dialogs.PopupDialogFragment;

public class VoiceNoteDialogBinder implements PopupDialogFragment.OnViewReadyListener {
    public final VoiceNotesLists lists;

    public VoiceNoteDialogBinder(VoiceNotesLists lists) {
        this.lists = lists;
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        final EditText titleEdit = view.findViewById(R.id.voice_note_title);

        Button button = view.findViewById(R.id.voice_note_button);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimmed first, so a title made only of spaces counts as empty and is rejected.
                String title = titleEdit.getText().toString().trim();

                if (title.equals("")) {
                    MessagePopup.show(lists.getApplicationContext(),
                            lists.getSupportFragmentManager(),
                            lists.resources.getString(R.string.enter_voice_title),
                            0);

                } else {
                    ContentValues values = new ContentValues();
                    values.put("title", title);
                    // voice_code and dateCreated both come from DataDbHelper timestamps taken at
                    // the moment of saving.
                    values.put("voice_code", DataDbHelper.timestampWithZone());
                    values.put("filename", lists.fileName);
                    // Duration is the same hours:minutes:seconds string the timer shows.
                    values.put("duration", lists.hoursText + ":"
                            + lists.minutesText + ":" + lists.secondsText);
                    values.put("dateCreated", DataDbHelper.currentTimestamp());
                    // A fresh writable handle is taken for each save and stored in lists.database.
                    lists.database = lists.dbHelper.getWritableDatabase();
                    long response = lists.database.insert("my_voice_notes",
                            null, values);
                    // Closed on both paths right after the insert, before the background reload
                    // opens its own handle.
                    lists.database.close();

                    // SQLiteDatabase.insert returns the new row id, or -1 on error, so any
                    // non-negative id means the row was saved.
                    if (response > -1) {
                        new Thread(() -> lists.loadNotes()).start();
                        lists.titleDialog.dismiss();
                        // Only the numeric counters are reset; the hours, minutes and seconds text
                        // fields keep their last values until the timer ticks again.
                        lists.seconds = 0;
                        lists.hours = 0;
                        lists.minutes = 0;
                        MessagePopup.show(lists.getApplicationContext(),
                                lists.getSupportFragmentManager(),
                                lists.resources.getString(R.string.voice_added_successfully),
                                1);

                    } else {
                        MessagePopup.show(lists.getApplicationContext(),
                                lists.getSupportFragmentManager(),
                                lists.resources.getString(R.string.unable_to_add_voice),
                                0);

                    }

                }

            }

        });

    }

}
