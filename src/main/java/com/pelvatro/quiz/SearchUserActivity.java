/*
 * Lets the signed-in user search for opponents and start a head-on challenge with one. onCreate
 * wires the swipe-refresh layout and this activity, as click listener, into the Opponents list. If
 * a user is stored in AppPreferences, it loads an unfiltered list; each tap of the search button
 * reloads the list filtered by the typed text. Every load sends a JSON payload built by
 * buildSearchPayload. Tapping an opponent opens HeadOnActivity with that opponent and a partly
 * filled Challenge.
 */
package com.pelvatro.quiz;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvatro.quiz.components.Opponents;
import com.pelvatro.quiz.components.views.BaseView;
import com.pelvatro.quiz.models.Challenge;
import com.pelvatro.quiz.models.User;
import com.pelvatro.superenglishandgreekbible.R;

import app.prefs.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserActivity extends BaseView implements Opponents.OpponentClickListener {
    public EditText searchName;
    public Opponents opponents;
    public SwipeRefreshLayout swipeRefresh;

    /**
     * Builds {"action":"users@searchOpponent","data":{"user_uid":…,"name":…}}; "name" is added
     * only for non-null, non-blank input, so null or "   " gives an unfiltered search. A
     * JSONException is only printed, and the partly built payload is still returned.
     */
    public final JSONObject buildSearchPayload(String phoneNumberOrName) {
        JSONObject payload = new JSONObject();
        User currentUser = AppPreferences.getInstance().getUser();

        try {
            payload.put("action", "users@searchOpponent");

            JSONObject data = new JSONObject();
            data.put("user_uid", currentUser.getUid());
            if (phoneNumberOrName != null && !phoneNumberOrName.trim().equals("")) {
                data.put("name", phoneNumberOrName);
            }

            payload.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return payload;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_student_layout);
        setStatus();
        setSupportActionBar((Toolbar) findViewById(R.id.search_student_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        searchName = findViewById(R.id.search_name);
        opponents = findViewById(R.id.student_lists);
        swipeRefresh = findViewById(R.id.swipe_to_refresh);

        opponents.setSwipeRefreshLayout(swipeRefresh)
                .setOpponentClickListener(this);

        // The typed text is trimmed, then the new payload is set and the list reloads on every
        // tap.
        findViewById(R.id.search_button)
                .setOnClickListener(btn -> opponents.setCustomPayload(buildSearchPayload(searchName.getText().toString().trim()))
                        .initializeOpponents());

        // buildSearchPayload dereferences the stored user, so the first load is skipped when none
        // is stored.
        if (AppPreferences.getInstance().getUser() != null) {
            opponents.setCustomPayload(buildSearchPayload(null))
                    .initializeOpponents();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow enabled above closes this screen; every item still reaches the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOpponentClicked(User opponent) {
        // send the opponent to the headOn challenger view
        Challenge incompleteChallenge = new Challenge();
        // The clicked opponent fills the challenger fields of the new Challenge. Both objects
        // travel as Intent extras, so their types must be Parcelable or Serializable.
        incompleteChallenge.setChallengerUid(opponent.getUid());
        incompleteChallenge.setChallengerName(opponent.getName());
        Intent headOnChallenger = new Intent(SearchUserActivity.this, HeadOnActivity.class);
        headOnChallenger.putExtra("opponent_key", opponent);
        headOnChallenger.putExtra("challenge_key", incompleteChallenge);
        startActivity(headOnChallenger);
    }
}
