/*
 * Lets the user pick a Bible version and a set of books, shows the audio size for that choice, and
 * then opens DownloadBooksActivity to fetch them. onCreate builds the screen, trims or keeps the
 * book list according to the referrer preference, and requests the version list. populateVersions
 * turns that list into radio buttons whose checks go to onVersionSelected. Each change of version,
 * filter or overwrite choice ends in calculateDownloadSize, which shows the version's stated size
 * or queries the database on a worker thread and asks the server for a size. The filters only work
 * once a version is chosen.
 */
package com.pelvatro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvatro.dataModels.Book;
import com.pelvatro.dataModels.BooksToDownload;
import com.pelvatro.dataModels.Config;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.dataModels.ReferrerActivatedUserInfo;
import com.pelvatro.dataModels.Versions;
import com.pelvatro.superenglishandgreekbible.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.listeners.BulkAudioDownloadCallback;
import app.listeners.BulkAudioSizeCallback;
import app.adapters.BookSelectionAdapter;
import app.adapters.BookSpinnerAdapter;
import app.database.BibleDatabase;
import app.dialogs.LoadingDialog;
import app.dialogs.PopupDialogFragment;
import app.prefs.AppPreferences;

import androidx.appcompat.app.AppCompatActivity;
import app.helpers.ActivityHelper;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BulkAudioDownload extends AppCompatActivity {

    /**
     * Null until a version button is checked; while null, the filter listener only resets itself,
     * calculateDownloadSize does nothing and onDownloadClicked refuses to start.
     */
    public Versions selectedVersion;
    public RadioGroup versionGroup;
    public RadioGroup filterGroup;
    public TextView audioSizeText;
    public TextView internalMemText;
    public BibleDatabase database;
    /**
     * Null until a filter is applied. While null with overwrite off, the shown size is the
     * version's own size_in, and downloading is refused.
     */
    public BooksToDownload booksToDownload;
    public List<Versions> versions;
    public PopupDialogFragment dialog;
    public Resources resources;
    public BookSelectionAdapter adapter;
    public boolean overwriteAudios=false;
    public AppPreferences configManager;
    /**
     * Book list the filters draw from. onCreate and onVersionSelected replace it, so the range
     * spinners and the specific-books list show whatever it holds when the dialog opens.
     */
    public Book[] books = Constants.allBooks;
    public ReferrerActivatedUserInfo referrerInfo;
    public LoadingDialog progressDialog;
    public LinearLayout progressBar;

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bulk_download_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progress_bar);
        configManager = AppPreferences.getInstance();
        resources = getResources();
        referrerInfo = configManager.getReferrerActivatedUser();
        TextView referrerMessage = findViewById(R.id.referer_txt);
        referrerMessage.setText(configManager.getString("audio_download_referrer_message"));
        // With the referrer feature on, a user with no referrer info keeps the caution and gets
        // only Constants.allBooks from index 39 on, so the list holds allBooks.length - 39
        // entries. With the feature off, the caution is hidden and the full list stays.
        if(configManager.getBoolean("old_audio_referrer_enabled")){
            if(referrerInfo!= null){
                findViewById(R.id.referrer_caution).setVisibility(View.GONE);
            }else{
                books = Arrays.copyOfRange(Constants.allBooks, 39, Constants.allBooks.length);
            }
        }else{
            findViewById(R.id.referrer_caution).setVisibility(View.GONE);
        }

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        progressDialog = new LoadingDialog(this);
        audioSizeText = findViewById(R.id.audio_size);
        internalMemText = findViewById(R.id.internal_mem_size);
        internalMemText.setText(Config.getTotalInternalMemorySize());
        database = BibleDatabase.getInstance(BulkAudioDownload.this);
        findViewById(R.id.btn_download).setOnClickListener(this::onDownloadClicked);
        // Built from the first book list; showSpecificBooksFilter calls setBooks with the current
        // list before each use.
        adapter = new BookSelectionAdapter(BulkAudioDownload.this, Arrays.asList(books));
        versionGroup = findViewById(R.id.versions);

        filterGroup = findViewById(R.id.filter);
        // With no version picked, the three filter buttons are unchecked and a toast is shown, so
        // no filter state is kept.
        filterGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            if(selectedVersion != null){
                if (i == R.id.filter_all) {
                    // "All" means the current books field, so under a trimmed list it covers only
                    // the trimmed books.
                    booksToDownload = new BooksToDownload(Arrays.asList(books));
                    calculateDownloadSize();
                } else if (i == R.id.filter_by_range) {
                    showRangeFilter();
                } else if (i == R.id.filter_by_books) {
                    showSpecificBooksFilter();
                }
            }else{
                RadioButton filterAll = findViewById(R.id.filter_all);
                RadioButton filterByRange = findViewById(R.id.filter_by_range);
                RadioButton filterByBooks = findViewById(R.id.filter_by_books);
                filterAll.setChecked(false);
                filterByRange.setChecked(false);
                filterByBooks.setChecked(false);
                ActivityHelper.showToast(BulkAudioDownload.this, resources.getString(R.string.select_version_first));
            }
        });
        RadioGroup overwriteAudiosGroup = findViewById(R.id.c_settings);
        // Overwrite changes the size, because with it on the size comes from the database path
        // even if no filter is set.
        overwriteAudiosGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            if(i == R.id.no){
                overwriteAudios = false;
            }
            if(i == R.id.yes){
                overwriteAudios = true;
            }
            calculateDownloadSize();
        });

        // Sent last, after versionGroup and its listeners exist, because populateVersions adds its
        // buttons to that group.
        progressDialog.showMessage("Loading versions...");
        ActivityHelper.getRequest("?action=bible@getBooks", new BulkAudioDownloadCallback(BulkAudioDownload.this));
    }

    /**
     * Gson needs the TypeToken to parse into List<Versions>, since the generic type is erased at
     * runtime. Each button shows the version's book text followed by its size_in in red. All
     * buttons share versionGroup, so only one stays checked. The listener fires on both uncheck
     * and check.
     */
    public static void populateVersions(BulkAudioDownload activity, JSONArray jsonArray){
        Gson gson = new Gson();
        Type type = new TypeToken<List<Versions>>() {}.getType();
        activity.versions = gson.fromJson(jsonArray.toString(), type);
        if(activity.versions != null){
            for (Versions versions: activity.versions){
                RadioButton radioButton = new RadioButton(activity);
                radioButton.setText(Html.fromHtml(versions.book+" <span style='color:#ff0000;'>("+versions.size_in+")</span>"));
                radioButton.setOnCheckedChangeListener((compoundButton, b) -> activity.onVersionSelected(versions, compoundButton, b));
                activity.versionGroup.addView(radioButton);
            }
        }
    }

    /**
     * Each spinner gets its own adapter over the current books. Example: from at 5 and to at 2
     * copies indices 2 up to 6 exclusive, which is four books, 2 to 5.
     */
    public final void showRangeFilter(){
        dialog = PopupDialogFragment.newInstance(R.layout.bulk_download_filter_by_range_layout, (view, fragment) -> {
            BookSpinnerAdapter adapter = new BookSpinnerAdapter(BulkAudioDownload.this, books);
            Spinner fromSpinner = view.findViewById(R.id.from_spinner);
            Spinner toSpinner = view.findViewById(R.id.to_spinner);
            toSpinner.setAdapter(adapter);
            fromSpinner.setAdapter(new BookSpinnerAdapter(BulkAudioDownload.this, books));
            view.findViewById(R.id.btn_cancel).setOnClickListener(view1 -> dialog.dismiss());
            view.findViewById(R.id.btn_ok).setOnClickListener(view1 -> {
                int from = fromSpinner.getSelectedItemPosition();
                int to = toSpinner.getSelectedItemPosition();
                // the "to" book is part of the range; a start after the end takes the same range
                Book[] selectedBooks = Arrays.copyOfRange(books, Math.min(from, to), Math.max(from, to) + 1);
                booksToDownload = new BooksToDownload(Arrays.asList(selectedBooks));
                dialog.dismiss();
                calculateDownloadSize();
            });
        }, R.style.DeleteDialogAnimation);
        showDialog();
    }

    /**
     * Reuses the activity's adapter; the checked state lives in its books and is read back by
     * onBooksSelected. Cancel leaves booksToDownload as it was.
     */
    public final void showSpecificBooksFilter(){
        dialog = PopupDialogFragment.newInstance(R.layout.bulk_download_filter_by_specific_books_layout, (view, fragment) -> {
            RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(BulkAudioDownload.this, RecyclerView.VERTICAL, false));
            recyclerView.hasFixedSize();
            adapter.setBooks(books);
            recyclerView.setAdapter(adapter);
            view.findViewById(R.id.btn_cancel).setOnClickListener(view1 -> dialog.dismiss());
            view.findViewById(R.id.btn_ok).setOnClickListener(this::onBooksSelected);
        }, R.style.DeleteDialogAnimation);
        showDialog();
    }

    /**
     * The fast path needs no database. Otherwise the database is opened on the calling thread and
     * getChunk runs on a new thread. A null chunk leaves the size text unchanged.
     */
    public final void calculateDownloadSize(){
        if(selectedVersion != null){
            if(booksToDownload == null && !overwriteAudios){
                audioSizeText.setText(selectedVersion.size_in);
            }else{
                if(!database.isOpen()){
                    database.openDatabase();
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // find the verse range of the books and the verses that already have audio
                        BibleDatabase.Chunk chunk = database.getChunk(booksToDownload, selectedVersion, overwriteAudios);

                        if(chunk != null) {
                            calculateBulkSize(BulkAudioDownload.this, chunk);
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Runs on the worker thread, so showCalculating is posted to the main looper. The body is
     * {"action": ..., "data": {"tablename", "from", "to", "skips"}}, with the verse bounds and
     * skipped references taken from the chunk. A JSONException is only printed, and the request is
     * still sent with whatever was put so far.
     */
    private static void calculateBulkSize(BulkAudioDownload activity, BibleDatabase.Chunk chunk){
        JSONObject jsonData = new JSONObject();
        new Handler(Looper.getMainLooper()).post(() -> activity.showCalculating());
        try {
            jsonData.put("action", "audioprocessor@calculateBulkAudioDownloadSize");
            JSONObject data = new JSONObject();
            data.put("tablename", activity.selectedVersion.table_name);
            data.put("from", chunk.startVerse);
            data.put("to", chunk.endVerse);
            data.put("skips", chunk.references);
            jsonData.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ActivityHelper.sendRequest(jsonData, new BulkAudioSizeCallback(activity));
    }

    /**
     * Shows "---" until a result arrives; hideProgressBar undoes the bar.
     */
    public void showCalculating(){
        progressBar.setVisibility(View.VISIBLE);
        audioSizeText.setText("---");
    }

    /**
     * This and the next static accessors take the activity as a parameter rather than being called
     * on an instance.
     */
    public static void hideProgressBar(BulkAudioDownload activity){
        activity.progressBar.setVisibility(View.GONE);
    }

    public static Resources getAppResources(BulkAudioDownload activity){
        return activity.resources;
    }

    public static TextView getAudioSizeText(BulkAudioDownload activity){
        return activity.audioSizeText;
    }

    public static Versions getSelectedVersion(BulkAudioDownload activity){
        return activity.selectedVersion;
    }

    /**
     * Checking a button stores the version and rebuilds books. The two tables niv_english and
     * kjv_english always get the full list. Other tables follow the same referrer rule as
     * onCreate. An uncheck changes nothing but still recalculates, using whatever version is
     * stored. Example: a filter holding books at indices 0 and 40 keeps only the one at 40 after a
     * switch to a list trimmed from index 39.
     */
    public void onVersionSelected(Versions version, CompoundButton compoundButton, boolean isChecked){
        if(isChecked){
            selectedVersion = version;
            if(selectedVersion.table_name.equals("niv_english") || selectedVersion.table_name.equals("kjv_english")){
                books = Constants.allBooks;
            }else{
                if (configManager.getBoolean("old_audio_referrer_enabled")) {
                    if (referrerInfo != null)
                        books = Constants.allBooks;
                    else
                        books = Arrays.copyOfRange(Constants.allBooks, 39, Constants.allBooks.length);
                }else{
                    books = Constants.allBooks;
                }
            }
            // A filter picked under another version keeps only the books this version offers.
            if(booksToDownload != null){
                // retainAll compares with Book.equals. Both lists take their entries from
                // Constants.allBooks.
                List<Book> offeredBooks = new ArrayList<>(booksToDownload.getBooks());
                offeredBooks.retainAll(Arrays.asList(books));
                booksToDownload = new BooksToDownload(offeredBooks);
            }
        }
        calculateDownloadSize();
    }


    /**
     * The local books list shadows the field. With nothing checked, the filter becomes an empty
     * list, not null, so downloading is allowed.
     */
    public void onBooksSelected(View view){
        ArrayList<Book> books = new ArrayList<>();
        for (Book book: adapter.books) {
            if(book.isBookSelected()){
                books.add(book);
            }
        }
        booksToDownload = new BooksToDownload(books);
        dialog.dismiss();
        calculateDownloadSize();
    }

    /**
     * With overwrite on, each chosen book's audio column is reset before the next screen starts.
     * The two English tables use the English title and audio1Url; other tables use the Twi title
     * and audio2Url. The database is closed afterward, and calculateDownloadSize reopens it when
     * needed. The version and books travel as intent extras, so their types must be Serializable
     * or Parcelable.
     */
    public void onDownloadClicked(View view){
        if(selectedVersion != null && booksToDownload != null){
            if(overwriteAudios){
                database.openDatabase();
                for(Book book: booksToDownload.getBooks()){
                    String bookTitle = (selectedVersion.table_name.equals("niv_english") || selectedVersion.table_name.equals("kjv_english"))? book.getBookTitleEnglish(): book.getBookTitleTwi();
                    String audioColumnName = (selectedVersion.table_name.equals("niv_english") || selectedVersion.table_name.equals("kjv_english"))? "audio1Url": "audio2Url";
                    database.resetAudiosForBooks(bookTitle, audioColumnName, selectedVersion.table_name);
                }
                database.close();
            }
            Intent intent = new Intent(BulkAudioDownload.this, DownloadBooksActivity.class);
            intent.putExtra("selected_version", selectedVersion);
            intent.putExtra("selected_books", booksToDownload);
            intent.putExtra("overwrite_current_audios", overwriteAudios);
            startActivity(intent);
        }else{
            Toast.makeText(BulkAudioDownload.this, "Select version and books to download", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true for every item, so all menu items count as handled; only home finishes the
     * screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //respond to menu item selection
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Config.setLanguageForApp(this);
    }

    /**
     * Removes any earlier fragment tagged "dialog" in the same transaction, so two popups never
     * stack. Adding to the back stack lets Back dismiss the popup. show commits the transaction.
     */
    public final void showDialog() {
        if (dialog != null) {
            dialog.setCancelable(true);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
            if(prev!=null){
                transaction.remove(prev);
            }
            transaction.addToBackStack(null);
            dialog.show(transaction, "dialog");
        }
    }
}
