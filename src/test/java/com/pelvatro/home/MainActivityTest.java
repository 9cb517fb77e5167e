/*
 * Tests the home screen against the stub backend: book lists and search, the go-to-verse and
 * keyword dialogs, voice input, the update check, account verification, feedback, the drawer's
 * links, and the rating and night-mode prompts. Before each test the preferences and request-queue
 * singletons are reset, the package is given a certificate and a speech recognizer, and a
 * MainActivity is built and idled. Helpers open a drawer dialog, read the shared message popup and
 * pop the next started intent. Tests also call that last helper just to discard starts queued
 * during launch.
 */
package com.pelvatro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.onesignal.OneSignal;
import com.pelvatro.AppUpdateActivity;
import com.pelvatro.BibleReader;
import com.pelvatro.Chapters;
import com.pelvatro.DeepSearchResults;
import com.pelvatro.MainActivity;
import com.pelvatro.SearchResults;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.superenglishandgreekbible.R;

import app.dialogs.MessagePopup;
import app.helpers.ActivityHelper;
import app.prefs.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import stubs.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StubBackend backend;
    /**
     * The activity built in setup; some tests replace it with a freshly built or recreated one.
     */
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        backend = StubBackend.start();
        // The stub announces version 4 as a release; the update-check test relies on this to reach
        // AppUpdateActivity.
        backend.releaseVersion(4);
        Constants.apiUrl = backend.apiUrl();
        Constants.quizApiUrl = backend.quizUrl();
        // Cleared so the next getInstance calls build these for this test's application instead of
        // reusing a previous test's.
        ActivityHelper.requestQueue = null;
        AppPreferences.instance = null;
        // keeps the evening night-mode question out of the way
        AppPreferences.getInstance().putInt("show_night_mode_dialog", 1);
        // Robolectric installs the app unsigned; MainActivity logs the SMS key of its first certificate
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("308201")};
        // the device has a speech recognizer
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), new ResolveInfo());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work MainActivity posted during start-up before any test acts.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() {
        backend.stop();
        // The night-mode test turns this static flag on; resetting it keeps later tests in light
        // mode.
        Constants.isDarkModeEnabled = false;
    }

    /**
     * Selects a drawer item, idles so its dialog shows, and returns that dialog's view. Any item
     * other than the two searches maps to the feedback dialog, so only nav_search, nav_deep_search
     * and nav_feedback give a meaningful result.
     */
    private View drawerDialog(int item) {
        activity.onNavigationItemSelected(new RoboMenuItem(item));
        ShadowLooper.idleMainLooper();
        return item == R.id.nav_search ? activity.searchDialog.getView()
                : item == R.id.nav_deep_search ? activity.deepSearchDialog.getView() : activity.feedbackDialog.getView();
    }

    /**
     * Idles first so a pending popup is shown, then reads the title text of the static
     * MessagePopup dialog.
     */
    private String popupMessage() {
        ShadowLooper.idleMainLooper();
        return ((TextView) MessagePopup.dialog.getView().findViewById(R.id.message_title)).getText().toString();
    }

    /**
     * Each call removes the intent it returns from the shadow's queue, so calling it and ignoring
     * the result clears a start made earlier.
     */
    private Intent nextStarted() {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void bookListsSearchAndBookTap() {
        assertEquals(4, activity.tabLayout.getTabCount());
        assertEquals("0", ((TextView) activity.tabLayout.getTabAt(3).getCustomView().findViewById(R.id.viewPagerNotification)).getText().toString());

        // a phrase from the clue table finds the book no title contains
        activity.toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        assertTrue(activity.searchView.isSearchOpen());
        EditText query = activity.searchView.findViewById(R.id.searchTextView);
        query.setText("onions");
        // Sending the IME search action is what submits the query to the book filter.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, activity.allBooksFragment.books.size());
        assertEquals("Psalms", activity.allBooksFragment.books.get(0).getBookTitleEnglish());

        // Lets the list lay out its filtered row so a view holder exists at position 0.
        ShadowLooper.idleMainLooper();
        activity.allBooksFragment.booksRecycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Chapters.class.getName(), nextStarted().getComponent().getClassName());
        // Tapping a book stores its English title in the static Constants state as well as
        // starting Chapters.
        assertEquals("Psalms", Constants.getBookTitleEnglish());
    }

    @Test
    public void goToVerseOpensTheReaderOrRefusesAWrongVerse() {
        // Discards any start queued during launch, so the next intent read is the reader's.
        nextStarted();
        View dialog = drawerDialog(R.id.nav_search);
        EditText verses = dialog.findViewById(R.id.verses);

        // The dialog's default book and chapter are Genesis 1, as the intent below shows, and
        // verse 99 is rejected there with a popup.
        verses.setText("99");
        dialog.findViewById(R.id.searchButton).performClick();
        assertEquals(activity.getString(R.string.invalid_verse_or_verses), popupMessage());

        verses.setText("1-3");
        dialog.findViewById(R.id.searchButton).performClick();
        // Advances the looper's clock by one second so that a start posted with a delay also runs.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Intent reader = nextStarted();
        assertEquals(BibleReader.class.getName(), reader.getComponent().getClassName());
        // A range from the dialog is marked as a quick verse and passed on as the verses extra
        // exactly as typed.
        assertEquals("yes", reader.getStringExtra("isQuickVerse"));
        assertEquals("Genesis", reader.getStringExtra(Constants.bookTitleEnglishKey));
        assertEquals(1, reader.getIntExtra(Constants.bookChapterKey, 0));
        assertEquals("1-3", reader.getStringExtra("verses"));
    }

    @Test
    public void spokenReferenceOpensTheReader() {
        nextStarted();
        // The voice action starts the recognizer registered in setup; its intent is read back and
        // answered with a transcript.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_voice));
        Intent speech = nextStarted();
        Shadows.shadowOf(activity).receiveResult(speech, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList("john 3 16"))));

        Intent reader = nextStarted();
        assertEquals(BibleReader.class.getName(), reader.getComponent().getClassName());
        assertEquals("John", reader.getStringExtra(Constants.bookTitleEnglishKey));
        assertEquals(3, reader.getIntExtra(Constants.bookChapterKey, 0));
    }

    @Test
    public void spokenSearchAfterTheGoToDialogClosesTheLoadingDialog() {
        // Opens and cancels the go-to dialog first; the spoken search that follows must still
        // leave the loading dialog hidden.
        drawerDialog(R.id.nav_search).findViewById(R.id.cancelButton).performClick();
        nextStarted();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_voice));
        Shadows.shadowOf(activity).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList("john 3 16"))));

        assertEquals(BibleReader.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(activity.loadingHelper.dialog.isShowing());
    }

    // after a rotation the pager shows the restored tabs, not the fragments the new activity made
    @Test
    public void newTestamentSearchAfterRecreationFiltersTheShownList() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Page 2 is selected before recreation so the restored pager state differs from a fresh
        // start.
        controller.get().viewPager.setCurrentItem(2);
        activity = controller.recreate().get();
        activity.toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        EditText query = activity.searchView.findViewById(R.id.searchTextView);
        query.setText("john");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(activity.newTestamentFragment.isAdded());
        // The count is read from the fragment the pager restored, which is the one the search must
        // filter.
        assertEquals(4, activity.newTestamentFragment.adapter.getItemCount());
    }

    @Test
    public void verseRangeWithoutChapterOrEndVerseKeepsSearchResultsOpen() {
        // One range has no chapter and one has no end verse; neither may make SearchResults finish
        // itself.
        for (String range : new String[]{"4-9", "3:4-"}) {
            Intent intent = new Intent(activity, SearchResults.class).putExtra("book", "John").putExtra("chapter", range);
            assertFalse(Robolectric.buildActivity(SearchResults.class, intent).setup().get().isFinishing());
        }
    }

    @Test
    public void keywordSearchOpensTheResults() {
        nextStarted();
        View dialog = drawerDialog(R.id.nav_deep_search);
        ((EditText) dialog.findViewById(R.id.keyWord)).setText("light");
        dialog.findViewById(R.id.searchButton).performClick();

        Intent results = nextStarted();
        assertEquals(DeepSearchResults.class.getName(), results.getComponent().getClassName());
        assertEquals("light", results.getStringExtra("keyword"));
    }

    @Test
    public void updateCheckStoresSettingsAndOffersTheNewVersion() throws Exception {
        Intent next = null;
        // Polls for up to about five seconds for the update check's reply, which starts
        // AppUpdateActivity and stores the settings read below.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = nextStarted();
        }
        assertEquals(AppUpdateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("message").startsWith("Bible quiz challenges"));
        assertTrue(AppPreferences.getInstance().getString("about_us").contains("Super English and Greek Bible"));
        // Checks only that some quiz winner key was stored, not its value.
        assertTrue(AppPreferences.getInstance().getString("quiz_winner_key").length() > 0);
    }

    // Grace's account (seed data) is tied to her device and holds a number never confirmed by PIN:
    // on her device the update check asks to verify the account.
    @Test
    public void asksToVerifyAnAccountWithAnUnconfirmedNumber() throws Exception {
        // Reaches OneSignal's private static setter for the player id, so the update check runs as
        // if this seeded device were registered.
        Method playerId = OneSignal.class.getDeclaredMethod("updateUserIdDependents", String.class);
        playerId.setAccessible(true);
        playerId.invoke(null, "player-seed-4");   // as OneSignal does once it registers the device
        try {
            // A fresh activity is built so its update check runs after the player id is set.
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(activity.getString(R.string.verify_account_by_mobile), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        } finally {
            // Cleared in finally so the id does not leak into later tests through OneSignal's
            // static state.
            playerId.invoke(null, (Object) null);
        }
    }

    @Test
    public void feedbackIsSentOnlyWithEveryField() throws Exception {
        // With the phone number still empty, the first send is refused with a popup and no loading
        // dialog.
        View dialog = drawerDialog(R.id.nav_feedback);
        ((EditText) dialog.findViewById(R.id.feedbackName)).setText("Ama");
        ((EditText) dialog.findViewById(R.id.feedbackContent)).setText("Great app");
        dialog.findViewById(R.id.sendFeedBack).performClick();

        assertEquals(activity.getString(R.string.all_fields_required), popupMessage());
        assertFalse(activity.loadingHelper.dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.feedbackNumber)).setText("0240000000");
        dialog.findViewById(R.id.sendFeedBack).performClick();
        String thanks = activity.getString(R.string.thank_you_for_reaching_us);
        // Polls for about five seconds; popupMessage idles the looper each round so the server's
        // reply can be shown.
        for (int i = 0; i < 100 && !thanks.equals(popupMessage()); i++) {
            Thread.sleep(50);
        }
        assertEquals(thanks, popupMessage());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        // Stored HTML is rendered in the about dialog, so the bold tags disappear from the text.
        AppPreferences.getInstance().putString("about_us", "<b>Super</b> Bible");
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.nav_about));
        ShadowLooper.idleMainLooper();
        View about = activity.aboutDialog.getView();
        assertEquals("Super Bible", ((TextView) about.findViewById(R.id.description)).getText().toString());
        about.findViewById(R.id.appShare).performClick();
        // The share button starts a chooser, and the send intent is the one wrapped in its
        // EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.share_app_content)));
        about.findViewById(R.id.openPlayStore).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(), nextStarted().getDataString());
        // Opening the store from the about dialog also records that the user has rated.
        assertEquals("Yes", AppPreferences.getInstance().getString("RatingsPreferenceKey"));

        activity.findViewById(R.id.action_share).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .contains("play.google.com/store/apps/details?id=com.pelvatro.superenglishandgreekbible"));

        // Appended to both the privacy policy link and the help link.
        String query = "?package_name=com.pelvatro.superenglishandgreekbible";
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.privacy_policy));
        Intent privacy = nextStarted();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(activity.getString(R.string.privacy_policy_link) + query, privacy.getDataString());
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.nav_help));
        assertEquals("https://apps.example/apps/bible/help_bible" + query, nextStarted().getDataString());
    }

    @Test
    public void ratePromptAndNightModeDialogOnALaterLaunch() {
        AppPreferences prefs = AppPreferences.getInstance();
        // Set to 5 so this launch counts as the sixth, the case in which the rating prompt
        // appears.
        prefs.putInt("NumberOfAppLaunchePrefKey", 5);
        // 0 lets the night-mode dialog show, undoing the 1 written in setup.
        prefs.putInt("show_night_mode_dialog", 0);
        // Constants.isNight reads the hour of the default time zone: pick one where it is 23:00 now
        TimeZone day = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Chooses a fixed offset between minus 12 and plus 11 hours that makes local time 23:00;
        // adding 36 keeps the remainder's operand positive. For example, at 10:00 UTC, (23 − 10 +
        // 36) % 24 − 12 = 49 % 24 − 12 = −11, and 10:00 − 11 h is 23:00.
        TimeZone.setDefault(new SimpleTimeZone(((23 - utcHour + 36) % 24 - 12) * 3600000, "night"));
        try {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
        } finally {
            // Restored in finally so the shifted zone cannot leak into other tests even if the
            // build throws.
            TimeZone.setDefault(day);
        }
        assertEquals(6, prefs.getInt("NumberOfAppLaunchePrefKey"));
        assertEquals(View.VISIBLE, activity.ratingRoot.getVisibility());
        // Later only hides the prompt; Rate then opens the store page and records the rating.
        activity.laterButton.performClick();
        assertEquals(View.GONE, activity.ratingRoot.getVisibility());
        activity.rateAppButton.performClick();
        assertEquals("market://details?id=" + activity.getPackageName(), nextStarted().getDataString());
        assertEquals("Yes", prefs.getString("RatingsPreferenceKey"));

        View night = activity.nightModeDialog.getView();
        // Together the three taps must leave the dialog switched off and dark mode both stored as
        // the string "true" and set in Constants.
        night.findViewById(R.id.do_not_show_again).performClick();
        night.findViewById(R.id.yes_default).performClick();
        night.findViewById(R.id.switch_mode).performClick();
        assertEquals(1, prefs.getInt("show_night_mode_dialog"));
        assertEquals("true", prefs.getString("darkModeKey"));
        assertTrue(Constants.isDarkModeEnabled);
    }
}
