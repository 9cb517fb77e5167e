package com.pelvatro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.icu.text.SimpleDateFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.listeners.AudioDownloadCallback;
import app.listeners.InterstitialLoadCallback;
import app.listeners.ScrollSyncListener;
import app.listeners.RewardedLoadCallback;
import app.adapters.VerseAdapter;
import app.core.callbacks.AudioDownloadReceiver;
import app.database.BibleDatabase;
import app.database.DataDbHelper;
import app.dialogs.LoadingDialog;
import app.dialogs.MessagePopup;
import app.dialogs.PopupDialogFragment;
import app.bible.callbacks.BookSelectionListener;
import app.bookmarks.NewTestamentFragment;
import app.bookmarks.OldTestamentFragment;
import app.prefs.AppPreferences;
import app.prefs.BibleReaderPanel;
import app.prefs.JsonResponseListener;

import com.pelvatro.api.MyApplication;
import com.pelvatro.dataModels.BibleTextModel;
import com.pelvatro.dataModels.BibleVersion;
import com.pelvatro.dataModels.Book;
import com.pelvatro.dataModels.Bookmark;
import com.pelvatro.dataModels.Config;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.dataModels.Logs;
import com.pelvatro.dataModels.ShareModel;
import com.pelvatro.quiz.components.DisallowInterceptView;
import com.pelvatro.services.DictionaryDownloadService;
import com.pelvatro.superenglishandgreekbible.R;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import app.helpers.ActivityHelper;
import androidx.fragment.app.FragmentPagerAdapter;

import com.android.volley.VolleyError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements click handling for the arrows, panels and sheet buttons, Player.Listener for the
 * audio playlist, AudioDownloadReceiver so a download callback can hand control back, TextWatcher
 * for the sheet search box, the native ad callback, and BookSelectionListener for the testament
 * fragments. One instance is therefore the hub that all of these report to.
 */
public class BibleReader extends AppCompatActivity implements View.OnClickListener, Player.Listener, AudioDownloadReceiver,
        TextWatcher, Config.OnNativeAdLoaded, BookSelectionListener {
    /**
     * Writable bookmark database obtained from bookmarkHelper. showBookmarkDialog closes it before
     * the dialog opens, so every writer checks isOpen and reopens it first, as showBookmarkDialog
     * and BookmarkDialogListener do.
     */
    public SQLiteDatabase database;
    /**
     * True while the bottom sheet is away from its resting position. onSlide uses it so that only
     * one sheet ad load starts per opening, and clears it when the offset returns to 0.
     */
    public boolean sheetShown = false;
    /**
     * Current English and second-language verse lists. loadVerses and loadChapter assign new list
     * objects rather than refilling these. After a reload the adapters must therefore be given the
     * new lists through replaceVerses, setVerses or the verses field, or they keep drawing the old
     * ones.
     */
    public List<BibleTextModel> englishVerses = new ArrayList<>();
    public List<BibleTextModel> twiVerses = new ArrayList<>();
    public String bookTitleEnglish = "";
    public String bookTitleTwi = "";
    /**
     * Number of chapters in the current book. The next arrow stops at this value and the title
     * shows it, e.g. "3 / 50".
     */
    public int chapterCount = 0;
    /**
     * Chapter being shown. The audio, bookmark, share and note code read it to build paths,
     * payloads and references.
     */
    public int currentChapter = 0;
    public Resources resources;
    public VerseAdapter englishAdapter;
    public VerseAdapter twiAdapter;
    public DisallowInterceptView bottomSheetView;
    public GridLayout gridLayout;
    public RecyclerView englishRecycler;
    public RecyclerView twiRecycler;
    public RecyclerView englishOnlyRecycler;
    public RecyclerView twiOnlyRecycler;
    public BottomSheetBehavior bottomSheetBehavior;
    public RelativeLayout nextPrevContainer;
    public RelativeLayout tutorialContainer;
    public CoordinatorLayout contentLayout;
    /**
     * Set from the launch extras. Together with editingBookmarkId these select the verse-selection
     * mode, in which loadVerses queries only verseSelection and the next and back arrows are
     * hidden.
     */
    public boolean isQuickVerse;
    public boolean isDeepSearch;
    /**
     * Table queried for the English side. onCreate replaces the "niv_english" default with the
     * database's default version, and the version menu items switch it between "niv_english" and
     * "kjv_english".
     */
    public String englishTableName = "niv_english";
    public TabLayout tabLayout;
    public ViewPager testamentPager;
    public RecyclerView chapterRecycler;
    public ChapterAdapter chapterAdapter;
    public MenuItem kjvMenuItem;
    public LinearLayout brightnessContainer;
    public SeekBar brightnessSeekBar;
    public ImageButton brightnessCloseButton;
    public Button brightnessDefaultButton;
    /**
     * Static so that the static updateFabVisibility can reach it; it belongs to the most recently
     * created reader, since onCreate reassigns it.
     */
    @SuppressLint("StaticFieldLeak")
    public static FloatingActionMenu fabMenu;
    public ImageView sheetBackButtonImage;
    public FloatingActionButton shareFab;
    public FloatingActionButton bookmarkFab;
    public FloatingActionButton compareFab;
    public FloatingActionButton addNoteFab;
    public FloatingActionButton copyFab;
    public Button tutorialCloseButton;
    public Toolbar toolbar;
    public Display display;
    public PopupDialogFragment fontStyleDialog;
    /**
     * Verse filter passed to queryVerses, taken from the "verses" extra. The selection modes
     * substitute "1" when it arrives empty; deep search supplies it as an int, which is stored as
     * its decimal text.
     */
    public String verseSelection = "";
    /**
     * Bookmark colour as the text "1" to "5". BookmarkColorListener sets it, showBookmarkDialog
     * copies it from an existing bookmark, setupBookmarkDialog parses it with Integer.parseInt,
     * and it is put back to "1" after every save attempt.
     */
    public String bookmarkColor = "1";
    public EditText bookmarkTitleEdit;
    public EditText bookmarkVersesEdit;
    public EditText searchEditText;
    public RelativeLayout textSizeLayout;
    public PopupDialogFragment bookmarkDialog;
    /**
     * Verses the user has selected in either list, shared with updateFabVisibility and
     * formatVerseSelection. onCreate replaces it with an empty list, and share, copy, note,
     * compare, bookmark save and back all clear it.
     */
    @SuppressLint("StaticFieldLeak")
    public static List<ShareModel> selectedVerses;
    /**
     * Id of the bookmark the reader was opened from. -1 means the activity was not opened from a
     * bookmark and normal chapter navigation applies.
     */
    public int editingBookmarkId = -1;
    /**
     * Chapter used by the next and back arrows. onClick keeps it between 1 and chapterCount, and
     * it is set again when a chapter cell is tapped in the sheet.
     */
    public int navChapterIndex = 1;
    public DataDbHelper bookmarkHelper;
    public String pathSeparator = File.separator;
    /**
     * Chosen by AudioPlayListener. When true, a "greek" playlist uses each verse's audio2Url under
     * the AKUAPEMTWI folder instead of audio1Url under ASANTETWI.
     */
    public boolean useAkuapemAudio = false;
    /**
     * Gate for the native ad refresh cycle. onPause and onDestroy set it false so that a finishing
     * countdown does not reload; onResume sets it true.
     */
    public boolean adRefreshEnabled = true;
    public OldTestamentFragment oldTestamentFragment;
    public NewTestamentFragment newTestamentFragment;
    public BibleDatabase bibleDataSource;
    public TextView titleView;
    public PlayerView playerView;
    public RelativeLayout playerContainer;
    /**
     * Chapter shown before the last loadChapter. The field initializer runs while currentChapter
     * is still 0, so the first loadChapter to any chapter above 0 counts as moving forward.
     */
    public int lastChapter = currentChapter;
    public MediaPlayer mediaPlayer;
    public ImageView asanteHelperImage;
    public ImageView akuapemHelperImage;
    public ImageView chooserAsanteHelperImage;
    public ImageView chooserAkuapemHelperImage;
    public FrameLayout nativeAdContainer;
    public FrameLayout sheetAdContainer;
    /**
     * chapterNumbers is the exact list object held by chapterAdapter, so it is only cleared and
     * refilled, never reassigned. allChapterNumbers holds the book's full chapter list, which the
     * search box filters into chapterNumbers.
     */
    public ArrayList<Integer> chapterNumbers = new ArrayList<>();
    public ArrayList<Integer> allChapterNumbers = new ArrayList<>();
    public NativeAd nativeAd;
    public NativeAd sheetNativeAd;
    public CountDownTimer adTimer;
    public InterstitialAd interstitialAd;
    public RewardedAd rewardedAd;
    public ExoPlayer exoPlayer;
    /**
     * Index of the playlist item now playing. onTracksChanged reads it from the player, and
     * onPlayerStateChanged resets it to 0 at the end.
     */
    public int currentVerseIndex = 0;
    /**
     * Root folder of downloaded audio inside the app's private files directory. AudioPlayListener
     * appends the version, book folder, chapter and file name.
     */
    public String audioFolderPath;
    /**
     * Decides which verse list and folder the player uses: "niv_english" and "kjv_english" play
     * the English list, and "greek" plays the second list. onTracksChanged also uses it to pick
     * which list to highlight.
     */
    public String audioVersionKey = "greek";
    public AppPreferences prefs;
    public MenuItem nivMenuItem;
    public MenuItem audioMenuItem;
    public String pendingBookmarkText;
    public PopupDialogFragment audioDialog;
    public PopupDialogFragment audioAvailabilityDialog;
    public LoadingDialog loadingDialog;
    /**
     * Book whose chapters fill the sheet's chapter grid. A chapter tap uses its titles and chapter
     * count; while it is null, a tap only hides the sheet.
     */
    public Book currentBook;

    public TextView actionbarTitle;

    /**
     * Sets up the screen in an order that later steps depend on. The database and views come
     * first, then the launch extras that decide which verses to load, then a synchronous verse
     * load while the Bible database is open. Only after that are the adapters built, because they
     * wrap the lists just loaded. Saved preferences for text size, brightness, font, layout and
     * dark mode are applied last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Config.setLanguageForApp(this);
        setContentView(R.layout.bible_reader_layout);
        loadingDialog = new LoadingDialog(this);
        bookmarkHelper = new DataDbHelper(this);
        // Opened once here; later code closes it and reopens it through bookmarkHelper when
        // needed.
        database = bookmarkHelper.getWritableDatabase();
        resources = getResources();
        // Keeps the display on while this window is showing, so reading or listening does not
        // trigger the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        nativeAdContainer = findViewById(R.id.template_ad);
        sheetAdContainer = findViewById(R.id.template_ad_sheet);
        tabLayout = findViewById(R.id.tablayout);
        testamentPager = findViewById(R.id.appPager);
        // Both fragments report the chosen book back to this activity through their listener
        // field. They are created here so that applyDarkMode and filterBooks can be called on them
        // later.
        oldTestamentFragment = new OldTestamentFragment();
        oldTestamentFragment.listener = this;
        newTestamentFragment =  new NewTestamentFragment();
        newTestamentFragment.listener = this;

        // Fragments and titles are added as parallel lists, old testament first. afterTextChanged
        // relies on page 0 being the old testament when it decides which fragment to filter.
        TestamentPagerAdapter testamentPagerAdapter = new TestamentPagerAdapter(getSupportFragmentManager());
        String oldTestamentTitle = resources.getString(R.string.tab_old_testament);
        testamentPagerAdapter.fragments.add(oldTestamentFragment);
        testamentPagerAdapter.fragmentTitles.add(oldTestamentTitle);
        String newTestamentTitle = resources.getString(R.string.tab_new_testament);
        testamentPagerAdapter.fragments.add(newTestamentFragment);
        testamentPagerAdapter.fragmentTitles.add(newTestamentTitle);
        testamentPager.setAdapter(testamentPagerAdapter);
        tabLayout.setupWithViewPager(testamentPager);

        // A new empty list per activity creation, which also drops any selection an earlier reader
        // left in the static field.
        selectedVerses = new ArrayList<>();
        tutorialCloseButton = findViewById(R.id.bottom_sheet_tutorial_close_button);
        tutorialCloseButton.setOnClickListener(this);
        bottomSheetView = findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        // The sheet starts hidden and opens when the custom toolbar title is tapped.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // An offset of exactly 0 means the sheet is back at its resting point, so the
                // sheet ad is destroyed and its views removed. Any other offset loads one ad;
                // sheetShown keeps repeated slide events from starting more loads.
                if(slideOffset == 0) {
                    sheetShown = false;
                    if(sheetNativeAd != null){
                        sheetNativeAd.destroy();
                    }
                    sheetAdContainer.removeAllViews();
                }else {
                    if(!sheetShown) {
                        sheetShown = true;
                        Config.loadNativeAd(BibleReader.this, sheetAdContainer, null, null, Constants.isDarkModeEnabled, false, new Config.OnNativeAdLoaded() {
                            @Override
                            public void onLoad(NativeAd nativeAd) {
                                   sheetNativeAd = nativeAd;
                            }
                        }, BibleReader.class);
                    }
                }
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Collapsing or hiding the sheet resets it to the book tabs. The chapter lists are
                // emptied, the grid and back arrow hidden, the search box set back to text input
                // and the keyboard closed, so the next opening starts at book selection.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                    chapterNumbers.clear();
                    allChapterNumbers.clear();
                    if(chapterAdapter != null) {
                        chapterAdapter.notifyDataSetChanged();
                    }

                    testamentPager.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.VISIBLE);
                    chapterRecycler.setVisibility(View.GONE);
                    sheetBackButtonImage.setVisibility(View.GONE);
                    searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                    hideKeyboard();
                    Logs.d("state_hidden", "yes");
                }
            }
        });

        brightnessContainer = findViewById(R.id.brightness_container);
        brightnessSeekBar = findViewById(R.id.brightness_settings);
        brightnessCloseButton = findViewById(R.id.brightness_close);
        brightnessDefaultButton = findViewById(R.id.brightness_set_default);
        searchEditText = findViewById(R.id.search_book_and_chapter);
        // Each edit of the search box reaches afterTextChanged, which filters books or chapter
        // numbers depending on which view is visible.
        searchEditText.addTextChangedListener(this);
        brightnessCloseButton.setOnClickListener(this);
        brightnessDefaultButton.setOnClickListener(this);
        brightnessCloseButton.setOnClickListener(this);
        chapterRecycler = findViewById(R.id.chapter_recyclerview);
        chapterRecycler.hasFixedSize();
        // Chapter numbers are laid out three per row.
        chapterRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        prefs = AppPreferences.getInstance();


        playerContainer = findViewById(R.id.playerContainer);
        // The layout holds a light and a dark player view. Only the one matching the theme is kept
        // in playerView and shown, and releasePlayer and AudioPlayListener use only that one.
        if(!isDarkModeEnabled()) {
            playerView = findViewById(R.id.playerview);
            PlayerView playerViewDark = findViewById(R.id.playerviewDark);
            playerViewDark.setVisibility(View.GONE);
        }else{
            playerView = findViewById(R.id.playerviewDark);
            PlayerView playerViewLight  = findViewById(R.id.playerview);
            playerViewLight.setVisibility(View.GONE);
            playerView.setVisibility(View.VISIBLE);
         }

        nextPrevContainer = findViewById(R.id.nextPrevButtonsContainer);

        audioFolderPath = getFilesDir() + pathSeparator + Constants.audiosFolderName;

        toolbar = findViewById(R.id.toolbarreader);
        display = getWindowManager().getDefaultDisplay();
        SeekBar seekBar = findViewById(R.id.seekbar);
        ImageView textSizeCloseButton = findViewById(R.id.seekbar_close_button);
        // The text size panel's close image slides it away the same way the back button does.
        textSizeCloseButton.setOnClickListener(view -> hideTextSizePanel());

        // The seek bar value is used directly as the verse text size for both adapters; e.g.
        // progress 18 sets textSize 18 and redraws every row.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                englishAdapter.textSize = progress;
                englishAdapter.notifyDataSetChanged();
                twiAdapter.textSize = progress;
                twiAdapter.notifyDataSetChanged();
                textSizeLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        textSizeLayout = findViewById(R.id.text_size_layout);
        // Parks the panel one screen width to the left. The settings menu slides it to translation
        // 0, and hideTextSizePanel sends it back.
        textSizeLayout.setTranslationX(-display.getWidth());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setZ needs API 21, so older devices keep the default elevation.
            textSizeLayout.setZ(5);
        }
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // The intent must carry extras: getExtras returns null when there are none, and
        // containsKey would then throw. A chapter key without "id" opens a chapter, optionally
        // narrowed by the quick-verse or deep-search flags. An "id" opens the chapter of a saved
        // bookmark with its verse list.
        Bundle extras = getIntent().getExtras();
        if (extras.containsKey(Constants.bookChapterKey) && !extras.containsKey("id")) {
            bookTitleEnglish = extras.getString(Constants.bookTitleEnglishKey);
            bookTitleTwi = extras.getString(Constants.bookTitleTwiKey);
            // In plain chapter mode the navigation index starts at the opened chapter, so the
            // first next press goes to the chapter after it.
            navChapterIndex = currentChapter = extras.getInt(Constants.bookChapterKey);
            chapterCount = extras.getInt(Constants.numberOfChaptersKey);
            if (extras.containsKey("isQuickVerse")) {
                isQuickVerse = true;
                extras.getString("title");
                bookTitleEnglish = extras.getString(Constants.bookTitleEnglishKey);
                bookTitleTwi = extras.getString(Constants.bookTitleTwiKey);
                currentChapter = extras.getInt(Constants.bookChapterKey);
                verseSelection = extras.getString("verses");
            }
            // Deep search passes the verse as an int; e.g. 16 becomes the selection "16".
            if(extras.containsKey("isDeepSearch")){
                isDeepSearch = true;
                verseSelection = String.valueOf(extras.getInt("verses"));
            }

        } else if (extras.containsKey("id")) {
            editingBookmarkId = extras.getInt("id");
            extras.getString("title");
            bookTitleEnglish = extras.getString(Constants.bookTitleEnglishKey);
            bookTitleTwi = extras.getString(Constants.bookTitleTwiKey);
            currentChapter = extras.getInt(Constants.bookChapterKey);
            verseSelection = extras.getString("verses");

        }

        // The Bible database is open only for these steps: default version, verse load and ad
        // request, then it is closed. Later reads such as loadChapter and the audio dialogs open
        // and close it themselves.
        bibleDataSource = BibleDatabase.getInstance(this);
        bibleDataSource.openDatabase();
        // renames the "Psalm" book rows of the kjv table to "Psalms"
        bibleDataSource.checkPsalmBooksName();
        englishTableName = bibleDataSource.getDefaultVersion().getTablename();
        loadVerses();
        loadNativeAd();
        bibleDataSource.close();//we're done loading the data close database connection.

        sheetBackButtonImage = findViewById(R.id.bottom_sheet_back_button_image);
        sheetBackButtonImage.setOnClickListener(this);

        // The action menu stays hidden until a verse is selected, after which updateFabVisibility
        // shows it.
        fabMenu = findViewById(R.id.fab_menu);
        fabMenu.hideMenu(false);
        shareFab = findViewById(R.id.menu_item_share);
        bookmarkFab = findViewById(R.id.menu_item_bookmark);
        copyFab = findViewById(R.id.menu_item_copy);
        compareFab = findViewById(R.id.menu_version_compare);
        compareFab.setOnClickListener(v -> {
             showVersionCompare(true);
       });
        addNoteFab = findViewById(R.id.add_note);


        // Share and copy use the same listener class; its flag decides whether the built text goes
        // to the clipboard or to a share chooser.
        bookmarkFab.setOnClickListener(new BookmarkSelectionListener());
        shareFab.setOnClickListener(new ShareOrCopyListener(false));
        copyFab.setOnClickListener(new ShareOrCopyListener(true));
        addNoteFab.setOnClickListener(this);

        gridLayout = findViewById(R.id.gridLayout);
        englishRecycler = findViewById(R.id.english);
        twiRecycler = findViewById(R.id.twi);
        englishOnlyRecycler = findViewById(R.id.englishOnly);
        twiOnlyRecycler = findViewById(R.id.twihOnly);
        // Only the English grid list gets the scroll sync listener, which is handed this activity.
        englishRecycler.setOnScrollListener(new ScrollSyncListener(this));

        titleView = findViewById(R.id.title);
        if (prefs.getString("darkModeKey").equals("true") || Constants.isDarkModeEnabled) {
            titleView.setTextColor(resources.getColor(R.color.gnt_gray));
            ImageView nextImageView = findViewById(R.id.nextButton);
            nextImageView.setColorFilter(resources.getColor(R.color.gnt_gray));
            ImageView backImageView = findViewById(R.id.backButton);
            backImageView.setColorFilter(resources.getColor(R.color.gnt_gray));
        }


        StringBuilder titleViewText = new StringBuilder();
        // Chapter mode shows "chapter / count", e.g. "3 / 50", and keeps the arrows. Bookmark,
        // quick verse and deep search show "chapter : verses", e.g. "3 : 16-18", and hide the
        // arrows because only a selection is loaded.
        if (editingBookmarkId < 0 && !isQuickVerse && !isDeepSearch) {
            findViewById(R.id.nextButton).setOnClickListener(this);
            findViewById(R.id.backButton).setOnClickListener(this);
            titleViewText.append(currentChapter);
            titleViewText.append(" / ");
            titleViewText.append(chapterCount);
        } else {
            findViewById(R.id.nextButton).setVisibility(View.GONE);
            findViewById(R.id.backButton).setVisibility(View.GONE);
            verseSelection = verseSelection.equals("") ? "1" : verseSelection;
            titleViewText.append(currentChapter);
            titleViewText.append(" : ");
            titleViewText.append(verseSelection);
        }
        titleView.setText(titleViewText.toString());

        englishRecycler.hasFixedSize();
        twiRecycler.hasFixedSize();
        englishOnlyRecycler.hasFixedSize();
        twiOnlyRecycler.hasFixedSize();

        englishRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        twiRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        englishOnlyRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        twiOnlyRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Each adapter is shared by two lists, the grid one and the single-language one, so one
        // notifyDataSetChanged redraws whichever of the two is visible.
        englishAdapter = new VerseAdapter(this, englishVerses);
        twiAdapter = new VerseAdapter(this, twiVerses);

        if (prefs.getString("darkModeKey").equals("true") || Constants.isDarkModeEnabled) {
            // The white text colour for the second list is assigned inside this log call's
            // argument, so deleting the log line would also drop that colour.
            Logs.d("check_setter_twi", "yes " + (twiAdapter.textColor = resources.getColor(R.color.colorWhite)));
            englishAdapter.textColor = resources.getColor(R.color.colorWhite);
            Logs.d("check_setter_english", "yes " + englishAdapter.textColor);
            Logs.d("ilooi", "vgbh");
        }

        englishRecycler.setAdapter(englishAdapter);
        twiRecycler.setAdapter(twiAdapter);
        englishOnlyRecycler.setAdapter(englishAdapter);
        twiOnlyRecycler.setAdapter(twiAdapter);

        // "versionDefault" holds a saved text size as text. A value that does not parse as an int
        // is ignored, and the adapters keep their own size.
        if(!prefs.getString("versionDefault").equals("")){
            try {
                int textSize = Integer.valueOf(prefs.getString("versionDefault"));
                englishAdapter.textSize = textSize;
                englishAdapter.notifyDataSetChanged();
                twiAdapter.textSize = textSize;
                twiAdapter.notifyDataSetChanged();
            }catch(NumberFormatException e){
                e.printStackTrace();
            }
        }

        tutorialContainer = findViewById(R.id.bottom_sheet_tutorial_container);
        // The swinging tutorial hint shows until its close button stores "bottomsheetshown".
        if (prefs.getString("bottomsheetshown").equals("")) {
            tutorialContainer.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.swing_animation);
            tutorialContainer.startAnimation(animation);
        }


        // Both full-screen ads are requested up front, and their load callbacks receive this
        // activity. When a playlist ends, onPlayerStateChanged shows whichever of interstitialAd
        // and rewardedAd is set.
        InterstitialAd.load(
                this,
                resources.getString(R.string.interstitial_add_unit_id),
                MyApplication.createAdRequest(),
                new InterstitialLoadCallback(this));

        RewardedAd.load(this, resources.getString(R.string.rewareded_add_unit),
                MyApplication.createAdRequest(), new RewardedLoadCallback(this));


        // An empty or "Both" value of "booksettings" shows the two-column grid, "English Only"
        // shows the English list alone, and any other value shows the second list alone.
        if (prefs.getString("booksettings").equals("") || prefs.getString("booksettings").equals("Both")) {
            //display mode is set to both recyclers
            gridLayout.setVisibility(View.VISIBLE);
            twiOnlyRecycler.setVisibility(View.GONE);
            englishOnlyRecycler.setVisibility(View.GONE);
        } else {
            if (prefs.getString("booksettings").equals("English Only")) {
                gridLayout.setVisibility(View.GONE);
                twiOnlyRecycler.setVisibility(View.GONE);
                englishOnlyRecycler.setVisibility(View.VISIBLE);
            } else {
                gridLayout.setVisibility(View.GONE);
                twiOnlyRecycler.setVisibility(View.VISIBLE);
                englishOnlyRecycler.setVisibility(View.GONE);
            }
        }


        contentLayout = findViewById(R.id.frame_content);
        if (prefs.getString("darkModeKey").equals("true") || Constants.isDarkModeEnabled) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= 21) {
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.darkModeStatusBar));
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            oldTestamentFragment.applyDarkMode();
            newTestamentFragment.applyDarkMode();
            contentLayout.setBackgroundColor(resources.getColor(R.color.darkModeStatusBar));
            twiRecycler.setBackgroundColor(resources.getColor(R.color.darkModeTwi));
            englishRecycler.setBackgroundColor(resources.getColor(R.color.darkModeEnglish));
            nextPrevContainer.setBackgroundColor(resources.getColor(R.color.darkModeStatusBar));
            twiOnlyRecycler.setBackgroundColor(resources.getColor(R.color.darkModeEnglish));
            englishOnlyRecycler.setBackgroundColor(resources.getColor(R.color.darkModeEnglish));
            toolbar.setBackgroundColor(resources.getColor(R.color.toolbarLight));
            bottomSheetView.setBackgroundColor(resources.getColor(R.color.darkModeTwi));
            chapterRecycler.setBackgroundColor(resources.getColor(R.color.darkModeTwi));
            // Brightness is saved as a fraction, while the seek bar works in whole percent: a
            // saved 0.65 becomes progress 65 and alpha 0.65. A saved 0 counts as no saved value.
            if(prefs.getFloat("textDarkModeBrightness", 0) > 0){
                int progress = (int) (prefs.getFloat("textDarkModeBrightness", 0) * 100);
                brightnessSeekBar.setProgress(progress);
                float alpha = (float) progress/100;
                englishAdapter.textAlpha = alpha;
                englishAdapter.notifyDataSetChanged();
                twiAdapter.textAlpha = alpha;
                twiAdapter.notifyDataSetChanged();
            }
        }
        // A saved font key is applied to both adapters when Constants.getFont returns a typeface;
        // a missing resource is only logged.
        if(!prefs.getString("default_font").equals("")){
            try {
                Typeface typeface = Constants.getFont(this, prefs.getString("default_font"));
                if (typeface != null) {
                    twiAdapter.typeface = typeface;
                    twiAdapter.notifyDataSetChanged();
                    englishAdapter.typeface = typeface;
                    englishAdapter.notifyDataSetChanged();
                }

            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        // Text alpha is progress / 100, e.g. 40 gives 0.4; this only changes how brightly the
        // verse text draws.
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float alpha = (float) progress/100;
                if(englishAdapter != null){
                    englishAdapter.textAlpha = alpha;
                    englishAdapter.notifyDataSetChanged();
                }
                if(twiAdapter != null){
                    twiAdapter.textAlpha = alpha;
                    twiAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Parked off screen like the text size panel until the brightness menu item slides it in.
        brightnessContainer.setTranslationX(-display.getWidth());


        // The adapter keeps a reference to chapterNumbers itself, which is why that list is only
        // changed in place.
        chapterAdapter = new ChapterAdapter(this, chapterNumbers);
        chapterRecycler.setAdapter(chapterAdapter);
        ActionBar actionBar = getSupportActionBar();
        String languageSettings = prefs.getString("language_settings");
        // With an action bar, the title becomes a tappable custom view that opens the book sheet.
        // Its language follows "language_settings": either local setting uses the second-language
        // book title.
        if ( actionBar != null) {
            Logs.d("action_bar_not_found", "no");
            actionBar.setDisplayShowTitleEnabled(false); //disable default title
            actionBar.setDisplayShowCustomEnabled(true);//show the custom title
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.actionbar_title, null);
            actionbarTitle = view.findViewById(R.id.actionbarTitle);
            if(Config.isLocalMain(languageSettings) || Config.isLocalSecondary(languageSettings)){
                actionbarTitle.setText(bookTitleTwi);
            }else{
                actionbarTitle.setText(bookTitleEnglish);
            }
            // Opening the sheet expands it and clears the book filter and the search box, so a
            // previous search does not hide books. A NullPointerException from the fragments is
            // only logged.
            view.setOnClickListener(v -> {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                if(oldTestamentFragment == null){
                    oldTestamentFragment = new OldTestamentFragment();
                }
                if(newTestamentFragment == null){
                    newTestamentFragment = new NewTestamentFragment();
                }
                try{
                    oldTestamentFragment.filterBooks(new ArrayList<>());
                    newTestamentFragment.filterBooks(new ArrayList<>());
                    searchEditText.setText("");
                    searchEditText.setHint(resources.getString(R.string.search_book));
                }catch (NullPointerException e){
                    Logs.d("sheet_click_error", e.toString());
                }
            });
            actionBar.setCustomView(view);
        }else{
            if(Config.isLocalMain(languageSettings) || Config.isLocalSecondary(languageSettings)){
                setTitle(Constants.capitalizeWord(bookTitleTwi));
            }else{
                setTitle(bookTitleEnglish);
            }
        }
    }

    /**
     * Every back press first stops playlist audio, then closes only the first open layer, in this
     * order: text size panel, brightness panel, any of the three dialogs (left to handle back
     * themselves), a verse selection, an expanded sheet. Only when none of these is open is the
     * helper voice released and the activity finished.
     */
    @Override
    public void onBackPressed() {
        releasePlayer();
        if (exoPlayer != null && exoPlayer.isPlaying()) {
            return;
        }
        if (textSizeLayout.getVisibility() == View.VISIBLE) {
            hideTextSizePanel();
            return;
        }
        if (brightnessContainer.getVisibility() == View.VISIBLE) {
            hideBrightnessPanel();
            return;
        }
        if (audioDialog != null) {
            if (audioDialog.isVisible()) {
                return;
            }
        }
        if (audioAvailabilityDialog != null) {
            if (audioAvailabilityDialog.isVisible()) {
                return;
            }
        }
        if (bookmarkDialog != null) {
            if (bookmarkDialog.isVisible()) {
                return;
            }
        }
        // Clearing the selection needs both adapters redrawn so that selected rows lose their
        // highlight.
        if (selectedVerses.size() > 0) {
            selectedVerses.clear();
            updateFabVisibility();
            englishAdapter.notifyDataSetChanged();
            twiAdapter.notifyDataSetChanged();
        } else {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            } else {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                super.onBackPressed();
            }
        }
    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // The next arrow moves only while navChapterIndex is below chapterCount, so on chapter 50
        // of 50 it does nothing. Audio is stopped and the player hidden because the playlist
        // belongs to the old chapter.
        if (viewId == R.id.nextButton) {
            if (navChapterIndex < chapterCount) {
                navChapterIndex = navChapterIndex + 1;
                releasePlayer();
                playerContainer.setVisibility(View.GONE);
                loadChapter(navChapterIndex);
            }
        } else if (viewId == R.id.backButton) {
            // The back arrow stops at chapter 1.
            if (navChapterIndex > 1) {
                navChapterIndex = navChapterIndex - 1;
                releasePlayer();
                playerContainer.setVisibility(View.GONE);
                loadChapter(navChapterIndex);
            } else {
                navChapterIndex = 1;
            }

        } else if (viewId == R.id.brightness_close) {
            hideBrightnessPanel();
        } else if (viewId == R.id.brightness_set_default) {
            // The current progress is saved as a fraction only when it is above 0; e.g. 70 is
            // saved as 0.7. A value of 0 is skipped because onCreate treats a stored 0 as no
            // preference.
            float defaultBright = (float) brightnessSeekBar.getProgress() / 100;
            if (brightnessSeekBar.getProgress() > 0) {
                prefs.putFloat("textDarkModeBrightness", defaultBright);
                ActivityHelper.showToast(this, resources.getString(R.string.settings_saved));
            }
            hideBrightnessPanel();
        } else if (viewId == R.id.bottom_sheet_back_button_image) {
            chapterRecycler.setVisibility(View.GONE);
            testamentPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            sheetBackButtonImage.setVisibility(View.GONE);
            searchEditText.setText("");
            searchEditText.setHint(resources.getString(R.string.search_book));
            searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            hideKeyboard();
        } else if (viewId == R.id.bottom_sheet_tutorial_close_button) {
            tutorialContainer.setVisibility(View.GONE);
            tutorialContainer.clearAnimation();
            prefs.putString("bottomsheetshown", Constants.YES);
        } else if (viewId == R.id.add_note) {
            String bookChapter = "";
            if (selectedVerses != null && selectedVerses.size() > 0) {
                String userLanguage = prefs.getString("language_settings");
                String bookName = Config.isLocalMain(userLanguage) || Config.isLocalSecondary(userLanguage) ? this.bookTitleTwi : this.bookTitleEnglish;
                bookChapter = bookName +
                        " " + currentChapter +
                        ":" + formatVerseSelection(selectedVerses);
            }
            Intent addNoteIntent = new Intent(this, NoteEditor.class);
            addNoteIntent.putExtra("add_from_reader_key", bookChapter);
            selectedVerses.clear();
            updateFabVisibility();
            startActivity(addNoteIntent);
        }
    }

    /**
     * Needs both storage permissions. If either is missing it requests them with code 1 and stops,
     * and onRequestPermissionsResult calls it again once they are granted. With permissions it
     * opens the play dialog when the first verses record any installed audio, and otherwise asks
     * the server what can be downloaded.
     */
    public final void showAudioChooser() {
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }else {
            // Empty lists go to the availability check. So does a null second-language audio
            // field, because calling equals on it throws into the catch below.
            if(englishVerses.size() > 0 && twiVerses.size() > 0) {
                try {
                    // The play dialog is skipped only when all three are missing: the English
                    // first verse has a null audio1Url and both second-language first-verse fields
                    // are empty, e.g. for a chapter whose verses have no audio fields filled.
                    if (englishVerses.get(0).getAudio1Url() == null && twiVerses.get(0).getAudio1Url().equals("") && twiVerses.get(0).getAudio2Url().equals("")) {
                        checkAudioAvailability();
                    } else {
                            audioDialog = PopupDialogFragment.newInstance(R.layout.audio_language_chooser, (v, b) -> {
                            Button nivButton = v.findViewById(R.id.niv_play_1);
                            Button kjvButton = v.findViewById(R.id.kjv_play_1);
                            Button asanteButton = v.findViewById(R.id.twi_asante1);
                            Button akuapemButton = v.findViewById(R.id.twi_akuapem1);
                            chooserAsanteHelperImage = v.findViewById(R.id.helperAsanteTwi);
                            chooserAkuapemHelperImage = v.findViewById(R.id.helperAkuapemTwi);
                            AudioPlayListener audioPlayListener = new AudioPlayListener();
                            AudioRetryListener audioRetryListener = new AudioRetryListener();
                            int asante = 0;
                            int akuapem = 0;
                            // English audio is checked in the database per table, book and
                            // chapter. A version that is found turns its button into "Play";
                            // otherwise the button runs AudioRetryListener, which goes back to the
                            // server check.
                            bibleDataSource.openDatabase();
                            if (bibleDataSource.hasAudio("niv_english", bookTitleEnglish, currentChapter)) {
                                try {
                                    nivButton.setBackground(resources.getDrawable(R.drawable.confirm_yes));
                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                }
                                nivButton.setText("Play");
                                nivButton.setOnClickListener(audioPlayListener);
                            }else{
                                nivButton.setOnClickListener(audioRetryListener);
                            }

                            if (bibleDataSource.hasAudio("kjv_english", bookTitleEnglish, currentChapter)) {
                                try {
                                    kjvButton.setBackground(resources.getDrawable(R.drawable.confirm_yes));
                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                }
                                kjvButton.setText("Play");
                                kjvButton.setOnClickListener(audioPlayListener);
                            }else{
                                kjvButton.setOnClickListener(audioRetryListener);
                            }

                            bibleDataSource.close();
                            // Second-language audio is judged from the first verse only: a
                            // non-empty audio1Url means the first variant is installed, and a
                            // non-empty audio2Url the second. Here a value of 2 means playable,
                            // unlike in setupAudioAvailabilityView, where 2 means downloadable.
                            if (twiVerses.size() > 0) {

                                if (twiVerses.get(0).getAudio1Url() != null) {
                                    if(!twiVerses.get(0).getAudio1Url().equals("")) {
                                        try {
                                            asanteButton.setBackground(resources.getDrawable(R.drawable.confirm_yes));
                                        } catch (Resources.NotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        asanteButton.setText("Play");
                                        asanteButton.setOnClickListener(audioPlayListener);
                                        asante = 2;
                                    }else{
                                        asanteButton.setOnClickListener(audioRetryListener);
                                    }
                                }else{
                                    asanteButton.setOnClickListener(audioRetryListener);
                                }


                                if (twiVerses.get(0).getAudio2Url() != null) {
                                    if(!twiVerses.get(0).getAudio2Url().equals("")){
                                        try {
                                            akuapemButton.setBackground(resources.getDrawable(R.drawable.confirm_yes));
                                        } catch (Resources.NotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        akuapemButton.setText("Play");
                                        akuapemButton.setOnClickListener(audioPlayListener);
                                        akuapem = 2;
                                    }else{
                                        akuapemButton.setOnClickListener(audioRetryListener);
                                    }
                                }else{
                                    akuapemButton.setOnClickListener(audioRetryListener);
                                }
                            }

                            // The voice helper runs only when the running package name equals the
                            // one written here and at least one second-language variant can be
                            // played.
                            if ((asante == 2 || akuapem == 2)
                                    && getPackageName().equals("com.pelvatro.superenglishandtwibible")) {
                                playHelperAnimation(asante, akuapem, 0, true);
                            }

                        }, R.style.DeleteDialogAnimation);
                        audioDialog.setCancelable(true);
                        audioDialog.show(getSupportFragmentManager(), "dialog");
                    }
                } catch (NullPointerException e) {
                    checkAudioAvailability();
                }
            }else{
                checkAudioAvailability();
            }
        }
    }

    /**
     * Reloads the verse lists so the newly stored audio names are read, closes the Bible database
     * and reopens the chooser, which now finds the installed audio. loadVerses reads
     * bibleDataSource without opening it, so the database has to be open when this runs.
     */
    public void onAudioDownloaded(boolean downloaded) {
        loadVerses();
        bibleDataSource.close();
        showAudioChooser();
    }

    /**
     * Handles only request code 1 from showAudioChooser. Only the first result is checked, which
     * is READ_EXTERNAL_STORAGE in the requested order; showAudioChooser checks both permissions
     * again anyway. A denial shows a popup, falling back to a toast if the popup throws.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 1){
            if(grantResults == null) return;
            try {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        showAudioChooser();
                    } else {
                       try {
                           MessagePopup.show(this, getSupportFragmentManager(), resources.getString(R.string.some_permission_was_denied),
                                   0);
                       }catch (Exception e){
                           try{
                               ActivityHelper.showToast(this, resources.getString(R.string.some_permission_was_denied));
                           }catch (ArrayIndexOutOfBoundsException e2){
                               ActivityHelper.showToast(this, resources.getString(R.string.something_went_wrong));
                           }
                       }
                    }
                }else {
                    ActivityHelper.showToast(this, resources.getString(R.string.some_permission_was_denied));
                }
            }catch (ArrayIndexOutOfBoundsException e){
                ActivityHelper.showToast(this, resources.getString(R.string.something_went_wrong));
            }
        }
    }

    /**
     * Fills the download dialog from the server flags. Each button ends in one of three states:
     * already installed (green, already_installed label), downloadable (blue, install label,
     * download listener), or left as inflated when neither holds. asante and akuapem record 1 for
     * installed, 2 for downloadable and 0 otherwise.
     */
    public void setupAudioAvailabilityView(boolean nivAvailable, boolean kjvAvailable,
                                            boolean asanteAvailable, boolean akuapemAvailable, View v, Bundle b) {
        Button nivButton = v.findViewById(R.id.niv);
        Button kjvButton = v.findViewById(R.id.kjv);
        Button asanteButton = v.findViewById(R.id.twiAsante);
        Button akuapemButton = v.findViewById(R.id.twiAkuapem);

        asanteHelperImage = v.findViewById(R.id.helperAsanteTwi);
        akuapemHelperImage = v.findViewById(R.id.helperAkuapemTwi);

        int asante = 0;
        int akuapem = 0;

        String download = resources.getString(R.string.install_audio);
        String inst = resources.getString(R.string.already_installed);
        AudioDownloadListener audioDownloadListener = new AudioDownloadListener(nivAvailable, kjvAvailable, asanteAvailable, akuapemAvailable);
        bibleDataSource.openDatabase();
        if(bibleDataSource.hasAudio("niv_english", bookTitleEnglish, currentChapter)){
            nivButton.setText(inst);
            nivButton.setBackgroundResource(R.drawable.confirm_yes);
        }else{
            if (nivAvailable) {
                nivButton.setText(download);
                nivButton.setBackgroundResource(R.drawable.button_blue);
                nivButton.setOnClickListener(audioDownloadListener);
            }
        }

        // An installed KJV button still gets the download listener, but AudioDownloadListener
        // downloads only when the server flag for it is true.
        if(bibleDataSource.hasAudio("kjv_english", bookTitleEnglish, currentChapter)){
            kjvButton.setText(inst);
            kjvButton.setBackgroundResource(R.drawable.confirm_yes);
            kjvButton.setOnClickListener(audioDownloadListener);
        }else{
            if (kjvAvailable) {
                kjvButton.setText(download);
                kjvButton.setBackgroundResource(R.drawable.button_blue);
                kjvButton.setOnClickListener(audioDownloadListener);
            }
        }
        bibleDataSource.close();

        // A chapter with no Twi verses has no Twi audio installed.
        if(twiVerses.size() > 0 && twiVerses.get(0).getAudio1Url() != null  && !twiVerses.get(0).getAudio1Url().equals("")) {
            asanteButton.setText(inst);
            asanteButton.setBackgroundResource(R.drawable.confirm_yes);
            asante = 1;
        }else if(asanteAvailable){
            asanteButton.setText(download);
            asanteButton.setBackgroundResource(R.drawable.button_blue);
            asanteButton.setOnClickListener(audioDownloadListener);
            asante = 2;
        }

        if(twiVerses.size() > 0 && twiVerses.get(0).getAudio2Url() != null && !twiVerses.get(0).getAudio2Url().equals("")) {
            akuapemButton.setText(inst);
            akuapemButton.setBackgroundResource(R.drawable.confirm_yes);
            akuapem = 1;
        } else if(akuapemAvailable){
            akuapemButton.setText(download);
            akuapemButton.setBackgroundResource(R.drawable.button_blue);
            akuapemButton.setOnClickListener(audioDownloadListener);
            akuapem = 2;
        }

        // The voice helper runs only when a second-language variant can be downloaded and the
        // package name matches.
        if(asante == 2 || akuapem == 2) {
            if(getPackageName().equals("com.pelvatro.superenglishandtwibible")) {
                playHelperAnimation(asante, akuapem, 0, false);
            }
        }

    }

    /**
     * Starts a slide back to the off-screen offset with a fade to 0, and marks the panel GONE at
     * once so onBackPressed sees it closed. The settings item restores alpha 1 and translation 0
     * when reopening.
     */
    public final void hideTextSizePanel() {
        if (textSizeLayout.getVisibility() == View.VISIBLE) {
            textSizeLayout.animate().translationX(-display.getWidth()).setDuration(500).alpha(0f);
            textSizeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads only the static selection and menu, so it can be called without a reader instance. An
     * empty selection hides the menu with animation; any selection shows it.
     */
    @SuppressLint("RestrictedApi")
    public static void updateFabVisibility() {
        if (selectedVerses.size() < 1) {
            fabMenu.hideMenu(true);
            return;
        }
        // show the menu again only when it is hidden
        fabMenu.showMenu(true);
    }
    /**
     * Opens the bookmark dialog in update mode when a selected verse already carries a bookmark
     * code, taking title, colour and id from that verse's bookmark. Otherwise the dialog creates a
     * new bookmark. The verse text passed in is shown in the verses field.
     */
    public final void showBookmarkDialog(String verseSelection) {
        if (!database.isOpen()) {
            database = bookmarkHelper.getWritableDatabase();
        }
        String code = "";
        int bookmarkId = -1;
        String bookmarkTitle = "";
        if (selectedVerses.size() > 0) {
            boolean exists = false;
            for (ShareModel model : selectedVerses) {
                // The first selected verse with a non-empty code wins; the codes of later verses
                // are not looked at.
                if (!model.getBookmarkCode().equals("")) {
                    exists = true;
                    code = model.getBookmarkCode();
                    break;
                }
            }
            if (exists) {
                Bookmark bookmark = bookmarkHelper.getSpecificBookmark(database, code);
                if (bookmark != null) {
                    bookmarkTitle = bookmark.getTitle();
                    bookmarkColor = bookmark.getBookmarkColor();
                    bookmarkId = bookmark.getId();
                }
            }
        }

        // The bookmark database is closed before the dialog opens; BookmarkDialogListener reopens
        // it when Save or Cancel is pressed.
        if (database.isOpen()) {
            database.close();
        }
        // Copies into effectively final locals because the dialog's lambda may capture only
        // effectively final variables, and bookmarkId and the others are reassigned above.
        int bookmarkId1 = bookmarkId;
        String bookmarkCode = code;
        String bookmarkTitle1 = bookmarkTitle;
        bookmarkDialog = PopupDialogFragment.newInstance(R.layout.bookmark_dialog, (v, b) -> {
            setupBookmarkDialog(bookmarkId1, bookmarkCode, bookmarkTitle1, verseSelection, v, b);
        }, R.style.DialogAnimation);
        bookmarkDialog.setCancelable(true);
        bookmarkDialog.setAllowEnterTransitionOverlap(true);
        bookmarkDialog.setAllowReturnTransitionOverlap(true);
        bookmarkDialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Asks the server, through ActivityHelper.sendRequest, which audio versions exist for the
     * current book and chapter, and opens the download dialog from the answer. The request body is
     * {"action": ..., "data": {book, twibook, chapter, player_id, packagename}}. A loading message
     * stays up until either callback dismisses it.
     */
    public final void checkAudioAvailability() {
        // Stops any helper voice still playing before the network wait.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        JSONObject postData = new JSONObject();
        JSONObject object = new JSONObject();

        try {
            postData.put("action", "bible@checkAudioAvailability");
            object.put("book", bookTitleEnglish);
            object.put("twibook", bookTitleTwi);
            object.put("chapter", currentChapter);
            object.put("player_id", Config.getPlayerId());
            object.put("packagename", "com.pelvatro.superenglishandgreekbible");
            postData.put("data", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logs.d("payload_data", postData.toString());
        loadingDialog.showMessage(resources.getString(R.string.checking_audio_availability));
        Logs.d("apiUrlthat", Constants.getApiUrl());
        ActivityHelper.sendRequest(postData, new JsonResponseListener() {
            @Override
            public void onFailure(VolleyError error) {
                // A failed request shows the error text from ActivityHelper.getErrorMessage. If
                // the popup cannot be shown and throws IllegalStateException, for example once the
                // activity's state is saved, a toast is used instead.
                loadingDialog.dismiss();
                try{
                    MessagePopup.show(BibleReader.this, getSupportFragmentManager(),
                            ActivityHelper.getErrorMessage(error), 0);
                }catch (IllegalStateException e){
                    ActivityHelper.showToast(BibleReader.this, ActivityHelper.getErrorMessage(error));
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                loadingDialog.dismiss();
                boolean nivAvailable;
                boolean kjvAvailable;
                boolean asanteAvailable;
                boolean akuapemAvailable;
                try {
                    // Each flag is true only when its key is present, not JSON null, and true. A
                    // response of {"NIV": true, "KJV": null} makes NIV available and KJV,
                    // TWI_ASANTE and TWI_AKUAPEM unavailable. A value that is not a boolean throws
                    // JSONException and shows the download error instead of the dialog.
                    nivAvailable = response.has("NIV") && !response.isNull("NIV") ? response.getBoolean("NIV") : false;
                    kjvAvailable = response.has("KJV") && !response.isNull("KJV") ? response.getBoolean("KJV"): false;
                    asanteAvailable = response.has("TWI_ASANTE") && !response.isNull("TWI_ASANTE") ? response.getBoolean("TWI_ASANTE") : false;
                    akuapemAvailable = response.has("TWI_AKUAPEM") && !response.isNull("TWI_AKUAPEM") ? response.getBoolean("TWI_AKUAPEM") : false;

                    Logs.d("response_payload", response.toString());
                    audioAvailabilityDialog = PopupDialogFragment.newInstance(R.layout.audio_availability_dialog, (v, b) -> {
                        setupAudioAvailabilityView(nivAvailable, kjvAvailable, asanteAvailable, akuapemAvailable, v, b);
                    }, R.style.DeleteDialogAnimation);
                    audioAvailabilityDialog.setCancelable(true);
                    audioAvailabilityDialog.show(getSupportFragmentManager(), "dialog");
                } catch (JSONException e) {
                    String message = resources.getString(R.string.download_audio_error);
                    try {
                        MessagePopup.show(BibleReader.this, getSupportFragmentManager(),
                                message, 0);
                    }catch (IllegalStateException ex){
                        ActivityHelper.showToast(BibleReader.this, resources.getString(R.string.problem_getting_data));
                    }
                }
            }
        });
    }
    /**
     * Same slide-out and immediate GONE as hideTextSizePanel, for the brightness panel.
     */
    public final void hideBrightnessPanel() {
        if (brightnessContainer.getVisibility() == View.VISIBLE) {
            brightnessContainer.animate().translationX(-display.getWidth()).setDuration(500).alpha(0f);
            brightnessContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Loads a chapter without blocking the UI thread. The database opens on the caller's thread,
     * both lists are queried on a worker thread, and two posts to the UI thread then scroll to the
     * top and swap the data in with a slide animation. The database is closed and the title set to
     * "chapter / count" only after the adapters have the new lists.
     */
    public final void loadChapter(int chapter) {
        currentChapter = chapter;
        bibleDataSource.openDatabase();
        new Thread(() -> {
            // The English query reads the currentChapter field, which was set from chapter just
            // above; the second-language query uses the parameter.
            englishVerses = bibleDataSource.getChapterVerses(englishTableName, bookTitleEnglish, currentChapter);
            twiVerses = bibleDataSource.getGreekChapter(bookTitleTwi, chapter);
            runOnUiThread(() -> {
                try {
                    englishRecycler.smoothScrollToPosition(0);
                    twiRecycler.smoothScrollToPosition(0);
                }catch (Exception e){
                    e.printStackTrace();
                }
            });
            runOnUiThread(() -> {
                LayoutAnimationController pullAnimation = AnimationUtils.loadLayoutAnimation(BibleReader.this, R.anim.slide_from_right_animlayout);
                LayoutAnimationController pushAnimation = AnimationUtils.loadLayoutAnimation(BibleReader.this, R.anim.slide_from_left_animlayout);
                englishRecycler.setLayoutAnimation(pushAnimation);
                twiRecycler.setLayoutAnimation(pullAnimation);
                // The direction follows the move: going from chapter 3 to 4 gives the
                // single-language lists the slide_from_right animation, and going from 4 to 3 the
                // slide_from_left one. The grid lists always use fixed animations.
                if (chapter > lastChapter) {
                    twiOnlyRecycler.setLayoutAnimation(pullAnimation);
                    englishOnlyRecycler.setLayoutAnimation(pullAnimation);
                } else {
                    twiOnlyRecycler.setLayoutAnimation(pushAnimation);
                    englishOnlyRecycler.setLayoutAnimation(pushAnimation);
                }
                lastChapter = chapter;
                englishAdapter.replaceVerses(englishVerses);
                twiAdapter.replaceVerses(twiVerses);
                englishRecycler.scheduleLayoutAnimation();
                twiRecycler.scheduleLayoutAnimation();
                twiOnlyRecycler.scheduleLayoutAnimation();
                englishOnlyRecycler.scheduleLayoutAnimation();
                bibleDataSource.close();
                titleView.setText(chapter + " / " + chapterCount);
            });
        }).start();
    }

    /**
     * Reassigns the two list fields synchronously and touches neither the adapters nor the
     * database connection, so callers must have bibleDataSource open and pass the new lists on.
     * Plain chapter mode loads whole chapters. Deep search, quick verse and bookmark mode query
     * only verseSelection, with the second list always taken from the "greek" table.
     */
    public final void loadVerses(){
        if (editingBookmarkId < 0 && !isQuickVerse) {
            if(!isDeepSearch) {
                englishVerses = bibleDataSource.getChapterVerses(englishTableName, bookTitleEnglish, currentChapter);
                twiVerses = bibleDataSource.getGreekChapter(bookTitleTwi, currentChapter);
            }else{
                //load verses when deep searching
                englishVerses = bibleDataSource.queryVerses(englishTableName, bookTitleEnglish, currentChapter, verseSelection).getBibleTextModels();
                twiVerses = bibleDataSource.queryVerses("greek", bookTitleTwi, currentChapter, verseSelection).getBibleTextModels();
            }
        } else {
            englishVerses = bibleDataSource.queryVerses(englishTableName, bookTitleEnglish, currentChapter, verseSelection).getBibleTextModels();
            twiVerses = bibleDataSource.queryVerses("greek", bookTitleTwi, currentChapter, verseSelection).getBibleTextModels();
        }
    }

    /**
     * Hides the soft keyboard using the search box's window token, whether or not the box has
     * focus.
     */
    public final void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    /**
     * Runs a one-shot 70 second countdown whose ticks do nothing. When it finishes it destroys the
     * current native ad and, if refresh is still enabled, requests a new one. onLoad then starts
     * the next countdown, so a new ad appears about every 70 seconds while the screen is resumed.
     */
    public final void startAdTimer(){
        if(adRefreshEnabled) {
            adTimer = new CountDownTimer(70000, 1000) {

                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    if (nativeAd != null) {
                        nativeAd.destroy();
                    }
                    if (adRefreshEnabled) {
                        adTimer.cancel();
                        adTimer = null;
                        loadNativeAd();
                    }
                }
            };
            adTimer.start();
        }
    }

    /**
     * Turns verse models into a reference string. Verse numbers are deduplicated in first-seen
     * order, so the same verse selected in both languages counts once. A run that rises by one at
     * each step is written as a range, and anything else as a comma list. Returns "" whenever the
     * static selectedVerses is empty, whatever list is passed in.
     */
    public static String formatVerseSelection(List<ShareModel> verses){
        String selectedVersesText = "";
        if (selectedVerses.size() > 0) {
           ArrayList<Integer> checkers = new ArrayList<>();
            for (ShareModel m : verses) {
                boolean exists = false;
                int val = m.getVersenum();
                for (int c : checkers) {
                    if (val == c) {
                        exists = true;
                    }
                }
                if (!exists) {
                    checkers.add(m.getVersenum());
                }
            }
            Logs.d("checkers", checkers.toString());

            // Examples: [5, 6, 7] gives "5-7" and [7] gives "7". [3, 5, 6] gives "3,5,6", and [6,
            // 5] gives "6,5", because each number must be one more than the one before; the order
            // of selection matters.
            boolean isSequential = true;
            int expected = checkers.get(0);
            for (int i : checkers) {
                if (i == expected) {
                    expected = expected + 1;
                } else {
                    isSequential = false;
                    break;
                }
            }

            if (isSequential) {
                String verseSelection;
                if(checkers.size() == 1){
                    verseSelection = checkers.get(0) + "";
                }else {
                     verseSelection = checkers.get(0) +
                            "-" + checkers.get(checkers.size() - 1);
                }
                selectedVersesText = verseSelection;
            } else {
                // The comma list adds "," after every number except the last, e.g. [3, 5, 6] gives
                // "3,5,6".
                int i = 0;
                for (int c : checkers) {
                    if (i != checkers.size() - 1) {
                        selectedVersesText = selectedVersesText + (c + ",");
                    } else {
                        selectedVersesText = selectedVersesText + (c + "");
                    }
                    i = i + 1;
                }
            }

        }
        return selectedVersesText;
    }

    /**
     * Opens the compare panel for the current chapter, narrowed to the selected verses when
     * useSelection is true. The selection is first copied into new models, because this method
     * clears the selection at the end while the panel keeps using its copy.
     */
    public final void showVersionCompare(boolean useSelection){
        ArrayList<ShareModel> shareModels = new ArrayList<>();
        if(useSelection){
            for(ShareModel model : selectedVerses){
                ShareModel mm = new ShareModel(model.isEnglish(), model.getVersenum(), model.getText(), model.getBookMarkColor(), model.getBookmarkCode());
                shareModels.add(mm);
            }
        }
        String bookName = this.bookTitleEnglish;
        int chapter = this.currentChapter;

        BibleReaderPanel comparePanel = new BibleReaderPanel(shareModels, bookName, chapter, this,
                findViewById(R.id.default_textv),
                findViewById(R.id.header_title),
                findViewById(R.id.compare_container),
                findViewById(R.id.compare_versions_list),
                findViewById(R.id.default_version),
                findViewById(R.id.compare_version),
                findViewById(R.id.compare_close_button));
            comparePanel.container.removeAllViews();
            comparePanel.panel.setVisibility(View.VISIBLE);
            comparePanel.closeButton.setOnClickListener(v -> {
                comparePanel.hidePanel(v);
            });
            if (comparePanel.shareModels.size() > 0) {
                comparePanel.filter = formatVerseSelection(comparePanel.shareModels);
                // The subtitle reads e.g. "Compare Genesis 3 : 16-18" with a selection, or
                // "Compare Genesis 3" without one.
                comparePanel.subtitleView.setText("Compare " + comparePanel.bookName + " " + comparePanel.chapter
                        + " : " + comparePanel.filter);
            } else {
                comparePanel.subtitleView.setText("Compare " + comparePanel.bookName + " " + comparePanel.chapter);
            }

            comparePanel.primaryList.setLayoutManager(new LinearLayoutManager(comparePanel.activity.getApplicationContext(), LinearLayoutManager.VERTICAL, false));
            comparePanel.secondaryList.setLayoutManager(new LinearLayoutManager(comparePanel.activity.getApplicationContext(), LinearLayoutManager.VERTICAL, false));

            comparePanel.primaryList.hasFixedSize();
            comparePanel.secondaryList.hasFixedSize();

            // Scroll sync is attached to secondaryList, with the panel as its target.
            comparePanel.secondaryList.setOnScrollListener(new app.prefs.ScrollSyncListener(comparePanel));

            comparePanel.secondaryTextAdapter = new VerseAdapter(comparePanel.activity, comparePanel.secondaryModels);
            comparePanel.primaryTextAdapter = new VerseAdapter(comparePanel.activity, comparePanel.primaryModels);

            // Lists and adapters are paired crosswise: primaryList shows secondaryModels and
            // secondaryList shows primaryModels. Changing this pairing changes which list shows
            // which version.
            comparePanel.primaryList.setAdapter(comparePanel.secondaryTextAdapter);
            comparePanel.secondaryList.setAdapter(comparePanel.primaryTextAdapter);

            // Adds one chip per version other than the panel's own. currentVersion counts only the
            // chips added, so it is the chip index passed to highlightReference. Chip 0 is loaded
            // and marked active straight away.
            List<BibleVersion> versions = comparePanel.bibleDb.getVersions(true);
            int currentVersion = 0;
            for (BibleVersion v : versions) {
                if (!v.getTablename().equalsIgnoreCase(comparePanel.version.getTablename())) {
                    LayoutInflater vi = (LayoutInflater) comparePanel.activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View refLayout = vi.inflate(R.layout.refs_single_row_layout, null);
                    final TextView refTextView = refLayout.findViewById(R.id.reference_quotation);
                    try {
                        // When the panel reports titleSwapped, a version titled "kjv" is shown as
                        // "NIV English".
                        if(comparePanel.titleSwapped && v.getTitle().trim().trim().equalsIgnoreCase("kjv")){
                            v.setTitle("NIV English");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    final String versionTitle = v.getTitle() + " Version";
                    refTextView.setText(versionTitle);
                    final BibleVersion version = v;
                    int versionIndex = currentVersion;
                    refTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            comparePanel.highlightReference(version, versionIndex, refTextView, v);
                        }
                    });
                    if (currentVersion == 0) {
                        comparePanel.loadTexts(v.getTablename(), true);
                        refTextView.setBackgroundResource(R.drawable.reference_active_background);
                        refTextView.setTextColor(comparePanel.activity.getApplicationContext().getResources().getColor(R.color.colorWhite));
                    }
                    if (refTextView.getParent() != null) {
                        ((ViewGroup) refTextView.getParent()).removeView(refTextView);
                    }
                    LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    childParams.leftMargin = MyApplication.dpToPx(5, comparePanel.activity.getApplicationContext());
                    childParams.rightMargin = MyApplication.dpToPx(5, comparePanel.activity.getApplicationContext());
                    refTextView.setLayoutParams(childParams);
                    comparePanel.textViews.add(refTextView);
                    comparePanel.container.addView(refTextView);
                    currentVersion = currentVersion + 1;
                }
            }
        // After the panel is set up, the reader's selection is cleared, the rows are redrawn
        // without highlight and the action menu is hidden without animation.
        if(selectedVerses != null) {
            selectedVerses.clear();
        }
        englishAdapter.notifyDataSetChanged();
        twiAdapter.notifyDataSetChanged();

        fabMenu.hideMenu(false);
    }

    /**
     * Loads an ad into the main ad container using the current theme. This activity is the
     * callback, so onLoad keeps the ad and starts the refresh countdown.
     */
    public final void loadNativeAd() {
        Config.loadNativeAd(this, nativeAdContainer, null, null, isDarkModeEnabled(), false, this, BibleReader.class);
    }

    /**
     * Keeps the loaded ad so that the countdown's finish and onDestroy can destroy it, then starts
     * the next countdown.
     */
    @Override
    public void onLoad(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        startAdTimer();
    }
    /**
     * Dismisses the bookmark and loading dialogs and stops the refresh. The flag is cleared before
     * the countdown is cancelled, so no finishing countdown can reload after the pause.
     */
    @Override
    public void onPause() {
        if (bookmarkDialog != null) {
            bookmarkDialog.dismiss();
        }
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
        adRefreshEnabled = false;
        if (adTimer != null) {
            adTimer.cancel();
            adTimer = null;
        }
        super.onPause();
    }
    /**
     * Re-enables refresh, starts a countdown and reapplies the app language each time the screen
     * returns.
     */
    @Override
    public void onResume() {
        adRefreshEnabled = true;
        startAdTimer();
        super.onResume();
        Config.setLanguageForApp(this);
    }
    /**
     * Dark mode is on when the saved "darkModeKey" is the text "true" or the global flag is set;
     * any other saved value, including an empty one, counts as off unless the flag is set.
     */
    public boolean isDarkModeEnabled() {
        return prefs.getString("darkModeKey").equals("true") || Constants.isDarkModeEnabled;
    }


    /**
     * Releases what this screen holds: both native ads, the countdown, the playlist player and the
     * helper MediaPlayer.
     */
    @Override
    public void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (sheetNativeAd != null) sheetNativeAd.destroy();
        if (adTimer != null) {
            adTimer.cancel();
            adTimer = null;
        }
        adRefreshEnabled = false;
        releasePlayer();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Binds the bookmark dialog's views. The five colour widgets share one BookmarkColorListener,
     * Save and Cancel share one BookmarkDialogListener, and the title and verse fields are
     * prefilled. The edit fields are kept in activity fields because BookmarkDialogListener reads
     * them when a button is pressed.
     */
    public void setupBookmarkDialog(int bookmarkId, String bookmarkCode, String bookmarkTitle, String bookmarkVerses, View v, Bundle b){
        bookmarkTitleEdit = v.findViewById(R.id.bookmark_title);
        BookmarkDialogListener onClickListener = new BookmarkDialogListener(bookmarkId, bookmarkCode, bookmarkTitle, bookmarkVerses);
        LinearLayout layout1 = v.findViewById(R.id.bk_widget_1);
        LinearLayout layout2 = v.findViewById(R.id.bk_widget_2);
        LinearLayout layout3 = v.findViewById(R.id.bk_widget_3);
        LinearLayout layout4 = v.findViewById(R.id.bk_widget_4);
        LinearLayout layout5 = v.findViewById(R.id.bk_widget_5);

        TextView verseIndicator1 = v.findViewById(R.id.bk_select_indicator_1);
        TextView verseIndicator2 = v.findViewById(R.id.bk_select_indicator_2);
        TextView verseIndicator3 = v.findViewById(R.id.bk_select_indicator_3);
        TextView verseIndicator4 = v.findViewById(R.id.bk_select_indicator_4);
        TextView verseIndicator5 = v.findViewById(R.id.bk_select_indicator_5);
        // For an existing bookmark, its colour marks the matching indicator: colour "3" shows the
        // third indicator and hides the others. A new bookmark keeps the layout's default
        // indicators while bookmarkColor keeps its current value.
        if (!bookmarkCode.equals("")) {
            TextView[] verseIndicators = new TextView[]{
                    verseIndicator1,
                    verseIndicator2,
                    verseIndicator3,
                    verseIndicator4,
                    verseIndicator5};
            // Integer.parseInt throws NumberFormatException for a colour that is not a number.
            int selectedVerseColor = Integer.parseInt(bookmarkColor);
            int i = 0;
            while (i < 5) {
                int checkColor = i + 1;
                if (checkColor == selectedVerseColor) {
                    verseIndicators[i].setVisibility(View.VISIBLE);
                } else {
                    verseIndicators[i].setVisibility(View.GONE);
                }
                i = i + 1;
            }
        }

        BookmarkColorListener bookmarkColorListener = new BookmarkColorListener(
                new TextView[]{
                        verseIndicator1,
                        verseIndicator2,
                        verseIndicator3,
                        verseIndicator4,
                        verseIndicator5
                });
        layout1.setOnClickListener(bookmarkColorListener);
        layout2.setOnClickListener(bookmarkColorListener);
        layout3.setOnClickListener(bookmarkColorListener);
        layout4.setOnClickListener(bookmarkColorListener);
        layout5.setOnClickListener(bookmarkColorListener);

        Button saveBookmarkButton = v.findViewById(R.id.saveBookmarkButton);
        Button cancelBookmarkButton = v.findViewById(R.id.cancelButton);
        saveBookmarkButton.setOnClickListener(onClickListener);
        cancelBookmarkButton.setOnClickListener(onClickListener);

        bookmarkVersesEdit = v.findViewById(R.id.bookMarkVerses);

        // A non-empty title means update mode, so the save button reads "Update".
        if (!bookmarkTitle.equals("")) {
            saveBookmarkButton.setText("Update");
            bookmarkTitleEdit.setText(bookmarkTitle);
        }
        bookmarkVersesEdit.setText(bookmarkVerses);
    }

    /**
     * The playlist has one item per verse in list order, so the player's window index is the verse
     * index. When the third item starts (index 2), the lists scroll to position 3 and row 2 is
     * highlighted. Only rows that are laid out can be found, so off-screen rows keep whatever
     * background they had. An index with no matching row leaves every visible row cleared.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        currentVerseIndex = exoPlayer.getCurrentWindowIndex();
        englishRecycler.smoothScrollToPosition(currentVerseIndex + 1);
        twiRecycler.smoothScrollToPosition(currentVerseIndex + 1);
        englishOnlyRecycler.smoothScrollToPosition(currentVerseIndex + 1);
        twiOnlyRecycler.smoothScrollToPosition(currentVerseIndex + 1);
        // "greek" playback highlights rows of the second list through twiReaderRoot; English
        // playback highlights the English list through englishRoot.
        if (!audioVersionKey.equals("niv_english") && !audioVersionKey.equals("kjv_english")) {
            int i = 0;
            while (i < twiAdapter.getItemCount()) {
                try{
                    View view = Objects.requireNonNull(twiRecycler.getLayoutManager()).findViewByPosition(i);
                    if(view != null) {
                        if (i != currentVerseIndex) {
                            try {
                                view.findViewById(R.id.twiReaderRoot).setBackgroundColor(resources.getColor(android.R.color.transparent));
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }

                        } else {
                                try {
                                if (!isDarkModeEnabled()) {
                                    view.findViewById(R.id.twiReaderRoot).setBackgroundResource(R.drawable.reader_indicator);
                                }else{
                                    view.findViewById(R.id.twiReaderRoot).setBackgroundResource(R.drawable.reader_indicator_dark_mode);
                                }
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
                i = i + 1;
            }
        } else {
            int i = 0;
            while (i < englishAdapter.getItemCount()) {
                try{
                    View view = Objects.requireNonNull(englishRecycler.getLayoutManager()).findViewByPosition(i);
                    if (view != null) {
                        if (i != currentVerseIndex) {
                            try {
                                view.findViewById(R.id.englishRoot).setBackgroundColor(resources.getColor(android.R.color.transparent));
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }

                        } else {
                            try {
                                if (!isDarkModeEnabled()) {
                                    view.findViewById(R.id.englishRoot).setBackgroundResource(R.drawable.reader_indicator);
                                }else{
                                    view.findViewById(R.id.englishRoot).setBackgroundResource(R.drawable.reader_indicator_dark_mode);
                                }
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
                i = i + 1;
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Empty or blank input is ignored, so clearing the box leaves the last filter in place. While
     * the book tabs are visible the text filters the current tab's books; while the chapter grid
     * is visible it filters chapter numbers.
     */
    @Override
    public void afterTextChanged(Editable s) {
        Logs.d("input", searchEditText.getText().toString());
        String inputText = searchEditText.getText().toString().trim();
        if(inputText.equals("")){
            return;
        }
        try {
            if (testamentPager.getVisibility() == View.VISIBLE) {
                // The worker thread posts straight back to the UI thread, so the fragment filter
                // itself runs on the UI thread.
                new Thread(() -> {
                    runOnUiThread(() -> {
                        try{
                            if (testamentPager.getCurrentItem() == 0) {
                                ArrayList<String> params = new ArrayList<>();
                                params.add(inputText);
                                oldTestamentFragment.filterBooks(params);
                            } else {
                                ArrayList<String> params = new ArrayList<>();
                                params.add(inputText);
                                newTestamentFragment.filterBooks(params);
                            }

                        }catch (NullPointerException e){
                            Logs.d("error" , e.toString());
                        }
                    });
                }).start();
            } else {
                new Thread(() -> {
                    // The matches are gathered on the worker thread; the adapter's list is
                    // changed and the adapter notified on the UI thread.
                    ArrayList<Integer> matches = new ArrayList<>();
                    for (int i = 0; i < allChapterNumbers.size(); i++) {
                        // Chapter numbers are matched as text, so "1" matches 1, 10, 11, 21 and so
                        // on. allChapterNumbers holds the full list and chapterNumbers the shown
                        // subset.
                        if (allChapterNumbers.get(i).toString().toLowerCase().contains(inputText.trim().toLowerCase())) {
                            matches.add(allChapterNumbers.get(i));
                        }
                    }
                    Logs.d("newTextvgbh2", matches.toString());
                    runOnUiThread(() -> {
                        chapterNumbers.clear();
                        chapterNumbers.addAll(matches);
                        try {
                            chapterAdapter.notifyDataSetChanged();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    });
                }).start();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Plays a spoken prompt and points a helper image at a second-language button, in the
     * availability dialog or, when chooser is true, in the play dialog. With both variants at 2 it
     * runs two steps: step 0 speaks and points at the first, and when that voice ends its
     * animation is cancelled and step 1 does the same for the second. With only the first at 2 it
     * runs a single step.
     */
    public final void playHelperAnimation(int asante, int akuapem, int step, boolean chooser) {
        // The previous helper voice is released before a new one starts; playRawAudio then
        // replaces mediaPlayer with a fresh player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
        }
        if (step == 0) {
            playRawAudio(R.raw.want_asante_twi);
        } else {
            playRawAudio(R.raw.want_akuapem_twi);
        }

        if(chooser){
            chooserAsanteHelperImage.bringToFront();
            chooserAkuapemHelperImage.bringToFront();
        }
        if (asante == 2 && akuapem == 2) {
            Animation helperAnim = AnimationUtils.loadAnimation(this, R.anim.helper_animation);

            if (step == 0) {
                if(chooser){
                    chooserAsanteHelperImage.setVisibility(View.VISIBLE);
                    chooserAkuapemHelperImage.setVisibility(View.GONE);
                    chooserAsanteHelperImage.startAnimation(helperAnim);
                }else{
                    asanteHelperImage.setVisibility(View.VISIBLE);
                    akuapemHelperImage.setVisibility(View.GONE);
                    asanteHelperImage.startAnimation(helperAnim);
                }
            } else {
                if(chooser){
                    chooserAkuapemHelperImage.setVisibility(View.VISIBLE);
                    chooserAsanteHelperImage.setVisibility(View.GONE);
                    chooserAkuapemHelperImage.startAnimation(helperAnim);
                }else {
                    akuapemHelperImage.setVisibility(View.VISIBLE);
                    asanteHelperImage.setVisibility(View.GONE);
                    akuapemHelperImage.startAnimation(helperAnim);
                }
            }
        } else if (asante == 2) {
            if(chooser){
                chooserAsanteHelperImage.setVisibility(View.VISIBLE);
                Animation helperAnim = AnimationUtils.loadAnimation(this, R.anim.helper_animation);
                chooserAsanteHelperImage.startAnimation(helperAnim);
            }else {
                asanteHelperImage.setVisibility(View.VISIBLE);
                Animation helperAnim = AnimationUtils.loadAnimation(this, R.anim.helper_animation);
                asanteHelperImage.startAnimation(helperAnim);
            }
        }

        if(mediaPlayer != null) {
            // The completion listener drives the two-step sequence; after the final step the
            // player releases itself.
            mediaPlayer.setOnCompletionListener(mp -> {
                if (asante == 2 && akuapem == 2) {
                    if (step == 0) {
                        if(chooser) {
                            chooserAsanteHelperImage.getAnimation().cancel();
                        }else{
                            asanteHelperImage.getAnimation().cancel();
                        }
                        playHelperAnimation(asante, akuapem, 1, chooser);
                    } else {
                        mp.release();
                    }
                } else {
                    mp.release();
                }
            });
        }
    }

    public final void playRawAudio(int rawId) {
        mediaPlayer = new MediaPlayer();
        Uri myUri = Uri.parse("android.resource://" + getPackageName() + "/" + rawId);
        try {
            mediaPlayer.setDataSource(this, myUri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            Log.d("ioeee", ""+e);
            e.printStackTrace();
        } catch (Exception e){
            Log.d("ioeee2", ""+e);
            e.printStackTrace();
        }
    }

    /**
     * At the end of the playlist it resets the verse index, hides the player, restores the
     * next/prev bar colour for the theme and releases the player. It then shows one full-screen
     * ad: a coin flip with nextInt(2) when both kinds are loaded, otherwise whichever one is
     * loaded. The reward callback does nothing.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if(playbackState == Player.STATE_ENDED){
            currentVerseIndex = 0;
            playerContainer.setVisibility(View.GONE);
           if(!isDarkModeEnabled()){
               setNextPrevBackground(false);
           }else{
               nextPrevContainer.setBackgroundColor(resources.getColor(R.color.darkModeStatusBar));
           }
            releasePlayer();
            if(interstitialAd != null && rewardedAd != null){
                if(new Random().nextInt(2) == 0){
                        interstitialAd.show(this);
                }else{
                    rewardedAd.show(this, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {

                        }
                    });
                }
            }else if(interstitialAd != null){
                interstitialAd.show(this);
            }else if(rewardedAd != null){
                rewardedAd.show(this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {

                    }
                });
            }
        }
    }

    /**
     * Colours the next/prev bar: true gives darkModeStatusBarDark and false gives darkColor,
     * independent of the actual theme.
     */
    public final void setNextPrevBackground(boolean darkModeEnabled){
        if(darkModeEnabled){
            nextPrevContainer.setBackgroundColor(resources.getColor(R.color.darkModeStatusBarDark));
        }else{
            nextPrevContainer.setBackgroundColor(resources.getColor(R.color.darkColor));
        }
    }
    /**
     * Releases the playlist player and detaches it from the view; once exoPlayer is null, further
     * calls do nothing.
     */
    public final void releasePlayer(){
        if(exoPlayer != null){
            exoPlayer.release();
            exoPlayer = null;
        }
        if(playerView != null) {
            playerView.setPlayer(null);
        }
    }

    /**
     * Starts playback for the version whose Play button was pressed. The button id sets
     * audioVersionKey and the second-variant flag. A new player is built only when none exists, so
     * pressing Play while a playlist is loaded just closes the dialog and shows the player.
     */
    public class AudioPlayListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            boolean useAkuapem = false;
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            int buttonId = view.getId();
            if (buttonId == R.id.niv_play_1) {
                audioVersionKey = "niv_english";
            } else if (buttonId == R.id.kjv_play_1) {
                audioVersionKey = "kjv_english";
            } else if (buttonId == R.id.twi_asante1) {
                audioVersionKey = "greek";
            } else if (buttonId == R.id.twi_akuapem1) {
                audioVersionKey = "greek";
                useAkuapem = true;
            }
            BibleReader.this.useAkuapemAudio = useAkuapem;
            playerContainer.setVisibility(View.VISIBLE);
            if(!isDarkModeEnabled()) {
                setNextPrevBackground(true);
            }else{
                setNextPrevBackground( true);
            }
            if (exoPlayer == null) {
                // Buffers between 2 and 10 seconds of audio, and needs 2 seconds buffered before
                // playback starts or resumes.
                DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                        .setAllocator(new DefaultAllocator(true, 16)).setBufferDurationsMs(2000, 10000, 2000,
                        2000)
                        .setTargetBufferBytes(-1)
                        .setPrioritizeTimeOverSizeThresholds(true).build();
                AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
                DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

                exoPlayer = new SimpleExoPlayer.Builder(BibleReader.this,
                        new DefaultRenderersFactory(BibleReader.this))
                        .setTrackSelector(trackSelector).setLoadControl(loadControl).build();
                playerView.setPlayer(exoPlayer);

                ConcatenatingMediaSource concatenatingMediaSource = new ConcatenatingMediaSource();
                ArrayList<String> filePaths = new ArrayList<>();
                String filePath = "";
                // Builds one file path per verse, in list order; e.g. for NIV chapter 3 the path
                // is audioFolderPath/NIV/bookFolder/3/audio1Url. English paths use the English
                // book title; the second language uses its own title, with true as the second
                // getBookFolderNameFromApi argument.
                List<BibleTextModel> models = audioVersionKey.equals("niv_english") || audioVersionKey.equals("kjv_english") ? englishVerses : twiVerses;
                for (BibleTextModel model : models) {
                    if(audioVersionKey.equals("niv_english")){
                        filePath = audioFolderPath + pathSeparator + "NIV" +
                                pathSeparator + Constants.getBookFolderNameFromApi(bookTitleEnglish, false) +
                                pathSeparator + currentChapter +
                                pathSeparator + model.getAudio1Url();
                    }else if(audioVersionKey.equals("kjv_english")){
                        filePath = audioFolderPath + pathSeparator + "KJV" +
                                pathSeparator + Constants.getBookFolderNameFromApi(bookTitleEnglish, false) +
                                pathSeparator + currentChapter +
                                pathSeparator + model.getAudio1Url();
                    }else if(audioVersionKey.equals("greek")){
                        if(!useAkuapemAudio) {
                            filePath = audioFolderPath + pathSeparator + "ASANTETWI" +
                                    pathSeparator + Constants.getBookFolderNameFromApi(bookTitleTwi, true) +
                                    pathSeparator + currentChapter +
                                    pathSeparator + model.getAudio1Url();
                        }else{
                            filePath = audioFolderPath + pathSeparator + "AKUAPEMTWI" +
                                    pathSeparator + Constants.getBookFolderNameFromApi(bookTitleTwi, true) +
                                    pathSeparator + currentChapter +
                                    pathSeparator + model.getAudio2Url();
                        }
                    }
                    filePaths.add(filePath);

                }

                //create a default bandwidth meter
                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(BibleReader.this,
                        Util.getUserAgent(BibleReader.this,resources.getString(R.string.app_name)),
                        bandwidthMeter);

                DefaultExtractorsFactory extractor = new DefaultExtractorsFactory();
                // Constant-bitrate seeking lets files without a seek index still be sought.
                extractor.setConstantBitrateSeekingEnabled(true);

                for(String file : filePaths){
                    concatenatingMediaSource.addMediaSource(
                            new ProgressiveMediaSource.Factory(dataSourceFactory, extractor)
                                    .createMediaSource(MediaItem.fromUri(Uri.parse(file))));
                }

                // English playlists end with the bundled english_end clip; "greek" playlists have
                // no closing clip. If the raw clip cannot be opened, the playlist plays without
                // it.
                Integer closingClipId = null;
                if (!audioVersionKey.equals("greek")) {
                    closingClipId = R.raw.english_end;
                }

                if (closingClipId != null) {
                    DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(closingClipId));
                    RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(BibleReader.this);
                    try {
                        rawResourceDataSource.open(dataSpec);
                        concatenatingMediaSource.addMediaSource(
                                new ProgressiveMediaSource.Factory(dataSourceFactory, extractor)
                                        .createMediaSource(MediaItem.fromUri(rawResourceDataSource.getUri())));
                    } catch (RawResourceDataSource.RawResourceDataSourceException e) {
                        e.printStackTrace();
                        Logs.d("error_whth_addiing", e.toString());
                    }
                }
                // The controls stay on screen, with no auto-hide timeout and no hiding on touch.
                playerView.setControllerHideOnTouch(false);
                playerView.setControllerShowTimeoutMs(0);
                exoPlayer.prepare(concatenatingMediaSource);
                exoPlayer.setPlayWhenReady(true);

                // This activity listens for track changes, which drive verse highlighting, and for
                // the end state, which triggers cleanup and an ad.
                exoPlayer.addListener(BibleReader.this);
            }
            audioDialog.dismiss();
        }
    }

    /**
     * Closes the play dialog and asks the server what can be downloaded; it is attached to
     * versions with no installed audio.
     */
    public class AudioRetryListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            if(audioDialog != null) {
                audioDialog.dismiss();
            }
            checkAudioAvailability();
        }
    }
    /**
     * Holds the server's availability flags for one dialog. A tap dismisses that dialog and starts
     * a download only if the tapped version was reported available, so an installed button
     * carrying this listener does nothing while its flag is false.
     */
    public class AudioDownloadListener implements View.OnClickListener {
        public boolean nivAvailable;
        public boolean kjvAvailable;
        public boolean asanteAvailable;
        public boolean akuapemAvailable;

        public AudioDownloadListener(boolean niv, boolean kjv, boolean asante, boolean akuapem){
            nivAvailable = niv;
            kjvAvailable = kjv;
            asanteAvailable = asante;
            akuapemAvailable = akuapem;
        }
        @Override
        public void onClick(View view) {
            int buttonId = view.getId();
            audioAvailabilityDialog.dismiss();
            switch (buttonId){
                case R.id.niv:
                    if(nivAvailable) {
                        downloadAudio("niv_english", bookTitleEnglish, currentChapter, false);
                    }
                    break;
                case R.id.kjv:
                    if(kjvAvailable) {
                        downloadAudio("kjv_english", bookTitleEnglish, currentChapter, false);
                    }
                    break;
                case R.id.twiAsante:
                    if(asanteAvailable) {
                        downloadAudio("greek", bookTitleTwi, currentChapter, false);
                    }
                    break;
                case R.id.twiAkuapem:
                    if(akuapemAvailable) {
                        downloadAudio("greek", bookTitleTwi, currentChapter, true);
                    }
                    break;
            }
        }
    }

    /**
     * Requests one chapter's audio for a table, book and chapter; for "greek", isAkuapem picks the
     * second variant. The activity is passed to AudioDownloadCallback as its
     * AudioDownloadReceiver, and the loading message stays up until that callback ends it.
     */
    public final void downloadAudio(String tablename, String book, int chapter,boolean isAkuapem) {
        if(mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
        JSONObject postData = new JSONObject();
        JSONObject object = new JSONObject();
        try {
            postData.put("action", "bible@getAudioChapter");
            object.put("tableName", tablename);
            object.put("book", book);
            object.put("chapter", chapter);
            object.put("isAkuapem", isAkuapem);
            object.put("packagename", "com.pelvatro.superenglishandgreekbible");
            postData.put("data", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logs.d("datais", postData.toString());
        loadingDialog.showMessage("Downloading data. This may take a minute or less");

        ActivityHelper.sendRequest(postData, new AudioDownloadCallback(this));
    }

    /**
     * Shows the chapter numbers in the sheet grid. It wraps the activity's chapterNumbers list
     * directly, so once notified it shows the filtering done in afterTextChanged and the clearing
     * done in onStateChanged.
     */
    public class ChapterAdapter extends RecyclerView.Adapter {
        public List<Integer> chapterNumbers;
        public Context context;


        public ChapterAdapter(Context context, List<Integer> numbers) {
            chapterNumbers = numbers;
            this.context = context;
        }

        public class ChapterViewHolder extends RecyclerView.ViewHolder {
            public TextView chapterNumberView;
            public LinearLayout chapterRoot;
            public TextView chapterTextView;

            public ChapterViewHolder(View itemView) {
                super(itemView);
                chapterNumberView = itemView.findViewById(R.id.chapterNumber);
                chapterRoot = itemView.findViewById(R.id.chapterViewRoot);
                chapterTextView = itemView.findViewById(R.id.chapterText);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chapters_single_row, parent, false);
            return new ChapterViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
            ChapterViewHolder holder = (ChapterViewHolder) h;

            // Dark mode is read from preferences on every bind, so rows bound after a theme change
            // pick it up.
            holder.chapterNumberView.setText("" + String.valueOf(chapterNumbers.get(position)));
            AppPreferences preferences = AppPreferences.getInstance();
            Resources resources = context.getResources();
            if (preferences.getString("darkModeKey").equals("true") || Constants.isDarkModeEnabled) {
                holder.chapterRoot.setBackground(resources.getDrawable(R.drawable.chapters_list_dark_mode_background));
                holder.chapterNumberView.setTextColor(resources.getColor(R.color.darkModeTwiTextColor));
                holder.chapterTextView.setTextColor(resources.getColor(R.color.colorPrimaryLight2));
            }

            // A chapter tap switches the whole reader to currentBook: the titles and chapter count
            // change, the navigation index is set and loadChapter runs. The position is read from
            // the holder at tap time, because the position from bind time can be stale after the
            // list is filtered.
            holder.chapterRoot.setOnClickListener(v -> {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                if(currentBook != null) {
                    bookTitleEnglish = currentBook.getBookTitleEnglish();
                    bookTitleTwi = currentBook.getBookTitleTwi();
                    chapterCount = currentBook.getNumberOfChapters();
                    navChapterIndex = chapterNumbers.get(holder.getAdapterPosition());
                    loadChapter(chapterNumbers.get(holder.getAdapterPosition()));
                    String languageSettings = preferences.getString("language_settings");
                    String actionbarTitleValue;
                    // The toolbar title uses the second-language title only when
                    // "language_settings" equals the local string resource exactly.
                    if (languageSettings.equals(BibleReader.this.resources.getString(R.string.local))) {
                        actionbarTitleValue = currentBook.getBookTitleTwi();
                    } else {
                        actionbarTitleValue = currentBook.getBookTitleEnglish();
                    }

                    if(actionbarTitle != null){
                        actionbarTitle.setText(actionbarTitleValue);
                    }else{
                        setTitle(actionbarTitleValue);
                    }
                }
            });

        }

        /**
         * Counts the shared list, so the grid shows exactly what afterTextChanged left in
         * chapterNumbers.
         */
        @Override
        public int getItemCount() {
            Logs.d("wowow", chapterNumbers.toString());
            return chapterNumbers.size();
        }
    }

    /**
     * Disables the version already shown and disables audio when either verse list is empty. The
     * brightness item is enabled only in dark mode; otherwise it keeps its state from the menu
     * resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.readers_menu, menu);
        nivMenuItem = menu.findItem(R.id.version_niv);
        kjvMenuItem = menu.findItem(R.id.version_kjv);
        audioMenuItem = menu.findItem(R.id.audio);

        if (englishTableName != null) {

            if(englishTableName.equalsIgnoreCase("niv_english")){
                nivMenuItem.setEnabled(false);
            }
            if(englishTableName.equalsIgnoreCase("kjv_english")){
                kjvMenuItem.setEnabled(false);
            }
        }
        if(englishVerses.size() < 1 || twiVerses.size() < 1){
            audioMenuItem.setEnabled(false);
        }

        MenuItem toggleNightModeBrightness = menu.findItem(R.id.text_brightness);
        if (prefs.getString("darkModeKey").equals("true") || Constants.isDarkModeEnabled) {
            toggleNightModeBrightness.setEnabled(true);
        }

        return true;
    }


    /**
     * Dispatches the toolbar menu items; every path falls through to super, whose result is
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            onBackPressed();
            return true;
        }
        // The toolbar bookmark saves the whole chapter with an empty verse field. It is refused
        // when any loaded English verse already has a bookmark.
        if (item.getItemId() == R.id.bookmark) {
            if(!Constants.hasBookMark(englishVerses)) {
                showBookmarkDialog("");
            }else{
                ActivityHelper.showToast(this, resources.getString(R.string.some_verses_already_bookmarked));
            }

        } else if(item.getItemId() == R.id.download_dictionary){
            // If the dictionary table already holds words, a warning that they will be deleted is
            // added; the download itself runs in DictionaryDownloadService.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            SQLiteDatabase database = bookmarkHelper.getWritableDatabase();
            String specialPart = "";
            int wordsInDb  = bookmarkHelper.countDictionaryWords(database);
            if(wordsInDb > 0){
                specialPart = " "+resources.getString(R.string.dictionary_your_previous_data_deletion_msg);
            }
            database.close();
            builder.setMessage(resources.getString(R.string.dictionary_you_can_still_use_and_naviate_mgs) + specialPart)
                    .setPositiveButton(resources.getString(R.string.download), (dialog, id) -> {
                        Intent intent = new Intent(this, DictionaryDownloadService.class);
                        startService(intent);
                    })
                    .setNegativeButton(resources.getString(R.string.not_now), (dialog, id) -> {
                        dialog.cancel();
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.setTitle(resources.getString(R.string.offline_dictionary));
            alertDialog.show();
        } else if (item.getItemId() == R.id.settings) {
            // Restores alpha and position because hideTextSizePanel left the panel faded and off
            // screen.
            textSizeLayout.setVisibility(View.VISIBLE);
            textSizeLayout.animate().alpha(1f).translationX(0);
        } else if (item.getItemId() == R.id.englishOnly) {
            gridLayout.setVisibility(View.GONE);
            twiOnlyRecycler.setVisibility(View.GONE);
            englishOnlyRecycler.setVisibility(View.VISIBLE);
        } else if (item.getItemId() == R.id.twiOnly) {
            gridLayout.setVisibility(View.GONE);
            twiOnlyRecycler.setVisibility(View.VISIBLE);
            englishOnlyRecycler.setVisibility(View.GONE);
        } else if (item.getItemId() == R.id.both) {
            gridLayout.setVisibility(View.VISIBLE);
            twiOnlyRecycler.setVisibility(View.GONE);
            englishOnlyRecycler.setVisibility(View.GONE);
        } else if (item.getItemId() == R.id.audio) {
            // Audio features are gated by MainActivity.ensureRegistered, which is given this
            // screen's class name.
            if(MainActivity.ensureRegistered(this, getClass().getSimpleName())) {
                showAudioChooser();
            }
        } else if (item.getItemId() == R.id.version_kjv) {
            // Switching version reloads only the English side, and the chosen item is disabled so
            // it cannot be picked again.
            englishTableName = "kjv_english";
            kjvMenuItem.setEnabled(false);

            nivMenuItem.setEnabled(true);
            loadSelectedVerses();
        } else if (item.getItemId() == R.id.version_niv) {
            englishTableName = "niv_english";
            kjvMenuItem.setEnabled(true);
            nivMenuItem.setEnabled(false);
            loadSelectedVerses();
        } else if (item.getItemId() == R.id.text_brightness) {
            // The brightness panel opens only in dark mode, matching the item's enabled state.
            if (prefs.getString("darkModeKey").equals("true") || Constants.isDarkModeEnabled) {
                brightnessContainer.setVisibility(View.VISIBLE);
                brightnessContainer.animate().setDuration(500).alpha(1f).translationX(0);
            }
        }
        else if(item.getItemId() == R.id.font_style){
            // The chosen radio button maps to a font key from "0" to "10", which is applied to
            // both adapters and saved as "default_font". A missing font resource, or no radio
            // button checked, saves "", which onCreate skips.
            fontStyleDialog = PopupDialogFragment.newInstance(R.layout.font_style_change_layout, (v, b) -> {
                        Button cancel = v.findViewById(R.id.cancel);
                        Button save = v.findViewById(R.id.save);
                        RadioGroup fontRadioGroup = v.findViewById(R.id.fonts);
                        save.setOnClickListener(v1 -> {
                            String selectedFont = "";
                            switch (fontRadioGroup.getCheckedRadioButtonId()) {
                                case R.id.font_0:
                                    try {
                                        twiAdapter.setTypeface(Constants.getFont(this, "0"));
                                        englishAdapter.setTypeface(Constants.getFont(this, "0"));
                                        selectedFont = "0";
                                        break;
                                    } catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                        selectedFont = "";
                                        break;
                                    }
                                case R.id.font_1:
                                    try {
                                        twiAdapter.setTypeface(Constants.getFont(this, "1"));
                                        englishAdapter.setTypeface(Constants.getFont(this, "1"));
                                        selectedFont = "1";
                                        break;
                                    } catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                        selectedFont = "";
                                        break;
                                    }
                                case R.id.font_2:
                                    try {
                                        twiAdapter.setTypeface(Constants.getFont(this, "2"));
                                        englishAdapter.setTypeface(Constants.getFont(this, "2"));
                                        selectedFont = "2";
                                        break;
                                    } catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                        selectedFont = "";
                                        break;
                                    }
                                case R.id.font_3:
                                    try {
                                        twiAdapter.setTypeface(Constants.getFont(this, "3"));
                                        englishAdapter.setTypeface(Constants.getFont(this, "3"));
                                        selectedFont = "3";
                                        break;
                                    } catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                        selectedFont = "";
                                        break;
                                    }
                                case R.id.font_4:
                                    try {
                                        twiAdapter.setTypeface(Constants.getFont(this, "4"));
                                        englishAdapter.setTypeface(Constants.getFont(this, "4"));
                                        selectedFont = "4";
                                        break;
                                    } catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                        selectedFont = "";
                                        break;
                                    }
                                case R.id.font_5:
                                    try {
                                        twiAdapter.setTypeface(Constants.getFont(this, "5"));
                                        englishAdapter.setTypeface(Constants.getFont(this, "5"));
                                        selectedFont = "5";
                                        break;
                                    } catch (Resources.NotFoundException e) {
                                         e.printStackTrace();
                                         selectedFont = "";
                                         break;
                                    }
                                case R.id.font_6:
                                    try {
                                        twiAdapter.setTypeface(Constants.getFont(this, "6"));
                                        englishAdapter.setTypeface(Constants.getFont(this, "6"));
                                        selectedFont = "6";
                                        break;
                                    } catch (Resources.NotFoundException e) {
                                         e.printStackTrace();
                                         selectedFont = "";
                                         break;
                                    }
                                case R.id.font_7:
                                    try {
                                        twiAdapter.setTypeface(Constants.getFont(this, "7"));
                                        englishAdapter.setTypeface(Constants.getFont(this, "7"));
                                        selectedFont = "7";
                                        break;
                                    }catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                        selectedFont = "";
                                        break;
                                    }
                                case R.id.font_8:
                                    try {
                                        twiAdapter.setTypeface(Constants.getFont(this, "8"));
                                        englishAdapter.setTypeface(Constants.getFont(this, "8"));
                                        selectedFont = "8";
                                        break;
                                    }catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                        selectedFont = "";
                                        break;
                                    }
                                case R.id.font_9:
                                    try {
                                        twiAdapter.setTypeface(Constants.getFont(this, "9"));
                                        englishAdapter.setTypeface(Constants.getFont(this, "9"));
                                        selectedFont = "9";
                                        break;
                                    } catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                        selectedFont = "";
                                        break;
                                    }
                                case R.id.font_10:
                                    try {
                                        twiAdapter.setTypeface(Constants.getFont(this, "10"));
                                        englishAdapter.setTypeface(Constants.getFont(this, "10"));
                                        selectedFont = "10";
                                        break;
                                    } catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                        selectedFont = "";
                                        break;
                                    }

                            }

                            prefs.putString("default_font", selectedFont);
                            fontStyleDialog.dismiss();
                            fontStyleDialog = null;
                        });

                        cancel.setOnClickListener(v1 -> {
                            fontStyleDialog.dismiss();
                            fontStyleDialog = null;
                        });
                    }
                    , R.style.DialogAnimation);
            fontStyleDialog.setCancelable(true);
            fontStyleDialog.show(getSupportFragmentManager(), "dialog");
        }else if(item.getItemId() == android.R.id.home){
            finish();
        }
        else if(item.getItemId() == R.id.version_compare){
            showVersionCompare(false);
        }else if(item.getItemId() == R.id.download_bulk_audio){
            if(MainActivity.ensureRegistered(this, getClass().getSimpleName())) {
                Intent intent = new Intent(this, BulkAudioDownload.class);
                startActivity(intent);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-reads the English list from the new table with queryVerses and the current
     * verseSelection, and hands it to the adapter through its verses field. The second-language
     * list is left as it was.
     */
    public final void loadSelectedVerses() {
        bibleDataSource.openDatabase();
        englishVerses = bibleDataSource.queryVerses(englishTableName, bookTitleEnglish, currentChapter, verseSelection).getBibleTextModels();
        englishAdapter.verses = englishVerses;
        englishAdapter.notifyDataSetChanged();
        bibleDataSource.close();
    }

    /**
     * Closes the action menu, then opens the bookmark dialog with the selection written as a
     * reference such as "16-18".
     */
    public class BookmarkSelectionListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            fabMenu.close(true);
            showBookmarkDialog(formatVerseSelection(selectedVerses));
        }
    }

    /**
     * Builds one text from the selection and either copies it or opens a share chooser. The text
     * starts with "English title | second title" and a blank line. Each verse then gets a language
     * label and "chapter:verse text", e.g. "3:16 ...", followed by the install line and the store
     * link.
     */
    public class ShareOrCopyListener implements View.OnClickListener {
        public boolean copyMode;

        public ShareOrCopyListener(boolean copyMode) {
            this.copyMode = copyMode;
        }

        @Override
        public void onClick(View v) {
            if (selectedVerses.size() > 0) {
                String verseTit = bookTitleEnglish + " | " + bookTitleTwi + "\n" + "\n";
                String versesText = "";
                for (ShareModel model : selectedVerses) {
                    versesText = versesText + (model.isEnglish() ? "English \n" : resources.getString(R.string.local)+"\n") + currentChapter + ":" + model.getVersenum() + " " + model.getText() + "\n \n";
                }
                versesText = versesText + "\n" + resources.getString(R.string.to_install_app);
                String shareText = versesText + "\n" + "\n https://play.google.com/store/apps/details?id=com.pelvatro.superenglishandgreekbible\n\n";

                // The selection is cleared and the rows redrawn before copying or sharing, whether
                // or not that then succeeds.
                selectedVerses.clear();
                updateFabVisibility();
                englishAdapter.notifyDataSetChanged();
                twiAdapter.notifyDataSetChanged();
                if (copyMode) {
                    String copyStatusText = verseTit + shareText;
                    boolean copyStatus = false;
                    // The clipboard entry is labelled with the app name. Any failure leaves
                    // copyStatus false and shows the copy error toast.
                    try {
                        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
                                .setPrimaryClip(ClipData.newPlainText(getResources().getString(R.string.app_name), copyStatusText));
                        copyStatus = true;
                    } catch (Exception e) {

                    }
                    if (copyStatus)
                        ActivityHelper.showToast(BibleReader.this, resources.getString(R.string.text_copied));
                    else
                        ActivityHelper.showToast(BibleReader.this, resources.getString(R.string.error_when_copying_text));
                } else {
                    // Failures while starting the share chooser are swallowed without a message.
                    try {
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, verseTit);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, verseTit + shareText);
                        startActivity(Intent.createChooser(sharingIntent, resources.getString(R.string.choose_app_to_share)));
                    } catch (Exception e) {

                    }
                }

            }
        }
    }

    /**
     * Pager adapter over two parallel lists filled in onCreate. A fragment and its title must be
     * added together so that the indexes used by getItem and getPageTitle match.
     */
    public class TestamentPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> fragmentTitles = new ArrayList<>();

        public TestamentPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * Each colour widget n sets bookmarkColor to "n" and shows only indicator n-1; e.g. widget 4
     * sets "4" and shows index 3.
     */
    public class BookmarkColorListener implements View.OnClickListener {
        public TextView[] verseIndicators;

        public BookmarkColorListener(TextView[] verseIndicators) {
            this.verseIndicators = verseIndicators;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bk_widget_1:
                    bookmarkColor = "1";
                    int i = 0;
                    while (i < verseIndicators.length) {

                        if (i == 0) {
                            verseIndicators[i].setVisibility(View.VISIBLE);
                        } else {
                            verseIndicators[i].setVisibility(View.GONE);
                        }
                        i = i + 1;
                    }
                    break;
                case R.id.bk_widget_2:
                    bookmarkColor = "2";
                    int x = 0;
                    while (x < verseIndicators.length) {
                        if (x == 1) {
                            verseIndicators[x].setVisibility(View.VISIBLE);
                        } else {
                            verseIndicators[x].setVisibility(View.GONE);
                        }
                        x = x + 1;
                    }
                    break;
                case R.id.bk_widget_3:
                    bookmarkColor = "3";
                    int z = 0;
                    while (z < verseIndicators.length) {
                        if (z == 2) {
                            verseIndicators[z].setVisibility(View.VISIBLE);
                        } else {
                            verseIndicators[z].setVisibility(View.GONE);
                        }
                        z = z + 1;
                    }
                    break;
                case R.id.bk_widget_4:
                    bookmarkColor = "4";
                    int y = 0;
                    while (y < verseIndicators.length) {
                        if (y == 3) {
                            verseIndicators[y].setVisibility(View.VISIBLE);
                        } else {
                            verseIndicators[y].setVisibility(View.GONE);
                        }
                        y = y + 1;
                    }
                    break;
                case R.id.bk_widget_5:
                    bookmarkColor = "5";
                    int zx = 0;
                    while (zx < verseIndicators.length) {
                        if (zx == 4) {
                            verseIndicators[zx].setVisibility(View.VISIBLE);
                        } else {
                            verseIndicators[zx].setVisibility(View.GONE);
                        }
                        zx = zx + 1;
                    }
                    break;
            }

        }
    }

    /**
     * Handles Save and Cancel in the bookmark dialog. Save needs a non-empty title. An empty
     * bookmarkCode inserts a new bookmark from the dialog's verse field; otherwise the existing
     * bookmark is updated with the verses passed at construction.
     */
    public class BookmarkDialogListener implements View.OnClickListener {
        public int bookmarkId;
        public String bookmarkCode;
        public String bookmarkVerses;

        public BookmarkDialogListener(int bookmarkId, String bookmarkCode, String bookmarkTitle, String bookmarkVerses) {
            this.bookmarkId = bookmarkId;
            this.bookmarkCode = bookmarkCode;
            this.bookmarkVerses = bookmarkVerses;
        }

        @Override
        public void onClick(View view) {
            int buttonId = view.getId();
            String title = bookmarkTitleEdit.getText().toString().trim();
            // The title check applies to Save only; Cancel with an empty title still closes the
            // dialog.
            if (title.equals("") && buttonId == R.id.saveBookmarkButton) {
                try {
                    MessagePopup.show(BibleReader.this, getSupportFragmentManager(),
                            resources.getString(R.string.enter_bookmark_title),
                            0);
                }catch (Exception e){
                    ActivityHelper.showToast(BibleReader.this, resources.getString(R.string.enter_bookmark_title));
                }
                return;
            }
            String verseSelection = bookmarkVersesEdit.getText().toString().trim();

            if (!database.isOpen()) {
                database = bookmarkHelper.getWritableDatabase();
            }

            if (buttonId == R.id.saveBookmarkButton) {
                loadingDialog.showMessage("Validating...");
                // The work is posted straight back to the UI thread, so the database calls below
                // run on the UI thread while the loading message shows.
                new Thread(() -> {
                    runOnUiThread(() -> {
                        String p_time = "";
                        String bookMarkCode = "";
                        if (bookmarkCode.equals("")) {
                            // The code and creation time come from android.icu SimpleDateFormat,
                            // which needs API 24; below that, both stay "". The code pattern
                            // yyMMddHHmmssZ gives a stamp to the second, with the time zone
                            // offset.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                String parseDateformat = "yyyy-MM-dd HH:mm:ss";
                                SimpleDateFormat parseFormat = new SimpleDateFormat(parseDateformat);
                                p_time = parseFormat.format(new Date());
                                bookMarkCode = new SimpleDateFormat("yyMMddHHmmssZ").format(new Date());
                            }

                            ContentValues bookmarkValues = new ContentValues();
                            bookmarkValues.put("title", title);
                            bookmarkValues.put("bookEnglish", bookTitleEnglish);
                            bookmarkValues.put("bookTwi", bookTitleTwi);
                            bookmarkValues.put("chapterNum", currentChapter);
                            bookmarkValues.put("verseNum", verseSelection);
                            bookmarkValues.put("dateCreated", p_time);
                            bookmarkValues.put("bookMarkColor", bookmarkColor);
                            bookmarkValues.put("bookMarkCode", bookMarkCode);

                            long insertResponse = bookmarkHelper.insertBookmark(BibleReader.this, database, bookmarkValues, bookmarkColor);
                            // SQLite insert reports -1 on failure, so any value from 0 up counts
                            // as saved. The verse lists are then reloaded so the new bookmark
                            // shows, and the adapters get the new lists.
                            if (insertResponse > -1) {
                                try {
                                    MessagePopup.show(BibleReader.this, getSupportFragmentManager(),
                                            resources.getString(R.string.bookmark_saved_successfull),
                                            MessagePopup.successType);
                                }catch (Exception e){
                                    ActivityHelper.showToast(BibleReader.this, resources.getString(R.string.bookmark_saved_successfull));
                                }
                                pendingBookmarkText = "";
                                loadVerses();
                                bookmarkDialog.dismiss();
                                selectedVerses.clear();
                                updateFabVisibility();
                                englishAdapter.setVerses(englishVerses);
                                twiAdapter.setVerses(twiVerses);
                            } else {
                                try {
                                    MessagePopup.show(BibleReader.this, getSupportFragmentManager(),
                                            resources.getString(R.string.bookmark_failed),
                                            MessagePopup.errorType);
                                }catch (Exception e){
                                    ActivityHelper.showToast(BibleReader.this, resources.getString(R.string.bookmark_failed));
                                }
                            }
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("title", title);
                            values.put("verseNum", bookmarkVerses);
                            values.put("bookMarkColor", bookmarkColor);

                            int updateResponse = bookmarkHelper.updateBookmark(BibleReader.this, database, values, bookmarkId,
                                    bookmarkCode,
                                    bookTitleEnglish,
                                    bookTitleTwi,
                                    currentChapter,
                                    bookmarkVerses);
                            // An update counts as done when at least one row changed.
                            if (updateResponse > 0) {
                                try {
                                    MessagePopup.show(BibleReader.this, getSupportFragmentManager(),
                                            resources.getString(R.string.bookmark_updated),
                                            MessagePopup.successType);
                                }catch (Exception e){
                                    ActivityHelper.showToast(BibleReader.this, resources.getString(R.string.bookmark_updated));
                                }
                                pendingBookmarkText = "";
                                bookmarkDialog.dismiss();
                                selectedVerses.clear();
                                updateFabVisibility();
                                englishAdapter.setVerses(englishVerses);
                                twiAdapter.setVerses(twiVerses);
                            } else {
                                try {
                                    MessagePopup.show(BibleReader.this, getSupportFragmentManager(),
                                            resources.getString(R.string.unable_to_save_bookmark),
                                            MessagePopup.errorType);
                                }catch (Exception e){
                                    ActivityHelper.showToast(BibleReader.this, resources.getString(R.string.unable_to_save_bookmark));
                                }
                            }
                        }
                        // Whatever the outcome, the colour goes back to "1" and the loading
                        // message closes.
                        bookmarkColor = "1";
                        loadingDialog.dismiss();
                    });
                }).start();
            } else if (buttonId == R.id.cancelButton) {
                if(bookmarkDialog != null) {
                    bookmarkDialog.dismiss();
                }
            }
        }
    }
}
