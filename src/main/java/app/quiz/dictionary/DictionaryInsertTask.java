/*
 * Inserts a batch of dictionary words from a JSON array into the service's database table and
 * reports progress on the service's notification. Progress counts the words stored before the
 * batch plus the index within it, measured against the overall total, and each update is posted to
 * the main thread. After the batch's last word, it calls requestDictionaryDownload on the service.
 */
package app.quiz.dictionary;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import com.pelvatro.services.DictionaryDownloadService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictionaryInsertTask implements Runnable{

    public final JSONArray words;
    public final int total;

    public final DictionaryDownloadService service;

    public DictionaryInsertTask(DictionaryDownloadService service, JSONArray words, int total){
        this.service = service;
        this.words = words;
        this.total = total;
    }

    @Override
    public void run() {
        // Counted once, before the loop, so each progress figure is this starting count plus the
        // loop index.
        int wordCount = this.service.dbHelper.countDictionaryWords(this.service.database);

        for (int i = 0; i < words.length(); i++){
            try {
                JSONObject word = words.getJSONObject(i);

                ContentValues contentValues = new ContentValues();
                contentValues.put("word", word.getString("word"));
                contentValues.put("desc", word.getString("meaning"));
                this.service.database.insert("super_bile_dictionary", null, contentValues);

                // With 400 stored words, index 99 and a total of 1000, this is 49.9, rounded up to
                // 50. A total of 0 yields Infinity or NaN instead.
                double percentDouble = ((wordCount + i) * 100.0) / this.total;

                final int percent = (int) Math.ceil(percentDouble);

                //update the progress notification on the main thread
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        service.notificationBuilder.setProgress(100, percent, false);

                        service.notificationBuilder.setContentText("Dictionary " + percent + "%");

                        try {
                            // Using id 0 makes each update replace the same notification rather
                            // than add a new one.
                            service.notificationManager.notify(0, service.notificationBuilder.build());
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // This check sits inside the try, so if the last element fails to parse, the next
                // request is never made. An empty array never makes it either.
                if (i == words.length() - 1){
                    this.service.requestDictionaryDownload();
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
    }
}
