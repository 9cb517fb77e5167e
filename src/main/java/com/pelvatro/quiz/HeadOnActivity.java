/*
 * Shows the head-to-head screen between the signed-in user and the opponent passed in the intent,
 * loads both players' statistics and lets the user start the challenge. onCreate reads the
 * opponent and an optional challenge from the extras, sets up HeadOnView, shows the start button
 * after a short delay and sends a statistics request that HeadOnStatsCallback handles. Tapping
 * start sends challenge@startChallenge, and its reply comes to onSuccess on this activity. When
 * that reply succeeds, the challenge UID is recorded and QuizBoardActivity takes over with the
 * same opponent and challenge.
 */
package com.pelvatro.quiz;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelvatro.ImageViewerActivity;
import com.pelvatro.dataModels.Config;
import com.pelvatro.quiz.components.HeadOnView;
import com.pelvatro.quiz.components.views.BaseView;
import com.pelvatro.quiz.models.Challenge;
import com.pelvatro.quiz.models.User;
import com.pelvatro.superenglishandgreekbible.R;

import app.helpers.ActivityHelper;

import com.android.volley.VolleyError;

import app.prefs.AppPreferences;
import app.prefs.JsonResponseListener;
import app.quiz.callbacks.HeadOnStatsCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadOnActivity extends BaseView implements JsonResponseListener, HeadOnView.OnImageViewClickedListener {
    public HeadOnView headOnView;
    public AppPreferences prefs;
    public User opponent;
    public Challenge challenge;
    public LinearLayout startChallengeButton;
    public ConstraintLayout buttonContainer;
    /**
     * onCreate replaces this with the opponent's first name or the localised opponent string.
     */
    public String opponentName = "Opponent";
    public Resources resources;
    public ProgressBar progressBar;

    /**
     * Bound to the start button. Without an opponent only an error toast shows; otherwise the
     * progress bar stays visible until onSuccess or onFailure hides it.
     */
    public void startChallenge(View view) {
        if (opponent != null) {
            progressBar.setVisibility(View.VISIBLE);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action", "challenge@startChallenge");
                JSONObject data = new JSONObject();
                data.put("user_uid", prefs.getUser().getUid());
                data.put("opponent_uid", opponent.getUid());
                data.put("has_latest", true);
                jsonObject.put("data", data);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException exc) {
                exc.printStackTrace();
            }
            ActivityHelper.sendRequest(jsonObject, this);
        } else {
            Toast.makeText(this, resources.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.head_on_layout);
        Toolbar toolbar = findViewById(R.id.head_on_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        resources = getResources();
        setStatus();
        prefs = AppPreferences.getInstance();
        progressBar = findViewById(R.id.progress_bar);
        // Either extra may be missing; without an opponent, startChallenge only shows its error
        // toast.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("opponent_key")) {
                opponent = bundle.getParcelable("opponent_key");
            }
            if (bundle.containsKey("challenge_key")) {
                challenge = bundle.getParcelable("challenge_key");
            }
        }
        headOnView = findViewById(R.id.head_on_view);
        headOnView.setOnImageViewClickedListener(this);
        // HeadOnView is given both players before initializeHeadOnView is called, and image taps
        // on it come to onImageViewLarge.
        headOnView.setOpponent(opponent).setUser(prefs.getUser()).initializeHeadOnView();
        startChallengeButton = findViewById(R.id.start_challenge);
        buttonContainer = findViewById(R.id.btn_cnt);
        startChallengeButton.setOnClickListener(this::startChallenge);

        // The start button's container appears 700 ms after creation, and the button then plays
        // button_bottom_animation.
        new Handler().postDelayed(() -> {
            buttonContainer.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(HeadOnActivity.this, R.anim.button_bottom_animation);
            startChallengeButton.startAnimation(animation);
        }, 700);

        // The opponent's name is split on spaces to get the first name; without an opponent the
        // localised "opponent" stays.
        String[] names = opponent != null ? opponent.getName().split("\\ ") : new String[0];
        opponentName = resources.getString(R.string.opponent);
        if (names.length > 0) {
            opponentName = names[0];
        }
        ((TextView)findViewById(R.id.opponent_name_dif)).setText(opponentName + "s' " + resources.getString(R.string.statistics));
        //Get Latest stats
        progressBar.setVisibility(View.VISIBLE);
        // This statistics request goes to HeadOnStatsCallback, not to this activity, so onSuccess
        // here sees only the startChallenge reply.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "users@getUsersStatistics");
            JSONObject data = new JSONObject();
            data.put("opponent_uid", opponent != null ? opponent.getUid() : null);
            data.put("user_uid", prefs.getUser().getUid());
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ActivityHelper.sendRequest(jsonObject, new HeadOnStatsCallback(this));
    }

    @Override
    public void onSuccess(JSONObject response) {
        progressBar.setVisibility(View.GONE);
        try {
            // A true status starts the quiz; any other reply shows the server's message.
            if (response.has("status") && response.getBoolean("status")) {
                JSONObject data = response.getJSONObject("data");
                // A challenge exists only when the intent carried one; its UID is then set to the
                // one the server returned.
                if (challenge != null) {
                    challenge.setChallengeUID(data.getString("challenge_uid"));
                }
                Intent intent = new Intent(HeadOnActivity.this, QuizBoardActivity.class);
                intent.putExtra("opponent_key", opponent);
                intent.putExtra("challenge_key", challenge);
                // If a QuizBoardActivity is already in the task, the activities above it are
                // closed. finish then removes this screen so back does not return to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else {
                ActivityHelper.showToast(this, response.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(VolleyError networkError) {
        progressBar.setVisibility(View.GONE);
        ActivityHelper.showToast(HeadOnActivity.this, networkError.toString());
    }

    @Override
    public void onImageViewLarge(String imageUrl, View imageView) {
        ImageViewerActivity.launchWithTransition(this, imageUrl, imageView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen and marks the event as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Config.setLanguageForApp runs on every resume, not only on creation.
        super.onResume();
        Config.setLanguageForApp(this);
    }
}
