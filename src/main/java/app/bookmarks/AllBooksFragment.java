/*
 * Shows every book from Constants.allBooks in a vertical RecyclerView and switches its colours
 * between a dark and a light look. onCreateView refills the shared books list, onViewCreated finds
 * the views, builds the adapter over that same list and applies the dark look if needed, and
 * onResume re-checks the setting each time the fragment returns. The dark look applies when the
 * stored "darkModeKey" string is "true" or Constants.isDarkModeEnabled is set.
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
import app.prefs.AppPreferences;

import com.pelvatro.MainActivity;
import com.pelvatro.dataModels.Book;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.superenglishandgreekbible.R;

import java.util.ArrayList;
import java.util.Arrays;

public class AllBooksFragment extends Fragment {
    public  BookListAdapter adapter ;
    public AppPreferences preferences;
    public RecyclerView booksRecycler;
    public TextView emptyView;
    public ArrayList<Book> books = new ArrayList<>();
    public LinearLayout contentView;
    public ConstraintLayout rootLayout ;
    public RecyclerView.LayoutManager layoutManager;
    public Context context;
    /**
     * Does nothing until onViewCreated has set adapter and rootLayout, so a call made before the
     * view exists is ignored.
     */
    public void applyDarkTheme(){
        if(adapter!=null && rootLayout!=null){
            booksRecycler.setBackgroundColor(context.getResources().
                    getColor(R.color.toolbarLight));
            adapter.darkModeDrawable =
                    context.getResources().
                            getDrawable(R.drawable.book_list_ripple_dark_mode);
            rootLayout.setBackgroundColor(context.getResources().
                    getColor(R.color.toolbarLight));
            // Existing rows are bound again so they can pick up the changed drawable and
            // background.
            adapter.notifyDataSetChanged();
        }


    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The books field outlives the view, so clearing it first keeps a recreated view from
        // listing each book twice.
        books.clear();

        books.addAll(Arrays.asList(Constants.allBooks));

        return inflater.inflate(R.layout.all_testaments, container,false);

    }
    @Override
    public void onDestroy(){

        super.onDestroy();
    }
    @Override
    public void onResume(){
        // The view is already built here, so the guarded branches both take effect; the else
        // branch undoes applyDarkTheme by clearing the drawable and using the light and
        // transparent backgrounds.
        if(preferences.getString("darkModeKey").equals("true") || Constants.isDarkModeEnabled)
            applyDarkTheme();
        else{
            if(adapter!=null && rootLayout!=null){
                booksRecycler.setBackgroundColor(context.getResources().
                        getColor(R.color.book_list_recycler_view_background_color));
                adapter.darkModeDrawable = null;
                rootLayout.setBackgroundColor(getResources().
                        getColor(android.R.color.transparent));
                adapter.notifyDataSetChanged();
            }
        }

        super.onResume();
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only a MainActivity host can hide the sync control; any other host throws a
        // ClassCastException, which is printed and otherwise ignored.
        try{
            if(getActivity()!=null){
                ((MainActivity)getActivity()).updateSyncVisibility(false);
            }
        }catch (ClassCastException cce){
            cce.printStackTrace();
        }
        preferences = AppPreferences.getInstance();
         contentView = view.findViewById(R.id.content_view);
        rootLayout = view.findViewById(R.id.root);
        context = getContext();
        booksRecycler = view.findViewById(R.id.allBooksRecyclerView);
        emptyView = view.findViewById(R.id.no_book_found);
        layoutManager = new LinearLayoutManager(context);
        booksRecycler.setLayoutManager(layoutManager);
        booksRecycler.hasFixedSize();
        // The adapter exists before the theme check, so applyDarkTheme's null guard passes and the
        // colours are set before the adapter is attached.
        adapter = new BookListAdapter(context,books, null);


        if(preferences.getString("darkModeKey").equals("true") || Constants.isDarkModeEnabled)
            applyDarkTheme();

        booksRecycler.setAdapter(adapter);




    }
}
