/*
 * Robolectric tests for the Settings screen. The first clicks each control in turn and reads the
 * stored value back from AppPreferences or BibleDatabase, ending with the confirm dialog for the
 * Greek language. The second starts a StubBackend and points Constants.apiUrl at it. It checks
 * that updating daily verses without a user only shows the registration prompt. After storing a
 * user record it sends the update and waits for the chosen time slot and enabled flag to be saved.
 * The backend is stopped in a finally block, so static state still points at a stopped server
 * afterwards.
 */
package com.pelvatro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelvatro.Settings;
import com.pelvatro.dataModels.BibleVersion;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.superenglishandgreekbible.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.pelvatro.notes.NotesTest;

import app.database.BibleDatabase;
import app.helpers.ActivityHelper;
import app.prefs.AppPreferences;
import stubs.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * This user record is stored under user_data_key to make the app count as signed in. Only
     * name, mobile and user_uid are filled in.
     */
    static final String USER = "{\"name\":\"Ama\",\"email\":\"\",\"mobile\":\"0240000000\",\"title\":\"\",\"country\":\"\","
            + "\"assembly\":\"\",\"gender\":\"\",\"user_uid\":\"seed-1\",\"church\":\"\",\"photo\":\"\",\"player_id\":\"\"}";

    @Test
    public void eachControlStoresItsSetting() throws Exception {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        AppPreferences prefs = AppPreferences.getInstance();

        settings.englishOnlyButton.performClick();
        assertEquals("English Only", prefs.getString("booksettings"));
        settings.darkModeButton.performClick();
        assertEquals("true", prefs.getString("darkModeKey"));
        assertTrue(Constants.isDarkModeEnabled);
        settings.fontSeekBar.setProgress(30);
        // The wait is on the label. The stored value is then the raw progress, "30", not the
        // "120%" shown.
        NotesTest.waitFor(() -> settings.fontSizeText.getText().toString().equals("120%"));
        assertEquals("30", prefs.getString("versionDefault"));
        assertEquals("120%", settings.fontSizeText.getText().toString());
        // The switch is flipped from whatever state it starts in, so the check holds for either
        // default.
        settings.quizSoundSwitch.setChecked(!settings.quizSoundSwitch.isChecked());
        assertEquals(settings.quizSoundSwitch.isChecked(), prefs.isBackgroundSound());

        // the tapped version alone is checked and stored, also when going back to NIV
        RadioGroup versions = settings.findViewById(R.id.english_versions);
        BibleDatabase db = BibleDatabase.getInstance(settings);
        // KJV is chosen first, then NIV, so moving the preference away from a version and back is
        // also checked. The inner loop clicks whichever radio has the matching text.
        for (String title : new String[]{"KJV", "NIV"}) {
            for (int i = 0; i < versions.getChildCount(); i++) {
                if (((RadioButton) versions.getChildAt(i)).getText().toString().equals(title)) {
                    versions.getChildAt(i).performClick();
                }
            }
            assertEquals(title, ((RadioButton) versions.findViewById(versions.getCheckedRadioButtonId())).getText().toString());
            // The database is opened before each query. Each version's preferred flag must be true
            // only for the chosen title, so exactly one version is preferred.
            db.openDatabase();
            for (BibleVersion version : db.getVersions(true)) {
                assertEquals(version.getTitle().equals(title), version.isPreferedEnglishVersion());
            }
        }

        // Choosing Greek asks first; the app restarts two seconds after "yes" (not run here).
        RadioGroup languages = settings.findViewById(R.id.default_language_settings);
        languages.getChildAt(1).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled after "yes" so queued work runs before the stored language is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("el", prefs.getString("language_settings"));
    }

    @Test
    public void dailyVersesAreSwitchedOnTheServerForASignedInUser() throws Exception {
        StubBackend backend = StubBackend.start();
        Constants.apiUrl = backend.apiUrl();
        // Both values are static. They are set before the activity is created, so its requests go
        // to the stub server.
        ActivityHelper.requestQueue = null;
        try {
            Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
            settings.findViewById(R.id.update_daily_verse_btn).performClick();
            // Without a user the registration prompt comes up and nothing is sent.
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

            AppPreferences.getInstance().putString("user_data_key", USER);
            settings.dailyVersesSwitch.setChecked(false);
            settings.eveningButton.setChecked(true);
            settings.findViewById(R.id.update_daily_verse_btn).performClick();
            // The evening option is the one checked, and the test waits until the saved slot
            // becomes 2.
            NotesTest.waitFor(() -> AppPreferences.getInstance().getInt("daily_verse_notification_timezone") == 2);
            assertEquals(2, AppPreferences.getInstance().getInt("daily_verse_notification_timezone"));
            // The fallback passed here is true, so reading false proves that false was actually
            // written.
            assertFalse(AppPreferences.prefs.getBoolean("daily_verse_notification_enabled", true));
        } finally {
            backend.stop();
        }
    }
}
