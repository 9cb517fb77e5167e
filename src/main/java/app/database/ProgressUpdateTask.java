/*
 * Runnable that holds a start index, count, label and progress bar and, when run, passes them to
 * the owning BibleDatabase's updateProgress, letting that call be queued and run later with the
 * values captured now.
 */
package app.database;

import android.widget.ProgressBar;
import android.widget.TextView;

public final class ProgressUpdateTask implements Runnable {
    public final BibleDatabase owner;
    public final int startIndex;
    public final int count;
    public final TextView label;
    public final ProgressBar progressBar;

    public ProgressUpdateTask(BibleDatabase owner, int startIndex, int count, TextView label, ProgressBar progressBar) {
        this.owner = owner;
        this.startIndex = startIndex;
        this.count = count;
        this.label = label;
        this.progressBar = progressBar;
    }

    @Override
    public final void run() {  owner.updateProgress(startIndex, count, label, progressBar);
    }
}
