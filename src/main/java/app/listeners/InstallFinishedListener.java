/*
 * Adapts Config's install callback to the reader: finished passes the installed flag to
 * BibleReader.onAudioDownloaded, and onInsert positions are ignored.
 */
package app.listeners;

import com.pelvatro.BibleReader;
import com.pelvatro.dataModels.Config;

public final class InstallFinishedListener implements Config.OnInstallFinished {
    public final BibleReader activity;

    public InstallFinishedListener(BibleReader activity) {
        this.activity = activity;
    }

    @Override // com.pelvatro.dataModels.Config.OnInstallFinished
    public final void finished(boolean installed) {
        this.activity.onAudioDownloaded(installed);
    }

    @Override
    public final void onInsert(int position) {
    }
}
