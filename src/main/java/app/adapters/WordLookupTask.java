/*
 * Looks up one selected word in the local dictionary table off the main thread, then shows the
 * result in the verse row's dictionary panel. It closes the helper it was given once the query is
 * done. The panel update is posted to the main looper. When the local table has no entry, the
 * spinner stays visible and the word goes to an online request whose WordMeaningCallback handles
 * the reply.
 */
package app.adapters;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.pelvatro.dataModels.BibleTextModel;

import app.database.DataDbHelper;
import com.pelvatro.dataModels.Constants;
import app.helpers.ActivityHelper;

public class WordLookupTask implements Runnable {
    public final VerseAdapter adapter;
    public final DataDbHelper dbHelper;
    public final SQLiteDatabase database;
    public final String word;
    public final VerseAdapter.VerseViewHolder holder;
    public final BibleTextModel verse;

    public WordLookupTask(VerseAdapter adapter,
                          DataDbHelper dataDbHelper,
                          SQLiteDatabase db,
                          String key,
                          VerseAdapter.VerseViewHolder verseViewHolder,
                          BibleTextModel verse) {
        this.adapter = adapter;
        this.dbHelper = dataDbHelper;
        this.database = db;
        this.word = key;
        this.holder = verseViewHolder;
        this.verse = verse;
    }

    @Override
    public void run() {
        String meaning = null;
        try {
            // The word is lowercased and compared with lower(word), so the match ignores case,
            // e.g. "Grace" finds a row stored as "grace"; only the first match is read.
            Cursor cursor = database.rawQuery("SELECT desc FROM super_bile_dictionary WHERE lower(word)=? LIMIT 1",
                    new String[]{("" + word).toLowerCase()});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    meaning = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (SQLException e) {
            // A failed query leaves meaning null, which sends the word to the online lookup.
            e.printStackTrace();
        }
        // the helper was opened for this one lookup
        dbHelper.close();
        final String foundMeaning = meaning;
        // Views may only be changed on the main thread, so the panel update is posted there.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                holder.wordText.setText(Constants.capitalize(word));
                holder.dictionaryPanel.setVisibility(View.VISIBLE);
                holder.spinner.setVisibility(View.GONE);

                // A local hit ends here; otherwise the spinner shows again while the online
                // request runs.
                if (foundMeaning != null){
                    holder.meaningText.setText(foundMeaning);
                    return;
                }
                holder.spinner.setVisibility(View.VISIBLE);
                // not in the local dictionary: ask the online one
                ActivityHelper.getRequest("?action=dictionary@getWordMeaning&word=" + word,
                        new WordMeaningCallback(adapter, holder, verse));
            }
        });
    }
}
