/*
 * Handles the reply to a head-on stats request for HeadOnActivity. On success it hides the
 * progress bar and, when the reply carries a true status and a data object, writes the me and
 * opponent entries into the my_stats and opponent_stats views as four yellow HTML lines. Labels
 * come from string resources, so they follow the app's localisation. On failure it only hides the
 * progress bar.
 */
package app.quiz.callbacks;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.pelvatro.quiz.HeadOnActivity;
import com.pelvatro.superenglishandgreekbible.R;

import com.android.volley.VolleyError;

import app.prefs.JsonResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadOnStatsCallback implements JsonResponseListener {
    private final HeadOnActivity activity;

    public HeadOnStatsCallback(HeadOnActivity source) {
        this.activity = source;
    }

    //----------------------------------------------------------------Callback for fetching head on stats
    @Override
    public void onSuccess(JSONObject response) {
        // Hiding the bar first makes it disappear even when the status is false or parsing throws.
        activity.progressBar.setVisibility(View.GONE);
        try {
            // A missing status or data skips rendering without any message, and a status that is
            // not a boolean throws into the catch below.
            if (response.has("status") && response.getBoolean("status")) {
                if (response.has("data")) {
                    JSONObject data = response.getJSONObject("data");

                    JSONObject me = new JSONObject();
                    JSONObject opponent = new JSONObject();

                    String html;
                    if (data.has("me")) {
                        me = data.getJSONObject("me");
                        // Each line is a resource label followed by two non-breaking spaces and
                        // the count. For example, the wins label with num_won 5 shows the label, a
                        // colon, then 5. Any missing or non-numeric key throws before setText, and
                        // because me is handled first, a bad me entry leaves both views untouched.
                        html = "<span style='color:#FCF80A;'>" + activity.resources.getString(R.string.total_plays) + ":&nbsp;&nbsp; " + me.getInt("total_plays") + "</span><br>" +
                                "<span style='color:#FCF80A;'>" + activity.resources.getString(R.string.wins) + ":&nbsp;&nbsp; " + me.getInt("num_won") + "</span><br>" +
                                "<span style='color:#FCF80A'>" + activity.resources.getString(R.string.loses) + ":&nbsp;&nbsp; " + me.getInt("num_loss") + "</span><br>" +
                                "<span style='color:#FCF80A'>" + activity.resources.getString(R.string.draws) + ":&nbsp;&nbsp; " + me.getInt("num_drew") + "</span>";
                        TextView myStats = activity.findViewById(R.id.my_stats);
                        myStats.setText(Html.fromHtml(html));
                    }
                    if (data.has("opponent")) {
                        opponent = data.getJSONObject("opponent");
                        html = "<span style='color:#FCF80A;'>" + activity.resources.getString(R.string.total_plays) + ":&nbsp;&nbsp; " + opponent.getInt("total_plays") + "</span><br>" +
                                "<span style='color:#FCF80A;'>" + activity.resources.getString(R.string.wins) + ":&nbsp;&nbsp; " + opponent.getInt("num_won") + "</span><br>" +
                                "<span style='color:#FCF80A'>" + activity.resources.getString(R.string.loses) + ":&nbsp;&nbsp; " + opponent.getInt("num_loss") + "</span><br>" +
                                "<span style='color:#FCF80A'>" + activity.resources.getString(R.string.draws) + ":&nbsp;&nbsp; " + opponent.getInt("num_drew") + "</span>";
                        TextView opponentStats = activity.findViewById(R.id.opponent_stats);
                        opponentStats.setText(Html.fromHtml(html));
                    }
                }
            }

        } catch (JSONException e) {
            // Parse errors are only printed, and any view not yet updated keeps its previous text.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(VolleyError error) {
        // Failure gives no feedback beyond the bar disappearing.
        activity.progressBar.setVisibility(View.GONE);
    }
}
