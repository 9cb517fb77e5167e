/*
 * Downloads either the verses of one Bible version or the whole cross-reference table from a
 * server, page by page, and stores them in the local database while showing progress and an ad.
 * onCreate prepares the target table and calls startDownload, which sends a request carrying the
 * current offset on a thread pool. onSuccess inserts a non-empty page on the pool, posts progress
 * to the main thread, moves offset to the last row's reference_id and requests the next page, so
 * pages arrive one after another until an empty page ends the download. Failed requests are
 * retried up to the fourth failure. A timer reloads the ad, but only while the screen is active.
 */
package com.pelvatro;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.listeners.ReferenceProgressTask;
import app.database.BibleDatabase;
import app.prefs.JsonResponseListener;

import com.pelvatro.dataModels.BibleVersion;
import com.pelvatro.dataModels.Config;
import com.pelvatro.quiz.components.ButtonForeign;
import com.pelvatro.superenglishandgreekbible.R;
import com.google.android.gms.ads.nativead.NativeAd;

import androidx.appcompat.app.AppCompatActivity;
import app.helpers.ActivityHelper;

import com.android.volley.VolleyError;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrossReferenceDownloadActivity extends AppCompatActivity implements JsonResponseListener, Config.OnNativeAdLoaded {
    public TextView percentageView, percentageText;
    public ProgressBar progressBar;
    /**
     * failureCount is never reset, so it counts every failure of the whole download. offset is the
     * last stored reference_id and is sent as the start of the next page.
     */
    public int failureCount = 0, offset = 0;
    public ExecutorService executor;
    public BibleDatabase database;
    public ButtonForeign goBackButton;
    public BibleVersion version;
    public NativeAd nativeAd;
    public FrameLayout adContainer;
    /**
     * False between onPause and onResume and after onDestroy; the ad refresh timer is only started
     * or renewed while it is true.
     */
    public boolean active = true;
    public CountDownTimer timeoutTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cross_reference_download_layout);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        percentageView = findViewById(R.id.percentage_tv);
        percentageText = findViewById(R.id.percentage);
        progressBar = findViewById(R.id.progress_bar);
        goBackButton = findViewById(R.id.go_back);

        adContainer = findViewById(R.id.frame_content);

        Config.loadMediumAd(this, this, adContainer, CrossReferenceDownloadActivity.class);

        goBackButton.setOnClickListener(v -> finish());

        // This pool runs both the network requests and the page inserts; onDestroy shuts it down.
        executor = Executors.newFixedThreadPool(20);
        database = BibleDatabase.getInstance(this);
        database.openDatabase();

        Bundle extras = getIntent().getExtras();

        // A BibleVersion extra selects a version download. Without the key the cross_references
        // table is emptied instead. A key holding any other type empties nothing and leaves
        // version null, so cross-reference pages are requested.
        if(extras != null && extras.containsKey("download_type_key")){
            Parcelable p = extras.getParcelable("download_type_key");

            if(p instanceof BibleVersion){
                version = extras.getParcelable("download_type_key");

                if(version != null){

                    // Creates the version's table from the SQL Config builds, then deletes all its
                    // rows, so the download always starts from an empty table.
                    database.executeSetup(null, Config.tableCreationSql(version.getTablename()));
                    try {
                        database.database.delete(version.getTablename(), null, null);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else{
            database.database.delete("cross_references", null, null);
        }

        startDownload();
    }

    public final void startDownload(){
        Runnable r = () -> ActivityHelper.sendRequest(buildRequestJson(), CrossReferenceDownloadActivity.this);
        // Once onDestroy has shut the pool down, no further request is queued.
        if(!executor.isShutdown()){
            executor.execute(r);
        }
    }

    /**
     * Builds the request body. For example, the first cross-reference page is {"action":
     * "biblecrossreferences@downloadRefereceBite", "data": {"offset": 0}}, and a version request
     * also puts the table name in data.
     */
    public final JSONObject buildRequestJson(){
        JSONObject jsonObject = new JSONObject();

        try {
            if(version != null){
                jsonObject.put("action", "bible@downloadBibleVersion");
            }else{
                jsonObject.put("action", "biblecrossreferences@downloadRefereceBite");
            }

            JSONObject jsonData = new JSONObject();

            if (version != null){
                jsonData.put("tablename", version.getTablename());
            }
            jsonData.put("offset", offset);

            jsonObject.put("data", jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public void onDestroy(){
        if(nativeAd != null){
            nativeAd.destroy();
        }
        if(timeoutTimer != null){
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        active = false;
        // Stops the queued requests and inserts, so the pool's threads end with the screen.
        executor.shutdownNow();

        super.onDestroy();
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {

            if(response.getBoolean("status")){
                JSONArray data = response.getJSONArray("data");
                int total = response.getInt("total");
                // A non-empty page is written off the main thread; "total" is passed to each
                // progress update.
                if(data.length() > 0){
                    Runnable r = () -> {
                        try {
                            for(int i = 0; i < data.length(); i++){
                                try {
                                    JSONObject reference = data.getJSONObject(i);

                                    if(version != null){
                                        database.insertVerse(version.getTablename(), reference);
                                    }else{
                                        database.insertCrossReference(reference);
                                    }

                                    new Handler(Looper.getMainLooper()).post(new ReferenceProgressTask(this, reference, total));

                                    // Only the last row moves offset, so the next request
                                    // continues after it. A row that throws JSONException is
                                    // skipped, and if it was the last row, offset keeps its old
                                    // value.
                                    if(i >= data.length() - 1){
                                        offset = reference.getInt("reference_id");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The next page is requested only after the whole page is inserted, so
                            // there is never more than one request in flight.
                            startDownload();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    };
                    if(!executor.isShutdown()){
                        executor.execute(r);
                    }
                }else{
                    // An empty page means the download is complete. On the main thread a version
                    // is registered and the default-version dialog is shown, or for
                    // cross-references the back button appears. The database is then closed.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        percentageText.setText("All downloads completed successfully");
                        if (version != null){
                            database.insertVersion(version.getTitle(), version.getTablename());
                            showSetDefaultDialog();
                        }else{
                            goBackButton.setVisibility(View.VISIBLE);
                        }
                        database.close();
            });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoad(NativeAd ad){

        // Storing the ad lets onDestroy and the timer release it; each load starts a new refresh
        // countdown.
        nativeAd = ad;
        startTimeout();
    }

    public final void startTimeout(){
        if(active){
            // When the countdown ends, the current ad is destroyed and, if the screen is still
            // active, a new one is loaded. Its onLoad starts the next countdown, so the refresh
            // keeps going until the screen is paused.
            timeoutTimer = new CountDownTimer(Config.AD_REFRESH_TIME, Config.AD_COUNT_INTERVAL) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if(nativeAd != null){
                        nativeAd.destroy();
                    }

                    if(active){
                        timeoutTimer.cancel();
                        timeoutTimer = null;

                        Config.loadMediumAd(CrossReferenceDownloadActivity.this, CrossReferenceDownloadActivity.this, adContainer, CrossReferenceDownloadActivity.class);
                    }
                }
            };
            timeoutTimer.start();
        }
    }

    @Override
    public void onPause(){
        // Stopping the timer here keeps ads from reloading in the background; onResume starts a
        // new countdown.
        active = false;
        if(timeoutTimer != null){
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        super.onPause();
    }

    @Override
    public void onResume(){
        active = true;
        startTimeout();
        super.onResume();
    }

    @Override
    public void onFailure(VolleyError networkError) {
        failureCount++;

        // Failures one to three retry at once; the fourth shows a toast and closes the screen.
        if (failureCount == 4){
            ActivityHelper.showToast(CrossReferenceDownloadActivity.this, "Make sure you have internet");
            finish();
        }else{
            startDownload();
        }
    }

    public final void openMainActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        // Clears the task so MainActivity becomes its only screen after the download.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Asks whether the new version should become the default English version. Yes reopens the
     * database, which was closed after the download, and saves the choice. Both answers then go to
     * MainActivity.
     */
    public final void showSetDefaultDialog(){
        if (version != null){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(new StringBuilder("Do you want to set ").append(version.getTitle()).append(" as default English Version?").toString())
                    .setPositiveButton("Yes", (dialog, id) -> {
                        ActivityHelper.showToast(CrossReferenceDownloadActivity.this, version.getTitle() + " is set as default English version");
                        dialog.cancel();

                        // Open Database connection
                        database.openDatabase();
                        database.setPreferredEnglishVersion(version.getTablename());
                        // Then close database
                        database.close();
                        openMainActivity();
            })
                    .setNegativeButton("Not", (dialog, id) -> {
                        dialog.cancel();
                        openMainActivity();
                    });
            AlertDialog alert = builder.create();

            alert.setTitle("All downloads successful");
            alert.show();
        }

    }
}
