/*
 * Robolectric tests for the home-screen Bible widget, run through ShadowAppWidgetManager. The
 * first test configures a new widget to show both texts in dark mode, then checks the result sent
 * back and the stored version. It refreshes until a verse with Greek text shows, checks that verse
 * against kjv_english, checks the two tap intents to SplashScreen, and checks that deleting and
 * disabling clear the stored version. showVerse refreshes a widget until it shows a Greek verse
 * whose quotation differs from a given one. The second test uses it to put different verses on two
 * widgets, then checks that tapping the first opens its chapter and verses.
 */
package com.pelvatro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.pelvatro.SplashScreen;
import com.pelvatro.SuperEnglishAndTwiBibleWidget;
import com.pelvatro.SuperEnglishAndTwiBibleWidgetConfigureActivity;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.superenglishandgreekbible.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.database.BibleDatabase;
import app.prefs.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Test
    public void configuredWidgetShowsAKjvVerseWithItsGreekAndOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager widgets = Shadows.shadowOf(manager);
        int id = widgets.createWidget(SuperEnglishAndTwiBibleWidget.class, R.layout.super_english_and_twi_bible_widget);

        // The configure intent carries the widget id, in the same form a launcher sends it.
        Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        SuperEnglishAndTwiBibleWidgetConfigureActivity activity =
                Robolectric.buildActivity(SuperEnglishAndTwiBibleWidgetConfigureActivity.class, configure).setup().get();
        // With the switch on, the version stored for the widget is "KJV", as checked below.
        activity.versionSwitch.setChecked(true);
        activity.findViewById(R.id.displayBoth).performClick();
        activity.findViewById(R.id.darkMode).performClick();
        activity.findViewById(R.id.add_button).performClick();
        // The activity must return RESULT_OK with the same widget id in its result for the widget
        // to be accepted.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals(id, Shadows.shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals("KJV", AppPreferences.getInstance().getString("englishVersionWidget"));

        // A verse without a Greek text (the sample Greek has John only) leaves the widget as it
        // was, so the update is repeated until a verse shows.
        View widget = widgets.getViewFor(id);
        // The loop makes at most 40 attempts and stops as soon as the Greek text is non-empty. The
        // view is fetched again after each update.
        for (int i = 0; i < 40 && ((TextView) widget.findViewById(R.id.TwiText)).getText().length() == 0; i++) {
            SuperEnglishAndTwiBibleWidget.updateWidget(app, manager, id);
            widget = widgets.getViewFor(id);
        }
        String english = ((TextView) widget.findViewById(R.id.englishText)).getText().toString();
        assertFalse(((TextView) widget.findViewById(R.id.TwiText)).getText().toString().isEmpty());
        BibleDatabase database = BibleDatabase.getInstance(app);
        database.openDatabase();
        // The shown English must match exactly one kjv_english row's verse text, so it is a KJV
        // verse word for word.
        try (Cursor kjv = database.database.rawQuery("SELECT book FROM kjv_english WHERE verse=?", new String[]{english})) {
            assertEquals(1, kjv.getCount());
        }

        // The bookmarks button opens SplashScreen with go_to set to "bookmarks".
        widget.findViewById(R.id.go_to_bookmarks).performClick();
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), opened.getComponent().getClassName());
        assertEquals("bookmarks", opened.getStringExtra("go_to"));
        // the header is a plain start of the app
        widget.findViewById(R.id.widgetHeader).performClick();
        opened = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), opened.getComponent().getClassName());
        assertNull(opened.getStringExtra("go_to"));

        // removing the last widget deletes its id, then disables the provider
        new SuperEnglishAndTwiBibleWidget().onDeleted(app, new int[]{id});
        new SuperEnglishAndTwiBibleWidget().onDisabled(app);
        assertEquals("", AppPreferences.getInstance().getString("englishVersionWidget"));
    }

    /** Updates the widget until it shows a verse with its Greek other than the given quotation. */
    static String showVerse(ShadowAppWidgetManager widgets, int id, String other) {
        Application app = RuntimeEnvironment.getApplication();
        // Starting from other guarantees at least one update. A verse with empty Greek is treated
        // as other, so it never counts as a match. If 100 tries pass without a different verse,
        // other itself is returned.
        String shown = other;
        for (int i = 0; i < 100 && shown.equals(other); i++) {
            SuperEnglishAndTwiBibleWidget.updateWidget(app, AppWidgetManager.getInstance(app), id);
            View widget = widgets.getViewFor(id);
            shown = ((TextView) widget.findViewById(R.id.TwiText)).getText().length() == 0 ? other
                    : ((TextView) widget.findViewById(R.id.quotation)).getText().toString();
        }
        return shown;
    }

    // Two widgets show different verses; tapping the first one's verse opens that verse.
    @Test
    public void eachWidgetOpensTheVerseItShows() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(app));
        int[] ids = widgets.createWidgets(SuperEnglishAndTwiBibleWidget.class, R.layout.super_english_and_twi_bible_widget, 2);
        // Passing "" means any verse that has Greek is accepted for the first widget.
        String first = showVerse(widgets, ids[0], "");
        // The second widget is updated until its quotation differs from the first's, so the two
        // widgets end up showing different verses.
        assertNotEquals(first, showVerse(widgets, ids[1], first));

        widgets.getViewFor(ids[0]).findViewById(R.id.englishText).performClick();
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        // If the opened intent has chapter 3 and verses "16", the quotation must end with " 3:16".
        // The quotation is also used as the failure message.
        assertTrue(first, first.endsWith(" " + opened.getIntExtra(Constants.bookChapterKey, 0) + ":" + opened.getStringExtra("verses")));
    }
}
