package com.pelvatro.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.pelvatro.BulkAudioDownload;
import com.pelvatro.DownloadBooksActivity;
import com.pelvatro.dataModels.BooksToDownload;
import com.pelvatro.dataModels.Constants;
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
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.function.BooleanSupplier;

import app.database.BibleDatabase;
import app.prefs.AppPreferences;
import stubs.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class BulkAudioDownloadTest {
    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start();
        Constants.apiUrl = backend.apiUrl();
        // The singleton is dropped so the database is opened afresh for this test.
        BibleDatabase.instance = null;
    }

    @After
    public void tearDown() {
        backend.stop();
        // Reset because a test writes a preference that the next test must not inherit.
        AppPreferences.instance = null;
    }

    /**
     * Polls up to 1500 × 10 ms = 15 s, idling the main looper each round so callbacks posted from
     * other threads run. It returns quietly on timeout and leaves the failure to the caller's
     * assertion.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    // Opens the screen, takes the first version and the range of spinner positions from..to (87
    // verses in the bundled John).
    private static BulkAudioDownload pickRange(int from, int to) throws Exception {
        // Gives the data directory 1000 blocks, 500 free and 500 available, so the storage figures
        // the screen reads are set.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
        BulkAudioDownload screen = Robolectric.buildActivity(BulkAudioDownload.class).setup().get();
        RadioGroup versions = screen.findViewById(R.id.versions);
        // The version buttons are added only after the backend answers; clicking earlier would
        // find no child.
        waitFor(() -> versions.getChildCount() > 0);
        ((RadioButton) versions.getChildAt(0)).performClick();
        ((RadioButton) screen.findViewById(R.id.filter_by_range)).performClick();
        // Lets the range dialog show, so its view exists before the spinners are set.
        ShadowLooper.idleMainLooper();
        View range = screen.dialog.getView();
        ((Spinner) range.findViewById(R.id.from_spinner)).setSelection(from);
        ((Spinner) range.findViewById(R.id.to_spinner)).setSelection(to);
        range.findViewById(R.id.btn_ok).performClick();
        // The verse total is worked out after OK; waiting for 87 means the range has been applied.
        waitFor(() -> screen.selectedVersion.total_verses == 87);
        return screen;
    }

    // A version and the range John to John give the size of every verse of the bundled John 1 and 3
    // (87); Download fetches the book's audio batch by batch and installs it into the audio1Url column.
    @Test
    public void downloadsTheAudioOfTheChosenBooks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The chapter folders, as MainActivity creates them on first launch.
        assertTrue(new File(app.getFilesDir(), "audios/NIV/43/1").mkdirs());
        assertTrue(new File(app.getFilesDir(), "audios/NIV/43/3").mkdirs());
        // Spinner position 42 is the 43rd book, John, matching the 43 in the folder paths.
        BulkAudioDownload screen = pickRange(42, 42);
        assertEquals("niv_english", screen.selectedVersion.table_name);
        // The summed audio size of John's 87 verses, shown with one decimal.
        assertEquals("37.7 KB", screen.audioSizeText.getText().toString());

        screen.findViewById(R.id.btn_download).performClick();
        // Download only starts DownloadBooksActivity; that screen is built here from the captured
        // intent to do the fetching.
        Intent intent = Shadows.shadowOf(screen).getNextStartedActivity();
        DownloadBooksActivity download = Robolectric.buildActivity(DownloadBooksActivity.class, intent).setup().get();
        waitFor(() -> download.statusText.getText().toString().startsWith("All downloads"));
        assertEquals("All downloads completed successfully", download.statusText.getText().toString());

        // with no book ticked there is nothing to fetch: it ends as an empty download does
        ((RadioButton) screen.findViewById(R.id.filter_by_books)).performClick();
        ShadowLooper.idleMainLooper();
        // OK with no book ticked leaves an empty selection.
        screen.dialog.getView().findViewById(R.id.btn_ok).performClick();
        screen.findViewById(R.id.btn_download).performClick();
        DownloadBooksActivity none = Robolectric.buildActivity(DownloadBooksActivity.class,
                Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
        // No wait is needed: with nothing to fetch the status is already final after setup.
        assertEquals("All downloads completed successfully", none.statusText.getText().toString());

        // Queried after both runs, so the empty second download must leave the installed audio in
        // place.
        BibleDatabase database = BibleDatabase.getInstance(app);
        database.openDatabase();
        // audio1Url<>'' counts only verses that received a file name; MAX picks one of those names
        // to look for on disk.
        try (Cursor c = database.database.rawQuery("SELECT COUNT(*), MAX(audio1Url) FROM niv_english WHERE book=? AND audio1Url<>?",
                new String[]{"John", ""})) {
            assertTrue(c.moveToFirst());
            assertEquals(87, c.getInt(0));
            // The highest name falls in chapter 3, so the file is looked for in that folder.
            assertTrue(new File(app.getFilesDir(), "audios/NIV/43/3/" + c.getString(1)).isFile());
        }
        database.close();
    }

    // A range picked from John back to Matthew is taken in order (only John has audio, 87 verses);
    // with no chapter folder on disk the audio can't be saved, and the download says it failed.
    @Test
    public void reversedRangeIsTakenInOrderAndAMissingFolderFailsTheDownload() throws Exception {
        // Positions 42 to 39 run from John back to Matthew, the four Gospels.
        BulkAudioDownload screen = pickRange(42, 39);
        // Same size as John alone, since only John carries audio.
        assertEquals("37.7 KB", screen.audioSizeText.getText().toString());

        screen.findViewById(R.id.btn_download).performClick();
        DownloadBooksActivity download = Robolectric.buildActivity(DownloadBooksActivity.class,
                Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
        // Waits for any end state, so both success and failure stop the wait.
        waitFor(() -> !download.statusText.getText().toString().startsWith("Downloading"));
        // This test makes no chapter folder, so saving the audio fails.
        assertEquals(screen.getString(R.string.download_failed), download.statusText.getText().toString());
    }

    // Without referrer activation Greek offers Matthew onwards only, so a filter of all NIV books
    // keeps just those 27 books on switching to Greek.
    @Test
    public void switchingToAVersionWithFewerBooksKeepsOnlyItsBooks() throws Exception {
        AppPreferences.instance = null;
        // A fresh instance is made first so that prefs refers to it when the flag is written;
        // commit writes it at once.
        AppPreferences.getInstance();
        AppPreferences.prefs.edit().putBoolean("old_audio_referrer_enabled", true).commit();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
        BulkAudioDownload screen = Robolectric.buildActivity(BulkAudioDownload.class).setup().get();
        RadioGroup versions = screen.findViewById(R.id.versions);
        // At least three versions are needed, since the third is picked.
        waitFor(() -> versions.getChildCount() > 2);
        ((RadioButton) versions.getChildAt(0)).performClick();
        ((RadioButton) screen.findViewById(R.id.filter_all)).performClick();
        ((RadioButton) versions.getChildAt(2)).performClick();
        assertEquals("greek", screen.selectedVersion.table_name);

        screen.findViewById(R.id.btn_download).performClick();
        // The chosen books reach the download screen as a parcelable extra.
        BooksToDownload chosen = Shadows.shadowOf(screen).getNextStartedActivity().getParcelableExtra("selected_books");
        assertEquals(27, chosen.getBooks().size());
        // The Greek list begins at Matthew.
        assertEquals("Matthew", chosen.getBooks().get(0).getBookTitleEnglish());
    }
}
