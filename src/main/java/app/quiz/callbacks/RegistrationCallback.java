/*
 * Handles the registration reply. It dismisses the loading dialog and then, when both status and
 * data are present: on a true status it logs an Account Registration event, stores the data object
 * as JSON text under user_data_key in AppPreferences.prefs and shows the success screen; on a
 * false status it shows error_message in a toast.
 */
package app.quiz.callbacks;

import android.content.SharedPreferences;

import com.pelvatro.dataModels.Config;
import com.pelvatro.quiz.RegistrationActivity;

import com.android.volley.VolleyError;

import app.prefs.AppPreferences;
import app.prefs.JsonResponseListener;

import app.helpers.ActivityHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationCallback implements JsonResponseListener {
    private final RegistrationActivity activity;

    public RegistrationCallback(RegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject result) {
        activity.loadingDialog.dismiss();
        // A reply lacking either status or data is ignored silently, even one that carries only an
        // error_message.
        if (result.has("status") && result.has("data")) {
            try {
                if(result.getBoolean("status")){
                    Config.logFBEvent(activity, "Account Registration");
                    String userData = result.getJSONObject("data").toString();
                    SharedPreferences.Editor editor = AppPreferences.prefs.edit();
                    editor.putString("user_data_key", userData);
                    // apply writes to disk in the background, but later reads through the same
                    // preferences object already see the new value.
                    editor.apply();
                    RegistrationActivity.showRegistrationSuccess(activity);
                }else {
                    ActivityHelper.showToast(activity, result.getString("error_message"));
                }
            } catch (JSONException e) {
                // If error_message is missing, getString throws here, and no toast is shown.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(VolleyError error) {
        // On failure the dialog closes without any message.
        activity.loadingDialog.dismiss();
    }
}
