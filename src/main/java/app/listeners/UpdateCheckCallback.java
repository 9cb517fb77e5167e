/*
 * Applies the server's startup response in MainActivity. Each optional key is checked and stored
 * in order, text updates run against the Bible database on a new thread, and dialogs or the update
 * screen are posted to the main looper. A request failure is ignored. Any JSONException stops the
 * remaining steps, and an account-verification request returns early, so the quiz winner, winner
 * card and version check are reached only without it.
 */
package app.listeners;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pelvatro.AppUpdateActivity;
import com.pelvatro.MainActivity;

import app.database.BibleDatabase;
import app.prefs.JsonResponseListener;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCheckCallback implements JsonResponseListener {
    public final MainActivity activity;

    public UpdateCheckCallback(MainActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onFailure(VolleyError error) {

    }

    @Override
    public void onSuccess(JSONObject data) {
        try {

            if (data.has("text_updates")) {
                final BibleDatabase bibleDatabase = activity.bibleDatabase;
                final JSONArray array = data.getJSONArray("text_updates");
                // The database is opened on this thread before the worker starts, so the
                // statements are never run against a closed handle.
                if (!bibleDatabase.database.isOpen()) {
                    bibleDatabase.openDatabase();

                }
                new Thread(() -> bibleDatabase.executeStatements(array)).start();

            }
            if (data.has("about_us")) {
                activity.userPrefs.putString("about_us", data.getString("about_us"));

            }
            if (data.has("play_and_win_amount")) {
                activity.userPrefs.putString("play_and_win_amount", data.getString("play_and_win_amount"));

            }
            // A JSON null is skipped, not stored, so the saved level and language list are kept.
            if (data.has("user_game_level") && !data.isNull("user_game_level")) {
                activity.userPrefs.putInt("game_level", data.getInt("user_game_level"));

            }

            if (data.has("game_languages") && !data.isNull("game_languages")) {
                activity.userPrefs.putString("game_languages", data.getJSONArray("game_languages").toString());

            }

            if (data.has("present_account_verification") && data.getBoolean("present_account_verification")) {
                new Handler(Looper.getMainLooper()).post(() -> MainActivity.showVerifyAccountDialog(activity));
                return;

            }

            if (data.has("quiz_winner") && !data.isNull("quiz_winner")) {
                JSONObject object = data.getJSONObject("quiz_winner");
                activity.userPrefs.putString("quiz_winner_key", object.toString());

            } else {
                // An absent or null winner clears the saved key to an empty string before the card
                // is refreshed.
                activity.userPrefs.putString("quiz_winner_key", "");

            }

            MainActivity.refreshWinnerCard(activity);

            if (activity.packageInfo != null && data.has("data")) {

                // The server value is compared with the installed versionCode: 42 against 41 opens
                // the update screen, and equal values do nothing.
                if (data.getInt("data") > activity.packageInfo.versionCode) {

                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            Intent intent = new Intent(activity, AppUpdateActivity.class);
                            // A missing "whats_new" is caught inside the posted task, so the
                            // update screen isn't opened.
                            intent.putExtra("message", data.getString("whats_new"));

                            activity.startActivity(intent);
                        } catch (JSONException ex) {
                            ex.printStackTrace();

                        }
                    });

                }

            }

        } catch (JSONException ex) {
            ex.printStackTrace();

        }

    }


}
