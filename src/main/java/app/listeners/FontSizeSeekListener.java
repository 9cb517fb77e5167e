/*
 * Lets the seek bar set the reading font size. A preview is shown while the thumb is dragged, and
 * each change stores the raw progress under "versionDefault" and updates the percentage label and
 * the preview size. Each change starts a short thread whose only job is to post FontSizeUiUpdater
 * back to the UI thread, where the views are set and the preference is written a second time.
 */
package app.listeners;

import android.view.View;
import android.widget.SeekBar;

import com.pelvatro.Settings;
import com.pelvatro.dataModels.Logs;

public class FontSizeSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final Settings settings;

    public FontSizeSeekListener(final Settings settings) {
        this.settings = settings;

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
        // fromUser is not checked, so a change made without a touch, such as from setProgress,
        // also gets here, and the preview is shown for it too.
        if (settings.fontPreview.getVisibility() == View.GONE) {
            settings.fontPreview.setVisibility(View.VISIBLE);

        }

        settings.preferences.putString("versionDefault", String.valueOf(progress));
        // This equals progress times four, so 25 shows 100% and 10 shows 40%, with nothing lost to
        // integer division.
        final int percent = (progress * 100) / 25;
        Logs.d("new" + progress, progress + " " + percent);
        Thread t = new Thread(new FontSizeWorker(this, percent, progress));
        t.start();

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        settings.fontPreview.setVisibility(View.VISIBLE);

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        settings.fontPreview.setVisibility(View.GONE);

    }
    public class FontSizeWorker implements Runnable {
        public final FontSizeSeekListener listener;
        public final int percent;
        public  final int progress;

        public FontSizeWorker(FontSizeSeekListener listener, int percent, int progress) {
            this.listener = listener;
            this.percent = percent;
            this.progress = progress;
        }

        @Override
        public void run() {
            listener.settings.runOnUiThread(new FontSizeUiUpdater(this));
        }

        public class FontSizeUiUpdater implements Runnable {
            public final FontSizeWorker worker;

            public FontSizeUiUpdater(FontSizeWorker worker) {
                this.worker = worker;
            }

            @Override
            public void run() {
                worker.listener.settings.fontSizeText.setText(worker.percent + "%");
                // setTextSize(float) takes scaled pixels, so the raw progress is used directly as
                // the size in sp.
                worker.listener.settings.fontPreview.setTextSize(worker.progress);
                worker.listener.settings.preferences.putString("versionDefault", String.valueOf(worker.progress));
            }
        }
    }
}
