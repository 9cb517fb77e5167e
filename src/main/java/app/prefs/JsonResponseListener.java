package app.prefs;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Receives the parsed reply of a request sent through ActivityHelper.
 */
public interface JsonResponseListener {
    /**
     * Each request ends in one call: onSuccess with the parsed body, or onFailure.
     */
    void onSuccess(JSONObject response);

    void onFailure(VolleyError error);
}
