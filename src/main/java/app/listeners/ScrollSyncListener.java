/*
 * Mirrors scrolling of the RecyclerView it is attached to onto the reader's twiRecycler. Each
 * onScrolled delta is passed to scrollBy, so both lists move by the same pixel offsets. Scroll
 * state changes only reach the superclass.
 */
package app.listeners;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvatro.BibleReader;

public class ScrollSyncListener extends RecyclerView.OnScrollListener {

    public final BibleReader reader;

    public ScrollSyncListener(BibleReader reader) {
        this.reader = reader;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        reader.twiRecycler.scrollBy(dx, dy);
    }
}
