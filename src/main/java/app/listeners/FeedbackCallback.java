/*
 * Reports the result of sending feedback from MainActivity: every path dismisses the loading
 * helper and then shows a MessagePopup, whose last argument is 1 only for the thank-you message
 * and 0 for every error. A success needs a "status" key that reads as true. A false status, a
 * missing key and an unreadable value each get their own message.
 */
package app.listeners;

import com.pelvatro.MainActivity;
import com.pelvatro.superenglishandgreekbible.R;

import app.helpers.ActivityHelper;

import com.android.volley.VolleyError;

import app.dialogs.MessagePopup;
import app.prefs.JsonResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackCallback implements JsonResponseListener {
    public final MainActivity activity;

    public FeedbackCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(VolleyError error) {
        activity.loadingHelper.dismiss();
        String err = ActivityHelper.getErrorMessage(error);

        try {
            // Any exception while showing the popup falls back to a toast with the same error
            // text.
            MessagePopup.show(activity, activity.getSupportFragmentManager(), err,
                    0);

        } catch (Exception ex) {
            ActivityHelper.showToast(activity, err);

        }

    }

    @Override
    public void onSuccess(JSONObject response) {

        activity.loadingHelper.dismiss();

        if (response.has("status")) {

            try {
                if (response.getBoolean("status")) {
                    MessagePopup.show(activity, activity.getSupportFragmentManager(),
                            activity.resources.getString(R.string.thank_you_for_reaching_us),
                            1);

                    // Only a successful send closes the feedback dialog, and on every other
                    // outcome it stays open; the null check covers the case where no dialog is
                    // held.
                    if (activity.feedbackDialog != null) {
                        activity.feedbackDialog.dismiss();

                    }

                } else {
                    MessagePopup.show(activity, activity.getSupportFragmentManager(),
                            activity.resources.getString(R.string.unable_to_send_feedback),
                            0);

                }

            } catch (JSONException ex) {
                // Reached when "status" exists but can't be read as a boolean.
                ex.printStackTrace();
                MessagePopup.show(activity, activity.getSupportFragmentManager(),
                        activity.resources.getString(R.string.something_went_wrong),
                        0);

            }

        } else {
            MessagePopup.show(activity, activity.getSupportFragmentManager(),
                    activity.resources.getString(R.string.error_when_sending_feedback),
                    0);

        }

    }

}
