/*
 * Drives the audio download chain for the book-download screen. Each server response is installed
 * through Config.installAudio into the activity's database, and a successful install triggers the
 * next request through activity.postRequest. A failed request is resent with the same JSON body
 * and counted in activity.retryCount, which both callbacks share and every success resets. The
 * chain ends when the current book index has reached the last book and a response carries an empty
 * data array.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.pelvatro.DownloadBooksActivity;
import com.pelvatro.dataModels.Config;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.superenglishandgreekbible.R;

import app.prefs.JsonResponseListener;
import com.android.volley.VolleyError;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioInstallCallback implements JsonResponseListener {

    public final DownloadBooksActivity activity;
    public final JSONObject object;

    public AudioInstallCallback(DownloadBooksActivity activity, JSONObject object) {

        this.activity = activity;
        this.object = object;
    }

    @Override
    public void onFailure(VolleyError error) {

        // Give up after three retries and show the failure
        if (activity.retryCount >= 3) {
            // Reset before the error is shown so a later download starts from zero; the count goes
            // 0 to 3 over three resends, so the fourth failure in a row lands here.
            activity.retryCount = 0;
            new Handler(Looper.getMainLooper()).post(() -> {
                activity.statusText.setTextColor(activity.getResources().getColor(R.color.colorRed));
                activity.progressBar.setVisibility(View.GONE);
                activity.statusText.setText(activity.resources.getString(R.string.download_failed));

            });
            return;

        }
        activity.retryCount++;
        activity.postRequest(object);

    }

    @Override
    public void onSuccess(final JSONObject response) {
        activity.retryCount = 0;
        try {
            String separator = File.separator;

            // Audio files go under the app's files directory joined with the audio folder name by
            // the platform separator.
            Config.installAudio(activity.database, response.getJSONArray("data"), activity.selectedVersion.table_name, "0", activity.getFilesDir()
                    + separator + Constants.audiosFolderName, separator, new Config.OnInstallFinished() {

                @Override
                public void finished(boolean state) {
                    if (!state) {
                        DownloadBooksActivity.showErrorOnUiThread(activity);
                    } else {


                        try {
                            // Finishing needs both conditions, the last book reached and an empty
                            // data array, so a non-empty response for the last book still triggers
                            // another request.
                            if (activity.currentBookIndex >= activity.booksToDownload.getBooks().size() - 1) {
                                if (response.getJSONArray("data").length() < 1) {
                                    new Handler(Looper.getMainLooper()).post(() -> activity.showCompletion());
                                    activity.database.close();
                                    return;

                                }

                            }
                            JSONObject next = activity.buildDownloadRequest();
                            activity.postRequest(next);

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            // If the completion check can't parse the response, the fallback
                            // request comes from the static createDownloadRequest instead of
                            // buildDownloadRequest.
                            activity.postRequest(DownloadBooksActivity.createDownloadRequest(activity));

                        }

                    }

                }

                @Override
                public void onInsert(int inserted) {
                    // Posted to the main looper because the progress bar may only be changed on
                    // the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @SuppressLint("SetTextI18n")
                        @Override
                        public void run() {
                            // Runs on the main thread, so the counter bumps are serialised.
                            activity.installedCount++;
                            double verses = activity.installedCount;
                            double total = activity.selectedVersion.total_verses;

                            // Installed verses over total verses, rounded up: 150 of 600 gives 25%.
                            // The inserted count passed in is not used.
                            double avg = ((verses * 100) / total);
                            int value = (int) Math.ceil(avg);

                            activity.progressBar.setProgress(value);

                        }

                    });

                }

            });

        } catch (JSONException jx) {
            jx.printStackTrace();
            // A response without a data array moves on to the next request instead of resending
            // this one.
            JSONObject next = activity.buildDownloadRequest();
            activity.postRequest(next);

        }

    }

}
