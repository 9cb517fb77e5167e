/*
 * Lets the user choose the English version, the language layout and the theme before a new widget
 * is placed. Listeners on a switch and two radio groups update three string fields and toggle
 * preview views. The add button writes those strings to app-wide preference keys that are not tied
 * to any widget id. It then draws the new widget once through updateWidget and returns RESULT_OK
 * with the widget id. Because the keys are shared, each new configuration also changes what every
 * existing widget uses on its next update.
 */
package com.pelvatro;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.pelvatro.superenglishandgreekbible.R;

import app.prefs.AppPreferences;

/**
 * The configuration screen for the {@link SuperEnglishAndTwiBibleWidget SuperEnglishAndTwiBibleWidget} AppWidget.
 */
public class SuperEnglishAndTwiBibleWidgetConfigureActivity extends Activity {

    /**
     * Name of the private SharedPreferences file that holds the per-widget keys cleared by
     * clearWidgetPreference.
     */
    private static final String PREFS_NAME = "com.pelvatro.superenglishandyorubabibleWidget";
    /**
     * Per-widget keys are this prefix plus the id; for example, widget 42 uses "appwidget_42".
     */
    private static final String PREF_PREFIX_KEY = "appwidget_";
    /**
     * Static and public; it is set from the launching intent in onCreate and read by the add
     * button when it updates and returns the result.
     */
    public static int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public SwitchCompat versionSwitch;
    public RadioGroup displayRadioGroup, themeRadioGroup;
    public TextView versionText;
    public RelativeLayout settingsLayout;
    public ImageView lightPreview, darkPreview;
    /**
     * These defaults match the initial state of the controls and are saved unchanged if the user
     * never touches them: NIV, both languages and the light theme ("false").
     */
    public String englishVersion = "NIV";
    public String languageSetting = "Both";
    public String themeSetting = "false";
    public AppPreferences settings;

    public SuperEnglishAndTwiBibleWidgetConfigureActivity() {
        super();
    }

    // Remove the preference stored for this widget
    public static void clearWidgetPreference(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // Only this per-id key is removed here; the shared settings are cleared by the widget's
        // onDisabled, once the last widget is gone.
        prefs.remove(PREF_PREFIX_KEY + appWidgetId);
        // apply() writes in the background and does not report failure, so the removal is not
        // guaranteed to be on disk when this returns.
        prefs.apply();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.super_english_and_twi_bible_widget_configure);
        findViewById(R.id.add_button).setOnClickListener(mOnAddClickListener);
        versionSwitch = findViewById(R.id.versionSettings);
        displayRadioGroup = findViewById(R.id.displayButtons);
        themeRadioGroup = findViewById(R.id.themeRadios);
        versionText = findViewById(R.id.versionSettingsText);
        settingsLayout = findViewById(R.id.layout1);
        lightPreview = findViewById(R.id.preview_light);
        darkPreview = findViewById(R.id.preview_dark);
        settings = AppPreferences.getInstance();
        versionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checked means KJV and unchecked means NIV. The label and the saved value always
                // change together.
                if(isChecked){
                    versionText.setText("KJV");
                    englishVersion = "KJV";
                } else {
                    versionText.setText("NIV");
                    englishVersion = "NIV";
                }
            }
        });

        displayRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Only "Twi Only" hides settingsLayout; the other two choices show it again. A
                // checked id outside these three cases leaves languageSetting unchanged.
                switch (checkedId){
                    case R.id.displayEnglishOnly:
                        settingsLayout.setVisibility(View.VISIBLE);
                        languageSetting = "English Only";
                        break;
                    case R.id.displayTwiOnly:
                        languageSetting = "Twi Only";
                        settingsLayout.setVisibility(View.GONE);
                        break;
                    case R.id.displayBoth:
                        settingsLayout.setVisibility(View.VISIBLE);
                        languageSetting = "Both";
                }
            }
        });
        themeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId){
                    case R.id.lightMode:
                        // "false" is light and "true" is dark; the widget only checks for "false".
                        themeSetting = "false";
                        lightPreview.setVisibility(View.VISIBLE);
                        darkPreview.setVisibility(View.GONE);
                        break;
                    case R.id.darkMode:
                        themeSetting = "true";
                        lightPreview.setVisibility(View.GONE);
                        darkPreview.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // If the extra is missing, getInt returns INVALID_APPWIDGET_ID, which sends the
            // activity down the bail-out path below.
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // The earlier RESULT_CANCELED stays as the result, so the host does not place a
            // widget.
            finish();
        }

    }

    public View.OnClickListener mOnAddClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The settings must be saved before updateWidget runs, because updateWidget reads
            // these same keys from AppPreferences to choose the table, theme and layout.
            settings.putString("englishVersionWidget", englishVersion);
            settings.putString("languageSettingsWidget", languageSetting);
            settings.putString("themeSettingsWidget", themeSetting);
            final Context context = SuperEnglishAndTwiBibleWidgetConfigureActivity.this;

            // It is the responsibility of the configuration activity to update the app widget
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // updateWidget can return without drawing if no verse is found. RESULT_OK is still
            // returned, and the widget then shows its layout's default views until the next
            // update.
            SuperEnglishAndTwiBibleWidget.updateWidget(context, appWidgetManager, mAppWidgetId);

            // Make sure we pass back the original appWidgetId
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
        }
    };

}
