package com.pelvatro.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.pelvatro.VoiceNotesLists;
import com.pelvatro.dataModels.VoiceNote;
import com.pelvatro.superenglishandgreekbible.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import app.database.DataDbHelper;

@RunWith(RobolectricTestRunner.class)
public class VoiceNotesTest {

    @Test
    public void recordNamePlayWithCountdownAndDelete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        VoiceNotesLists lists = Robolectric.buildActivity(VoiceNotesLists.class).setup().get();

        // Record: the first tap starts the recorder and the clock, the second stops and asks a title.
        lists.recordButton.performClick();
        ShadowLooper.idleMainLooper();
        lists.recordingDialog.requireView().findViewById(R.id.playButton).performClick();
        NotesTest.waitFor(() -> lists.lastFileName != null);
        lists.recordingDialog.requireView().findViewById(R.id.playButton).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) lists.titleDialog.requireView().findViewById(R.id.voice_note_title)).setText("Sermon");
        lists.titleDialog.requireView().findViewById(R.id.voice_note_button).performClick();
        NotesTest.waitFor(() -> NotesTest.laidOut(lists.recyclerView).getChildCount() == 1);

        VoiceNote note = lists.voiceNotes.get(0);
        assertEquals("Sermon", note.getVoiceTitle());
        assertTrue(note.getVoiceFileName().matches("super_bible_voice_\\d{8}_\\d{6}\\.3gp"));
        assertTrue(note.getDuration().matches("00:00:0[1-9]"));

        // Play: the countdown closes the player once it reaches zero.
        File recording = new File(lists.recordingsPath, note.getVoiceFileName());
        assertTrue(recording.createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        note.duration = "00:00:02";
        lists.recyclerView.getChildAt(0).findViewById(R.id.playButton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(lists.mediaPlayer.isPlaying());
        NotesTest.waitFor(() -> lists.mediaPlayer == null);
        assertNull(lists.mediaPlayer);

        // Delete: the row and its file go.
        lists.recyclerView.getChildAt(0).findViewById(R.id.voiceRoot).performLongClick();
        ShadowLooper.idleMainLooper();
        lists.confirmDialog.requireView().findViewById(R.id.yes).performClick();
        ShadowLooper.idleMainLooper(1300, java.util.concurrent.TimeUnit.MILLISECONDS);
        DataDbHelper dbHelper = new DataDbHelper(app);
        assertEquals(0, dbHelper.getVoiceNotes(dbHelper.getReadableDatabase()).size());
        assertFalse(recording.exists());
    }
}
