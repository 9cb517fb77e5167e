/*
 * Handles the reply to an audio size request on the bulk download screen. Both outcomes post their
 * work to the main looper because they touch views. On success with a true "status", the
 * "total_size" text is shown and "total_verses" is stored on the selected version when one exists.
 * The progress bar is hidden on both outcomes.
 */
package app.listeners;

import android.os.Handler;
import android.os.Looper;

import com.pelvatro.BulkAudioDownload;
import com.pelvatro.superenglishandgreekbible.R;

import app.helpers.ActivityHelper;

import app.prefs.JsonResponseListener;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class BulkAudioSizeCallback implements JsonResponseListener {
    public final BulkAudioDownload download;

    public BulkAudioSizeCallback(BulkAudioDownload download) {
        this.download = download;
    }

    @Override
    public void onFailure(VolleyError error) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            BulkAudioDownload.hideProgressBar(download);
            ActivityHelper.showToast(download, BulkAudioDownload.getAppResources(download).getString(R.string.cant_calc_audio_size));
        });
    }

    @Override
    public void onSuccess(JSONObject response) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            try {
                if (response.has("status")) {
                    if (response.getBoolean("status")) {
                        BulkAudioDownload.getAudioSizeText(download).setText(response.getString("total_size"));
                        // No version may be selected yet; the size text is still shown, but no
                        // verse count is stored.
                        if (BulkAudioDownload.getSelectedVersion(download) != null) {
                            BulkAudioDownload.getSelectedVersion(download).setTotal_verses(response.getInt("total_verses"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after the try, so the bar is hidden even when the status is false or a key is
            // missing.
            BulkAudioDownload.hideProgressBar(download);
        });
    }
}
