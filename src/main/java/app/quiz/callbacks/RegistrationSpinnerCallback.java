/*
 * Fills the registration title spinner from a list reply. Each element of data becomes a
 * ListSpinnerModel of its name and code. The result replaces activity.titles behind a new
 * ListSpinnerAdapter, and the current user's title, if one exists, is preselected.
 */
package app.quiz.callbacks;

import com.pelvatro.dataModels.ListSpinnerModel;
import com.pelvatro.quiz.RegistrationActivity;

import com.android.volley.VolleyError;

import app.adapters.ListSpinnerAdapter;
import app.prefs.JsonResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationSpinnerCallback implements JsonResponseListener {
    private final RegistrationActivity activity;

    public RegistrationSpinnerCallback(RegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject result) {
        // The list is created before parsing, so a false status or a parse error still installs an
        // adapter. That list is either empty or holds the entries parsed before the failure.
        ArrayList<ListSpinnerModel> titles = new ArrayList<>();
        try {
            if (result.has("status") && result.getBoolean("status")) {
                JSONArray data = result.getJSONArray("data");
                for (int j = 0; j < data.length(); j++) {
                    JSONObject item = data.getJSONObject(j);
                    // code is optional through optString, while a missing name throws, ends the
                    // loop and keeps the entries already added.
                    titles.add(new ListSpinnerModel(item.getString("name"), item.optString("code")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.titles = titles;
        activity.titleSpinner.setAdapter(new ListSpinnerAdapter(activity, activity.titles));

        // Preselect the title of the current user
        if (activity.currentUser != null) {
            // The match ignores case and the first hit wins, so "mr" selects a "Mr" entry. With no
            // match, the spinner keeps its default selection.
            for (int i = 0; i < activity.titles.size(); i++) {
                if (activity.titles.get(i).getTitle().equalsIgnoreCase(activity.currentUser.getTitle())) {
                    activity.titleSpinner.setSelection(i);
                    return;
                }
            }
        }
    }

    /**
     * Failure leaves the spinner and activity.titles untouched.
     */
    @Override
    public void onFailure(VolleyError error) {
    }

}
