package app.listeners;

import com.pelvatro.Chapters;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

/**
 * Pushes each submitted search query into the chapter list filter.
 */
public class SearchQueryListener implements MaterialSearchView.OnQueryTextListener {
    public final Chapters chapters;

    public SearchQueryListener(Chapters chapters) {
        this.chapters = chapters;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Runs on submit only; text changes are ignored. Returning false leaves the
        // search view's own handling in place.
        Chapters.applyFilter(chapters, query, false);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        return false;
    }


}
