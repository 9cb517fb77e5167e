/*
 * Lists the Old Testament books in a RecyclerView and filters them by title or clue phrase,
 * following the same lifecycle as the New Testament list. onCreateView resets books to every Old
 * Testament book. onViewCreated wires the views and adapter. filterBooks rebuilds the list and
 * notifies the adapter. In dark mode the root uses darkModeTwi, and onViewCreated applies dark
 * mode after the adapter exists but before it is attached.
 */
package app.bookmarks;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.BookListAdapter;
import app.bible.callbacks.BookSelectionListener;
import app.books.ClueTable;
import app.prefs.AppPreferences;

import com.pelvatro.MainActivity;
import com.pelvatro.dataModels.Book;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.dataModels.Logs;
import com.pelvatro.superenglishandgreekbible.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OldTestamentFragment extends Fragment {
    public Context context;
    public RecyclerView booksRecyclerView;
    public BookListAdapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    /**
     * Shared with the adapter; filterBooks and onCreateView clear and refill this same list rather
     * than assigning a new one.
     */
    public ArrayList<Book> books = new ArrayList<>();
    public AppPreferences preferences;
    /**
     * Handed to the adapter only in onViewCreated, so later assignments are not passed on.
     */
    public BookSelectionListener listener;
    public ConstraintLayout rootLayout;
    public TextView noBookFoundText;
    public LinearLayout contentView;
    /**
     * Title matching uses only the first entry, trimmed and lowercased, against both English and
     * Twi titles; for example "gen " becomes "gen" and keeps any title containing it. No entries,
     * or a blank first entry, restores the full list.
     */
    public void filterBooks(List<String> filter) {
        books.clear();
        if (filter.size() < 1) {
            books.addAll(Arrays.asList(Constants.oldBooks));

        } else {
            if(!filter.get(0).trim()
                    .equals("")) {
                for (int i = 0; i < Constants.oldBooks.length; i++) {
                    Book book = Constants.oldBooks[i];
                    if (book.getBookTitleEnglish().
                            trim().toLowerCase().contains(filter.get(0).trim().toLowerCase()) ||
                            book.getBookTitleTwi().
                                    trim().toLowerCase().contains(filter.get(0).trim().toLowerCase())) {
                        books.add(book);
                    }
                }
                // Clue phrases are tried only when no title matched, and only Old Testament books
                // are taken. Each filter entry is compared as given, and break stops at the first
                // entry a clue accepts.
                if (books.size() < 1) {
                    for (int i = 0; i < ClueTable.clues.length; i++) {
                        for (int k = 0; k < filter.size(); k++) {
                            if (ClueTable.clues[i].phrases.contains(filter.get(k))
                                    && Arrays.asList(Constants.oldBooks).contains(ClueTable.clues[i].book)) {
                                books.add(ClueTable.clues[i].book);
                                break;
                            }
                        }
                    }
                }
            } else {
                books.addAll(Arrays.asList(Constants.oldBooks));
            }

        }
        // These null checks let filterBooks run before onViewCreated has found the views.
        if (noBookFoundText != null) {
            if (books.size() < 1) {
                noBookFoundText.setVisibility(View.VISIBLE);
                // The first entry appears untrimmed in the message.
                noBookFoundText.setText(new StringBuilder("No book with name (").append(filter.get(0)).append(") found").toString());
            } else {
                noBookFoundText.setVisibility(View.GONE);
            }
        }
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Guarded by adapter and rootLayout, both set in onViewCreated; the root gets darkModeTwi
     * while the list gets toolbarLight, then every row is rebound.
     */
    public void applyDarkMode() {
        if (adapter != null && rootLayout != null) {
            booksRecyclerView.setBackgroundColor(context.getResources().getColor(R.color.toolbarLight));
            adapter.darkModeDrawable = context.getResources().getDrawable(R.drawable.book_list_ripple_dark_mode);
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.darkModeTwi));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        books.clear();
        books.addAll(Arrays.asList(Constants.oldBooks));
        // Books are reset to the full list on every view creation, discarding any earlier filter.
        return inflater.inflate(R.layout.old_testament_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {

        // Enabled when darkModeKey holds "true" or the global flag is set; the else branch
        // restores the light list colour, a transparent root and a null darkModeDrawable.
        if (AppPreferences.getInstance().getString("darkModeKey").equals("true") ||
                Constants.isDarkModeEnabled) {
            applyDarkMode();
        } else {
                if (adapter != null && rootLayout != null) {
                    booksRecyclerView.setBackgroundColor(context.getResources()
                            .getColor(R.color.book_list_recycler_view_background_color));
                    adapter.darkModeDrawable = null;
                    rootLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    adapter.notifyDataSetChanged();
                }

        }

        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a MainActivity host gets its sync control hidden; any other host throws
        // ClassCastException, which is caught and printed.
        try {
            if(getActivity() != null) {
                ((MainActivity) getActivity()).updateSyncVisibility(false);
            }
        }catch (ClassCastException ex){
            ex.printStackTrace();
        }
        preferences = AppPreferences.getInstance();
            contentView = view.findViewById(R.id.content_view);
            rootLayout = view.findViewById(R.id.root);
            context = getContext();
            booksRecyclerView = view.findViewById(R.id.oldBooksRecyclerView);
            layoutManager = new LinearLayoutManager(context);
            noBookFoundText = view.findViewById(R.id.no_book_found);
            booksRecyclerView.setLayoutManager(layoutManager);
            booksRecyclerView.hasFixedSize();
            adapter = new BookListAdapter(context, books, listener);
            // Here adapter and rootLayout are already set, so applyDarkMode's guard passes and the
            // colours show on first display.
            if (preferences.getString("darkModeKey").equals("true") ||
                    Constants.isDarkModeEnabled) {
                Logs.d("trueuue", "eowow");
                applyDarkMode();
            }
            // Attaching happens after dark mode is applied, so the adapter already holds the dark
            // drawable when rows are first bound.
            booksRecyclerView.setAdapter(adapter);
    }
}
