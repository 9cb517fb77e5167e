/*
 * Shows the New Testament books in a vertical RecyclerView and narrows them with a search filter.
 * onCreateView fills the shared books list with every book. onViewCreated finds the views and
 * builds the adapter over that list. filterBooks later refills the list in place and notifies the
 * adapter. Dark mode colours depend on the darkModeKey preference or the global flag, and onResume
 * applies or reverts them; view fields stay null until onViewCreated, so filterBooks,
 * applyDarkMode and onResume check for null first.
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
import com.pelvatro.superenglishandgreekbible.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewTestamentFragment extends Fragment {
    public Context context;
    public RecyclerView booksRecyclerView;
    public BookListAdapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    /**
     * Backing list for the adapter; it is only ever cleared and refilled, never replaced, so the
     * adapter keeps seeing the same object.
     */
    public ArrayList<Book> books = new ArrayList<>();
    public AppPreferences preferences;
    /**
     * Read only in onViewCreated when the adapter is built, so it must be assigned before then to
     * reach the adapter.
     */
    public BookSelectionListener listener;
    public ConstraintLayout rootLayout;
    public LinearLayout contentView;

    public TextView noBookFoundText;

    /**
     * The first entry, trimmed and lowercased, is matched as a substring of each English or Twi
     * title; for example " MAT" becomes "mat" and keeps any title containing "mat". An empty list
     * or a blank first entry restores every New Testament book.
     */
    public void filterBooks(List<String> filter) {
        books.clear();
        if (filter.size() < 1) {
            books.addAll(Arrays.asList(Constants.newBooks));

        } else {
            if(!filter.get(0).trim()
                    .equals("")) {
                for (int i = 0; i < Constants.newBooks.length; i++) {
                    Book book = Constants.newBooks[i];
                    if (book.getBookTitleEnglish().
                            trim().toLowerCase().contains(filter.get(0).trim().toLowerCase()) ||
                            book.getBookTitleTwi().
                                    trim().toLowerCase().contains(filter.get(0).trim().toLowerCase())) {
                        books.add(book);
                    }
                }
                // The clue lookup runs only when no title matched. Here every filter entry is
                // checked, untrimmed, against each clue's phrases; only New Testament books are
                // taken. The break makes one clue add its book at most once, but two clues can
                // still add the same book.
                if (books.size() < 1) {
                    for (int i = 0; i < ClueTable.clues.length; i++) {
                        for (int k = 0; k < filter.size(); k++) {
                            if (ClueTable.clues[i].phrases.contains(filter.get(k))
                                    && Arrays.asList(Constants.newBooks).contains(ClueTable.clues[i].book)) {
                                books.add(ClueTable.clues[i].book);
                                break;
                            }
                        }
                    }
                }
            } else {
                books.addAll(Arrays.asList(Constants.newBooks));
             }

        }
        // Before onViewCreated these views are null, so a filter applied then only updates the
        // list.
        if (noBookFoundText != null) {
            if (books.size() < 1) {
                noBookFoundText.setVisibility(View.VISIBLE);
                // The message quotes the first entry as given, without trimming.
                noBookFoundText.setText(new StringBuilder("No book with name (").append(filter.get(0)).append(") found").toString());
            } else {
                noBookFoundText.setVisibility(View.GONE);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Has no effect until onViewCreated has set adapter and rootLayout; sets both the list and the
     * root to toolbarLight, then rebinds the rows so they pick up the dark ripple drawable.
     */
    public void applyDarkMode() {
        if (adapter != null && rootLayout != null) {
            booksRecyclerView.setBackgroundColor(context.getResources().getColor(R.color.toolbarLight));
            adapter.darkModeDrawable = context.getResources().getDrawable(R.drawable.book_list_ripple_dark_mode);
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.toolbarLight));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each new view starts from the full book list, so a filter from an earlier view is dropped.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        books.clear();
        books.addAll(Arrays.asList(Constants.newBooks));
        return inflater.inflate(R.layout.new_testament_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dark mode is on if the stored darkModeKey string equals "true" or the global flag is set;
     * otherwise this branch undoes applyDarkMode by restoring the light colours and clearing
     * darkModeDrawable.
     */
    @Override
    public void onResume() {
        if (AppPreferences.getInstance().getString("darkModeKey").equals("true") ||
                Constants.isDarkModeEnabled) {
            applyDarkMode();
        } else {

                if (adapter != null && rootLayout != null) {
                    booksRecyclerView.setBackgroundColor(context.getResources().getColor(R.color.book_list_recycler_view_background_color));
                    adapter.darkModeDrawable = null;
                    rootLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    adapter.notifyDataSetChanged();
                }

        }

        super.onResume();
    }

    /**
     * Hides the activity's sync control when the host is MainActivity; a different host makes the
     * cast throw ClassCastException, which is caught and printed.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preferences = AppPreferences.getInstance();
        try {
            if(getActivity() != null) {
            ((MainActivity) getActivity()).updateSyncVisibility(false);}
        }catch (ClassCastException ex){
            ex.printStackTrace();
        }
        if (preferences.getString("darkModeKey").equals("true") || Constants.isDarkModeEnabled) {
            applyDarkMode();
        }
        context = getContext();
        rootLayout = view.findViewById(R.id.root);
        contentView = view.findViewById(R.id.content_view);
        booksRecyclerView = view.findViewById(R.id.newBooksRecyclerView);
        noBookFoundText = view.findViewById(R.id.no_book_found);
        layoutManager = new LinearLayoutManager(context);
        booksRecyclerView.setLayoutManager(layoutManager);
        booksRecyclerView.hasFixedSize();
        // Built over the same books object that filterBooks clears and refills.
        adapter = new BookListAdapter(context, books, listener);
        booksRecyclerView.setAdapter(adapter);
    }
}
