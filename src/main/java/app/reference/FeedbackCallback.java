/*
 * Handles the server reply to a cross-reference feedback request sent from
 * ReferencePopup.sendFeedback. On success it clears the comment field and shows a sent toast. On
 * failure it keeps the typed text and shows a generic error toast.
 */
package app.reference;

import android.content.res.Resources;
import android.widget.EditText;

import com.pelvatro.superenglishandgreekbible.R;

import androidx.appcompat.app.AppCompatActivity;
import app.helpers.ActivityHelper;

import app.prefs.JsonResponseListener;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class FeedbackCallback implements JsonResponseListener {
    public final AppCompatActivity activity;
    public final EditText feedback;
    public final Resources resources;

    public FeedbackCallback(ReferencePopup referencePopup, EditText editText, AppCompatActivity activity, Resources resources) {
        this.feedback = editText;
        this.activity = activity;
        this.resources = resources;
    }

    @Override
    public void onFailure(VolleyError error) {
        ActivityHelper.showToast(this.activity.getApplicationContext(), this.resources.getString(R.string.error_has_occurred));
    }

    @Override
    public void onSuccess(JSONObject response) {
        // The field is cleared only on success, so after a failure the same comment can be sent
        // again.
        this.feedback.setText("");
        ActivityHelper.showToast(this.activity.getApplicationContext(), this.resources.getString(R.string.feedback_sent_successfully));
    }
}
