/*
 * Shows the current book's chapter numbers in a three-column grid, lets the user filter them by
 * typed digits or spoken words, and opens the reader screen for the tapped chapter. onCreate and
 * onResume read the book title and chapter count from Constants and fill allChapters and
 * displayedChapters with 1..count. The adapter holds displayedChapters itself, so every filter
 * changes that list in place and then calls notifyDataSetChanged. Queries go through
 * filterChapters; a non-blank one is matched on a worker thread by searchChapters, which hands the
 * matches back on the UI thread.
 */
package com.pelvatro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.SearchQueryListener;
import app.books.NumberTable;
import app.books.NumberWord;
import app.dialogs.MessagePopup;
import app.prefs.AppPreferences;

import com.pelvatro.dataModels.Config;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.dataModels.Logs;
import com.pelvatro.quiz.components.views.BaseView;
import com.pelvatro.superenglishandgreekbible.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Chapters extends BaseView implements Config.OnNativeAdLoaded {
    public ConstraintLayout rootLayout;
    public LinearLayout contentView;
    public NativeAd nativeAd;
    public String bookTitleEnglish = "", bookTitleTwi = "";
    public int numberOfChapters = 0;
    /**
     * The same list object the adapter reads; it is only cleared and refilled, never reassigned,
     * so the grid keeps seeing it.
     */
    public ArrayList<Integer> displayedChapters = new ArrayList<>();
    /**
     * Always 1..numberOfChapters; typed searches match against it, a blank query restores it, and
     * its size is passed to the reader as the chapter count.
     */
    public ArrayList<Integer> allChapters = new ArrayList<>();
    public MaterialSearchView searchView;
    public RecyclerView chaptersRecycler;
    public TextView noResultsText;
    public ChapterAdapter adapter;
    public Resources myResources;
    public AppPreferences myPreference;
    public Toolbar toolbar;
    /**
     * Set in onCreate before the ad is loaded, because loadNativeAd receives it.
     */
    public boolean darkModeEnabled = false;

    // Entry point used by the search query listener
    public static void applyFilter(Chapters chapters, String newText, boolean isVoiceSearch){
        chapters.filterChapters(newText, isVoiceSearch);
    }

    @Override
    public void onActivityResult(int request_code, int result_code, Intent i){
        super.onActivityResult(request_code, result_code, i);
        // Request code 1 is the one used when launching speech recognition below, so cancelled or
        // foreign results are ignored.
        if(request_code == 1 && result_code == RESULT_OK && i != null){
            ArrayList<String> res = i.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            Logs.d("dcfgvbh", res.toString());
            // Only the first recognition result is used, the recognizer's most likely one, and it
            // is filtered with isVoiceSearch true so number words can match.
            if(res.size() > 0){
                filterChapters(res.get(0), true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatus();
        setContentView(R.layout.chapters_layout);

        //setting up the toolbar to the activity
        toolbar = findViewById(R.id.toolbarchapters);
        setSupportActionBar(toolbar);

        myResources = getResources();
        rootLayout = findViewById(R.id.root);
        contentView = findViewById(R.id.content_view);
        myPreference = AppPreferences.getInstance();

        bookTitleEnglish = Constants.getBookTitleEnglish();
        bookTitleTwi = Constants.getBookTitleTwi();
        numberOfChapters = Constants.getBookNumberOfChapters();

        noResultsText = findViewById(R.id.no_math);

        // Dark mode is on when the stored preference string is "true" or the Constants flag is
        // set; onBindViewHolder repeats the same test to style each row.
        if (myPreference.getString("darkModeKey").equals("true") || Constants.isDarkModeEnabled){
            Window window = Chapters.this.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(Chapters.this, R.color.darkModeStatusBar));
            }

            rootLayout.setBackgroundColor(getResources().getColor(R.color.darkModeTwi));
            toolbar.setBackgroundColor(getResources().getColor(R.color.toolbarLight));

            darkModeEnabled = true;
        }

        Config.loadNativeAd(this, findViewById(R.id.template_ad), contentView, rootLayout, darkModeEnabled, false, this, BibleReader.class);

        //for assigning the chapter numbers into an array list
        for (int i = 0; i < numberOfChapters; i++){
            allChapters.add(i + 1);
            displayedChapters.add(i + 1);
        }

        String lang_code = myPreference.getString("language_settings");

        // Local-language settings show the capitalized Twi title; any other language code shows
        // the English title.
        if (Config.isLocalMain(lang_code) || Config.isLocalSecondary(lang_code)){
            String twiTitle = Constants.capitalizeWord(bookTitleTwi);
            if (getSupportActionBar() != null){
                getSupportActionBar().setTitle(twiTitle);
            }else{
                setTitle(twiTitle);
            }
        }else{
            setTitle(bookTitleEnglish);
        }

        // Throws if there is no support action bar; the setSupportActionBar call above is what
        // supplies it.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.search_view);
        EditText searchField = searchView.findViewById(R.id.searchTextView);
        // The numeric keyboard keeps typed queries to digits, which searchChapters matches as
        // substrings of chapter numbers.
        searchField.setInputType(InputType.TYPE_CLASS_NUMBER);
        String title = myResources.getString(R.string.chapters_search);
        searchField.setHint(title);
        searchField.setHintTextColor(getResources().getColor(R.color.materialSearchHintColor));

        //setting up RecyclerView
        chaptersRecycler = findViewById(R.id.chaptersRecyclerView);
        chaptersRecycler.hasFixedSize();

        //has a fixed number of columns, which is 3
        chaptersRecycler.setLayoutManager(new GridLayoutManager(this, 3));

        //set adapter to the recyclerView
        adapter = new ChapterAdapter(displayedChapters);
        chaptersRecycler.setAdapter(adapter);

        searchView.setOnQueryTextListener(new SearchQueryListener(this));
    }

    /**
     * Kept only so onDestroy can release the ad.
     */
    public void onLoad(NativeAd ad){
        nativeAd = ad;
    }

    @Override
    public void onDestroy(){
        if(nativeAd != null){
            nativeAd.destroy();
        }

        super.onDestroy();
    }

    /**
     * Binds each number in chapterNumbers to a grid cell and opens BibleReader when the cell is
     * tapped.
     */
    public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ChapterViewHolder> {
        public List<Integer> chapterNumbers;

        public ChapterAdapter(List<Integer> chapterNumbers) {
            this.chapterNumbers = chapterNumbers;
        }

        public class ChapterViewHolder extends RecyclerView.ViewHolder {
            public TextView numberView;
            public LinearLayout rowLayout;
            public TextView textView;

            public ChapterViewHolder (@NonNull View itemView, final SearchQueryListener listener) {
                super(itemView);

                numberView = itemView.findViewById(R.id.chapterNumber);
                rowLayout = itemView.findViewById(R.id.chapterViewRoot);
                textView = itemView.findViewById(R.id.chapterText);
            }
        }

        @Override
        public int getItemCount() {
            Logs.d("wowow", chapterNumbers.toString());
            return chapterNumbers.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ChapterViewHolder holder, int position) {
            holder.numberView.setText("" + chapterNumbers.get(position));

            // Dark styling is only ever applied here and is never reverted on a recycled row.
            if (myPreference.getString("darkModeKey").equals("true") || Constants.isDarkModeEnabled) {
                holder.rowLayout.setBackground(myResources.getDrawable(R.drawable.chapters_list_dark_mode_background));

                holder.numberView.setTextColor(myResources.getColor(R.color.darkModeTwiTextColor));
                holder.textView.setTextColor(myResources.getColor(R.color.colorPrimaryLight2));
            }

            // The position is read when the tap happens, so the chapter sent is the one in the
            // current filtered list. The intent carries both titles, that chapter and the full
            // chapter count.
            holder.rowLayout.setOnClickListener(v -> {
                Intent intent = new Intent(getApplicationContext(), BibleReader.class);
                intent.putExtra(Constants.bookTitleEnglishKey, bookTitleEnglish);
                intent.putExtra(Constants.bookTitleTwiKey, bookTitleTwi);
                intent.putExtra(Constants.bookChapterKey, chapterNumbers.get(holder.getAdapterPosition()));
                intent.putExtra(Constants.numberOfChaptersKey, allChapters.size());
                startActivity(intent);
            });
        }

        @Override
        public ChapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chapters_single_row, parent, false);

            return new ChapterViewHolder(view, null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        MenuItem voiceSearch = menu.findItem(R.id.action_voice);
        // The voice item is hidden, and the search item is attached to the search view, so tapping
        // it opens the search bar.
        voiceSearch.setVisible(false);
        searchView.setMenuItem(item);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // Home closes this screen. Voice starts speech recognition only if some activity can
        // handle it.
        switch(id){
            case android.R.id.home:
                finish();
                break;

            case R.id.action_voice:
                boolean recognizerAvailable = false;
                PackageManager pm= getPackageManager();
                // An empty list means no installed activity handles the speech recognition intent.
                List<ResolveInfo> lists = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH),0);
                // Without a speech recognizer the unsupported-device popup below is shown.
                if(lists.size() > 0){
                    recognizerAvailable = true;
                }
                if(recognizerAvailable){
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    // Recognition language is fixed to US English, whatever the app language.
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say the chapter number");
                    try {
                        // Request code 1 is the value onActivityResult checks for.
                        startActivityForResult(intent,1);
                    }catch (ActivityNotFoundException a){

                    }
                }else{
                    MessagePopup.show(this, getSupportFragmentManager(), myResources.getString(R.string.phone_voice_unsupported), 0);
                }
                break;
        }


        // Both handled cases still fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Config.setLanguageForApp(this);

        bookTitleEnglish = Constants.getBookTitleEnglish();
        bookTitleTwi = Constants.getBookTitleTwi();
        numberOfChapters = Constants.getBookNumberOfChapters();

        allChapters.clear();
        displayedChapters.clear();
        //for assigning the chapter numbers into an array list
        for (int i = 0; i < numberOfChapters; i++){
            allChapters.add(i + 1);
            displayedChapters.add(i + 1);
            adapter.notifyDataSetChanged();
        }
        // A book with no chapters sends the user back to MainActivity and closes this screen.
        if (displayedChapters.size() < 1){
            Intent mainIntent = new Intent(Chapters.this, MainActivity.class);
            navigateUpTo(mainIntent);
            finish();
        }

        String lang_code = myPreference.getString("language_settings");

        // Unlike onCreate, this sets the Twi title as stored, without capitalizing it.
        if (Config.isLocalMain(lang_code) || Config.isLocalSecondary(lang_code)){
            setTitle(bookTitleTwi);
        }else{
            setTitle(bookTitleEnglish);
        }

        adapter.notifyDataSetChanged();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A blank or whitespace-only query restores the full list at once on the calling thread and
     * hides the no-results text. Any other query starts a new thread for searchChapters.
     */
    public final void filterChapters(String newText, boolean isVoiceSearch){
        Logs.d("newText", newText);
        if(newText.trim().equals("")){
            displayedChapters.clear();
            noResultsText.setVisibility(View.GONE);
            displayedChapters.addAll(allChapters);
            adapter.notifyDataSetChanged();
        }else{
            (new Thread(() -> searchChapters(isVoiceSearch, newText))).start();
        }
    }
    /**
     * Runs on a worker thread and collects the matches in its own list; displayedChapters, which
     * the adapter reads, is replaced only on the UI thread through runOnUiThread.
     */
    public void searchChapters(boolean isVoiceSearch, String newText){
        // Matches are collected here and touch no shared list until the UI-thread step below.
        ArrayList<Integer> found = new ArrayList<>();
        if (isVoiceSearch){
            for (int j = 0; j < NumberTable.entries.length; j++) {
                NumberWord n = NumberTable.entries[j];
                // A number word matches in three ways: its word contains the spoken text, its
                // variants contain it, or the spoken text contains the digits; for example
                // "chapter 12" contains "1", "2" and "12", so all three numbers are added.
                // Numbers above the book's chapter count are left out.
                if (n.number <= numberOfChapters && (n.word.contains(newText.toLowerCase().trim()) ||
                        n.variants.contains(newText.toLowerCase().trim()) ||
                        newText.toLowerCase().trim().contains(String.valueOf(n.number)))) {
                    found.add(n.number);
                    Logs.d("newTextvgbh1", found.toString());
                }
            }
        } else {
            // Typed queries match as substrings of the decimal chapter number: in a 12-chapter
            // book, "1" matches 1, 10, 11 and 12.
            for (int j = 0; j < allChapters.size(); j++){

                if(allChapters.get(j).toString().toLowerCase().contains(newText.trim().toLowerCase())){
                    found.add(allChapters.get(j));
                }
            }
        }

        Logs.d("newTextvgbh2", found.toString());
        runOnUiThread(() -> {
            displayedChapters.clear();
            displayedChapters.addAll(found);
            // An empty result shows the query and both book titles in the no-results text;
            // otherwise that text is hidden.
            if(displayedChapters.size() < 1){
                noResultsText.setVisibility(View.VISIBLE);
                noResultsText.setText("No chapter (" + newText + ") found in " + bookTitleEnglish + " | " + bookTitleTwi);
            }else{
                noResultsText.setVisibility(View.GONE);
            }
            Logs.d("newTextvgbh3", displayedChapters.toString());
            adapter.notifyDataSetChanged();
        });
    }
}
