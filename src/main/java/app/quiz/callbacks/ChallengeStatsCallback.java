/*
 * Handles the reply to a player-stats request for the ChallengeDecision screen. On success it
 * hides the progress bar and, when the reply carries a true status and a data object, writes the
 * me and opponent entries into the my_stats and opponent_stats views as four yellow HTML lines
 * each. On failure it only hides the progress bar.
 */
package app.quiz.callbacks;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.pelvatro.quiz.ChallengeDecision;
import com.pelvatro.superenglishandgreekbible.R;

import com.android.volley.VolleyError;

import app.prefs.JsonResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeStatsCallback implements JsonResponseListener {
    private final ChallengeDecision decision;

    public ChallengeStatsCallback(ChallengeDecision activity) {
        this.decision = activity;
    }

    //----------------------------------------------------------------Callback for fetching player stats
    @Override
    public void onSuccess(JSONObject response) {
        // The bar is hidden before any check, so it also disappears when the reply is rejected or
        // fails to parse.
        decision.progressBar.setVisibility(View.GONE);
        try {
            // A missing status skips everything silently, while a status that is not a boolean
            // makes getBoolean throw, which the catch below absorbs.
            if (response.has("status") && response.getBoolean("status")) {
                if (response.has("data")) {
                    JSONObject data = response.getJSONObject("data");

                    JSONObject me = new JSONObject();
                    JSONObject opponent = new JSONObject();

                    String html;
                    if (data.has("me")) {
                        me = data.getJSONObject("me");
                        // Each getInt throws if its key is missing or not numeric, and me is
                        // handled before opponent, so a bad me entry leaves both panels unchanged.
                        // For example, total_plays 12 renders as "Total Play:  12".
                        html = "<span style='color:#FCF80A;'>Total Play:&nbsp;&nbsp; " + me.getInt("total_plays") + "</span><br>" +
                                "<span style='color:#FCF80A;'>Wins:&nbsp;&nbsp; " + me.getInt("num_won") + "</span><br>" +
                                "<span style='color:#FCF80A'>Losses:&nbsp;&nbsp; " + me.getInt("num_loss") + "</span><br>" +
                                "<span style='color:#FCF80A'>Draws:&nbsp;&nbsp; " + me.getInt("num_drew") + "</span>";
                        TextView myStats = decision.findViewById(R.id.my_stats);
                        myStats.setText(Html.fromHtml(html));
                    }
                    if (data.has("opponent")) {
                        opponent = data.getJSONObject("opponent");
                        html = "<span style='color:#FCF80A;'>Total Play:&nbsp;&nbsp; " + opponent.getInt("total_plays") + "</span><br>" +
                                "<span style='color:#FCF80A;'>Wins:&nbsp;&nbsp; " + opponent.getInt("num_won") + "</span><br>" +
                                "<span style='color:#FCF80A'>Losses:&nbsp;&nbsp; " + opponent.getInt("num_loss") + "</span><br>" +
                                "<span style='color:#FCF80A'>Draws:&nbsp;&nbsp; " + opponent.getInt("num_drew") + "</span>";
                        TextView opponentStats = decision.findViewById(R.id.opponent_stats);
                        opponentStats.setText(Html.fromHtml(html));
                    }
                }
            }

        } catch (JSONException e) {
            // Parse errors are only printed, so the stats views keep whatever text they had.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(VolleyError error) {
        // No message is shown, so a failed request simply leaves the stats views as they were.
        decision.progressBar.setVisibility(View.GONE);
    }
}
