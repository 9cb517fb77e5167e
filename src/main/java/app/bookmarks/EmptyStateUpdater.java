package app.bookmarks;

import android.view.View;

/**
 * Shows noMathView when the bookmark list is null or empty and hides it otherwise; does nothing
 * before the view exists.
 */
public class EmptyStateUpdater implements Runnable {
    public final BookmarksFragment owner;

    public EmptyStateUpdater(BookmarksFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.noMathView != null) {
            if (owner.bookmarks == null || owner.bookmarks.size() <= 0) {
                owner.noMathView.setVisibility(View.VISIBLE);
            } else {
                owner.noMathView.setVisibility(View.GONE);
            }

        }
    }

}
