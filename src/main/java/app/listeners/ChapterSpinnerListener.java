/*
 * Updates the chapter list when a book is picked: the selected position indexes
 * activity.bookAdapter.books, so the spinner must list books in that array's order, and the
 * chapter adapter is redrawn with that book's chapter count.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.pelvatro.MainActivity;

public class ChapterSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final MainActivity activity;

    public ChapterSpinnerListener(MainActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        activity.chapterAdapter.chapterCount = activity.bookAdapter.books[position].getNumberOfChapters();
        activity.chapterAdapter.notifyDataSetChanged();

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
