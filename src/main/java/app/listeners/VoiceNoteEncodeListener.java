package app.listeners;

import com.pelvatro.Settings;
import com.pelvatro.dataModels.Config;
import com.pelvatro.dataModels.VoiceNote;

import com.google.gson.Gson;

import java.util.List;

/**
 * Collects each encoded voice note and serialises the list once enough have finished.
 */
public class VoiceNoteEncodeListener implements Config.OnFileBase64Listener {
    public final Settings settings;
    public final VoiceNote note;
    public final List notes;
    public final List pending;

    public VoiceNoteEncodeListener(Settings settings, VoiceNote note, List notes, List pending) {
        this.settings = settings;
        this.note = note;
        this.notes = notes;
        this.pending = pending;

    }

    @Override
    public void onFinish(String path) {
        // Each note is encoded on its own thread, so adding, counting and the check share one
        // lock; the last note to finish builds the JSON with every note in the list.
        synchronized (notes) {
            note.setVoiceFileName(path);
            notes.add(note);

            settings.encodedCount++;

            // The JSON is built once every pending note is encoded. An error adds nothing to the
            // count.
            if (settings.encodedCount >= pending.size()) {
                settings.voiceNotesJson = new Gson().toJson(notes);
                settings.voiceNotesDone = true;
            }
        }

    }

    @Override
    public void onError(String message) {

    }

}
