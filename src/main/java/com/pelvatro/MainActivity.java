/*
 * Runs the home screen: a tabbed pager of book lists (all, old, new, bookmarks) with a navigation
 * drawer, a floating action menu, a toolbar search box and speech search. onCreate finds the views
 * and creates the audio folder tree on background threads. It also reads the notification and
 * bookmark tables, builds the tabs and decides whether to show the rating panel or the like
 * dialog, then starts the update check and the first native ad load. Typed queries and speech
 * results go through filterBooks (which narrows the current tab) or handleSpokenSearch (which
 * opens BibleReader at a parsed book and chapter). Several handlers share the spinner adapters,
 * the fragment references and the dialog fields. onPause and onResume toggle isActive, which
 * decides whether the 70-second ad refresh timer keeps running.
 */
package com.pelvatro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelvatro.activities.RegistrationOverview;
import com.pelvatro.activities.WinnerDetailsActivity;
import com.pelvatro.dataModels.Book;
import com.pelvatro.dataModels.BookMarkFetchModel;
import com.pelvatro.dataModels.Config;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.dataModels.Logs;
import com.pelvatro.dataModels.Notification;
import com.pelvatro.quiz.GameDashboardActivity;
import com.pelvatro.quiz.RegistrationActivity;
import com.pelvatro.quiz.components.views.BaseView;
import com.pelvatro.quiz.models.QuizWinner;
import com.pelvatro.services.QuizChallengeService;
import com.pelvatro.services.SyncAllUpService;
import com.pelvatro.superenglishandgreekbible.R;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import de.hdodenhof.circleimageview.CircleImageView;

import app.helpers.ActivityHelper;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.listeners.ChapterSpinnerListener;
import app.listeners.FeedbackCallback;
import app.listeners.UpdateCheckCallback;
import app.adapters.BookSpinnerAdapter;
import app.adapters.ChapterSpinnerAdapter;
import app.bookmarks.AllBooksFragment;
import app.bookmarks.BookmarksFragment;
import app.bookmarks.NewTestamentFragment;
import app.bookmarks.OldTestamentFragment;
import app.books.BookClue;
import app.books.ClueTable;
import app.database.BibleDatabase;
import app.database.DataDbHelper;
import app.dialogs.LoadingDialog;
import app.dialogs.MessagePopup;
import app.dialogs.PopupDialogFragment;
import app.prefs.AppPreferences;
import app.prefs.MessageKeyProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseView implements NavigationView.OnNavigationItemSelectedListener, Config.OnNativeAdLoaded {
    /**
     * Static so that onBackPressed and onCreateOptionsMenu reach the search view found in
     * onCreate; each new instance of the activity overwrites it.
     */
    public static MaterialSearchView searchView;
    /**
     * Holds the intent startSync last used to start SyncAllUpService; it stays null until a sync
     * has been started with a stored user.
     */
    public static Intent syncIntent;

    public final String pathSeparator = File.separator;
    /**
     * Static reference to the floating action menu; each of its item handlers closes it with
     * animation before acting.
     */
    public static FloatingActionMenu fabMenu;
    // The view kept above a bottom ad by the ad listeners; null when the screen has none.
    public static View bottomView;
    /**
     * Set when the rating panel appears in onCreate or when the night-mode dialog is built;
     * onCreate checks it once to keep the like dialog from stacking on the rating panel in the
     * same launch.
     */
    public boolean ratingPromptShown = false;
    /**
     * Assigned to this activity in onCreate and used by the deep search, verse search and
     * quick-verse forwarding to build intents and popups.
     */
    public Context context;
    /**
     * False from onPause (and onDestroy) until onResume; scheduleAdReload and the timer's onFinish
     * check it so ads are only refreshed while the screen is in front.
     */
    public boolean isActive = true;
    public AppPreferences userPrefs;
    public Toolbar toolbar;
    public NavigationView navigationView;

    /**
     * Returns true when a user is stored. Otherwise it shows a dialog offering registration, with
     * `from` passed as the "from" extra, and returns false right away without waiting for the
     * choice.
     */
    public static boolean ensureRegistered(Context context, String from) {
        Resources activityResources = context.getResources();
        boolean ifRegisteredAlready = true;
        if(AppPreferences.getInstance().getUser() == null) {
            ifRegisteredAlready = false;
            AlertDialog.Builder dialogue = new AlertDialog.Builder(context);
            dialogue.setMessage(activityResources.getString(R.string.reg_dialog_message))
                    .setPositiveButton(activityResources.getString(R.string.reg_button_pos_text), (dialogInterface, i) -> {
                        Intent regIntent = new Intent(context, RegistrationOverview.class);
                        regIntent.putExtra("from", from);
                        context.startActivity(regIntent);
                    })
                    .setNegativeButton(context.getResources().getString(R.string.not_now), (dialogInterface, i) -> dialogInterface.cancel());
            AlertDialog alertDialog = dialogue.create();
            alertDialog.setTitle(activityResources.getString(R.string.reg_dialog_title));
            alertDialog.show();
        }
        return ifRegisteredAlready;
    }

    /**
     * Reads activity.resources, so it must only be called after onCreate has assigned that field.
     * The positive button uses openRegistrationOverview, whose (DialogInterface, int) signature
     * matches a dialog click listener.
     */
    public static void showVerifyAccountDialog(MainActivity activity) {
        AlertDialog.Builder dialogue = new AlertDialog.Builder(activity);
        dialogue.setMessage(activity.resources.getString(R.string.verify_phone_dialog_msg))
                .setPositiveButton(activity.resources.getString(R.string.verify), activity::openRegistrationOverview)
                .setNegativeButton(activity.resources.getString(R.string.not_now), (dialogInterface, i) -> dialogInterface.cancel());
        AlertDialog alertDialog = dialogue.create();
        alertDialog.setTitle(activity.resources.getString(R.string.verify_account_by_mobile));
        alertDialog.show();
    }



    /**
     * Slide-in panel for the newest unviewed notification; onCreate parks it one screen width to
     * the left and showNotification animates it back to zero.
     */
    public LinearLayout notificationContainer;
    public RelativeLayout notificationPopup;

    /**
     * Rating panel and its two buttons, wired in onCreate only when the launch counter reaches a
     * nonzero multiple of five.
     */
    public LinearLayout ratingRoot;
    public Button laterButton;
    public Button rateAppButton;
    /**
     * Filled on the update-check thread when the package lookup succeeds; it stays null otherwise.
     */
    public PackageInfo packageInfo = null;

    //winner card vars
    public ConstraintLayout winnerLayout;
    public TextView winnerTitle;
    public TextView winnerMessage;
    public CircleImageView winnerPicture;

    /**
     * Static entry point for code that holds the activity and needs the winner card redrawn after
     * the stored winner changes.
     */
    public static void refreshWinnerCard(MainActivity context) {
      context.showWinnerCard();
    }

    /**
     * Fills the winner card from the quiz winner stored in preferences; it needs userPrefs and the
     * four winner views, so onCreate calls it only after looking them up.
     */
    public final void showWinnerCard() {

        // The card is only filled and shown when a winner is stored; with none, this method leaves
        // the card's visibility as it was and does not hide it.
        if (userPrefs.getQuizWinner() != null) {
            final QuizWinner winner = userPrefs.getQuizWinner();
            winnerLayout.setVisibility(View.VISIBLE);
            winnerMessage.setText(winner.getMsg());
            winnerTitle.setText(winner.getTitle());
            // The listener captures this winner and passes it as the "winner" extra; putExtra with
            // an object only compiles for Parcelable or Serializable types.
            winnerLayout.setOnClickListener(view -> {
                Intent detailIntent = new Intent(MainActivity.this, WinnerDetailsActivity.class);
                detailIntent.putExtra("winner", winner);
                startActivity(detailIntent);
            });
            // Glide loads the picture into the circular view, showing the account icon while
            // loading and on failure; String.valueOf turns a null picture into the text "null"
            // before parsing.
            com.bumptech.glide.Glide.with(this).asBitmap()
                    .placeholder(R.drawable.ic_account)
                    .error(R.drawable.ic_account)
                    .load(Uri.parse(String.valueOf(winner.getPicture()))).into(winnerPicture);
        }

    }

    /**
     * Pager adapter backed by two parallel lists: titles.get(i) is the tab title of
     * fragments.get(i), so callers must add to both lists together and in the same order.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager childFragmentManager) {
            super(childFragmentManager);
        }

        @Override
        public int getCount() {
            // The page count comes from the fragment list alone, so a missing title for a page
            // would throw in getPageTitle.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return titles.get(i);
        }

        // After a recreation the pager shows the tabs the system restored, so the activity's
        // references, which the book search filters, are pointed at those.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof AllBooksFragment) allBooksFragment = (AllBooksFragment) item;
            if (item instanceof OldTestamentFragment) oldTestamentFragment = (OldTestamentFragment) item;
            if (item instanceof NewTestamentFragment) newTestamentFragment = (NewTestamentFragment) item;
            return item;
        }
    }

    /**
     * Request code that onActivityResult matches to recognise results from the speech recogniser
     * started in onOptionsItemSelected.
     */
    final static int REQ_CODE_SPEECH_INPUT = 1;
    /**
     * Dialog fragments kept in fields so their own button handlers can dismiss them; each is shown
     * under the fragment tag "dialog".
     */
    public PopupDialogFragment feedbackDialog;
    public PopupDialogFragment nightModeDialog;
    public PopupDialogFragment likeDialog;
    public PopupDialogFragment searchDialog;
    public PopupDialogFragment deepSearchDialog;
    public PopupDialogFragment aboutDialog;

    /**
     * Assigned in onCreate; the static showVerifyAccountDialog and every dialog handler read
     * strings through it.
     */
    public Resources resources;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Targets of filterBooks and of the dark-mode switch; created in onCreate and replaced by
     * TabPagerAdapter.instantiateItem with the fragments the pager really shows.
     */
    public AllBooksFragment allBooksFragment;
    public OldTestamentFragment oldTestamentFragment;
    public NewTestamentFragment newTestamentFragment;

    /**
     * Shared by the search dialog's book spinner, TestamentClickListener and searchVerse, so a
     * testament switch changes which array searchVerse indexes.
     */
    public BookSpinnerAdapter bookAdapter;
    public ChapterSpinnerAdapter chapterAdapter;

    /**
     * Loading overlay shown during spoken search, verse search and feedback sending; each path
     * dismisses it on success and on failure.
     */
    public LoadingDialog loadingHelper;

    public BibleDatabase bibleDatabase;
    public FrameLayout templateAdContainer;
    /**
     * Most recent ad handed to onLoad; destroyed when the refresh timer fires and in onDestroy.
     */
    public NativeAd nativeAd;
    /**
     * Helper for the local app database; database is its writable handle and holds the
     * app_notifications and my_bookmarks tables read in onCreate.
     */
    public DataDbHelper notificationDb;

    /**
     * Choice from the night-mode dialog's radio group; it is only saved to preferences when the
     * switch button is pressed.
     */
    public boolean useDarkMode = false;
    public SQLiteDatabase database;

    /**
     * Layout callback for the deep search dialog; it wires the testament and language radio
     * buttons and the keyword field to the search and cancel buttons.
     */
    public void setupDeepSearchView(View dialogFragment, Bundle savedInstanceState) {

        RadioButton allTestament = dialogFragment.findViewById(R.id.allTestament);
        final RadioButton oldTestament = dialogFragment.findViewById(R.id.oldTestament);
        Button cancelButton = dialogFragment.findViewById(R.id.cancelButton);
        Button searchButton = dialogFragment.findViewById(R.id.searchButton);
        final RadioButton searchInEnglish = dialogFragment.findViewById(R.id.searchInEnglish);
        final EditText keyWordEditText = dialogFragment.findViewById(R.id.keyWord);

        searchButton.setOnClickListener(view -> {
            String whatBooks = "All";
            String selectedTranslation = "greek";
            String keyWord = keyWordEditText.getText().toString().trim();
            // The book scope is "All" or "Old" when those buttons are checked and "New" in every
            // other case.
            if (allTestament.isChecked()) {
                whatBooks = "All";
            } else if (oldTestament.isChecked()) {
                whatBooks = "Old";
            } else {
                whatBooks = "New";
            }

            // Picks the table name passed as "language": "niv_english" when English is checked,
            // otherwise "greek".
            if (searchInEnglish.isChecked()) {
                selectedTranslation = "niv_english";
            } else {
                selectedTranslation = "greek";
            }
            // An empty or all-space keyword only shows an error popup; the dialog stays open so
            // the user can type one.
            if (keyWord.equals("")) {
                MessagePopup.show(context, getSupportFragmentManager(), resources.getString(R.string.enter_a_keyword), MessagePopup.errorType);
            } else {
                deepSearchDialog.dismiss();
                Intent intent = new Intent(context, DeepSearchResults.class);
                intent.putExtra("book", whatBooks);
                intent.putExtra("keyword", keyWord);
                intent.putExtra("language", selectedTranslation);
                startActivity(intent);
            }
        });
        cancelButton.setOnClickListener(view -> deepSearchDialog.dismiss());

    }

    /**
     * Switches the book spinner between Old and New Testament books.
     */
    public class TestamentClickListener implements View.OnClickListener {


        @Override
        public void onClick(View view) {
            // Swaps the array the shared book adapter reads according to which testament button
            // was clicked.
            switch (view.getId()) {
                case R.id.oldTestament:
                    bookAdapter.books = Constants.oldBooks;

                    break;
                case R.id.newTestament:
                    bookAdapter.books = Constants.newBooks;
                    break;
            }
            // Redraws the spinner with the swapped array; the spinner keeps its selected position,
            // which searchVerse then reads from the new array.
            bookAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Ad refresh countdown; cancelled and nulled in onPause, onDestroy and before each reload so
     * that only the newest reference is kept.
     */
    public CountDownTimer adTimer;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                // Cancelled recognition or a missing result intent falls through to the break and
                // changes nothing.
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the first candidate decides the routing; the whole candidate list is
                    // passed on so the later lookups can try the alternatives.
                    if (result.size() > 0) {
                        String speech = result.get(0);
                        Logs.d("oygtyhuji", result.toString());
                        // Phrases of three or more words, or any with a colon, are treated as a
                        // reference: "john 3 16" and "john 3:16" both go to handleSpokenSearch.
                        if (speech.split(" ").length > 2 || speech.contains(":")) {
                            handleSpokenSearch(result);
                        } else {
                            // With exactly two words, the second decides: "psalm 23" parses to 23
                            // and is looked up as book plus chapter.
                            if (speech.split(" ").length == 2) {
                                int number = -1;
                                try {
                                    // A word that is not digits, such as "three", fails to parse
                                    // and leaves number at -1.
                                    number = Integer.parseInt(speech.split(" ")[1]);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                if (number != -1 || speech.contains("one,first,1st,1,two,second,2nd,2,3,third,three,3rd,3")) {
                                    handleSpokenSearch(result);
                                } else {
                                    //SPEECH CONTAINS 2 ITEMS, BUT NOT A CHAPTER + VERSE OR NUMERIC DATA
                                    int currentTab = viewPager.getCurrentItem();
                                    filterBooks(currentTab, result);
                                }
                            } else {
                                //this contains only one item, so it may be a book name or chapter
                                int currentTab = viewPager.getCurrentItem();
                                filterBooks(currentTab, result);

                            }


                        }
                    }
                }
                break;
            }

        }

    }

    @SuppressLint("SetTextI18n")
    public void showNotification(DataDbHelper.NotificationHolder notificationHolder) {
        notificationContainer.setVisibility(View.VISIBLE);
        // Fades the panel in and slides it from its off-screen offset back to zero over 500 ms.
        notificationContainer.animate().alpha(1).setDuration(500).translationX(0);
        ((TextView) findViewById(R.id.notification_title)).setText(Html.fromHtml(notificationHolder.notification.getTitle().length() > 30 ? notificationHolder.notification.getTitle().substring(0, 30) + "..." : notificationHolder.notification.getTitle()));
        ((TextView) findViewById(R.id.short_description)).setText(Html.fromHtml(notificationHolder.notification.getDescription().length() > 40 ? notificationHolder.notification.getDescription().substring(0, 40) + "..." : notificationHolder.notification.getDescription()));
    }

    /**
     * Called @ the close button of the notification
     * <p>
     * it hides the notification and marks the notifications as viewed so they won't be shown anymore
     *
     * @param view the caller
     */
    public void dismissNotification(View view) {
        // The UPDATE has no WHERE clause, so every row in app_notifications is marked viewed, not
        // just the one on the panel.
        notificationContainer.setVisibility(View.GONE);
        database.execSQL("UPDATE app_notifications SET viewed=1");
    }

    /**
     * Parses a spoken phrase into a book, a chapter and an optional verse, then opens BibleReader
     * there. On failure it shows a popup instead.
     */
    public final void handleSpokenSearch(List<String> result) {


        // searchDialog is non-null once the drawer's search dialog has been opened; only then does
        // this show the loading message, and the end branches dismiss both.
        if (searchDialog != null) {
            loadingHelper.showMessage("Wait a moment....");
        }

        // Only the first candidate is split into words; the clue fallback below is the only step
        // that looks at the other candidates.
        String[] splitArr = result.get(0).split(" ");
        Book matchedBook = null;
        String firstItem;
        int chapterNumber = 0;
        int verseNumber = 0;
        int hasVerse = 0;
        // Two words, "john 3", give firstItem "john" and chapter 3; a non-numeric second word
        // leaves the chapter at 0.
        if (splitArr.length == 2) {
            //means only book name and chapter number is given
            firstItem = splitArr[0];
            try {
                chapterNumber = Integer.parseInt(splitArr[1]);
                // "psalm" is rewritten to "Psalms" so it can be found as a title, but only when
                // the chapter parsed.
                if (firstItem.trim().toLowerCase().equals("psalm")) {
                    firstItem = "Psalms";
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Logs.d("chapter_number_exception", e.getMessage());
            }
        } else {
            String selectedBook = "";
            // Ordinal words become digits before the title match: "first john 3" gives firstItem
            // "1 john". The check is a substring test on the joined ordinal text.
            if ("one first 1st 1 two second 2nd 2 3 third three 3rd 3".contains(splitArr[0])) {
                selectedBook = ("one first 1st 1".contains(splitArr[0]) ? "1" : ("two second 2nd 2".contains(splitArr[0]) ? "2" : "3")) + " " + splitArr[1];
                firstItem = selectedBook;
            } else {
                firstItem = splitArr[0];
            }
        }
        // Takes the first book in Constants.allBooks whose lowercase English title contains the
        // phrase, so array order decides when several titles contain it.
        for (int i = 0; i < Constants.allBooks.length; i++) {
            if (Constants.allBooks[i].getBookTitleEnglish().toLowerCase().contains(firstItem.toLowerCase())) {
                matchedBook = Constants.allBooks[i];
                break;
            }
        }
        // Falls back to the clue table, testing whether a clue's phrases contain the first word of
        // any candidate. The break only leaves the inner loop, so the last clue that matches wins.
        if (matchedBook == null) {
            for (int i = 0; i < ClueTable.clues.length; i++) {
                BookClue thisClue = ClueTable.clues[i];
                for (int j = 0; j < result.size(); j++) {
                    try {
                        if (thisClue.phrases.toLowerCase().contains(result.get(j).split(" ")[0])) {
                            matchedBook = thisClue.book;
                            break;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }


                }
            }


        }
        // No title or clue matched: closes the search dialog if one is open and shows the
        // unmatched text in a popup.
        if (matchedBook == null) {
            //display error message to tell user that the book whose name supplied can not be found

            Logs.d("dfgbhnj", firstItem);
            if (searchDialog != null) {
                searchDialog.dismiss();
                loadingHelper.dismiss();
            }
            MessagePopup.show(this, getSupportFragmentManager(), resources.getString(R.string.no_book_with_name) + " (" + firstItem + ") " + resources.getString(R.string.found), 0);
        } else {
            Logs.d("bookgotten", matchedBook.getBookTitleEnglish());
            // Reference with a verse: "john 3:16" splits into "john" and "3:16", and "3:16" yields
            // chapter 3 and verse 16.
            if (result.get(0).contains("verse") || result.get(0).contains(":")) {
                String[] splits = result.get(0).replace("chapter", "").split(" ");
                for (String newArraySplit : splits) {
                    Logs.d("newarraysplit", newArraySplit);
                    // Stops at the first word that contains ":" or "verse", whether or not its
                    // numbers parse.
                    if (newArraySplit.contains(":") || newArraySplit.contains("verse")) {
                        String[] newSubArraySplit;
                        if (newArraySplit.contains(":")) {
                            newSubArraySplit = newArraySplit.split(":");
                        } else {
                            newSubArraySplit = newArraySplit.split("verse");
                        }
                        try {
                            chapterNumber = Integer.parseInt(newSubArraySplit[0].trim());
                            verseNumber = Integer.parseInt(newSubArraySplit[1].trim());
                            // hasVerse is set only when both chapter and verse parsed, so a
                            // half-parsed token opens the reader without the quick-verse extras.
                            hasVerse = 1;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            Logs.d("chapter_verse_number_exception", e.getMessage());
                        } catch (ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                            Logs.d("array_index_out_of_bounds_exception", e.getMessage());
                        }

                        break;
                    }
                }

            } else {
                //WE'RE LOOKING AT OCCASION WHERE ONLY A BOOK NAME AND A CHAPTER NUMBER ARE SUPPLIED

                int startingIndex = firstItem.split(" ").length > 1 ? 2 : 1;
                // Without a verse the chapter is the first integer word, starting after the book
                // words: "first john chapter 3" skips "first" and "john", fails on "chapter" and
                // takes 3.
                for (int i = startingIndex; i < splitArr.length; i++) {
                    Logs.d("loopedItem", splitArr[i]);
                    try {
                        chapterNumber = Integer.parseInt(splitArr[i].trim());
                        break;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        Logs.d("chapter_number_exception", e.getMessage());
                    }
                }


            }

            // A chapter of 0 means no integer was found anywhere, so the reader is not opened and
            // a popup explains why.
            if (chapterNumber == 0) {

                if (searchDialog != null) {
                    searchDialog.dismiss();
                    loadingHelper.dismiss();
                }
                MessagePopup.show(this, getSupportFragmentManager(), resources.getString(R.string.chapter_not_found_in_sentence), 0);

            } else {
                Logs.d("wowowowiyaow", "Book =>" + matchedBook.getBookTitleEnglish() + " Chapter=>" + chapterNumber + " Verse=>" + verseNumber);
                if (searchDialog != null) {
                    searchDialog.dismiss();
                    loadingHelper.dismiss();
                }

                // The reader gets both titles, the chapter and the book's chapter count; the
                // quick-verse extras are added only when a verse was parsed.
                Intent intent = new Intent(this, BibleReader.class);
                intent.putExtra(Constants.bookTitleEnglishKey, matchedBook.getBookTitleEnglish());
                intent.putExtra(Constants.bookTitleTwiKey, matchedBook.getBookTitleTwi());
                intent.putExtra(Constants.bookChapterKey, chapterNumber);
                intent.putExtra(Constants.numberOfChaptersKey, matchedBook.getNumberOfChapters());
                if (hasVerse != 0) {
                    intent.putExtra("isQuickVerse", "yes");
                    intent.putExtra("verses", String.valueOf(verseNumber));
                }
                startActivity(intent);
            }


        }

    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then the open search box, and only then falls back to the
        // default behaviour.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatus();

        // The app language is applied before the content view is set, and again at the end of
        // onResume.
        Config.setLanguageForApp(this);
        setContentView(R.layout.activity_main);
        resources = getResources();
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        hideNavigationBar();


        templateAdContainer = findViewById(R.id.template_ad);
        Logs.d("sms_has_key", new MessageKeyProvider(this).getKeys().get(0));
        notificationContainer = findViewById(R.id.notification_container);
        userPrefs = AppPreferences.getInstance();

        Config.logFBEvent(this, "App Install");
        Display display = this.getWindowManager().getDefaultDisplay();
        // Moves the notification panel one display width to the left so showNotification can slide
        // it in.
        notificationContainer.setTranslationX(-display.getWidth());
        notificationPopup = findViewById(R.id.notification_popup);
        // Tapping the popup hides the panel and opens the full notifications list.
        findViewById(R.id.notification_popup_click).setOnClickListener(view -> {
            notificationContainer.setVisibility(View.GONE);
            Intent intent = new Intent(this, NotificationsActivity.class);
            startActivity(intent);
        });
        ratingRoot = findViewById(R.id.rating_root);
        laterButton = findViewById(R.id.later);
        rateAppButton = findViewById(R.id.rate_app);
        winnerLayout = findViewById(R.id.winner_of_month_cnt);
        winnerTitle = findViewById(R.id.winners_title);
        winnerMessage = findViewById(R.id.winners_msg_text);
        winnerPicture = findViewById(R.id.winner_profile_picture);
        // Safe to call here because the winner views and userPrefs were assigned just above.
        showWinnerCard();

        String bibleFolderPath = getFilesDir().getAbsolutePath() + pathSeparator + Constants.audiosFolderName;
        String nivPath = getFilesDir().getAbsolutePath() + pathSeparator + Constants.audiosFolderName + pathSeparator + "NIV";
        String kjvPath = getFilesDir().getAbsolutePath() + pathSeparator + Constants.audiosFolderName + pathSeparator + "KJV";
        String asanteTwiPath = getFilesDir().getAbsolutePath() + pathSeparator + Constants.audiosFolderName + pathSeparator + "ASANTETWI";
        String akuapemTwiPath = getFilesDir().getAbsolutePath() + pathSeparator + Constants.audiosFolderName + pathSeparator + "AKUAPEMTWI";

        File bibleAudioFolder = new File(bibleFolderPath);
        File nivAudioFolder = new File(nivPath);
        File kjvAudioFolder = new File(kjvPath);
        File asanteTwiAudioFolder = new File(asanteTwiPath);
        File akuapemTwiAudioFolder = new File(akuapemTwiPath);

        // File.mkdir creates a single level only, so the root audio folder has to exist before the
        // per-translation folders, and those before the book and chapter folders.
        if (!bibleAudioFolder.exists()) bibleAudioFolder.mkdir();
        if (!nivAudioFolder.exists()) nivAudioFolder.mkdir();
        if (!kjvAudioFolder.exists()) kjvAudioFolder.mkdir();
        if (!asanteTwiAudioFolder.exists()) asanteTwiAudioFolder.mkdir();
        if (!akuapemTwiAudioFolder.exists()) akuapemTwiAudioFolder.mkdir();

        fabMenu = findViewById(R.id.fab_menu);
        userPrefs = AppPreferences.getInstance();

        // Share closes the menu after starting the chooser; profile update and quiz close it first
        // and go on only if ensureRegistered finds a stored user.
        findViewById(R.id.action_share).setOnClickListener(view -> {
            shareApp();
            fabMenu.close(true);
        });
        findViewById(R.id.update_profile).setOnClickListener(view -> {
            fabMenu.close(true);
            if (ensureRegistered(this, "MainActivity")) {
                Intent intent = new Intent(this, RegistrationActivity.class);
                intent.putExtra("is_update", true);
                startActivity(intent);
            }

        });
        findViewById(R.id.play_quiz).setOnClickListener(view -> {
            fabMenu.close(true);
            if (ensureRegistered(this, "MainActivity")) {
                startActivity(new Intent(this, GameDashboardActivity.class));
            }
        });

        // creates the per-book and per-chapter audio folders for every translation
        for (int j = 0; j < Constants.allBooks.length; j++) {
            // The lambda needs an effectively final copy of the loop index. One thread is started
            // per entry in Constants.allBooks.
            int finalJ = j;
            Thread thread = new Thread(() -> {
                try {
                    // The book code is used one-based, so subtracting one gives the zero-based
                    // index that getBookFolderName expects.
                    String currentBookFolderName = Constants.getBookFolderName(Constants.allBooks[finalJ].getBookCode() - 1);
                    String bookFolderPathNiv = nivPath + pathSeparator + currentBookFolderName;
                    String bookFolderPathKjv = kjvPath + pathSeparator + currentBookFolderName;
                    String bookFolderPathAsanteTwi = asanteTwiPath + pathSeparator + currentBookFolderName;
                    String bookFolderPathAkuapemTwi = akuapemTwiPath + pathSeparator + currentBookFolderName;

                    File bookAudioFolderNiv = new File(bookFolderPathNiv);
                    File bookAudioFolderKjv = new File(bookFolderPathKjv);
                    File bookAudioFolderAsanteTwi = new File(bookFolderPathAsanteTwi);
                    File bookAudioFolderAkuapemTwi = new File(bookFolderPathAkuapemTwi);


                    if (!bookAudioFolderNiv.exists())
                        bookAudioFolderNiv.mkdir();
                    if (!bookAudioFolderKjv.exists())
                        bookAudioFolderKjv.mkdir();
                    if (!bookAudioFolderAsanteTwi.exists())
                        bookAudioFolderAsanteTwi.mkdir();
                    if (!bookAudioFolderAkuapemTwi.exists())
                        bookAudioFolderAkuapemTwi.mkdir();

                    // Chapter folders are named 1 to the book's chapter count in each of the four
                    // translation folders; for a book with 3 chapters, 1, 2 and 3.
                    for (int k = 0; k < Constants.allBooks[finalJ].getNumberOfChapters(); k++) {
                        String nivBookFolder = bookFolderPathNiv + pathSeparator + (k + 1);
                        String kjvBookFolder = bookFolderPathKjv + pathSeparator + (k + 1);
                        String asanteTwiBookFolder = bookFolderPathAsanteTwi + pathSeparator + (k + 1);
                        String akuapemTwiBookFolder = bookFolderPathAkuapemTwi + pathSeparator + (k + 1);

                        File nivBookChapterFolder = new File(nivBookFolder);
                        File kjvBookChapterFolder = new File(kjvBookFolder);
                        File asanteTwiBookChapterFolder = new File(asanteTwiBookFolder);
                        File akuapemTwiBookChapterFolder = new File(akuapemTwiBookFolder);

                        if (!nivBookChapterFolder.exists())
                            nivBookChapterFolder.mkdir();
                        if (!kjvBookChapterFolder.exists())
                            kjvBookChapterFolder.mkdir();
                        if (!asanteTwiBookChapterFolder.exists())
                            asanteTwiBookChapterFolder.mkdir();
                        if (!akuapemTwiBookChapterFolder.exists())
                            akuapemTwiBookChapterFolder.mkdir();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Logs.d("null_pointer_exception_when_creating_folders", e.toString());
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    Logs.d("Array_index_out_of_bounds", e.toString());
                }

                // Every thread writes this flag after its book, including after a caught
                // exception, so it shows that a thread finished rather than that all folders
                // exist.
                userPrefs.putString("foldercreated", "yes");

            });
            thread.start();
        }
        setTitle(getResources().getString(R.string.app_title));

        loadingHelper = new LoadingDialog(this);
        // Opens the shared bible database and retries once if it is still closed, runs a query
        // whose result is discarded, and closes the connection; an SQLException is only printed.
        bibleDatabase = BibleDatabase.getInstance(this);
        bibleDatabase.openDatabase();
        if (!bibleDatabase.database.isOpen()) {
            bibleDatabase.openDatabase();
        }
        try {
            Cursor cursor = bibleDatabase.database.rawQuery("SELECT book FROM niv_english WHERE verse=''", null);
            if (cursor != null) {
                cursor.close();
            }
            bibleDatabase.database.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        notificationDb = new DataDbHelper(this);
        database = notificationDb.getWritableDatabase();
        // newest notification that has not been viewed yet
        DataDbHelper.NotificationHolder notificationHolder = null;
        try {
            // Rows are sorted newest first by _id, and only the first unviewed row's title and
            // description are read.
            Cursor cursor = database.rawQuery("SELECT * FROM app_notifications WHERE viewed=0 ORDER BY _id DESC", null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                Notification notification = new Notification();
                notification.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                notification.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                notificationHolder = notificationDb.new NotificationHolder(notification, cursor.getColumnCount());
                cursor.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (notificationHolder != null) {
            if (notificationHolder.notification != null) {
                DataDbHelper.NotificationHolder holder = notificationHolder;
                // The panel appears one second after onCreate, and only when an unviewed
                // notification was found.
                new Handler().postDelayed(() -> showNotification(holder), 1000);
            }
        }
        findViewById(R.id.notification_close_button).setOnClickListener(this::dismissNotification);

        // The search dialog's book spinner starts on the Old Testament array, and the chapter
        // spinner on the chapter count of the first entry in Constants.allBooks.
        bookAdapter = new BookSpinnerAdapter(this, Constants.oldBooks);
        chapterAdapter = new ChapterSpinnerAdapter(this, Constants.allBooks[0].getNumberOfChapters());
        context = this;


        searchView = findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A blank query is ignored; any other text is wrapped as a one-item list so typed
                // and spoken queries share the filterBooks path.
                if (!query.trim().equals("")) {
                    ArrayList<String> stringArrayList = new ArrayList<>();
                    stringArrayList.add(query);
                    filterBooks(viewPager.getCurrentItem(), stringArrayList);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                return false;
            }
        });
        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.appPager);

        // Fresh fragments for a first start; after a recreation, instantiateItem replaces these
        // references with the ones the pager restored.
        allBooksFragment = new AllBooksFragment();
        oldTestamentFragment = new OldTestamentFragment();
        newTestamentFragment = new NewTestamentFragment();

        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        // This order fixes the tab indices: 0 all books, 1 Old Testament, 2 New Testament, 3
        // bookmarks, which setCurrentItem(3) and the tab-count loop depend on.
        pagerAdapter.fragments.add(allBooksFragment);
        pagerAdapter.titles.add(resources.getString(R.string.tab_all_books));
        pagerAdapter.fragments.add(oldTestamentFragment);
        pagerAdapter.titles.add(resources.getString(R.string.tab_old_testament));
        pagerAdapter.fragments.add(newTestamentFragment);
        pagerAdapter.titles.add(resources.getString(R.string.tab_new_testament));
        pagerAdapter.fragments.add(new BookmarksFragment());
        pagerAdapter.titles.add(resources.getString(R.string.tab_bookmarks));

        viewPager.setAdapter(pagerAdapter);


        tabLayout = findViewById(R.id.tablayout);
        // The tabs are created from the adapter's titles here, and the loop below replaces each
        // one with a custom view.
        tabLayout.setupWithViewPager(viewPager);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // registers the toggle as drawer listener and syncs its indicator with the drawer state
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        String[] tabTitles = {resources.getString(R.string.tab_all_books), resources.getString(R.string.tab_old_testament),
                resources.getString(R.string.tab_new_testament)
                , resources.getString(R.string.tab_bookmarks)};
        // Counts bookmark rows for the badge on the bookmarks tab; a null cursor counts as zero.
        Cursor bookmarkCursor = database.rawQuery("SELECT _id FROM my_bookmarks", null);
        int bookmarkCount;
        if (bookmarkCursor != null) {
            bookmarkCount = bookmarkCursor.getCount();
            bookmarkCursor.close();
        } else {
            bookmarkCount = 0;
        }
        String[] tabCounts = {
                Constants.allBooks.length + "",
                Constants.oldBooks.length + "",
                Constants.newBooks.length + "",
                bookmarkCount + ""};
        // Each tab gets an inflated title view, tinted for dark mode when the stored darkModeKey
        // is "true" or the dark-mode flag is already set.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tab = LayoutInflater.from(this).inflate(R.layout.viewpager_titles, null);
            TextView textView = tab.findViewById(R.id.appBarTitle);
            TextView count_text = tab.findViewById(R.id.viewPagerNotification);
            if (userPrefs.getString("darkModeKey").equals("true") || Constants.isDarkModeEnabled) {
                textView.setTextColor(getResources().getColor(R.color.darkLight2));
            }
            // Only the bookmarks tab, index 3, shows its count; the other counts in tabCounts are
            // never displayed.
            if (i == 3 && count_text != null) {
                count_text.setVisibility(View.VISIBLE);
                count_text.setText(tabCounts[i]);
            }
            textView.setText(tabTitles[i].toUpperCase());
            Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(tab);

        }


        // The launch counter grows only while no rating answer is stored; once
        // RatingsPreferenceKey holds "Yes" it stops changing.
        String previousAnswer = userPrefs.getString("RatingsPreferenceKey");
        int numberOfAppLaunches = userPrefs.getInt("NumberOfAppLaunchePrefKey");
        if (previousAnswer.equals("")) {
            userPrefs.putInt("NumberOfAppLaunchePrefKey", numberOfAppLaunches + 1);
        }

        // The check uses the count read before the increment: a stored 5 is saved as 6 and shows
        // the panel, while a stored 0 never does.
        if (previousAnswer.equals("") && numberOfAppLaunches != 0 && numberOfAppLaunches % 5 == 0) {
            ratingPromptShown = true;
            AlphaAnimation mAnimation = new AlphaAnimation(0.0f, 1.0f);
            mAnimation.setDuration(1000);
            mAnimation.setRepeatMode(Animation.REVERSE);
            mAnimation.setRepeatCount(0);
            ratingRoot.startAnimation(mAnimation);
            ratingRoot.setVisibility(View.VISIBLE);
            // Later only hides the panel, so the counter keeps growing and the panel returns when
            // it reaches the next multiple of five, for example at a stored 10.
            laterButton.setOnClickListener(view -> ratingRoot.setVisibility(View.GONE));
            // Rating stores "Yes", which stops the counter and so the panel for good, before
            // opening the store.
            rateAppButton.setOnClickListener(view -> {
                ratingRoot.setVisibility(View.GONE);
                userPrefs.putString("RatingsPreferenceKey", "Yes");
                openPlayStore();

            });


        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Quick-verse forwarding needs all six keys; if any one is missing the extras are
            // checked for "go_to" instead.
            if (bundle.containsKey("isQuickVerse") && bundle.containsKey("title") && bundle.containsKey(Constants.bookTitleEnglishKey) && bundle.containsKey(Constants.bookTitleTwiKey) && bundle.containsKey(Constants.bookChapterKey) && bundle.containsKey("verses")) {
                Intent intent = new Intent(context, BibleReader.class);
                Logs.d("string_extr_d", bundle.getString("isQuickVerse"));
                intent.putExtra("isQuickVerse", bundle.getString("isQuickVerse"));
                intent.putExtra("title", bundle.getString("title"));
                intent.putExtra(Constants.bookTitleEnglishKey, bundle.getString(Constants.bookTitleEnglishKey));
                intent.putExtra(Constants.bookTitleTwiKey, bundle.getString(Constants.bookTitleTwiKey));
                intent.putExtra(Constants.bookChapterKey, bundle.getInt(Constants.bookChapterKey));
                intent.putExtra("verses", bundle.getString("verses"));
                startActivity(intent);

            } else if (bundle.containsKey("go_to")) {
                // Concatenating "" turns a null extra into the text "null", which avoids the
                // NullPointerException a switch on a null String throws. Only "bookmarks" moves
                // the pager.
                switch (bundle.getString("go_to")+"") {
                    case "old":
                        break;
                    case "bookmarks":
                        viewPager.setCurrentItem(3);
                        break;
                    default:

                }

            }


        }
        // The update check is built and sent off the main thread, and UpdateCheckCallback receives
        // the response. A JSONException only prints and still sends whatever was built.
        Thread thread = new Thread(() -> {
            JSONObject requestObj = new JSONObject();
            JSONObject dataOjb = new JSONObject();
            try {
                requestObj.put("action", "notifications@checkUpdate");
                dataOjb.put("player_id", Config.getPlayerId());
                dataOjb.put("app_version", 1);
                dataOjb.put("device_name", Constants.getDeviceName());
                dataOjb.put("environment", "release");
                requestObj.put("data", dataOjb);
                try {
                    // When the package lookup succeeds, packageInfo is stored and the app_version
                    // of 1 set above is replaced by 4.
                    this.packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    dataOjb.put("app_version", 4);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logs.d("check_up", requestObj.toString());
            ActivityHelper.sendRequest(requestObj, new UpdateCheckCallback(MainActivity.this));
        });
        thread.start();
        // Read after the increment above: the like dialog needs more than four counted launches,
        // no rating panel this launch and no stored like; for example, a stored 4 becomes 5 and
        // qualifies.
        int numberOfAppUses = userPrefs.getInt("NumberOfAppLaunchePrefKey");
        boolean forTheFirstTime = userPrefs.getInt("fb_page_like") == 1;
        if (numberOfAppUses > 4 && !ratingPromptShown && !forTheFirstTime) {
            // The page loads with JavaScript off, and the WebViewClient keeps links inside the
            // dialog's web view.
            likeDialog = PopupDialogFragment.newInstance(R.layout.like_pages_layout, (dialogFragment, savedInstanceState1) -> {
                WebView webView = dialogFragment.findViewById(R.id.page_id);
                webView.setWebViewClient(new WebViewClient());
                webView.loadUrl(getResources().getString(R.string.facebook_page_url));
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(false);
                // Like stores 1 under fb_page_like so the dialog is never offered again, then
                // tries the page intent; a missing handler is caught and ignored.
                dialogFragment.findViewById(R.id.like_it).setOnClickListener(view -> {
                    userPrefs.putInt("fb_page_like", 1);

                    if (likeDialog != null) {
                        likeDialog.dismiss();
                    }

                    try {
                        Intent intent = Config.getOpenFacebookIntent(this);
                        startActivity(intent);

                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                });
                dialogFragment.findViewById(R.id.not_now).setOnClickListener(view1 -> {
                    if (likeDialog != null) {
                        likeDialog.dismiss();
                    }
                });
            }, R.style.DialogAnimation);

            // Any fragment already shown under the "dialog" tag is removed in the same
            // transaction, and the transaction goes on the back stack.
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment prevDialog = getSupportFragmentManager().findFragmentByTag("dialog");
            if (prevDialog != null) {
                fragmentTransaction.remove(prevDialog);
            }
            fragmentTransaction.addToBackStack(null);

            likeDialog.setCancelable(true);
            likeDialog.show(fragmentTransaction, "dialog");

        }

        // First ad load. Its onLoad callback starts the 70-second refresh cycle in
        // scheduleAdReload.
        Config.loadNativeAd(
                this,
                templateAdContainer,
                null,
                null,
                Constants.isDarkModeEnabled,
                false,
                this,
                BibleReader.class
        );

        // The quiz challenge work is enqueued under job id 1 only when a user is stored.
        if (userPrefs.getUser() != null) {
            JobIntentService.enqueueWork(
                    this,
                    QuizChallengeService.class,
                    1,
                    new Intent(this, QuizChallengeService.class)
            );
        }

    }


    /**
     * Signature matches a DialogInterface click listener so it can serve as the verify dialog's
     * positive button.
     */
    public void openRegistrationOverview(DialogInterface dialogInterface, int i) {
        startActivity(new Intent(this, RegistrationOverview.class));
    }

    /**
     * Shares the app name as subject and the share text plus a store listing line as body; any
     * exception from building or starting the chooser is swallowed.
     */
    public final void shareApp() {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name));
            String sAux = resources.getString(R.string.share_app_content) + " \n";
            sAux = sAux + "https://play.google.com/store/apps/details?id=com.pelvatro.superenglishandgreekbible\n\n";
            i.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(i, resources.getString(R.string.choose_app_to_share)));
        } catch (Exception exception) {
            return;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Ties the search view to the toolbar's search action so that item opens it.
        MenuItem item = menu.findItem(R.id.action_search);
        searchView.setMenuItem(item);


        SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Voice search is offered only when some activity resolves the speech recognition intent;
        // otherwise an unsupported-phone popup is shown.
        if (id == R.id.action_voice) {
            PackageManager pm = getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
            boolean speechRecognizerAvailable = activities.size() > 0;
            if (speechRecognizerAvailable) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

                intent.putExtra(
                        RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // Free-form recognition in the device's default locale, with a prompt; the result
                // comes back to onActivityResult under REQ_CODE_SPEECH_INPUT.
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                        resources.getString(R.string.search_by_speaking));

                try {

                    startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
                } catch (ActivityNotFoundException a) {

                }
            } else {
                MessagePopup.show(
                        this,
                        getSupportFragmentManager(),
                        resources.getString(R.string.phone_voice_unsupported),
                        0
                );
            }

        }
        // Every item, voice or not, is passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    public final void openPlayStore() {
        String appPackageName = this.getPackageName();
        try {
            // The market scheme opens the store app; when nothing handles it, the web listing for
            // the same package is opened instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Filters the books shown on the current page.
     *
     * @param page the page that is currently on
     * @param filter key entered for searching
     */
    public final void filterBooks(int page, List<String> filter) {
        // Narrows the book list on the given page, using the first entry of filter as the search
        // text and the rest only for clue matches.
        switch (page) {
            case 0:

                // Clears and refills the fragment's own list in place, so its adapter sees the new
                // contents after notifyDataSetChanged.
                List<Book> tempBooks = allBooksFragment.books;
                tempBooks.clear();
                // Blank text restores every book; otherwise a book matches when its English or Twi
                // title contains the text, ignoring case and outer spaces.
                if (!filter.get(0).trim().equals("")) {
                    for (int i = 0; i < Constants.allBooks.length; i++) {
                        Book book = Constants.allBooks[i];
                        if (book.getBookTitleEnglish().trim().toLowerCase().contains(filter.get(0).trim().toLowerCase())
                                || book.getBookTitleTwi().trim().toLowerCase().contains(filter.get(0).trim().toLowerCase())) {

                            tempBooks.add(book);
                        }
                    }
                    // With no title match, any clue whose phrases contain one of the filter
                    // strings adds its book; the break stops one clue from adding its book twice.
                    // This test is case-sensitive.
                    if (tempBooks.size() < 1) {
                        for (int i = 0; i < ClueTable.clues.length; i++) {
                            for (int j = 0; j < filter.size(); j++) {
                                if (ClueTable.clues[i].phrases.contains(filter.get(j))) {
                                    tempBooks.add(ClueTable.clues[i].book);
                                    break;
                                }
                            }

                        }
                    }
                } else {
                    tempBooks.addAll(Arrays.asList(Constants.allBooks));
                }
                // The empty view and adapter are checked for null because the fragment's views may
                // not be created yet; the list still changes.
                if (allBooksFragment.emptyView != null) {
                    if (tempBooks.size() < 1) {
                        allBooksFragment.emptyView.setVisibility(View.VISIBLE);
                        allBooksFragment.emptyView.setText("No book with name (" + filter.get(0) + ") found");
                    } else {
                        allBooksFragment.emptyView.setVisibility(View.GONE);

                    }
                }
                if (allBooksFragment.adapter != null) {
                    allBooksFragment.adapter.notifyDataSetChanged();
                }

                break;
            // The two testament pages filter themselves; page 3, bookmarks, and any other page
            // ignore the filter.
            case 1:
                oldTestamentFragment.filterBooks(filter);

                break;
            case 2:
                newTestamentFragment.filterBooks(filter);

                break;
            default:

        }
    }

    @SuppressLint("NonConstantResourceId")
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        switch (item.getItemId()) {
            // The verse search dialog uses the activity's shared spinner adapters, so the
            // testament and book chosen last are still set when it opens again.
            case R.id.nav_search:
                searchDialog = PopupDialogFragment.newInstance(
                        R.layout.search_dialog_layout,
                        (dialogFragment, savedInstanceState) -> {
                            Spinner bookSpinner = dialogFragment.findViewById(R.id.books);
                            Spinner chapterSpinner = dialogFragment.findViewById(R.id.chapters);
                            // Book selections go to a ChapterSpinnerListener built with this
                            // activity.
                            bookSpinner.setOnItemSelectedListener(new ChapterSpinnerListener(this));
                            bookSpinner.setAdapter(bookAdapter);
                            chapterSpinner.setAdapter(chapterAdapter);
                            RadioButton oldTestament = dialogFragment.findViewById(R.id.oldTestament);
                            RadioButton newTestament = dialogFragment.findViewById(R.id.newTestament);
                            Button searchButton = dialogFragment.findViewById(R.id.searchButton);
                            Button cancelButton = dialogFragment.findViewById(R.id.cancelButton);
                            final EditText verseNumberEditText = dialogFragment.findViewById(R.id.verses);
                            TestamentClickListener testamentClickListener = new TestamentClickListener();

                            oldTestament.setOnClickListener(testamentClickListener);
                            newTestament.setOnClickListener(testamentClickListener);

                            cancelButton.setOnClickListener(view -> searchDialog.dismiss());
                            // The search button passes the verse field and both spinners to
                            // searchVerse, which dismisses this dialog only when the verse is
                            // found.
                            searchButton.setOnClickListener(view -> searchVerse(verseNumberEditText, bookSpinner, chapterSpinner, view));
                        },
                        R.style.DialogAnimation
                );
                // Not cancelable, so only the cancel button or a successful search closes it.
                searchDialog.setCancelable(false);
                searchDialog.show(getSupportFragmentManager(), "dialog");

                break;
            case R.id.bulk_audio_download:


                // Bulk download opens only with a stored user; otherwise ensureRegistered shows
                // its dialog and nothing else happens.
                if (MainActivity.ensureRegistered(MainActivity.this, "MainActivity")) {
                    Intent downloadIntent = new Intent(MainActivity.this, BulkAudioDownload.class);
                    startActivity(downloadIntent);
                }

                break;


            case R.id.nav_deep_search:
                // The deep search layout is wired by setupDeepSearchView through a method
                // reference.
                deepSearchDialog = PopupDialogFragment.newInstance(
                        R.layout.deep_search_dialog_layout,
                        this::setupDeepSearchView,
                        R.style.DialogAnimation
                );

                deepSearchDialog.setCancelable(false);
                deepSearchDialog.show(getSupportFragmentManager(), "dialog");


                break;
            case R.id.notes:

                startActivity(new Intent(this, NotesLists.class));
                break;
            case R.id.nav_voice_note:
                startActivity(new Intent(this, VoiceNotesLists.class));
                break;
            case R.id.nav_bookmark:
                // Index 3 is the bookmarks tab added last in onCreate.
                viewPager.setCurrentItem(3);
                break;
            case R.id.nav_settings:
                startActivity(new Intent(this, Settings.class));
                break;

            case R.id.privacy_policy:
                // The package name is appended as a query parameter to the privacy policy address
                // from resources.
                String link = getResources().getString(R.string.privacy_policy_link) + "?package_name=com.pelvatro.superenglishandgreekbible";
                Config.openBrowserLink(this, link);
                break;
            case R.id.nav_about:
                aboutDialog = PopupDialogFragment.newInstance(
                        R.layout.about_us_dialog_layout,
                        (dialogFragment, savedInstanceState) -> {
                            Button gotoStore = dialogFragment.findViewById(R.id.openPlayStore);
                            Button aboutShare = dialogFragment.findViewById(R.id.appShare);

                            ((TextView) dialogFragment.findViewById(R.id.version_name)).setText(resources.getString(R.string.app_version_text) + " 0.04");
                            ((TextView) dialogFragment.findViewById(R.id.description)).setText(Html.fromHtml(userPrefs.getString("about_us")));
                            // The store button stores "Yes" for the rating prompt, which stops the
                            // launch counter in onCreate, then dismisses the dialog and opens the
                            // store.
                            gotoStore.setOnClickListener(view -> {
                                aboutDialog.dismiss();
                                aboutDialog = null;
                                userPrefs.putString("RatingsPreferenceKey", "Yes");
                                openPlayStore();

                            });
                            aboutShare.setOnClickListener(mView -> shareApp());
                        },
                        R.style.DeleteDialogAnimation
                );

                aboutDialog.setCancelable(true);
                aboutDialog.show(getSupportFragmentManager(), "dialog");


                break;
            case R.id.nav_feedback:

                feedbackDialog = PopupDialogFragment.newInstance(
                        R.layout.feedback_layout,
                        (dialogFragment, savedInstanceState) -> {
                            Button cancelButton = dialogFragment.findViewById(R.id.cancelFeedBack);
                            Button sendFeedback = dialogFragment.findViewById(R.id.sendFeedBack);

                            final EditText name = dialogFragment.findViewById(R.id.feedbackName);
                            final EditText number = dialogFragment.findViewById(R.id.feedbackNumber);
                            final EditText content = dialogFragment.findViewById(R.id.feedbackContent);

                            cancelButton.setOnClickListener(view -> {
                                if (feedbackDialog != null) {
                                    feedbackDialog.dismiss();
                                }
                            });
                            sendFeedback.setOnClickListener(view -> {
                                String userName = name.getText().toString().trim();
                                String userNo = number.getText().toString().trim();
                                String feedbackContent = content.getText().toString().trim();
                                // All three fields must be non-blank after trimming; otherwise a
                                // popup is shown and nothing is sent.
                                if (userName.equals("") || userNo.equals("") || feedbackContent.equals("")) {
                                    MessagePopup.show(
                                            this,
                                            getSupportFragmentManager(),
                                            resources.getString(R.string.all_fields_required),
                                            MessagePopup.errorType
                                    );
                                    return;
                                }
                                JSONObject requestObj = new JSONObject();
                                JSONObject dataObj = new JSONObject();
                                try {
                                    // Builds a feedback@saveComment request with the name, number,
                                    // text and player id; FeedbackCallback receives the server's
                                    // answer.
                                    requestObj.put("action", "feedback@saveComment");
                                    dataObj.put("fullname", userName);
                                    dataObj.put("mobile", userNo);
                                    dataObj.put("content", feedbackContent);
                                    dataObj.put("player_id", Config.getPlayerId());
                                    requestObj.put("data", dataObj);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                loadingHelper.showMessage("Sending feedback...");
                                ActivityHelper.sendRequest(requestObj, new FeedbackCallback(MainActivity.this));

                            });
                        },
                        R.style.DialogAnimation
                );

                feedbackDialog.setCancelable(false);
                feedbackDialog.show(getSupportFragmentManager(), "dialog");

                break;
            case R.id.nav_notification:
                startActivity(new Intent(this, NotificationsActivity.class));
                break;
            case R.id.nav_restore_documents:
                // Restore needs a stored user and a confirmation; Yes cancels the dialog and calls
                // startSync.
                if (MainActivity.ensureRegistered(this, "MainActivity")) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);

                    dialog.setMessage(resources.getString(R.string.restore_dialog_msg))
                            .setPositiveButton(resources.getString(R.string.yes), (dialogInterface, i) -> {
                                dialogInterface.cancel();
                                startSync();
                            })
                            .setNegativeButton(resources.getString(R.string.not),
                                    (dialogInterface, i) -> dialogInterface.cancel());

                    AlertDialog showDialog = dialog.create();
                    showDialog.setTitle(resources.getString(R.string.confirm_restore));
                    showDialog.show();
                }
                break;
            case R.id.nav_help:
                String helpParam = "?package_name=com.pelvatro.superenglishandgreekbible";
                // Builds the help page address from a fixed base with the package name as a query
                // parameter.
                String help = "https://apps.example/apps/bible/" + "help_bible";
                String url = help + helpParam;

                Config.openBrowserLink(this, url);
                break;
            default:
                break;
        }

        // The drawer is closed after every item, and returning true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Starts SyncAllUpService and shows a toast saying a notification will follow; with no stored
     * user it does nothing.
     */
    public final void startSync() {
        if (userPrefs.getUser() != null) {
            syncIntent = new Intent(this, SyncAllUpService.class);
            startService(syncIntent);
            ActivityHelper.showToast(this, resources.getString(R.string.we_show_notification_when_done_with_sync));
        }
    }

    /**
     * Only acts when no user is stored: shows or hides the sync prompt and points its button at
     * the notes sync dialog. With a user stored, the prompt is left as it is.
     */
    public void updateSyncVisibility(boolean visible) {
        if (userPrefs.getUser() == null) {
            if (visible) {
                findViewById(R.id.sync_content).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.sync_content).setVisibility(View.GONE);
            }
            findViewById(R.id.sync_button).setOnClickListener(v -> NotesLists.showSyncDialog(MainActivity.this));
        }
    }

    public void searchVerse(EditText verses, Spinner books, Spinner chapters, View mView) {
        final String verse = verses.getText().toString().trim();
        loadingHelper.showMessage("Please wait...");
        // The book comes from whichever array the shared adapter holds at the spinner's position,
        // and the chapter is that spinner's position plus one, so position 2 is chapter 3.
        Book book = bookAdapter.books[books.getSelectedItemPosition()];
        bibleDatabase.openDatabase();
        // The verse text is passed as typed, after trimming, and looked up in the niv_english
        // table.
        BookMarkFetchModel model = bibleDatabase.queryVerses(
                "niv_english",
                book.getBookTitleEnglish(),
                chapters.getSelectedItemPosition() + 1,
                verse
        );
        // The database is opened just before the query and closed straight after it.
        bibleDatabase.close();

        if (model.isFound()) {
            // On a match the reader opens after a 500 ms delay with the quick-verse extras; on no
            // match the loading overlay closes and an invalid-verse popup is shown.
            new Handler().postDelayed(() -> {

                loadingHelper.dismiss();

                searchDialog.dismiss();
                Intent intent = new Intent(context, BibleReader.class);
                intent.putExtra("isQuickVerse", "yes");
                intent.putExtra("title", book.getBookTitleEnglish());
                intent.putExtra(Constants.bookTitleEnglishKey, book.getBookTitleEnglish());
                intent.putExtra(Constants.bookTitleTwiKey, book.getBookTitleTwi());
                intent.putExtra(Constants.bookChapterKey, chapters.getSelectedItemPosition() + 1);
                intent.putExtra("verses", verse);
                startActivity(intent);
            }, 500);
        } else {
            loadingHelper.dismiss();
            MessagePopup.show(
                    context,
                    getSupportFragmentManager(),
                    resources.getString(R.string.invalid_verse_or_verses),
                    0
            );
        }
    }

    @Override
    public void onDestroy() {
        // Releases the current ad and stops the refresh countdown before the activity is torn
        // down.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (adTimer != null) {
            adTimer.cancel();
            adTimer = null;
        }
        isActive = false;
        super.onDestroy();
    }

    @Override
    public void onLoad(NativeAd ad) {
        // Called when Config delivers an ad; stores it so the next refresh or onDestroy can
        // destroy it, then starts a new countdown.
        this.nativeAd = ad;
        scheduleAdReload();
    }

    /**
     * Starts a 70-second countdown while the activity is active. When it ends, the current ad is
     * destroyed and a new one is requested, whose onLoad starts the next countdown.
     */
    public final void scheduleAdReload() {
        if (isActive) {
            // 70000 ms in total with 1000 ms ticks; the ticks do nothing, and only onFinish
            // matters.
            adTimer = new CountDownTimer(70000L, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    if (nativeAd != null) {
                        nativeAd.destroy();
                    }
                    // The reload happens only while active; if the screen went to the background,
                    // onResume starts a new countdown instead.
                    if (isActive) {
                        adTimer.cancel();
                        adTimer = null;
                        Config.loadNativeAd(
                                MainActivity.this,
                                templateAdContainer,
                                null,
                                null,
                                Constants.isDarkModeEnabled,
                                false,
                                MainActivity.this,
                                BibleReader.class
                        );
                    }

                }
            }.start();
        }


    }

    @Override
    public void onPause() {
        // Marks the activity inactive and stops the countdown so no ad reload runs in the
        // background.
        isActive = false;
        if (adTimer != null) {
            adTimer.cancel();
            adTimer = null;
        }

        super.onPause();

    }


    @Override
    public void onResume() {
        // A stored darkModeKey of "true" or an already set flag applies the dark bars straight
        // away and skips the night-mode offer.
        if (userPrefs.getString("darkModeKey").equals("true") || Constants.isDarkModeEnabled) {
            Constants.isDarkModeEnabled = true;
            applyStatusBarTheme();
        } else if (Constants.isNight() && userPrefs.getInt("show_night_mode_dialog") != 1) {
            if (nightModeDialog != null && nightModeDialog.isVisible()) {
                nightModeDialog.dismiss();
            }
            nightModeDialog = PopupDialogFragment.newInstance(
                    R.layout.night_mode_dialog,
                    (dialogFragment, savedInstanceState) -> {
                        Button cancelButton = dialogFragment.findViewById(R.id.cancel);
                        Button switchMode = dialogFragment.findViewById(R.id.switch_mode);
                        RadioGroup switchButtons = dialogFragment.findViewById(R.id.default_button_group);
                        // Building this dialog counts as a shown prompt for ratingPromptShown.
                        ratingPromptShown = true;

                        final RadioButton doNotShow = dialogFragment.findViewById(R.id.do_not_show_again);
                        // Checking "do not show again" stores 1 so the next resume skips the
                        // offer; unchecking stores 0.
                        doNotShow.setOnCheckedChangeListener((compoundButton, b) -> {
                            if (b) userPrefs.putInt("show_night_mode_dialog", 1);
                            else userPrefs.putInt("show_night_mode_dialog", 0);

                        });
                        // The radio group only records the choice; nothing is saved until the
                        // switch button is pressed.
                        switchButtons.setOnCheckedChangeListener((radioGroup, i) -> {
                            if (i == R.id.yes_default) {

                                useDarkMode = true;
                            } else if (i == R.id.no_default) {
                                useDarkMode = false;
                            }


                        });
                        cancelButton.setOnClickListener(view -> nightModeDialog.dismiss());
                        switchMode.setOnClickListener(view -> {
                            Logs.d("your_mother_say_what!!!", useDarkMode + "");
                            // Saves darkModeKey as "true" or "false" from the radio choice, then
                            // applies the dark bars and asks the first two tab fragments, if
                            // present, to redraw.
                            if (useDarkMode) {
                                userPrefs.putString("darkModeKey", "true");
                            } else {
                                userPrefs.putString("darkModeKey", "false");
                            }

                            applyStatusBarTheme();
                            if (allBooksFragment != null) allBooksFragment.applyDarkTheme();
                            if (oldTestamentFragment != null) oldTestamentFragment.applyDarkMode();
                            Constants.isDarkModeEnabled = true;
                            nightModeDialog.dismiss();

                        });
                    },
                    R.style.DialogAnimation
            );

            nightModeDialog.setCancelable(true);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // As with the like dialog, an existing "dialog" fragment is removed in the same
            // transaction before this one is shown.
            Fragment prevDialog = getSupportFragmentManager().findFragmentByTag("dialog");
            if (prevDialog != null) {
                fragmentTransaction.remove(prevDialog);
            }

            fragmentTransaction.addToBackStack(null);
            nightModeDialog.show(fragmentTransaction, "dialog");


        }

        // Runs after any dialog was queued: keeps the dark bars when dark mode is stored or
        // enabled, otherwise clears the flag and restores the primary colours.
        if (userPrefs.getString("darkModeKey").equals("true") || Constants.isDarkModeEnabled) {
            Constants.isDarkModeEnabled = true;
            applyStatusBarTheme();
        } else {
            Constants.isDarkModeEnabled = false;
            Logs.d("IsNight", Constants.isNight() + "");
            Window window = this.getWindow();

            // Clearing the translucent flag lets the status bar colour set below take effect on
            // Lollipop and later.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            tabLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        // Marks the activity active again and restarts the ad countdown that onPause cancelled.
        isActive = true;
        scheduleAdReload();
        super.onResume();
        Config.setLanguageForApp(this);
    }

    /**
     * Applies the dark-mode colours: it clears the translucent status flag, sets the dark status
     * bar colour on Lollipop and later, and gives the toolbar and tabs the toolbarLight colour.
     */
    public final void applyStatusBarTheme() {
        Logs.d("IsNight", Constants.isNight() + "");
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.darkModeStatusBar));
        }
        toolbar.setBackgroundColor(getResources().getColor(R.color.toolbarLight));
        tabLayout.setBackgroundColor(getResources().getColor(R.color.toolbarLight));
    }

}
