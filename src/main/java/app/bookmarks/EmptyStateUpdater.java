package app.bookmarks;

import android.view.View;

/**
 * Shows emptyView when the bookmark list is null or empty and hides it otherwise; does nothing
 * before the view exists.
 */
public class EmptyStateUpdater implements Runnable {
    public final BookmarksFragment owner;

    public EmptyStateUpdater(BookmarksFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.emptyView != null) {
            if (owner.bookmarks == null || owner.bookmarks.size() <= 0) {
                owner.emptyView.setVisibility(View.VISIBLE);
            } else {
                owner.emptyView.setVisibility(View.GONE);
            }

        }
    }

}
