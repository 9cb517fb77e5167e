/*
 * Handles the JSON reply to an audio download request made from the reader screen. Both outcomes
 * first dismiss the reader's loading dialog, then either report a problem or pass the returned
 * rows to Config.installAudio. A reply with no "data" key shows the server's "message" when one is
 * present, otherwise the stock not-available text, and an empty array shows the per-chapter
 * notice. When showing a popup throws IllegalStateException, a toast is shown instead.
 * Installation reports back to the same BibleReader through an InstallFinishedListener.
 */
package app.listeners;

import com.pelvatro.BibleReader;
import com.pelvatro.dataModels.Config;
import com.pelvatro.superenglishandgreekbible.R;

import app.helpers.ActivityHelper;

import app.dialogs.MessagePopup;
import app.prefs.JsonResponseListener;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioDownloadCallback implements JsonResponseListener {
    public final BibleReader reader;

    public AudioDownloadCallback(BibleReader reader) {
        this.reader = reader;
    }

    @Override
    public void onFailure(VolleyError error) {
        // Dismissed first here as on success, so the loading dialog is gone whichever message
        // follows.
        reader.loadingDialog.dismiss();
        try {
            // Showing the popup throws IllegalStateException once the activity's state is saved,
            // so the message falls back to ActivityHelper.showToast.
            MessagePopup.show(reader, reader.getSupportFragmentManager(), ActivityHelper.getErrorMessage(error), 0);
        } catch (IllegalStateException exception) {
            ActivityHelper.showToast(reader, ActivityHelper.getErrorMessage(error));
        }
    }

    @Override
    public void onSuccess(JSONObject response) {
        reader.loadingDialog.dismiss();
        if (!response.has("data")) {
            String message = reader.resources.getString(R.string.audio_not_available);
            // isNull skips a key that is present but holds JSON null, so the default text is kept
            // in that case.
            if (response.has("message") && !response.isNull("message")) {
                try {
                    message = response.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                MessagePopup.show(reader, reader.getSupportFragmentManager(), message, 0);
            } catch (IllegalStateException e) {
                // The toast uses the stock text even when the server sent its own message.
                ActivityHelper.showToast(reader, reader.resources.getString(R.string.audio_not_available));
            }
            return;
        }
        try {
            JSONArray data = response.getJSONArray("data");
            if (data.length() < 1) {
                // If this popup throws IllegalStateException, the last catch below handles it and
                // shows the download error toast instead of this notice.
                MessagePopup.show(reader, reader.getSupportFragmentManager(), reader.resources.getString(R.string.sorry_audio_not_av_for_this_chapter), 0);
                return;
            }
            // "tablename" and "isAkuapem" are read as arguments before the call; if either is
            // missing, JSONException leads to the download error popup and nothing is installed.
            Config.installAudio(reader.bibleDataSource,
                                data,
                                response.getString("tablename"),
                                response.getString("isAkuapem"),
                                reader.audioFolderPath,
                                reader.pathSeparator,
                                new InstallFinishedListener(reader)
                                );
        } catch (JSONException e) {
            // The popup throws IllegalStateException once the activity's state is saved, and the
            // sibling catch does not cover this block, so the fallback is caught here.
            try {
                MessagePopup.show(reader, reader.getSupportFragmentManager(), reader.resources.getString(R.string.download_audio_error), 0);
            } catch (IllegalStateException exception) {
                ActivityHelper.showToast(reader, reader.resources.getString(R.string.download_audio_error));
            }
        } catch (IllegalStateException e) {
            ActivityHelper.showToast(reader, reader.resources.getString(R.string.download_audio_error));
        }
    }
}
