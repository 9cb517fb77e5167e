/*
 * Shows the verses that contain a keyword, limited to a chosen group of books and a chosen
 * translation table, in a list that holds one native ad row. onCreate reads the book group,
 * keyword and language from the intent extras and turns the group into a quoted SQL IN list with
 * buildBookList. It then calls loadSearchResults, which queries the database on a background
 * thread and hands the rows to SearchAdapter on the UI thread. Pull-to-refresh calls reload, which
 * empties the list before querying again. The adapter reports the loaded ad back through onLoad so
 * that onDestroy can destroy it.
 */
package com.pelvatro;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvatro.api.MyApplication;
import com.pelvatro.dataModels.Book;
import com.pelvatro.dataModels.Config;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.dataModels.DeepSearch;
import com.pelvatro.dataModels.DeepSearchModel;
import com.pelvatro.dataModels.Logs;
import com.pelvatro.superenglishandgreekbible.R;
import com.google.android.gms.ads.nativead.NativeAd;

import app.listeners.BookOpenClickListener;
import app.database.BibleDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DeepSearchResults extends AppCompatActivity {

    public List<DeepSearchModel> searchResults = new ArrayList<>();
    /**
     * whereInClause holds a parenthesised, quoted book list such as ('A','B'), which onCreate
     * builds and the query splices in after IN; language is used as the name of the table that is
     * searched.
     */
    public String whereInClause = "", language = "";
    public RecyclerView resultsList;
    public TextView noResultsText;
    public DeepSearchResults.SearchAdapter adapter;
    public Context context;
    public String keyword = "";
    public Resources resources;
    public BibleDatabase database;
    /**
     * Set by SearchAdapter.onLoad when the ad at position 1 loads, and destroyed in onDestroy.
     */
    public NativeAd nativeAd;
    public SwipeRefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deep_search_results_layout);

        refreshLayout = findViewById(R.id.swipeToRefresh);
        refreshLayout.setOnRefreshListener(this::reload);

        noResultsText = findViewById(R.id.no_math);

        context = this;
        resultsList = findViewById(R.id.deepsearchResultRecyclerView);
        resultsList.hasFixedSize();
        resultsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
        // The adapter starts out sharing searchResults, which stays empty; loadSearchResults later
        // hands the adapter a list of its own.
        adapter = new DeepSearchResults.SearchAdapter(this, searchResults);
        resultsList.setAdapter(adapter);

        resources = getResources();
        database = BibleDatabase.getInstance(this);
        Toolbar toolbar = findViewById(R.id.voiceNoteListsToolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Both book and keyword must be present; otherwise whereInClause keeps its initial
            // empty value when the query runs.
            if(extras.containsKey("book") && extras.containsKey("keyword")){
                String books = extras.getString("book");
                this.keyword = extras.getString("keyword");
                language = extras.getString("language");
                Log.d("book", books);
                if(books != null){
                    // All and Old pick their own book arrays, and any other value falls through to
                    // newBooks.
                    switch (books){
                        case "All":
                            whereInClause = buildBookList(Constants.allBooks);
                            break;
                        case "Old":
                            whereInClause = buildBookList(Constants.oldBooks);
                            break;
                        default:
                            whereInClause = buildBookList(Constants.newBooks);
                    }
                }
            }
            Logs.d("where_in_is", whereInClause);
        }
        // Called whether or not extras were present, so the spinner and the query always start
        // once the views exist.
        loadSearchResults();
    }

    /**
     * Returns the books as a SQL list, quoting each title and separating the titles with commas,
     * for splicing into the IN clause of loadSearchResults.
     */
    public final String buildBookList(Book[] books){
        StringBuilder buildBooks = new StringBuilder("(");
        for(int i=0;i < books.length;i++){
            // English titles are used for niv_english, and for niv_french in the package named
            // here, because loadSearchResults queries the niv_english table in that case; every
            // other language uses the Twi titles.
            if(language.equals("niv_english") || (getPackageName().equalsIgnoreCase("com.pelvatro.superenglishandmalagasybible") && language.equalsIgnoreCase("niv_french"))){
                // Only the last book gets no trailing comma, so three books give ('A','B','C') and
                // an empty array gives ().
                if(i >=  (books.length - 1)){
                    buildBooks.append("'").append(books[i].getBookTitleEnglish()).append("'");
                }
                else{
                    buildBooks.append("'").append(books[i].getBookTitleEnglish()).append("',");
                }
            }
            else if(getPackageName().equalsIgnoreCase("com.pelvatro.superenglishandmalagasybible") && language.equalsIgnoreCase("niv_french")){
                if(i >=  (books.length - 1)){
                    buildBooks.append("'").append(books[i].getBookTitleEnglish()).append("'");
                }
                else{
                    buildBooks.append("'").append(books[i].getBookTitleEnglish()).append("',");
                }
            }
            else{
                if(i >=  (books.length - 1)){
                    buildBooks.append("'").append(books[i].getBookTitleTwi()).append("'");
                }
                else{
                    buildBooks.append("'").append(books[i].getBookTitleTwi()).append("',");
                }
            }
        }
        buildBooks.append(")");
        return buildBooks.toString();
    }

    @Override
    public void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, but only home closes the screen.
        if( item.getItemId() == android.R.id.home ) finish();
        return true;
    }

    /**
     * Points the adapter back at the emptied searchResults and redraws before querying, so rows
     * from the previous run disappear while the spinner shows.
     */
    public void reload(){
        searchResults.clear();
        adapter.results = searchResults;
        adapter.notifyDataSetChanged();
        loadSearchResults();
    }

    /**
     * Shows the spinner and opens the database on the calling thread, then runs the query on a new
     * thread; all view updates go back through runOnUiThread, because views may only be touched on
     * the main thread.
     */
    public final void loadSearchResults(){
        refreshLayout.setRefreshing(true);
        refreshLayout.setColorSchemeColors(
                resources.getColor(R.color.colorPrimaryLight),
                resources.getColor(R.color.book_9),
                resources.getColor(R.color.confirmYesButtonColor)
        );
        database.openDatabase();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String lang = language;
                // Matches buildBookList: in this package a niv_french search reads the niv_english
                // table, whose book column holds English titles.
                if(getPackageName().equalsIgnoreCase("com.pelvatro.superenglishandmalagasybible") && language.equalsIgnoreCase("niv_french")){
                    lang = "niv_english";
                }
                ArrayList<DeepSearchModel> list = new ArrayList<>();
                try {
                    // The keyword is bound as a parameter wrapped in %, so LIKE matches it
                    // anywhere in a verse; for example, love becomes %love%. Rows come back in
                    // verseid order.
                    Cursor cursor = database.database.rawQuery("SELECT * FROM " + lang + " WHERE book IN " + whereInClause
                            + " AND verse LIKE ? ORDER BY verseid ASC", new String[]{"%" + keyword + "%"});
                    // On an empty result, moveToFirst leaves the cursor after the last row, so the
                    // loop body never runs and list stays empty.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        list.add(new DeepSearchModel(cursor.getString(cursor.getColumnIndex("book")),
                                cursor.getInt(cursor.getColumnIndex("chapternum")),
                                cursor.getInt(cursor.getColumnIndex("versenum")),
                                cursor.getString(cursor.getColumnIndex("verse"))));
                        cursor.moveToNext();
                    }
                    cursor.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
                final DeepSearch search = new DeepSearch("Yes", list);
                while (!search.getDone().equals("Yes")) {
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        // adapter.results is replaced by the new list, so searchResults stays as
                        // reload left it.
                        adapter.results = search.getDeepSearchModelList();
                        adapter.notifyDataSetChanged();
                        // The title shows the result label followed by the count, for example ':
                        // 12' for twelve matches; the count covers results only, not the ad row.
                        setTitle(resources.getString(R.string.page_search_result) + ": "+search.getDeepSearchModelList().size());
                        if (search.getDeepSearchModelList().size() > 0) {
                            noResultsText.setVisibility(View.GONE);
                        } else {
                            noResultsText.setVisibility(View.VISIBLE);
                        }
                    }
                });
                Log.d("search_result", searchResults.toString());
            }
        }).start();
    }

    /**
     * Shows each DeepSearchModel as a row and places one native ad at adapter position 1 once
     * there are at least two results; it also serves as the ad-load callback.
     */
    public class SearchAdapter extends RecyclerView.Adapter implements Config.OnNativeAdLoaded {

        public List<DeepSearchModel> results;
        public DeepSearchResults activity;

        public SearchAdapter(DeepSearchResults activity, List<DeepSearchModel> results) {
            this.activity = activity;
            this.results = results;
        }

        public class ResultViewHolder extends RecyclerView.ViewHolder {

            public TextView bookText, verseText, referenceText;
            public FrameLayout containerLayout;
            public ImageView goIcon;
            public RelativeLayout rootLayout;

            /**
             * Result rows find their views by id; the ad row is a bare FrameLayout, so those
             * lookups find nothing there.
             */
            public ResultViewHolder(View v) {
                super(v);
                try {
                    bookText = v.findViewById(R.id.book);
                    referenceText = v.findViewById(R.id.quot);
                    verseText = v.findViewById(R.id.text);
                    rootLayout = v.findViewById(R.id.deepSearchRoot);
                    goIcon = v.findViewById(R.id.iconGo);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
                try {
                    // The cast succeeds only when the view itself is a FrameLayout, as the ad row
                    // is; otherwise the exception is caught and containerLayout stays null.
                    containerLayout = (FrameLayout) v;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // viewType equals the position, so only position 1 gets the ad container: a white,
            // full-width FrameLayout with a 5dp top margin and 10dp side margins.
            if (viewType != 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.deep_search_single_row, parent, false);
            }
            else {
                FrameLayout frm = new FrameLayout(activity);
                frm.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                frm.setBackgroundColor(Color.WHITE);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) frm.getLayoutParams();
                lp.topMargin = MyApplication.dpToPx(5, activity);
                lp.leftMargin = MyApplication.dpToPx(10, activity);
                lp.rightMargin = MyApplication.dpToPx(10, activity);
                frm.setLayoutParams(lp);
                view = frm;
            }
            return new ResultViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            ResultViewHolder holder = (ResultViewHolder) viewHolder;
            if (position == 1) {
                // The ad loads into the holder's FrameLayout; this adapter is passed as the
                // listener, so onLoad receives the ad.
                Config.loadNativeAdInRecyclerView(activity, this, holder.containerLayout, NotificationsActivity.class);
            } else {
                // Position 1 is taken by the ad, so rows after it show the result one index back.
                int index = holder.getAdapterPosition();
                // With three results, positions 0, 2 and 3 show results 0, 1 and 2.
                DeepSearchModel result = results.get(index > 1 ? index - 1 : index);
                holder.bookText.setText(result.getBook());
                String text = result.getVerseText();
                // Verses longer than 100 characters are cut to their first 100 followed by ..., so
                // a 140-character verse shows 103 characters.
                if (text.length() > 100) {
                    text = text.substring(0, 100)+"...";
                }
                holder.verseText.setText(text);
                // The reference reads two spaces, then chapter:verse, for example '  3:16'.
                holder.referenceText.setText(new StringBuilder("  ").append(result.getChapterNumber()).append(":").append(result.getVerseNumber()).toString());
                holder.rootLayout.setOnClickListener(new BookOpenClickListener(this, result));
            }
        }

        @Override
        public int getItemCount() {
            // Two or more results add one slot for the ad, so 3 results give 4 rows; with zero or
            // one result there is no ad slot, because position 1 would be past the single result.
            return results.size() > 1 ? results.size() + 1 : results.size();
        }

        @Override
        public void onLoad(NativeAd ad) {
            nativeAd = ad;
        }
    }
}
