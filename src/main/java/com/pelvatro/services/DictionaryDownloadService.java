/*
 * Downloads the offline dictionary from the server in pages and shows its progress as a
 * notification. onHandleIntent opens a writable database, empties the stored dictionary, posts a
 * start notification with id 0 and sends the first request. Each request asks for words after the
 * number already stored, so the offset grows as pages are inserted. onSuccess gives a non-empty
 * page to an insert task on a new thread. An empty page swaps notification 0 for a completion
 * notice with id 1, closes the database and stops the service. Network failures and unreadable
 * replies send the same request again.
 */
package com.pelvatro.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.pelvatro.superenglishandgreekbible.R;

import app.helpers.ActivityHelper;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.volley.VolleyError;
import app.quiz.dictionary.DictionaryInsertTask;
import app.prefs.JsonResponseListener;
import app.prefs.AppPreferences;
import app.database.DataDbHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictionaryDownloadService extends IntentService implements JsonResponseListener {

    /**
     * Set in onHandleIntent and read by the request thread for the word count. The connection is
     * closed on the main thread once the chain ends.
     */
    public DataDbHelper dbHelper;
    public SQLiteDatabase database;
    /**
     * Created once in onHandleIntent and reused by every updateNotification call, so a setting
     * made on one call stays for the next.
     */
    public NotificationCompat.Builder notificationBuilder;
    public NotificationManager notificationManager;
    /**
     * Passed both to the builder and to the channel created on API 26 and later.
     */
    public String channelId = "super_bible";


    public DictionaryDownloadService() {
        super("Dictionary Download Service");

    }

    /**
     * Builds and sends one page request on a new thread, so the word count query stays off the
     * calling thread. For a retry, that is whichever thread delivered the reply callback.
     */
    public final void requestDictionaryDownload() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                JSONObject requestBody = new JSONObject();

                try {
                    requestBody.put("action", "dictionary@downloadDictionary");
                    JSONObject jsonData = new JSONObject();
                    // The offset is the number of words already stored. The table is emptied at
                    // start, so the first request asks from 0. After pages of 200 and 150 words,
                    // the third request asks from 350.
                    jsonData.put("offset", dbHelper.countDictionaryWords(database));
                    // With no signed-in user, an empty uid is sent and the request still goes out.
                    jsonData.put("user_uid", AppPreferences.getInstance().getUser() != null ? AppPreferences.getInstance().getUser().getUid() : "");
                    requestBody.put("data", jsonData);

                } catch (JSONException e) {
                    // On a JSON error the body may lack data or action, and it is still sent.
                    e.printStackTrace();
                }

                // The service itself is the listener, so the reply arrives in onSuccess or
                // onFailure.
                ActivityHelper.sendRequest(requestBody, DictionaryDownloadService.this);
            }
        }).start();

    }

    /**
     * Posts or reposts the download notification. Because complete is also the notification id, 0
     * is the in-progress notification and any other value is a separate one.
     */
    public void updateNotification(String message, int complete) {
        String description;
        String title;
        // Falls back to fixed English text when no resources object is returned.
        if (getResources() != null) {
            description = getResources().getString(R.string.downloading_dictionary);
            title = getResources().getString(R.string.dictionary);
        } else {
            description = "Downloading Dictionary";
            title = "Dictionary";
        }


        // Channels exist only on API 26 and later. Creating one with the same id on each update
        // keeps a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel nc = new NotificationChannel(channelId,
                    getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            nc.setDescription(description);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(nc);
            }
        }

        notificationBuilder.setSmallIcon(R.drawable.ic_stat_onesignal_default); // required
        notificationBuilder.setContentText(message);
        // flags: only alert once, auto cancel, ongoing
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOngoing(true);
        // default priority
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);


        // With 0 the title reads, for example, "Dictionary 0%", with an empty bar out of 100. Any
        // other value shows the plain title and keeps whatever progress the shared builder already
        // holds.
        if (complete == 0) {
            notificationBuilder.setProgress(100, 0, false);
            notificationBuilder.setContentTitle(title + " " + complete + "%");

        } else {
            notificationBuilder.setContentTitle(title);
        }

        // the completion state doubles as the notification id
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(complete,
                notificationBuilder.build());
    }

    @Override
    public void onSuccess(JSONObject response) {

        try {
            // Three outcomes: words present means insert and continue, empty data means finished,
            // and a false or missing status ends the chain without a completion notice.
            if (response.has("status") && response.getBoolean("status")) {
                if (response.getJSONArray("data").length() > 0) {

                    JSONArray dictionaryArray = response.getJSONArray("data");
                    // total is read only on this branch, so a reply with words but no total goes
                    // to the JSONException handler and is requested again.
                    int total = response.getInt("total");

                    // The insert task gets the service and the server total, to report progress
                    // and to ask for the next page after the last word.
                    Thread thread = new Thread(new DictionaryInsertTask(DictionaryDownloadService.this, dictionaryArray, total));
                    thread.start();

                } else {
                    // Cleanup is posted to the main looper, so it runs on the main thread
                    // whichever thread called onSuccess. Cancelling id 0 removes the progress
                    // notification before the completion notice appears under id 1.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            notificationManager.cancel(0);
                            updateNotification("Super Bible Offline dictionary downloaded successfully", 1);
                            database.close();
                            stopSelf();
                        }
                    });
                }

            } else {
                // A reply with status false or without status ends the chain: the progress
                // notification is removed and the database closed, as at the end of a download.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        notificationManager.cancel(0);
                        database.close();
                        stopSelf();
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that cannot be read requests again from the current stored count.
            requestDictionaryDownload();
        }
    }

    @Override
    public void onFailure(VolleyError error) {
        // Network errors also retry at once. The offset is read again from the stored count, so
        // the retry asks from wherever the table now stands.
        requestDictionaryDownload();
    }


    @Override
    public void onHandleIntent(Intent intent) {

        // Runs on the IntentService worker thread. Deleting the stored dictionary first makes the
        // word count, and so the offset, start at 0, so each run downloads the full dictionary.
        dbHelper = new DataDbHelper(this);
        database = dbHelper.getWritableDatabase();

        dbHelper.deleteDictionary(database);

        // initialize the notification builder
        notificationBuilder = new NotificationCompat.Builder(this, channelId);

        if (dbHelper != null && database != null) {

            // Looked up by name, which works below API 23 too, so the field is never null.
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            String message = "Download started...";
            int notificationProgress = 0;
            // The start notification takes id 0, which the final cancel refers to.
            updateNotification(message, notificationProgress);
            requestDictionaryDownload();
        }

    }
}
