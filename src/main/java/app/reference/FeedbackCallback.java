package app.reference;

import android.content.res.Resources;
import android.widget.EditText;

import com.pelvatro.superenglishandgreekbible.R;

import e.b.k.j_2;
import e.c0.d0;

import app.prefs.JsonResponseListener;
import f.a.b.u;

import org.json.JSONObject;

/**
 * Reports the feedback result and clears the comment box only on success, so the text stays there
 * for another try after a failure.
 */
public class FeedbackCallback implements JsonResponseListener {
    public final j_2 activity;
    public final EditText feedback;
    public final Resources resources;

    public FeedbackCallback(ReferencePopup referencePopup, EditText editText, j_2 activity, Resources resources) {
        this.feedback = editText;
        this.activity = activity;
        this.resources = resources;
    }

    @Override
    public void onFailure(u error) {
        d0.p0(this.activity.getApplicationContext(), this.resources.getString(R.string.error_has_occurred));
    }

    @Override
    public void onSuccess(JSONObject response) {
        this.feedback.setText("");
        d0.p0(this.activity.getApplicationContext(), this.resources.getString(R.string.feedback_sent_successfully));
    }
}
