/*
 * Exercises the screens that download Bible data from the stub backend into the local database.
 * One test picks a version from the download list, confirms it, lets
 * CrossReferenceDownloadActivity fetch it and accepts making it the default. Another starts that
 * activity with no version and checks the cross references it stores. A third destroys the
 * activity at once and waits for its executor to finish. Each query reopens the shared
 * BibleDatabase and closes it again, and the singleton is cleared before each test.
 */
package com.pelvatro.downloads;

import com.pelvatro.notes.NotesTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvatro.CrossReferenceDownloadActivity;
import com.pelvatro.DownloadBibleVersionActivity;
import com.pelvatro.MainActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.database.BibleDatabase;
import stubs.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class VersionDownloadTest {
    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StubBackend.start();
        Constants.apiUrl = backend.apiUrl();
        BibleDatabase.instance = null;
    }

    @After
    public void tearDown() {
        backend.stop();
    }


    /**
     * Runs a single-value query and returns the first column of its first row; the callers' COUNT
     * queries yield exactly one row. The database is closed in finally even if the query throws.
     */
    private static int count(String sql, String... args) {
        BibleDatabase database = BibleDatabase.getInstance(RuntimeEnvironment.getApplication());
        database.openDatabase();
        try (Cursor c = database.database.rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            database.close();
        }
    }

    // A listed version is downloaded into its own table, registered in bible_versions and, on
    // "Yes", made the default English version before MainActivity opens.
    @Test
    public void downloadsAVersionAndMakesItTheDefault() throws Exception {
        DownloadBibleVersionActivity list = Robolectric.buildActivity(DownloadBibleVersionActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // The adapter is set only once the version list arrives from the stub, so the test waits
        // for it.
        NotesTest.waitFor(() -> recycler.getAdapter() != null);
        // Measures and lays out the list by hand at 1080 by 4000 pixels so view holders are bound.
        // Without a layout pass findViewHolderForAdapterPosition returns null, and the tall height
        // keeps position 3 on screen.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        // The fourth row is the version the later assertions expect in asv_english.
        recycler.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.root).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The intent the list started is replayed into CrossReferenceDownloadActivity, so the
        // download runs with whatever the list put in it.
        Intent download = Shadows.shadowOf(list).getNextStartedActivity();

        CrossReferenceDownloadActivity activity = Robolectric.buildActivity(CrossReferenceDownloadActivity.class, download).setup().get();
        // Matches on the title so that only the success dialog ends the wait.
        NotesTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().equals("All downloads successful"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(count("SELECT COUNT(*) FROM asv_english") > 0);
        // Exactly one row must name asv_english with the English preference flag set.
        assertEquals(1, count("SELECT COUNT(*) FROM bible_versions WHERE table_name=? AND is_english_prefered=1", "asv_english"));
    }

    // Without a version the same screen refills cross_references and shows the go-back button.
    @Test
    public void downloadsCrossReferencesWithoutAVersion() throws Exception {
        CrossReferenceDownloadActivity activity = Robolectric.buildActivity(CrossReferenceDownloadActivity.class).setup().get();
        NotesTest.waitFor(() -> activity.goBackButton.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.goBackButton.getVisibility());
        assertEquals(1, count("SELECT COUNT(*) FROM cross_references WHERE book=? AND chapternum=? AND versenum=?", "Genesis", "1", "1"));
        // each reference is looked up in its own book: Genesis 1:1 stays, 1 John (not bundled) goes
        assertEquals(1, count("SELECT COUNT(*) FROM cross_references WHERE book=? AND chapternum=1 AND versenum=1"
                + " AND reference LIKE ? AND reference NOT LIKE ?", "John", "%Genesis%", "%1 John%"));
    }

    // Leaving the screen during a download shuts its thread pool down, so the threads end.
    @Test
    public void leavingTheScreenEndsTheDownloadThreads() throws Exception {
        CrossReferenceDownloadActivity activity = Robolectric.buildActivity(CrossReferenceDownloadActivity.class)
                .setup().pause().stop().destroy().get();
        // awaitTermination returns false if the threads are still running after five seconds,
        // which fails the test.
        assertTrue(activity.executor.awaitTermination(5, TimeUnit.SECONDS));
    }
}
