/*
 * Handles the reply that lists the versions available for bulk audio download. The progress dialog
 * is dismissed on both outcomes, and a failure does nothing more. A reply with a true "status"
 * passes its "data" array to BulkAudioDownload.populateVersions, while a reply with no "status"
 * key shows an error toast and closes the screen.
 */
package app.listeners;

import com.pelvatro.BulkAudioDownload;
import com.pelvatro.superenglishandgreekbible.R;

import app.helpers.ActivityHelper;

import app.prefs.JsonResponseListener;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class BulkAudioDownloadCallback implements JsonResponseListener {

    public final BulkAudioDownload download;

    public BulkAudioDownloadCallback(BulkAudioDownload download) {
        this.download = download;
    }

    @Override
    public void onFailure(VolleyError error) {
        download.progressDialog.dismiss();
    }

    @Override
    public void onSuccess(JSONObject response) {
        download.progressDialog.dismiss();
        // A false status, or a JSON error, leaves the screen open with nothing populated and no
        // message.
        if (response.has("status")) {
            try {
                if (response.getBoolean("status")) {
                    BulkAudioDownload.populateVersions(download, response.getJSONArray("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ActivityHelper.showToast(download, download.resources.getString(R.string.error_has_happen_pls_try_again));
            download.finish();
        }
    }
}
