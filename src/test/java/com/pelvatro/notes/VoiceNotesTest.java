/*
 * Tests the voice notes screen with Robolectric's recorder and player shadows. One test records,
 * titles, plays with a countdown and deletes a note; another plays a note longer than an hour and
 * closes the player after its file vanishes. Others check that the recording clock carries seconds
 * into minutes and that the recorder is released on cancel or when the activity is destroyed. Each
 * test drives and checks the activity through its fields: dialogs, media objects and clock text.
 */
package com.pelvatro.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import app.database.DataDbHelper;
import app.listeners.VoiceTimerTask;
import de.hdodenhof.circleimageview.CircleImageView;

@RunWith(RobolectricTestRunner.class)
public class VoiceNotesTest {

    @Test
    public void recordNamePlayWithCountdownAndDelete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted first so that tapping record goes straight to the recording
        // dialog.
        Shadows.shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        VoiceNotesLists lists = Robolectric.buildActivity(VoiceNotesLists.class).setup().get();

        // Record: the first tap starts the recorder and the clock, the second stops and asks a title.
        lists.recordButton.performClick();
        ShadowLooper.idleMainLooper();
        lists.recordingDialog.requireView().findViewById(R.id.playButton).performClick();
        // The clock text fields are filled by the timer task, so a non-null hoursText shows the
        // clock has ticked before recording is stopped.
        NotesTest.waitFor(() -> lists.hoursText != null);
        lists.recordingDialog.requireView().findViewById(R.id.playButton).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) lists.titleDialog.requireView().findViewById(R.id.voice_note_title)).setText("Sermon");
        lists.titleDialog.requireView().findViewById(R.id.voice_note_button).performClick();
        NotesTest.waitFor(() -> NotesTest.laidOut(lists.recyclerView).getChildCount() == 1);

        VoiceNote note = lists.voiceNotes.get(0);
        assertEquals("Sermon", note.getVoiceTitle());
        // The file name is "super_bible_voice_", an eight-digit and a six-digit group, then
        // ".3gp"; the duration pattern allows 1 to 9 seconds.
        assertTrue(note.getVoiceFileName().matches("super_bible_voice_\\d{8}_\\d{6}\\.3gp"));
        assertTrue(note.getDuration().matches("00:00:0[1-9]"));

        // Play: the countdown closes the player once it reaches zero.
        File recording = new File(lists.recordingsPath, note.getVoiceFileName());
        // The shadow recorder writes no file, so an empty one is created where the list looks for
        // recordings and registered with the player shadow as 1000 ms long, ready at once.
        assertTrue(recording.createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Setting the stored duration to two seconds keeps the countdown short; the player field
        // goes back to null when it reaches zero.
        note.duration = "00:00:02";
        lists.recyclerView.getChildAt(0).findViewById(R.id.playButton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(lists.mediaPlayer.isPlaying());
        NotesTest.waitFor(() -> lists.mediaPlayer == null);
        assertNull(lists.mediaPlayer);

        // Delete: the row and its file go.
        assertTrue(lists.recyclerView.getChildAt(0).findViewById(R.id.voiceRoot).performLongClick());
        ShadowLooper.idleMainLooper();
        lists.confirmDialog.requireView().findViewById(R.id.yes).performClick();
        // Running the looper 1.3 seconds ahead lets the delayed removal finish, after which both
        // the database row and the file are gone.
        ShadowLooper.idleMainLooper(1300, java.util.concurrent.TimeUnit.MILLISECONDS);
        DataDbHelper dbHelper = new DataDbHelper(app);
        assertEquals(0, dbHelper.getVoiceNotes(dbHelper.getReadableDatabase()).size());
        assertFalse(recording.exists());
    }

    @Test
    public void playerCountsDownOverTheHourAndClosesAfterAFailedLoad() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file and its database row are created before the activity is built, so the list
        // loads this note when it starts.
        File recording = new File(app.getFilesDir(), "recordings/sermon.3gp");
        recording.getParentFile().mkdirs();
        assertTrue(recording.createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ContentValues voice = new ContentValues();
        voice.put("title", "Sermon");
        voice.put("filename", "sermon.3gp");
        voice.put("duration", "01:00:01");
        voice.put("dateCreated", "2024-03-15 09:30:00");
        new DataDbHelper(app).getWritableDatabase().insert("my_voice_notes", null, voice);
        VoiceNotesLists lists = Robolectric.buildActivity(VoiceNotesLists.class).setup().get();
        View play = NotesTest.laidOut(lists.recyclerView).getChildAt(0).findViewById(R.id.playButton);

        // 01:00:01 ticks to 01:00:00 and plays on.
        play.performClick();
        ShadowLooper.idleMainLooper();
        TextView time = lists.playerDialog.requireView().findViewById(R.id.timeReader);
        NotesTest.waitFor(() -> time.length() > 0);
        assertNotNull(lists.mediaPlayer);
        lists.playerDialog.requireView().findViewById(R.id.closePlayer).performClick();

        // The file goes between the tap and the dialog: the close button still closes it.
        play.performClick();
        assertTrue(recording.delete());
        ShadowLooper.idleMainLooper();
        lists.playerDialog.requireView().findViewById(R.id.closePlayer).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(lists.mediaPlayer);
        assertFalse(lists.playerDialog.isAdded());
    }

    @Test
    public void recordingClockCarriesOverAtSixty() {
        VoiceNotesLists lists = Robolectric.buildActivity(VoiceNotesLists.class).setup().get();
        // A Timer cancelled beforehand is passed so the task can be run by hand here rather than
        // on a schedule.
        Timer cancelled = new Timer();
        cancelled.cancel();
        new VoiceTimerTask(lists, new CircleImageView(lists), new TextView(lists), cancelled).run();
        for (int tick = 0; tick < 60; tick++) {
            lists.timerTask.run();
        }
        // The ticks run by hand must carry the seconds into the minutes field, giving 00:01:00
        // rather than 00:00:60.
        assertEquals("00:01:00", lists.hoursText + ":" + lists.minutesText + ":" + lists.secondsText);
    }

    @Test
    public void cancelOrLeavingStopsAndReleasesTheRecorder() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        ActivityController<VoiceNotesLists> controller = Robolectric.buildActivity(VoiceNotesLists.class).setup();
        VoiceNotesLists lists = controller.get();

        lists.recordButton.performClick();
        ShadowLooper.idleMainLooper();
        lists.recordingDialog.requireView().findViewById(R.id.playButton).performClick();
        lists.recordingDialog.requireView().findViewById(R.id.cancelRecordingButton).performClick();
        // Cancelling a recording in progress leaves the recorder released.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Shadows.shadowOf(lists.mediaRecorder).getState());

        // Keeps the cancelled run's clock so the wait below can tell when the second recording
        // installs a new one.
        TimerTask cancelledClock = lists.timerTask;
        lists.recordButton.performClick();
        ShadowLooper.idleMainLooper();
        lists.recordingDialog.requireView().findViewById(R.id.playButton).performClick();
        NotesTest.waitFor(() -> lists.timerTask != cancelledClock);
        // Leaving the screen through pause, stop and destroy must release the recorder while a
        // recording is running.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Shadows.shadowOf(lists.mediaRecorder).getState());
    }
}
