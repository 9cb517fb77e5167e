/*
 * Shows a randomly chosen Bible verse in English and Twi on a home-screen widget and wires its
 * buttons to the app's screens. updateWidget picks one English row at random, finds the Twi book
 * for the same English title, and fetches the matching Twi verse. It then builds the click
 * intents, applies the theme and language settings, and pushes the RemoteViews. The static
 * database and preferences are filled on first use and shared by every call. The three widget
 * settings are written by the configure activity and read here on each update; onDisabled removes
 * them when the last widget goes.
 */
package com.pelvatro;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.pelvatro.dataModels.BibleTextModel;
import com.pelvatro.dataModels.Book;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.dataModels.Logs;
import com.pelvatro.superenglishandgreekbible.R;

import app.database.BibleDatabase;
import app.prefs.AppPreferences;

/**
 * Implementation of App Widget functionality.
 */
public class SuperEnglishAndTwiBibleWidget extends AppWidgetProvider {
    /**
     * Static and lazily set inside updateWidget, so one instance serves every widget id and every
     * update in the process; onDisabled does not use it.
     */
    public static BibleDatabase database;
    /**
     * Also set lazily in onDisabled, because that callback can run in a process where updateWidget
     * has not yet run.
     */
    public static AppPreferences preferences;


    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.super_english_and_twi_bible_widget);
        if(database == null){ database = BibleDatabase.getInstance(context);}
        if(preferences == null){preferences = AppPreferences.getInstance();}
        database.openDatabase();
        // Only the exact value "NIV" selects niv_english; "KJV" or any other string selects
        // kjv_english. The table name is concatenated into SQL below but can only be one of these
        // two literals.
        String table = preferences.getString("englishVersionWidget").equals("NIV") ? "niv_english" : "kjv_english";
        BibleTextModel englishVerse = null;
        BibleTextModel twiVerse = null;
        // Pick a random verse from the selected English version
        try {
            // SQLite's order by random() with limit 1 returns one row picked uniformly from the
            // whole table, so each update can land on any book, chapter and verse.
            Cursor cursor = database.database.rawQuery("select * from " + table + " order by random() limit 1", null);
            if(cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();
                // Cross references are looked up for the same book, chapter and verse as the row,
                // passing true as the last flag; all other fields are read directly from the row's
                // columns.
                englishVerse = new BibleTextModel(cursor.getString(cursor.getColumnIndex("bookMarkCode")),
                        cursor.getString(cursor.getColumnIndex("book")),
                        cursor.getInt(cursor.getColumnIndex("chapternum")),
                        cursor.getInt(cursor.getColumnIndex("versenum")),
                        cursor.getString(cursor.getColumnIndex("verse")),
                        cursor.getString(cursor.getColumnIndex("audio1Url")),
                        cursor.getString(cursor.getColumnIndex("audio2Url")),
                        cursor.getString(cursor.getColumnIndex("bookMarkColor")),
                        cursor.getString(cursor.getColumnIndex("titles")),
                        database.getCrossReferences(cursor.getString(cursor.getColumnIndex("book")),
                                cursor.getInt(cursor.getColumnIndex("chapternum")),
                                cursor.getInt(cursor.getColumnIndex("versenum")), true));
                cursor.close();
            } else {
                englishVerse = null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The Twi verse is matched by position: the English book title is mapped to its Twi title,
        // while chapter and verse numbers are reused unchanged.
        if(englishVerse != null){
            try {
                // Linear scan of Constants.allBooks that stops at the first book whose English
                // title equals the verse's book. If no title matches, twiVerse stays null and the
                // update stops below.
                for(Book book : Constants.allBooks){
                    if(book.getBookTitleEnglish().equals(englishVerse.getBook())){
                        twiVerse = database.getGreekVerse(book.getBookTitleTwi(), englishVerse.getChapterNumber(), englishVerse.getVerseNumber());
                        Logs.d("twi_tt", englishVerse.getChapterNumber()+ " " + englishVerse.getVerseNumber());
                        break;
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // With no English row (empty table or SQL error) nothing is drawn, and the widget keeps
        // its previous views.
        if(englishVerse == null){ return;}
        // Stops before the click intents are set, so the widget keeps opening the verse it shows,
        // and before the text is set and the database is closed.
        if(twiVerse == null){return;}

        Intent intentView = new Intent(context, SplashScreen.class);
        // Request code 0 is shared with the settings, notes and voice-notes intents below. Each
        // targets a different activity, so they remain distinct PendingIntents; the bookmarks
        // intent also targets SplashScreen, so it takes request code 1.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentView, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent verseView = new Intent(context, MainActivity.class);
        verseView.putExtra("isQuickVerse", "yes");
        // The English book name is sent both as the title and as the English-title key.
        // MainActivity receives the verse number as a String, not an int, under "verses".
        verseView.putExtra("title", englishVerse.getBook());
        verseView.putExtra(Constants.bookTitleEnglishKey, englishVerse.getBook());
        if(twiVerse != null){
            verseView.putExtra(Constants.bookTitleTwiKey, twiVerse.getBook());
        }
        verseView.putExtra(Constants.bookChapterKey, englishVerse.getChapterNumber());
        verseView.putExtra("verses", String.valueOf(englishVerse.getVerseNumber()));
        // The widget id is the request code, so each widget keeps its own verse intent;
        // FLAG_UPDATE_CURRENT replaces only that widget's extras with its newly picked verse.
        PendingIntent versePendingIntent = PendingIntent.getActivity(context, appWidgetId, verseView, PendingIntent.FLAG_UPDATE_CURRENT);

        // "false" is the value the configure activity stores for light mode. Only that value
        // switches the header, background and text to light colours; any other value keeps the
        // layout's own colours.
        if(preferences.getString("themeSettingsWidget").equals("false")){
            views.setInt(R.id.quotation, "setBackgroundColor", context.getResources().getColor(R.color.widget_light_mode_header));
            views.setInt(R.id.root, "setBackgroundColor", context.getResources().getColor(R.color.widget_light_mode));
            views.setTextColor(R.id.TwiText, context.getResources().getColor(R.color.deepBlack));
            views.setTextColor(R.id.englishText, context.getResources().getColor(R.color.deepBlack));
            views.setTextColor(R.id.quotation, context.getResources().getColor(R.color.deepBlack));
            views.setTextColor(R.id.one_view_text, context.getResources().getColor(R.color.deepBlack));
        }
        PendingIntent settingsView = PendingIntent.getActivity(context, 0,
                new Intent(context, Settings.class), PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.go_to_settings, settingsView);

        PendingIntent notesView = PendingIntent.getActivity(context, 0,
                new Intent(context, NotesLists.class), PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.go_to_notes, notesView);
        PendingIntent voiceNotesView = PendingIntent.getActivity(context, 0,
                new Intent(context, VoiceNotesLists.class), PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.go_to_voice_note, voiceNotesView);
        Intent intent = new Intent(context, SplashScreen.class);
        intent.putExtra("go_to", "bookmarks");
        PendingIntent bookmarksView = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.go_to_bookmarks, bookmarksView);
        views.setOnClickPendingIntent(R.id.quotation, pendingIntent);
        views.setOnClickPendingIntent(R.id.widgetHeader, pendingIntent);
        views.setOnClickPendingIntent(R.id.TwiText, versePendingIntent);
        views.setOnClickPendingIntent(R.id.englishText, versePendingIntent);
        views.setOnClickPendingIntent(R.id.one_view_text, versePendingIntent);
        // Any value other than "Both" hides the two-column grid and shows the single text view.
        // "English Only" puts the English text there, and every other value, such as "Twi Only",
        // puts the Twi text there.
        if (!preferences.getString("languageSettingsWidget").equals("Both")){
            views.setViewVisibility(R.id.gridLayout, View.GONE);
            views.setViewVisibility(R.id.oneView, View.VISIBLE);
            String verse = "";
            if(preferences.getString("languageSettingsWidget").equals("English Only")){
                verse = englishVerse.getVerseText();
            }else{
                verse = twiVerse.getVerseText();
            }
            Logs.d("both_settings", "wwowowo");
            views.setTextViewText(R.id.one_view_text, verse);
        }
        // Both column texts are set even in single-view mode, so the hidden grid also holds the
        // current verse.
        views.setTextViewText(R.id.englishText, englishVerse.getVerseText());
        views.setTextViewText(R.id.TwiText, twiVerse.getVerseText());
        // Example: English book "John", chapter 3, verse 16 gives "John | " followed by the
        // capitalized Twi book title, then " 3:16". Chapter and verse always come from the English
        // row.
        views.setTextViewText(R.id.quotation, englishVerse.getBook() +" | "+ Constants.capitalizeWord(twiVerse.getBook())+" " + englishVerse.getChapterNumber() +":"+englishVerse.getVerseNumber());

        if (database != null) {
            database.close();
        }
        // Reached only when both verses were found, so a failed lookup never blanks a widget that
        // already shows a verse.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Resizing is passed through to the base class only; no new verse is drawn.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Only the per-id keys go here; the shared widget settings stay for the remaining widgets
        // and are removed in onDisabled, once the last widget is gone.
        for(int i:appWidgetIds){
            // Runs once per deleted id, so deleting two widgets together clears both of their
            // keys.
            SuperEnglishAndTwiBibleWidgetConfigureActivity.clearWidgetPreference(context, i);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created

    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
        if(preferences == null){preferences = AppPreferences.getInstance();}
        // Removes exactly the three keys that the configure activity's add button writes.
        if(preferences != null) {
            preferences.remove("englishVersionWidget");
            preferences.remove("languageSettingsWidget");
            preferences.remove("themeSettingsWidget");
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Each id runs its own random query, so several widgets updated together usually show
            // different verses.
            updateWidget(context, appWidgetManager, appWidgetId);
        }
        Logs.d("update_widget_ui", "method called");
    }
}
