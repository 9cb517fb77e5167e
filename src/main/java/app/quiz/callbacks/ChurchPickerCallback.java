/*
 * Fills the church picker when the churches request returns. It dismisses the loading dialog,
 * parses the reply into both the full and the filtered church lists, and attaches a new
 * ChurchAdapter built on the filtered list.
 */
package app.quiz.callbacks;

import com.pelvatro.dataModels.Logs;
import com.pelvatro.quiz.ChurchPickerActivity;

import com.android.volley.VolleyError;

import app.prefs.JsonResponseListener;
import app.quiz.adapters.ChurchAdapter;

import app.helpers.ActivityHelper;

import org.json.JSONObject;

public class ChurchPickerCallback implements JsonResponseListener {
    private final ChurchPickerActivity activity;

    public ChurchPickerCallback(ChurchPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject result) {
        activity.loadingDialog.dismiss();
        activity.allChurches = ActivityHelper.parseChurches(result);
        // The reply is parsed again rather than copying the allChurches reference, so the two
        // fields do not share one list object as long as parseChurches builds a new list on each
        // call.
        activity.filteredChurches = ActivityHelper.parseChurches(result);
        activity.churchAdapter = new ChurchAdapter(activity, activity.filteredChurches, activity);
        activity.churchesList.setAdapter(activity.churchAdapter);
    }

    @Override
    public void onFailure(VolleyError error) {
        // The error is only logged, and the user sees nothing but the dialog closing.
        Logs.d("error_response", error.toString());
        activity.loadingDialog.dismiss();
    }

}
