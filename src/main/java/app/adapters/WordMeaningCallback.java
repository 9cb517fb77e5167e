/*
 * Receives the dictionary reply for one verse row and writes it into that row's view holder. The
 * holder passed in is the one whose spinner and meaning text get updated.
 */
package app.adapters;

import android.view.View;

import com.android.volley.VolleyError;
import com.pelvatro.dataModels.BibleTextModel;

import org.json.JSONObject;

import app.prefs.JsonResponseListener;

/**
 * Shows the meaning the online dictionary sends back in the verse row's dictionary panel.
 */
public class WordMeaningCallback implements JsonResponseListener {
    public final VerseAdapter adapter;
    public final VerseAdapter.VerseViewHolder holder;
    public final BibleTextModel verse;

    public WordMeaningCallback(VerseAdapter adapter, VerseAdapter.VerseViewHolder holder, BibleTextModel verse) {
        this.adapter = adapter;
        this.holder = holder;
        this.verse = verse;
    }

    @Override
    public void onSuccess(JSONObject response) {
        // The loading spinner is hidden on both outcomes so the row never stays in a loading
        // state.
        holder.spinner.setVisibility(View.GONE);
        // The "meaning" field is preferred; without it the server's "message" is shown, and an
        // empty string if neither is present.
        holder.meaningText.setText(response.optString("meaning", response.optString("message")));
    }

    @Override
    public void onFailure(VolleyError error) {
        // On failure only the spinner is hidden; the meaning text keeps whatever it held before.
        holder.spinner.setVisibility(View.GONE);
    }
}
