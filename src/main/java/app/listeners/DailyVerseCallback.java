/*
 * Handles the reply to the daily-verse notification request from Settings; both outcomes first
 * dismiss the loading indicator. A failure only shows a retry toast, and a success writes settings
 * only when the status flag is true.
 */
package app.listeners;

import com.pelvatro.Settings;
import com.pelvatro.superenglishandgreekbible.R;

import app.helpers.ActivityHelper;

import com.android.volley.VolleyError;

import app.prefs.AppPreferences;
import app.prefs.JsonResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyVerseCallback implements JsonResponseListener {
    public final Settings settings;

    public DailyVerseCallback(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onFailure(VolleyError error) {

        settings.loadingIndicator.dismiss();
        ActivityHelper.showToast(settings, settings.resources.getString(R.string.error_has_occurred_pls_try_again));

    }

    @Override
    public void onSuccess(JSONObject response) {

        settings.loadingIndicator.dismiss();

        try {
            if (response.has("status") && response.getBoolean("status")) {
                boolean enabled = response.getBoolean("enabled");
                // The flag goes to AppPreferences.prefs while the timezone goes through
                // settings.preferences; if "enabled" parses but "timezone" is missing, the flag is
                // already saved when the JSONException is caught.
                AppPreferences.prefs.edit().putBoolean("daily_verse_notification_enabled", enabled).apply();
                settings.preferences.putInt("daily_verse_notification_timezone", response.getInt("timezone"));

            }

        } catch (JSONException ex) {
            ex.printStackTrace();

        }

    }

}
