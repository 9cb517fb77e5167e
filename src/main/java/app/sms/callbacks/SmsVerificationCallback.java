/*
 * Handles the server's answer to an SMS PIN check made from SMSVerificationActivity. A network
 * failure closes the progress dialog and shows an error toast. A successful answer opens
 * registration only when its "status" field is true; otherwise it shows an incorrect-PIN toast.
 */
package app.sms.callbacks;

import com.pelvatro.activities.sms_verification.SMSVerificationActivity;
import com.pelvatro.superenglishandgreekbible.R;

import app.helpers.ActivityHelper;

import com.android.volley.VolleyError;
import app.prefs.JsonResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsVerificationCallback implements JsonResponseListener {
    public final SMSVerificationActivity activity;

    public SmsVerificationCallback(SMSVerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(VolleyError error) {
        // Both cancel and dismiss are called on failure, while success only dismisses.
        activity.progressDialog.cancel();
        activity.progressDialog.dismiss();

        ActivityHelper.showToast(activity, activity.resources.getString(R.string.error_has_occured));
    }

    @Override
    public void onSuccess(JSONObject response) {
        activity.progressDialog.dismiss();
        try {
            // A missing "status" field, or a false one, is treated as a wrong PIN.
            if (response.has("status") && response.getBoolean("status")) {
                SMSVerificationActivity.openRegistration(activity);
            }
            else {
                ActivityHelper.showToast(activity, activity.resources.getString(R.string.incorrect_pin_entered));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
