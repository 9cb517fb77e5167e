package com.pelvatro.downloads;

import com.pelvatro.notes.NotesTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.pelvatro.BibleReader;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.superenglishandgreekbible.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import app.database.BibleDatabase;
import app.helpers.ActivityHelper;
import app.listeners.AudioDownloadCallback;
import app.prefs.AppPreferences;
import stubs.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class ChapterAudioTest {
    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        // Static singletons are reset so preferences, database and request queue from an earlier
        // test don't carry over.
        AppPreferences.instance = null;
        BibleDatabase.instance = null;
        ActivityHelper.requestQueue = null;
        backend = StubBackend.start();
        Constants.apiUrl = backend.apiUrl();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    // The reader at a chapter of Constants.allBooks[book], with the storage permission granted.
    private static ActivityController<BibleReader> openReader(int book, int chapter, int chapters) {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, BibleReader.class)
                .putExtra(Constants.bookTitleEnglishKey, Constants.allBooks[book].getBookTitleEnglish())
                .putExtra(Constants.bookTitleTwiKey, Constants.allBooks[book].getBookTitleTwi())
                .putExtra(Constants.bookChapterKey, chapter)
                .putExtra(Constants.numberOfChaptersKey, chapters);
        return Robolectric.buildActivity(BibleReader.class, intent).setup();
    }


    // Without local audio the reader offers what the server has; installing NIV for John 3 writes a
    // file for every verse, fills audio1Url and reopens the chooser with NIV ready to play.
    @Test
    public void installsTheChapterAudioAndOffersToPlayIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The chapter folder, as MainActivity creates it on first launch.
        assertTrue(new File(app.getFilesDir(), "audios/NIV/43/3").mkdirs());
        // Index 42 is John.
        ActivityController<BibleReader> controller = openReader(42, 3, 21);
        BibleReader reader = controller.get();

        reader.checkAudioAvailability();
        // The chooser is filled from the server's reply, so wait until it exists and has a view.
        NotesTest.waitFor(() -> reader.audioAvailabilityDialog != null && reader.audioAvailabilityDialog.getView() != null);
        reader.audioAvailabilityDialog.getView().findViewById(R.id.niv).performClick();
        NotesTest.waitFor(() -> reader.audioDialog != null && reader.audioDialog.getView() != null);

        // Play in place of install shows the download finished and the chooser was reopened.
        assertEquals("Play", ((Button) reader.audioDialog.getView().findViewById(R.id.niv_play_1)).getText().toString());
        // Indexes 0 and 35 are the first and last of John 3's 36 verses.
        for (int verse : new int[]{0, 35}) {
            assertTrue(new File(app.getFilesDir(), "audios/NIV/43/3/" + reader.englishVerses.get(verse).getAudio1Url()).isFile());
        }

        // the player started by Play is released when the screen goes
        reader.audioDialog.getView().findViewById(R.id.niv_play_1).performClick();
        // Kept here so the player can still be checked after the screen is gone.
        ExoPlayer player = reader.exoPlayer;
        controller.pause().stop().destroy();
        // A released ExoPlayer reports STATE_IDLE.
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        assertNull(reader.playerView.getPlayer());
    }

    // Genesis 1 has no Greek verses: the audio check still shows what the server offers.
    @Test
    public void audioCheckForAChapterWithoutGreekVerses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Index 0 is Genesis, with its 50 chapters.
        BibleReader reader = openReader(0, 1, 50).get();

        reader.showAudioChooser();
        NotesTest.waitFor(() -> reader.audioAvailabilityDialog != null && reader.audioAvailabilityDialog.getView() != null);
        // Install is offered for NIV because Genesis has no local audio.
        assertEquals(app.getString(R.string.install_audio),
                ((Button) reader.audioAvailabilityDialog.getView().findViewById(R.id.niv)).getText().toString());
    }

    // A reply without "tablename" that arrives once the reader's state is saved shows the download
    // error as a toast, since the popup can no longer be shown.
    @Test
    public void incompleteReplyAfterTheStateIsSavedFallsBackToAToast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<BibleReader> controller = openReader(42, 3, 21);
        // Paused and stopped so the state is saved before the reply arrives.
        controller.pause().stop();

        // A data array holding one empty object, so the reply lacks tablename.
        new AudioDownloadCallback(controller.get()).onSuccess(new JSONObject().put("data", new JSONArray().put(new JSONObject())));
        assertEquals(app.getString(R.string.download_audio_error), ShadowToast.getTextOfLatestToast());
    }
}
