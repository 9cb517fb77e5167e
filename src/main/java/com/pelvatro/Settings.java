/*
 * Runs the settings screen. onCreate reads stored preferences into the radio buttons, switches and
 * seek bar, builds the language and English-version lists, and attaches listeners that write
 * changes back. Tapping the backup section asks for storage permissions, and a granted result
 * opens a popup that chooses between backup and restore. A backup runs exportBackup on a worker
 * thread and writes bookmarks, notes and Base64 voice notes into one timestamped JSON file. A
 * restore reads the file picked through openFilePicker, whose URI arrives in onActivityResult, and
 * inserts only the rows that are not already stored.
 */
package com.pelvatro;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelvatro.api.MyApplication;
import com.pelvatro.dataModels.BibleVersion;
import com.pelvatro.dataModels.Config;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.dataModels.FilePath;
import com.pelvatro.dataModels.VoiceNote;
import com.pelvatro.quiz.models.PackageLanguage;
import com.pelvatro.superenglishandgreekbible.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.gson.Gson;

import app.helpers.ActivityHelper;

import app.listeners.DailyVerseCallback;
import app.listeners.VoiceNoteEncodeListener;
import app.listeners.FontSizeSeekListener;
import app.prefs.AppPreferences;
import app.database.BibleDatabase;
import app.database.DataDbHelper;
import app.dialogs.LoadingDialog;
import app.dialogs.PopupDialogFragment;
import app.dialogs.MessagePopup;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Settings extends AppCompatActivity implements
        RadioGroup.OnCheckedChangeListener,
        Config.OnNativeAdLoaded,
        View.OnClickListener {

    /**
     * Opened in onCreate and closed again at the end of onCreate, so the version buttons' listener
     * reopens it before writing.
     */
    public BibleDatabase db;
    public TextView languageText, fontPreview, fontSizeText, versionText, titleText, dailyVersesText,
            quizSoundStatus;
    public SeekBar fontSeekBar;
    public Resources resources;
    public String packageName, separator = File.separator;
    public RadioButton twiOnlyButton, englishOnlyButton, bothButton, lightModeButton,
            darkModeButton, morningButton, eveningButton, morningAndEveningButton;
    public RadioGroup displayGroup, dailyVerseZoneGroup;
    public Toolbar toolbar;
    public AppPreferences preferences;
    public LoadingDialog loadingIndicator;
    public SwitchCompat quizSoundSwitch, dailyVersesSwitch;
    public NestedScrollView rootScrollView;
    public String recordingsPath;
    public RelativeLayout titleLayout, displayLayout, themeLayout, backupLayout, languageLayout;
    public LinearLayout audioLayout, versionLayout;
    public NativeAd nativeAd;
    /**
     * Set only by onActivityResult for request code 7 and read by restoreBackup; it stays null
     * until a file has been picked and keeps the last pick across restores.
     */
    public Uri restoreFileUri = null;
    public PopupDialogFragment backupPopup;
    /**
     * Loaded from "referer_code_key" in onCreate and placed on the clipboard by the copy button.
     */
    public String refererCode = "";
    /**
     * Reset to zero by exportBackup after a backup file has been written.
     */
    public int encodedCount = 0;
    /**
     * Holds the Gson JSON text of one section for exportBackup; an empty string is written to the
     * file as an empty array "[]".
     */
    public String bookmarksJson = "";
    public String notesJson = "";
    /**
     * Not assigned in this class but read by exportBackup; while it is empty the "voice_notes"
     * array in the file is empty.
     */
    public String voiceNotesJson = "";
    /**
     * Volatile so that the worker thread's wait loop in exportBackup sees a true value written
     * from another thread.
     */
    public volatile boolean voiceNotesDone = false;


    public final void animateBackgroundColor(View view, int startColor, int endColor) {
        // ArgbEvaluator blends the alpha, red, green and blue channels separately, so the colour
        // fades smoothly instead of jumping through unrelated integer values.
        ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        colorAnimator.setDuration(500); // Set the duration of the animation in milliseconds

        // Each frame applies the current interpolated colour, so the view passes from startColor
        // to endColor over the 500 ms.
        colorAnimator.addUpdateListener(animator -> view.setBackgroundColor((int) colorAnimator.getAnimatedValue()));

        colorAnimator.start();
    }


    public final void exportBackup(boolean bookmarks, boolean notes, boolean recordings) {
        // The database is opened on the calling thread, which is the UI thread after the popup's
        // delayed post, and the same handle is then used by the worker thread.
        DataDbHelper backupDbHelper = new DataDbHelper(this);
        SQLiteDatabase database = backupDbHelper.getWritableDatabase();

        // The reads, the Base64 encoding and the file write run on a new thread so the screen
        // stays responsive; results are kept in the activity's fields.
        new Thread(() -> {
            if (bookmarks) {
                bookmarksJson = new Gson().toJson(backupDbHelper.getBookmarks(database));
            }

            if (notes) {
                notesJson = new Gson().toJson(backupDbHelper.getNotes(database));
            }

            if (recordings) {
                // Both lists go to every VoiceNoteEncodeListener: voiceNoteList receives the
                // results, and voiceNotesFromTable is the filtered list of notes that are being
                // encoded.
                List<VoiceNote> voiceNoteList = new ArrayList<>();
                List<VoiceNote> voiceNotesFromTable = backupDbHelper.getVoiceNotes(database);
                // Notes without a file name or a file on disk get no encode callback, so they are
                // left out of the notes the callbacks count.
                for (Iterator<VoiceNote> iterator = voiceNotesFromTable.iterator(); iterator.hasNext(); ) {
                    VoiceNote voiceNote = iterator.next();
                    if (voiceNote.getVoiceFileName() == null || voiceNote.getVoiceFileName().equals("")
                        || !new File(recordingsPath + separator + voiceNote.getVoiceFileName()).exists()) {
                        iterator.remove();
                    }
                }

                // With no note to encode no encode callback will ever run, so the flag must be set
                // here or the wait loop below would never end.
                if (voiceNotesFromTable.size() < 1){
                    voiceNotesDone = true;
                }

                // After the filter above every remaining note passes both checks, so each one gets
                // exactly one convertFileToBase64 call.
                for (VoiceNote voiceNote : voiceNotesFromTable) {
                    if(voiceNote.getVoiceFileName() == null || voiceNote.getVoiceFileName().equals("")){
                        continue;
                    }
                    File voiceFile = new File(recordingsPath + separator + voiceNote.getVoiceFileName());
                    if (!voiceFile.exists()) {
                        continue;
                    }

                    Config.convertFileToBase64(voiceFile,
                        new VoiceNoteEncodeListener(this, voiceNote, voiceNoteList,
                            voiceNotesFromTable));
                }
            } else {
                // When recordings are not requested nothing has to be encoded, so the flag is set
                // at once and the wait loop ends immediately.
                voiceNotesDone = true;
            }

            JSONObject mainObject = new JSONObject();

            // Wait until all voice notes have been encoded
            while (!voiceNotesDone) {}

            try {
                // An empty string marks a section that was not exported; substituting "[]" keeps
                // all three keys in the file, and restoreBackup needs every one of them.
                mainObject.put("bookmarks", new JSONArray((bookmarksJson + "").equals("") ? "[]" :
                    bookmarksJson));
                mainObject.put("notes", new JSONArray((notesJson + "").equals("") ? "[]" :
                    notesJson));
                mainObject.put("voice_notes", new JSONArray((voiceNotesJson + "").equals("") ?
                    "[]" : voiceNotesJson));
                Log.d("bk_data", mainObject.toString());

                // createBackupDirectory gives each export a new file named from the current
                // second, so earlier backups are not overwritten.
                File backupFile = createBackupDirectory();
                FileWriter writer = new FileWriter(backupFile);
                writer.write(mainObject.toString());
                writer.close();
                // Toasts have to be shown on the UI thread, so the message is posted from the
                // worker thread with runOnUiThread.
                runOnUiThread(() -> ActivityHelper.showToast(this,
                    resources.getString(R.string.backup_saved) + " " + backupFile.getAbsolutePath()));

                // The flag is reset so the next export starts from "not done"; it is only reached
                // when the backup file was written.
                voiceNotesDone = false;
                encodedCount = 0;
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
        }).start();
    }


    /**
     * Request code 7 is the one openFilePicker uses. Only a successful pick that returns data
     * replaces restoreFileUri; a cancelled pick keeps the previous URI.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 7 && resultCode == RESULT_OK) {
            if (data != null) {
                restoreFileUri = data.getData();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Serves both the theme group and the display group, because both register this activity as
     * their listener and their button IDs do not overlap.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.lightMode:
                // Both theme keys are written and the static flag is set as well, because onCreate
                // treats either "darkModeKey" being "true" or Constants.isDarkModeEnabled as dark
                // mode.
                preferences.putString("themeSettings", "light");
                preferences.putString("darkModeKey", "false");
                Constants.isDarkModeEnabled = false;
                applyTheme(true);
                break;

            case R.id.darkMode:
                preferences.putString("themeSettings", "dark");
                preferences.putString("darkModeKey", "true");
                Constants.isDarkModeEnabled = true;
                applyTheme(false);
                break;

            case R.id.displayEnglishOnly:
                // The three "booksettings" strings are the same ones onCreate compares against
                // when it restores the display choice.
                preferences.putString("booksettings", "English Only");
                break;

            case R.id.displayTwiOnly:
                preferences.putString("booksettings", "Twi Only");
                break;

            case R.id.displayBoth:
                preferences.putString("booksettings", "Both");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the copy-code and update-daily-verse buttons register this activity as their click
        // listener.
        int viewId = v.getId();

        if (viewId == R.id.copy_referer_code_btn) {

            // A clipboard failure is swallowed, and then no toast is shown.
            boolean copied = true;
            try {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getResources().getString(R.string.app_name), refererCode);
                clipboard.setPrimaryClip(clip);
            } catch (Exception e) {
                copied = false;
            }

            if (copied) {
                ActivityHelper.showToast(this, resources.getString(R.string.code_copied));
            }

        } else if (viewId == R.id.update_daily_verse_btn) {
            // Without a stored user the request cannot carry a uid, so registration is started
            // instead of sending.
            if (preferences.getUser() == null) {
                MainActivity.ensureRegistered(this, "settings");
            } else {
                loadingIndicator.showMessage("Please wait...");

                JSONObject mainObject = new JSONObject();
                try {
                    mainObject.put("action", "notifications@enableDisableDialyVerses");
                    JSONObject dataObject = new JSONObject();
                    dataObject.put("user_uid", preferences.getUser().getUid());
                    dataObject.put("enable", dailyVersesSwitch.isChecked());
                    // Encodes the zone choice as 1 for morning, 2 for evening and 3 otherwise. For
                    // example, with evening checked the first line gives 3 and the second
                    // overrides it to 2; onCreate decodes 1 and 2 the same way and any other value
                    // as morning-and-evening.
                    int timezone = morningButton.isChecked() ? 1 : 3;
                    timezone = eveningButton.isChecked() ? 2 : timezone;
                    dataObject.put("timezone", timezone);
                    mainObject.put("data", dataObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The loading indicator shown above stays up until DailyVerseCallback handles the
                // server reply.
                ActivityHelper.sendRequest(mainObject, new DailyVerseCallback(this));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);

        packageName = this.getPackageName();
        // Voice-note audio lives under the app's internal files directory: exportBackup reads
        // files from here and restoreBackup writes decoded files back here.
        recordingsPath = getFilesDir() + separator + "recordings";

        loadingIndicator = new LoadingDialog(this);

        db = BibleDatabase.getInstance(this);
        db.openDatabase();

        displayGroup = findViewById(R.id.displayButtons);
        RadioGroup themeGroup = findViewById(R.id.themeRadios);

        resources = getResources();

        titleText = findViewById(R.id.title_tv);

        // The group listeners are attached before the stored values are checked further down, so
        // restoring a button that changes state also runs onCheckedChanged.
        themeGroup.setOnCheckedChangeListener(this);
        displayGroup.setOnCheckedChangeListener(this);

        dailyVersesText = findViewById(R.id.daily_verses_tv);
        morningButton = findViewById(R.id.daily_verse_morning);
        eveningButton = findViewById(R.id.daily_verse_evening);
        morningAndEveningButton = findViewById(
            R.id.daily_verse_morning_and_evening);

        twiOnlyButton = findViewById(R.id.displayTwiOnly);
        englishOnlyButton = findViewById(R.id.displayEnglishOnly);
        bothButton = findViewById(R.id.displayBoth);
        lightModeButton = findViewById(R.id.lightMode);
        darkModeButton = findViewById(R.id.darkMode);

        quizSoundStatus = findViewById(R.id.quiz_sound_status);
        titleLayout = findViewById(R.id.layout1);
        displayLayout = findViewById(R.id.layout2);
        themeLayout = findViewById(R.id.layout3);
        audioLayout = findViewById(R.id.layout4);
        versionLayout = findViewById(R.id.layout5);
        // The English version section leads to the versions that can be downloaded.
        versionLayout.setOnClickListener(v -> startActivity(new Intent(this, DownloadBibleVersionActivity.class)));
        backupLayout = findViewById(R.id.layout6);
        // The backup popup opens from the permission result (request code 3).
        backupLayout.setOnClickListener(v -> ActivityCompat.requestPermissions(this, new String[]{
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 3));
        languageLayout = findViewById(R.id.layout7);

        // For one specific package name the title section and its heading are hidden.
        if (getPackageName().equalsIgnoreCase("com.pelvatro.catholicbible")) {
            titleText.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
        }

        preferences = AppPreferences.getInstance();
        refererCode = preferences.getString("referer_code_key");
        preferences.getReferrerActivatedUser();

        // The referrer section is shown only when this flag is set, and the code text is filled
        // only when a code is stored.
        if (preferences.getBoolean("old_audio_referrer_enabled")) {
            if (!refererCode.equals("")) {
                ((TextView) findViewById(R.id.referer_code)).setText(refererCode);
            }
        } else {
            findViewById(R.id.referrer_content).setVisibility(View.GONE);
        }

        rootScrollView = findViewById(R.id.root);

        // Picks the button from "booksettings". For example, with nothing stored the Both button
        // is checked, and because the listener is already attached, "Both" is then written back.
        if (!preferences.getString("booksettings").equals("") &&
                !preferences.getString("booksettings").equals("Both")) {
            if (preferences.getString("booksettings").equals("English Only")) {
                englishOnlyButton.setChecked(true);
            } else {
                twiOnlyButton.setChecked(true);
            }
        } else {
            bothButton.setChecked(true);
        }

        dailyVerseZoneGroup = findViewById(R.id.daily_verse_zone_settings);
        quizSoundSwitch = findViewById(R.id.quiz_sound_switch);
        dailyVersesSwitch = findViewById(R.id.daily_verses_switch);

        // Attached before setChecked below, so a change of state during setup also enables or
        // disables the zone buttons and sets the status text.
        dailyVersesSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            for (int i = 0; i < dailyVerseZoneGroup.getChildCount(); i++) {
                dailyVerseZoneGroup.getChildAt(i).setEnabled(isChecked);
            }
            dailyVersesText.setText(isChecked ? resources.getString(R.string.enabled) :
                resources.getString(R.string.disabled));
        });

        // Reads the shared preferences directly so that a missing key counts as enabled.
        boolean isChecked = AppPreferences.prefs.getBoolean("daily_verse_notification_enabled", true);
        int timezone = preferences.getInt("daily_verse_notification_timezone");

        dailyVersesSwitch.setChecked(isChecked);
        if (timezone == 1) {
            morningButton.setChecked(true);
            eveningButton.setChecked(false);
            morningAndEveningButton.setChecked(false);
        } else if (timezone == 2) {
            morningButton.setChecked(false);
            eveningButton.setChecked(true);
            morningAndEveningButton.setChecked(false);
        } else {
            morningButton.setChecked(false);
            eveningButton.setChecked(false);
            morningAndEveningButton.setChecked(true);
        }

        fontSeekBar = findViewById(R.id.fontSettings);
        languageText = findViewById(R.id.titleSettingsText);
        versionText = findViewById(R.id.versionSettingsText);
        fontSizeText = findViewById(R.id.fontSizeText);
        fontPreview = findViewById(R.id.fontPreview);

        findViewById(R.id.copy_referer_code_btn).setOnClickListener(this);
        findViewById(R.id.update_daily_verse_btn).setOnClickListener(this);

        // Saves the choice through setBackgroundSound and updates the label; the setChecked call
        // further down fires it only when the stored value differs from the switch's current
        // state.
        quizSoundSwitch.setOnCheckedChangeListener((buttonView, isChecked_) -> {
            preferences.setBackgroundSound(isChecked_);
            if (isChecked_) {
                quizSoundStatus.setText(resources.getString(R.string.on));
            } else {
                quizSoundStatus.setText(resources.getString(R.string.off));
            }
        });

        // FontSizeSeekListener gets the activity, so it can use the preview and size text views
        // that are assigned just below.
        fontSeekBar.setOnSeekBarChangeListener(new FontSizeSeekListener(this));

        toolbar = findViewById(R.id.toolbarSettings);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        RadioGroup defaultLanguages = findViewById(R.id.default_language_settings);
        // Any buttons from the layout are removed so the group holds exactly one button per
        // package language.
        defaultLanguages.removeAllViews();

        for (PackageLanguage lg : Constants.getPackageLanguages()) {
            RadioButton rd = new RadioButton(this);
            // The tag holds the language abbreviation that confirmLanguageChange reads back. The
            // generated ID lets findViewById locate the checked button from the group.
            rd.setTag(lg.getAbbre());
            rd.setText(lg.getName());

            if (preferences.getString("darkModeKey").equals("true") || Constants.isDarkModeEnabled) {
                rd.setTextColor(resources.getColor(R.color.white));
            } else {
                rd.setTextColor(resources.getColor(R.color.black));
            }

            // The stored language is checked before the button joins the group and before the
            // group listener is attached, so the initial selection does not open the confirmation
            // dialog.
            rd.setChecked(
                preferences.getString("language_settings").equalsIgnoreCase(lg.getAbbre()));
            rd.setId(View.generateViewId());


            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            rd.setLayoutParams(params);

            defaultLanguages.addView(rd);
        }

        defaultLanguages.setOnCheckedChangeListener(this::confirmLanguageChange);

        String userActiveLanguageAbbre = preferences.getString("language_settings");

        // Turns the stored abbreviation into the language's display name. When nothing matches,
        // the raw stored value is shown, and an empty value falls back to the English string.
        for (PackageLanguage lg : Constants.getPackageLanguages()) {
            if (lg.getAbbre().equalsIgnoreCase(userActiveLanguageAbbre)) {
                userActiveLanguageAbbre = lg.getName();
                break;
            }
        }

        String language = userActiveLanguageAbbre.equals("") ? resources.getString(R.string.english) : userActiveLanguageAbbre;
        languageText.setText(language);

        // Runs only when dark mode is off; checking the light button can then fire
        // onCheckedChanged, which calls applyTheme(true) now that the toolbar and layouts are
        // assigned.
        if (!preferences.getString("darkModeKey").equals("true") && !Constants.isDarkModeEnabled) {
            if (preferences.getString("themeSettings").equals("") ||
                    preferences.getString("themeSettings").equals("light")) {
                lightModeButton.setChecked(true);
                darkModeButton.setChecked(false);
            } else {
                lightModeButton.setChecked(false);
                darkModeButton.setChecked(true);
            }
        }

        quizSoundSwitch.setChecked(preferences.isBackgroundSound());

        String versionDef = preferences.getString(Constants.prefVersionKey);
        if (!versionDef.equalsIgnoreCase(resources.getString(R.string.niv)) && !versionDef.equals("")) {
        }

        // With no stored version, the label shows the NIV string.
        String version = versionDef.equals("") ? resources.getString(R.string.niv) : versionDef;
        versionText.setText(version);

        // The seek bar is set from the stored font size; a value that is not a number is caught and
        // leaves the bar unchanged.
        if (!preferences.getString("versionDefault").equals("")) {
            try {
                int def = Integer.valueOf(preferences.getString("versionDefault"));
                fontSeekBar.setProgress(def);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Dark mode here is either the stored key or the static flag. The result themes the screen
        // now and is passed on to the ad loader and to the version buttons' text colour.
        boolean isDarkMode = false;
        if (AppPreferences.getInstance().getString("darkModeKey").equals("true") || Constants.isDarkModeEnabled) {
            applyTheme(false);
            isDarkMode = true;
        }

        // The activity is passed as the OnNativeAdLoaded receiver, so onLoad keeps the ad and
        // onDestroy can release it.
        Config.loadNativeAd(this, findViewById(R.id.template_ad),
            null, null, isDarkMode, false, this, BibleReader.class);

        // For one specific package name the English-version list is not built.
        if (!packageName.equalsIgnoreCase("com.pelvatro.superenglishandmalagasybible")) {

            RadioGroup versions = findViewById(R.id.english_versions);

            for (BibleVersion version_ : db.getVersions(true)) {
                RadioButton btn = new RadioButton(this);

                if (!isDarkMode) {
                    btn.setTextColor(resources.getColor(R.color.black));
                } else {
                    btn.setTextColor(resources.getColor(R.color.colorWhite));
                }

                btn.setText(String.valueOf(version_.getTitle()));
                btn.setId(View.generateViewId());

                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = MyApplication.dpToPx(10, this);


                // Attached before setChecked below, so the stored preferred version also fires
                // this listener during onCreate, while the database is still open, and writes the
                // same table name back.
                btn.setOnCheckedChangeListener((v, isChecked_) -> {
                    if (isChecked_) {
                        versionText.setText(version_.getTitle());
                        // The database is closed at the end of onCreate, so a tap made later has
                        // to reopen it before setPreferredEnglishVersion.
                        if (!db.isOpen()) {
                            db.openDatabase();
                        }
                        ActivityHelper.showToast(this,
                            version_.getTitle() + " " + resources.getString(R.string.cross_ref_is_set_as_english_default));
                        db.setPreferredEnglishVersion(version_.getTablename());
                    }
                });
                if (version_.isPreferedEnglishVersion()) {
                    btn.setChecked(true);
                }

                btn.setLayoutParams(params);
                versions.addView(btn);
            }
        }

        db.close();
    }

    @Override
    public void onDestroy() {
        // Releases the ad handed over in onLoad; the check skips this when no ad was loaded.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLoad(NativeAd ad) {
        nativeAd = ad;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // Request code 3 comes from the backup section's click. Indexes 0 and 1 follow the order
        // of the two permissions requested there, so both must be granted.
        if (requestCode == 3) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                // The layout callback wires the popup's buttons each time the popup's view is
                // created.
                backupPopup = PopupDialogFragment.newInstance(R.layout.backup_popup_layout,
                    (v, arg) -> {
                        v.findViewById(R.id.btn_cancel).setOnClickListener(v_ -> {
                            backupPopup.dismiss();
                        });

                        RelativeLayout filePickerContainer = v.findViewById(R.id.file_picker_content);

                        RadioGroup bkRGroup = v.findViewById(R.id.action_group);
                        // The file picker row is shown only while Restore is selected.
                        bkRGroup.setOnCheckedChangeListener((rg, id) -> {
                            if (id == R.id.restore_radio) {
                                filePickerContainer.setVisibility(View.VISIBLE);
                            } else {
                                filePickerContainer.setVisibility(View.GONE);
                            }
                        });

                        v.findViewById(R.id.btn_file_picker).setOnClickListener(v_ -> {
                            openFilePicker();
                        });

                        v.findViewById(R.id.btn_continue).setOnClickListener(v_ -> {
                            RadioButton bkRadioBtn = v.findViewById(R.id.backup_radio);
                            RadioButton rstRadioBtn = v.findViewById(R.id.restore_radio);

                            // Continue requires an action and at least one item. The same three
                            // item buttons select what is backed up or what is restored.
                            if (!bkRadioBtn.isChecked() && !rstRadioBtn.isChecked()) {
                                ActivityHelper.showToast(this,
                                    resources.getString(R.string.pls_select_an_action));
                                return;
                            }

                            RadioButton bookmarkRadio = v.findViewById(R.id.backup_bookmark);
                            RadioButton notesRadio = v.findViewById(R.id.restore_notes);
                            RadioButton recordingsRadio = v.findViewById(R.id.restore_voice_notes);

                            if (!bookmarkRadio.isChecked() && !notesRadio.isChecked() && !recordingsRadio.isChecked()) {
                                ActivityHelper.showToast(this,
                                    resources.getString(R.string.pls_select_items_to_backup));
                                return;
                            }

                            // The "last_backup" date is stored when Continue is pressed, before
                            // the delayed export has run.
                            if (bkRadioBtn.isChecked()) {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                String currentDateandTime = sdf.format(new Date());
                                preferences.putString("last_backup", currentDateandTime);

                                // Add delay before backup starts
                                Handler handler = new Handler();
                                handler.postDelayed(() -> {
                                    exportBackup(bookmarkRadio.isChecked(),
                                        notesRadio.isChecked(),
                                        recordingsRadio.isChecked());
                                }, 1000);
                            } else {
                                boolean bookmark = bookmarkRadio.isChecked();
                                boolean notes = notesRadio.isChecked();
                                boolean recordings = recordingsRadio.isChecked();
                                // Uses the URI from an earlier pick; without one, restoreBackup
                                // only shows the "unable to read" toast.
                                restoreBackup(bookmark, notes, recordings);
                            }

                            backupPopup.dismiss();
                        });

                    },
                    R.style.DeleteDialogAnimation);

                backupPopup.setCancelable(true);

                FragmentManager fragmentManager = getSupportFragmentManager();

                androidx.fragment.app.FragmentTransaction fragmentTransaction =
                    fragmentManager.beginTransaction();
                // An existing "dialog" fragment is removed in the same transaction, so only one
                // popup is shown; the back-stack entry lets Back close it.
                androidx.fragment.app.Fragment prev = getSupportFragmentManager().
                    findFragmentByTag("dialog");

                if (prev != null) {
                    fragmentTransaction.remove(prev);
                }
                fragmentTransaction.addToBackStack(null);

                backupPopup.show(fragmentTransaction, "dialog");
            } else {
                // When either permission is refused, a message popup is shown and no backup popup
                // opens.
                MessagePopup.show(this, getSupportFragmentManager(),
                    resources.getString(R.string.permission_denied_cancel_recording),
                    0);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The app language is applied again each time the screen returns to the foreground.
        Config.setLanguageForApp(this);
    }

    public void confirmLanguageChange(RadioGroup rg, int id) {
        // Uses the tag of the group's checked button, which is the abbreviation set in onCreate.
        String language = "" + ((RadioButton) findViewById(rg.getCheckedRadioButtonId())).getTag();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(resources.getString(R.string.change_lan_dialog_message))
            .setPositiveButton(resources.getString(R.string.yes), (dialogInterface, id_) -> {
                dialogInterface.cancel();
                // The language is saved only when the user confirms. The restart is delayed by two
                // seconds so the toast can be seen before restartApp ends the process.
                preferences.putString("language_settings", language);

                ActivityHelper.showToast(this, resources.getString(R.string.settings_saved));

                // Add delay before the app restarts
                Handler handler = new Handler();
                handler.postDelayed(this::restartApp, 2000);
            })
            .setNegativeButton(resources.getString(R.string.no), (dialogInterface, i) -> {
                dialogInterface.cancel();
            });

        AlertDialog dialog = builder.create();
        dialog.setTitle(resources.getString(R.string.pls_confirm));
        dialog.show();
    }

    public void openFilePicker() {

        Intent chooseFile;
        Intent intent;
        chooseFile = new Intent();
        // Limited to plain text, matching the .txt files that exportBackup writes. The result
        // comes back to onActivityResult under request code 7.
        chooseFile.setType("text/plain");
        chooseFile.setAction(Intent.ACTION_GET_CONTENT);
        intent = Intent.createChooser(chooseFile, "Select Restoration File");
        startActivityForResult(intent, 7);
    }

    public final void restoreBackup(boolean bookmarks, boolean notes, boolean recordings) {
        // Needs a URI that was picked earlier; FilePath.getPath turns it into a file-system path
        // that is then read directly.
        if (restoreFileUri != null && restoreFileUri.getPath() != null) {
            String selectedPath = FilePath.getPath(this, restoreFileUri);

            File restorationFile = new File(selectedPath);
            try {
                // The whole file is read into a byte array of its length and decoded as UTF-8
                // before JSON parsing.
                byte[] content = new byte[(int) restorationFile.length()];
                DataInputStream input = new DataInputStream(new FileInputStream(restorationFile));
                input.readFully(content);
                input.close();
                JSONObject backup = new JSONObject(new String(content, "UTF-8"));
                DataDbHelper restoreDbHelper = new DataDbHelper(this);
                SQLiteDatabase database = restoreDbHelper.getWritableDatabase();

                // Rows whose code is already stored are skipped, so restoring twice adds nothing.
                JSONArray items = backup.getJSONArray("bookmarks");
                for (int i = 0; bookmarks && i < items.length(); i++) {
                    // The arguments alternate between a JSON key and a column name. For example,
                    // "chapterNumber" in the file becomes the "chapterNum" column, and
                    // "bookmarkCode" becomes "bookMarkCode".
                    ContentValues values = backupValues(items.getJSONObject(i), "title", "title", "bookEnglish", "bookEnglish",
                        "bookTwi", "bookTwi", "chapterNumber", "chapterNum", "verseNumbers", "verseNum", "dateCreated", "dateCreated",
                        "bookmarkColor", "bookMarkColor", "bookmarkCode", "bookMarkCode", "_uid", "_uid", "syncStatus", "sync_status",
                        "userUID", "user_uid", "syncDate", "sync_date");
                    // The bookmark is inserted only when no stored row has its code.
                    if (DatabaseUtils.queryNumEntries(database, "my_bookmarks", "bookMarkCode=?", new String[]{values.getAsString("bookMarkCode")}) == 0) {
                        restoreDbHelper.insertBookmark(this, database, values, values.getAsString("bookMarkColor"));
                    }
                }

                items = backup.getJSONArray("notes");
                for (int i = 0; notes && i < items.length(); i++) {
                    ContentValues values = backupValues(items.getJSONObject(i), "title", "title", "note", "note",
                        "dateCreated", "dateCreated", "noteCode", "note_code", "_uid", "_uid", "syncStatus", "sync_status",
                        "userUID", "user_uid", "syncDate", "sync_date");
                    if (DatabaseUtils.queryNumEntries(database, "my_notes", "note_code=?", new String[]{values.getAsString("note_code")}) == 0) {
                        restoreDbHelper.insertNote(database, values);
                    }
                }

                // A backed-up voice note carries its audio as Base64 in voiceFileName; it is
                // written back as a new file in the recordings folder.
                items = backup.getJSONArray("voice_notes");
                new File(recordingsPath).mkdirs();
                for (int i = 0; recordings && i < items.length(); i++) {
                    ContentValues values = backupValues(items.getJSONObject(i), "voiceTitle", "title", "voiceCode", "voice_code",
                        "duration", "duration", "dateCreated", "dateCreated", "_uid", "_uid", "syncStatus", "sync_status",
                        "userUID", "user_uid", "syncDate", "sync_date");
                    if (DatabaseUtils.queryNumEntries(database, "my_voice_notes", "voice_code=?", new String[]{values.getAsString("voice_code")}) == 0) {
                        // The index is appended to the timestamp so that several notes restored
                        // within the same second get different names, such as ..._0.3gp and
                        // ..._1.3gp.
                        String fileName = "super_bible_voice_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_" + i + ".3gp";
                        FileOutputStream output = new FileOutputStream(recordingsPath + separator + fileName);
                        // The voiceFileName field holds the Base64 audio, which is decoded back to
                        // bytes; a missing key gives an empty string and so an empty file.
                        output.write(Base64.decode(items.getJSONObject(i).optString("voiceFileName"), Base64.DEFAULT));
                        output.close();
                        // The new file name is put in the "filename" column, so the restored row
                        // points at the file just written.
                        values.put("filename", fileName);
                        database.insert("my_voice_notes", null, values);
                    }
                }
                // The database is closed only on success; an exception skips both the close and
                // the success toast.
                database.close();
                ActivityHelper.showToast(this, resources.getString(R.string.backup_restored));
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                ActivityHelper.showToast(this, resources.getString(R.string.unable_to_read_file));
            }
        } else {
            ActivityHelper.showToast(this, resources.getString(R.string.unable_to_read_file));
        }
    }

    public final void restartApp() {
        Context context = this;
        Intent intent = new Intent(context, SplashScreen.class);
        int mPendingIntentId = 123456;
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent that has the same ID and intent.
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm starts SplashScreen 100 ms from now, and the process is then ended, so the app
        // comes back up with the newly stored language.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);
    }

    // Apply the selected theme based on the boolean value
    public final void applyTheme(boolean isLightModeEnable) {
        // True selects light mode. Each branch sets the status bar colour, animates the toolbar
        // and root in opposite directions, and swaps the section backgrounds. The toolbar and all
        // seven layouts must already be assigned, which onCreate does before any call can reach
        // here.
        Window window = getWindow();

        // Clear translucency so the status bar colour can be set
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (isLightModeEnable) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(this,
                    R.color.colorPrimaryDark));
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }

            // Light mode fades the toolbar from the light colour to the primary colour; dark mode
            // runs the same pair in reverse.
            animateBackgroundColor(toolbar, getResources().getColor(R.color.toolbarLight), getResources().getColor(R.color.colorPrimary));

            titleLayout.setBackground(resources.getDrawable(
                    R.drawable.settings_background_border));
            displayLayout.setBackground(resources.getDrawable(
                    R.drawable.settings_background_border));
            themeLayout.setBackground(resources.getDrawable(
                    R.drawable.settings_background_border));
            audioLayout.setBackground(resources.getDrawable(
                    R.drawable.settings_background_border));
            versionLayout.setBackground(resources.getDrawable(
                    R.drawable.settings_background_border));
            backupLayout.setBackground(resources.getDrawable(
                    R.drawable.settings_background_border));
            languageLayout.setBackground(resources.getDrawable(
                    R.drawable.settings_background_border));

            // Light mode fades the root from the dark background to transparent; dark mode runs
            // the reverse.
            animateBackgroundColor(rootScrollView, resources.getColor(R.color.darkModeEnglish), resources.getColor(android.R.color.transparent));
        } else {

            // Add the FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(this,
                        R.color.darkModeStatusBar));
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }

            animateBackgroundColor(toolbar, getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.toolbarLight));

            titleLayout.setBackground(resources.getDrawable(
                    R.drawable.settings_background_border_dark_mode));
            displayLayout.setBackground(resources.getDrawable(
                    R.drawable.settings_background_border_dark_mode));
            themeLayout.setBackground(resources.getDrawable(
                    R.drawable.settings_background_border_dark_mode));
            audioLayout.setBackground(resources.getDrawable(
                    R.drawable.settings_background_border_dark_mode));
            versionLayout.setBackground(resources.getDrawable(
                    R.drawable.settings_background_border_dark_mode));
            backupLayout.setBackground(resources.getDrawable(
                    R.drawable.settings_background_border_dark_mode));
            languageLayout.setBackground(resources.getDrawable(
                    R.drawable.settings_background_border_dark_mode));

            animateBackgroundColor(rootScrollView, resources.getColor(android.R.color.transparent), resources.getColor(R.color.darkModeEnglish));
        }
    }

    /**
     * The values of one backed-up row: each JSON key is stored under the column named after it.
     */
    public static ContentValues backupValues(JSONObject item, String... keysAndColumns) {
        ContentValues values = new ContentValues();
        // Steps two entries at a time: for example, the pair ("noteCode", "note_code") puts the
        // item's "noteCode" string into the "note_code" column. optString gives an empty string
        // for a missing key, and an odd argument count fails on its last pair.
        for (int i = 0; i < keysAndColumns.length; i += 2) {
            values.put(keysAndColumns[i + 1], item.optString(keysAndColumns[i]));
        }
        return values;
    }

    public File createBackupDirectory() {
        // The folder sits at the root of external storage; mkdir creates only that one level.
        File backupDirectory = new File(Environment.getExternalStorageDirectory(), "SuperBibleBackup");
        if (!backupDirectory.exists()) {
            backupDirectory.mkdir();
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String date = dateFormat.format(new Date());
        // Only the path is built, and FileWriter in exportBackup creates the file. Names look like
        // super_bible_backup_ followed by yyyyMMdd_HHmmss and .txt, so two exports in the same
        // second share one name.
        return new File(backupDirectory, "super_bible_backup_" + date + ".txt");
    }

}
