/*
 * Shows a challenge's score and links to its correct answers. onCreate reads the Challenge from
 * the Intent and gives its uid to ResultView. It registers this activity as the view's listener,
 * so each success redraws the score from the view's two result numbers. onDestroy cancels the
 * view's timer.
 */
package com.pelvatro.quiz;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pelvatro.quiz.components.ResultView;
import com.pelvatro.quiz.components.views.BaseView;
import com.pelvatro.quiz.models.Challenge;
import com.pelvatro.superenglishandgreekbible.R;

import org.json.JSONObject;

/**
 * The challenge's result, followed live until both players have finished; leads to the correct
 * answers.
 */
public class ResultActivity extends BaseView implements ResultView.OnResponse {
    public Challenge challenge;
    public ResultView resultView;
    public TextView scoreText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        // Read from "challenge_key"; the view setup below expects it to be present.
        challenge = getIntent().getParcelableExtra("challenge_key");
        scoreText = findViewById(R.id.result_score);
        resultView = findViewById(R.id.result_view);
        // setOnResponse(this) routes the result view's responses to success and failure below.
        resultView.setChallengeUID(challenge.getChallengeUID()).setOnResponse(this).initializeResult();
        findViewById(R.id.correct_answers_btn).setOnClickListener(v -> {
            Intent intent = new Intent(this, CorrectAnswersActivity.class);
            // The extra named "challenge_uid" carries the whole Challenge Parcelable.
            intent.putExtra("challenge_uid", challenge);
            startActivity(intent);
        });
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void success(JSONObject response) {
        // Shown as mine, then the opponent's, for example "7 - 5".
        scoreText.setText(resultView.MY_RESULT_NUM + " - " + resultView.OPPONENT_RESULT_NUM);
    }

    @Override
    public void failure(VolleyError error) {
    }

    @Override
    public void onDestroy() {
        // Cancels the result view's timer before the activity is torn down, so it no longer runs
        // for a closed screen.
        resultView.cancelTimer();
        super.onDestroy();
    }
}
