/*
 * Replaces the local bookmarks and notes with the signed-in user's copies from the server.
 * onHandleIntent empties both tables and starts the bookmark pulls. Each request carries the uids
 * from the helper's not-synced query, and each reply is routed by its data.document tag. Bookmark
 * pages are inserted until a page holds fewer than 5 documents. Note pages then follow the same
 * rule, and the last short note page shows a toast, closes the database and stops the service.
 * Without a signed-in user the service stops at once.
 */
package com.pelvatro.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;

import android.database.sqlite.SQLiteDatabase;

import com.pelvatro.api.MyApplication;
import com.pelvatro.dataModels.Bookmark;
import com.pelvatro.dataModels.Note;
import com.pelvatro.superenglishandgreekbible.R;

import app.helpers.ActivityHelper;

import com.android.volley.VolleyError;
import app.prefs.JsonResponseListener;
import app.prefs.AppPreferences;
import app.database.DataDbHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncAllUpService extends IntentService implements JsonResponseListener {

    public AppPreferences userSession;
    public DataDbHelper dbHelper;
    public SQLiteDatabase database;

    /**
     * Opens the database with the application context, since the service's own base context is not
     * attached until after construction.
     */
    public SyncAllUpService() {
        super("sync");
        userSession = AppPreferences.getInstance();
        dbHelper = new DataDbHelper(MyApplication.getAppContext());
        database = dbHelper.getWritableDatabase();

    }

    /**
     * Requests one page of bookmarks. A JSON error, or a null user from getUser, anywhere in the
     * block is rethrown unchecked through sneakyThrow.
     */
    public final void requestBookmarkSync() {
        JSONObject requestBody = new JSONObject();
        JSONObject documentBody = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {

            requestBody.put("action", "documentsync@pullBookmarks");
            // The uid list can be empty, as on the first request of a run after the tables were
            // cleared.
            ArrayList<Bookmark> bookmarkArrayList = dbHelper.fetchNotSyncedBookmarks(database);
            for (Bookmark bookmark : bookmarkArrayList) {
                jsonArray.put(bookmark.get_uid());
            }
            documentBody.put("uids", jsonArray);
            // getUser is not checked here; onHandleIntent starts the chain only when it is
            // non-null.
            documentBody.put("user_uid", userSession.getUser().getUid());
            requestBody.put("data", documentBody);
            try {
                // onSuccess routes on the reply's data.document, which is expected to carry this
                // same tag.
                requestBody.getJSONObject("data").put("document", "my_bookmarks");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ActivityHelper.sendRequest(requestBody, SyncAllUpService.this);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Same shape as requestBookmarkSync, with the note action and the my_notes tag.
     */
    public final void requestNoteSync() {
        JSONObject requestBody = new JSONObject();
        JSONObject documentBody = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            requestBody.put("action", "documentsync@pullNotes");
            ArrayList<Note> noteArrayList = dbHelper.fetchNotSyncedNotes(database);
            for (Note note : noteArrayList) {
                jsonArray.put(note.get_uid());
            }
            documentBody.put("uids", jsonArray);
            documentBody.put("user_uid", userSession.getUser().getUid());
            requestBody.put("data", documentBody);
            try {
                requestBody.getJSONObject("data").put("document", "my_notes");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ActivityHelper.sendRequest(requestBody, SyncAllUpService.this);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Inserts one page of bookmarks, mapping the server's camelCase keys to local column names. A
     * missing key throws JSONException partway through, so rows earlier in that page stay
     * inserted.
     */
    public final void saveBookmarks(JSONObject response) throws JSONException {
        // A false status ends the chain here with no further request.
        if (response.getBoolean("status")) {
            JSONObject jsonData = response.getJSONObject("data");
            JSONArray documentArray = jsonData.getJSONArray("documents");
            for (int i = 0; i < documentArray.length(); i++) {
                JSONObject bookmarks = documentArray.getJSONObject(i);
                ContentValues value = new ContentValues();
                value.put("title", bookmarks.getString("title"));
                value.put("bookEnglish", bookmarks.getString("bookEnglish"));
                value.put("bookTwi", bookmarks.getString("bookTwi"));
                value.put("chapterNum", bookmarks.getInt("chapterNumber"));
                value.put("verseNum", bookmarks.getString("verseNumbers"));
                value.put("dateCreated", bookmarks.getString("dateCreated"));
                value.put("bookMarkColor", bookmarks.getString("bookmarkColor"));
                value.put("bookMarkCode", bookmarks.getString("bookmarkCode"));
                value.put("_uid", bookmarks.getString("_uid"));
                value.put("sync_status", bookmarks.getInt("syncStatus"));
                value.put("user_uid", bookmarks.getString("userUID"));
                value.put("sync_date", bookmarks.getString("syncDate"));
                // The bookmark color is passed as its own argument as well as inside the values.
                dbHelper.insertBookmark(MyApplication.getAppContext(), database, value, bookmarks.getString("bookmarkColor"));
            }

            // A page of 5 or more may not be the last, so another bookmark request follows, while
            // 3 documents moves on to notes. If exactly 5 remain, one extra request returns an
            // empty page, which then starts the notes.
            if (documentArray.length() >= 5) {
                requestBookmarkSync();
            } else {
                requestNoteSync();
            }
        }
    }

    /**
     * Note counterpart of saveBookmarks. Its JSON errors are rethrown unchecked rather than
     * declared.
     */
    public final void saveNotes(JSONObject response) {

        try {
            if (response.getBoolean("status")) {

                JSONObject jsonData = response.getJSONObject("data");
                JSONArray documentArray = jsonData.getJSONArray("documents");
                for (int i = 0; i < documentArray.length(); i++) {
                    JSONObject notes = documentArray.getJSONObject(i);
                    ContentValues value = new ContentValues();
                    value.put("title", notes.getString("title"));
                    value.put("note", notes.getString("note"));
                    value.put("dateCreated", notes.getString("dateCreated"));
                    value.put("note_code", notes.getString("noteCode"));
                    value.put("_uid", notes.getString("_uid"));
                    value.put("sync_status", notes.getInt("syncStatus"));
                    value.put("user_uid", notes.getString("userUID"));
                    value.put("sync_date", notes.getString("syncDate"));
                    dbHelper.insertNote(database, value);
                }

                // Same page rule as bookmarks: fewer than 5 documents marks the last page, which
                // ends the whole sync.
                if (documentArray.length() >= 5) {
                    requestNoteSync();
                } else {

                    // The toast is shown only when both context and resources are available.
                    if (getApplicationContext() != null && getResources() != null) {
                        ActivityHelper.showToast(getApplicationContext(), getResources().getString(R.string.synced));
                    }

                    // Closing here is why onHandleIntent checks isOpen and reopens the database on
                    // the next run.
                    if (database != null) {
                        database.close();
                    }
                    stopSelf();
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {

        // Runs on the IntentService worker thread. Both tables are cleared before any request, so
        // until the pulls finish no bookmarks or notes are stored locally.
        if (userSession.getUser() != null) {

            try {
                // requestBookmarkSync throws JSONException without declaring it
                if (false) {
                    throw (JSONException) null;
                }

                if (!database.isOpen()) {
                    database = dbHelper.getWritableDatabase();
                }

                dbHelper.deleteBookmarks(database);
                dbHelper.deleteNotes(database);

                requestBookmarkSync();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            stopSelf();
        }
    }

    @Override
    public void onSuccess(JSONObject response) {

        try {
            // A my_voice_notes reply is accepted and dropped. A false status, an unknown tag or a
            // JSON error, including one thrown by saveBookmarks, ends the chain with no further
            // request.
            if (response.getBoolean("status")) {
                JSONObject jsonData = response.getJSONObject("data");
                String dataType = jsonData.getString("document");
                switch (dataType) {
                    case "my_bookmarks":
                        saveBookmarks(response);
                        break;
                    case "my_notes":
                        saveNotes(response);
                        break;
                    case "my_voice_notes":
                        break;
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Network errors send no retry, so a failed page ends the sync with the tables partly
     * refilled.
     */
    @Override
    public void onFailure(VolleyError error) {

    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception is thrown unchanged.
        // The RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
