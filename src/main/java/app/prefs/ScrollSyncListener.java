/*
 * Mirrors scrolling from whichever RecyclerView it is attached to onto the owning panel's primary
 * list, passing each scroll delta straight to scrollBy.
 */
package app.prefs;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollSyncListener extends RecyclerView.OnScrollListener {

    public final BibleReaderPanel owner;

    public ScrollSyncListener(BibleReaderPanel panel) {
        super();
        this.owner = panel;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        owner.primaryList.scrollBy(dx,dy);
    }
}
