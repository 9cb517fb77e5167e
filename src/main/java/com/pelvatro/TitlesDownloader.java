/*
 * Offers to download section titles from the app's server and store them in the local Bible
 * database. Pressing install sends a Volley JSON POST naming the action and this package. Pressing
 * "not now" opens MainActivity. A response is accepted only when its status is true and its data
 * holds two non-empty arrays, "local" and "english". Any other response sets an error message and
 * leaves the buttons visible for a retry. On success, startDownload hands both arrays to the
 * database on a background thread, and its callback either moves on to MainActivity or brings the
 * buttons back.
 */
package com.pelvatro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.pelvatro.dataModels.Constants;
import com.pelvatro.dataModels.Logs;
import com.pelvatro.superenglishandgreekbible.R;

import app.bible.callbacks.OnFinishListener;
import app.database.BibleDatabase;
import app.helpers.ActivityHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitlesDownloader extends AppCompatActivity implements View.OnClickListener {

    /**
     * titleView shows the error messages; percentageText and progressBar are handed to the
     * database during the download.
     */
    public TextView percentageText, titleView, installTitleView;
    public ProgressBar progressBar, downloaderProgress;
    public BibleDatabase database;
    /**
     * Only one of the two layouts is visible at a time: buttons before and after a failed attempt,
     * loaders while titles are written.
     */
    public LinearLayout buttonsLayout, loadersLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.titles_downloader);
        database = BibleDatabase.getInstance(this);
        buttonsLayout = findViewById(R.id.buttons);
        loadersLayout = findViewById(R.id.loaders);
        progressBar = findViewById(R.id.progress_bar);
        downloaderProgress = findViewById(R.id.downloader_progress);
        percentageText = findViewById(R.id.percentage);
        titleView = findViewById(R.id.title);
        installTitleView = findViewById(R.id.install_title);
        Button install = findViewById(R.id.install);
        Button later = findViewById(R.id.notnow);
        install.setOnClickListener(this);
        later.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.notnow:
                // This screen is not finished, so pressing back from MainActivity returns here.
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.install:
                // The spinner stays visible while the request is in flight; every response and
                // error branch hides it again.
                downloaderProgress.setVisibility(View.VISIBLE);
                RequestQueue requestQueue = ActivityHelper.getRequestQueue(this);
                String url = Constants.getApiUrl();
                JSONObject data = new JSONObject();
                try {
                    // The resulting payload is
                    // {"action":"bible@loadTitles","data":{"packagename":"com.pelvatro.superenglishandgreekbible"}}.
                    // If building it throws, the exception is only logged and a partial object is
                    // sent.
                    data.put("action", "bible@loadTitles");
                    JSONObject object = new JSONObject();
                    object.put("packagename", "com.pelvatro.superenglishandgreekbible");
                    data.put("data", object);
                } catch (JSONException e) {e.printStackTrace();}
                Logs.d("data_request_payload", data.toString());
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                        url, data,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                    // The checks are nested in a fixed order: "status" present,
                                    // status true, "data" present, then both arrays non-empty.
                                    // Each failed check gets its own message in the error colour,
                                    // and the install buttons stay usable for a retry.
                                    if(response.has("status")){
                                        try {
                                            if(response.getBoolean("status")){
                                                if(response.has("data")) {
                                                    JSONObject data = response.getJSONObject("data");
                                                    // Starting from empty arrays means a missing key
                                                    // counts as empty instead of throwing, so it falls
                                                    // into the "No titles added" branch.
                                                    JSONArray version1Titles = new JSONArray();
                                                    JSONArray version2Titles = new JSONArray();
                                                    if(data.has("local")){
                                                        version1Titles = data.getJSONArray("local");
                                                    }
                                                    if(data.has("english")){
                                                        version2Titles = data.getJSONArray("english");
                                                    }
                                                    // Both arrays must be non-empty. For example, 66
                                                    // "local" titles with no "english" key gives lengths
                                                    // 66 and 0, so nothing is written.
                                                    if(version1Titles.length() > 0 && version2Titles.length() > 0){
                                                        downloaderProgress.setVisibility(View.GONE);
                                                        buttonsLayout.setVisibility(View.GONE);
                                                        loadersLayout.setVisibility(View.VISIBLE);
                                                        startDownload(version1Titles, version2Titles);
                                                    } else {
                                                        titleView.setTextColor(getResources().getColor(R.color.title_download_error_color));
                                                        titleView.setText("No titles added");
                                                        downloaderProgress.setVisibility(View.GONE);
                                                    }
                                                } else {
                                                    titleView.setTextColor(getResources().getColor(R.color.title_download_error_color));
                                                    titleView.setText("Couldn't find titles");
                                                    downloaderProgress.setVisibility(View.GONE);
                                                }
                                            } else {
                                                titleView.setTextColor(getResources().getColor(R.color.title_download_error_color));
                                                titleView.setText("Data error !!. Please try again");
                                                downloaderProgress.setVisibility(View.GONE);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            titleView.setTextColor(getResources().getColor(R.color.title_download_error_color));
                                            titleView.setText("Error has occured");
                                            downloaderProgress.setVisibility(View.GONE);
                                        }
                                    } else {
                                        titleView.setTextColor(getResources().getColor(R.color.title_download_error_color));
                                        titleView.setText("Something went wrong");
                                        downloaderProgress.setVisibility(View.GONE);
                                    }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        titleView.setTextColor(getResources().getColor(R.color.title_download_error_color));
                        titleView.setText("Internet connectivity error");
                        downloaderProgress.setVisibility(View.GONE);
                     }
                });
                requestQueue.add(jsonObjectRequest);
        }
    }

    public final void startDownload(JSONArray version1, JSONArray version2){
        // The database is opened on the calling thread before the worker thread starts using it.
        database.openDatabase();
        OnFinishListener callback = new OnFinishListener() {
            @Override
            public void onFinish(boolean result) {
                if(result){
                   startActivity(new Intent(TitlesDownloader.this, MainActivity.class));
                   // Finishing on success removes this screen, so back from MainActivity does not
                   // lead to the downloader again.
                   finish();
                } else {
                    // On failure the loaders are swapped back for the buttons, so the user can
                    // retry or skip.
                    loadersLayout.setVisibility(View.GONE);
                    buttonsLayout.setVisibility(View.VISIBLE);
                    titleView.setTextColor(getResources().getColor(R.color.title_download_error_color));
                    titleView.setText("Something went wrong. Please try again later");
                }
            }
        };
        // The combined count of both arrays is passed to updateTitles together with the progress
        // views; for example, 66 local plus 66 English titles gives 132.
        int total = version1.length()+version2.length();
        // Titles are written on a background thread
        new Thread(() -> database.updateTitles(version1, callback, total, percentageText, progressBar, version2)).start();
    }
}
