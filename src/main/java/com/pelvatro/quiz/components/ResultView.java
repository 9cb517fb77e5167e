/*
 * Shows a live, three-column comparison of the user's answers and an opponent's answers for one
 * challenge: the user's column, a middle column of labels "Q 1" to "Q 10", and the opponent's
 * column. initializeResult creates the three containers, sends one request at once and starts a
 * Timer that repeats the request. getLiveResult builds the "challenge@getResult" request and
 * passes this view as the listener, so replies arrive in onSuccess or onFailure. onSuccess
 * recounts both scores, builds the columns on the first good reply, later only restyles the
 * opponent's rows, and stops polling once the reply is marked ended. Both callbacks then forward
 * the reply to the optional OnResponse. setChallengeUID must run before initializeResult, and
 * initializeResult before any reply arrives, because onSuccess uses the containers it creates.
 */
package com.pelvatro.quiz.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.pelvatro.quiz.models.ResultScore;
import com.pelvatro.superenglishandgreekbible.R;

import app.helpers.ActivityHelper;

import com.android.volley.VolleyError;

import app.prefs.AppPreferences;
import app.prefs.JsonResponseListener;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultView extends GridLayout implements JsonResponseListener {

    public String challengeUID;
    /**
     * Counts of correct answers, reset and recounted from each good reply and capped at the first
     * ten answers.
     */
    public int MY_RESULT_NUM = 0, OPPONENT_RESULT_NUM = 0;
    public Context context;
    public LinearLayout myLinearLayout, qNumbers, opponentLinearLayout;
    public ResultScore myScore, opponentScore;
    public Timer timer;
    public TimerTask timerTask;
    public OnResponse onResponse;
    /**
     * Text for the opponent's padding rows: the "challenge in progress" string while the opponent
     * has no answers, otherwise empty.
     */
    public String waiting = "";
    /**
     * Numbers of answers seen in the latest good reply, capped at 10 by the counting loops in
     * onSuccess.
     */
    public int MY_NUMBER_OF_QUESTIONS_ANSWERED = 0, OPPONENT_NUMBER_OF_QUESTIONS_ANSWERED = 0;

    public ResultView(Context context) {
        super(context);
        this.context = context;
    }

    public ResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @SuppressLint("SetTextI18n")
    private void createTextView(JSONObject jsonObject, LinearLayout container, boolean right, String... texts) throws JSONException {
        String text = "";
        if (texts.length > 0) text = texts[0];
        TextView tv = new TextView(context);
        setPadding(tv);
        if (text.isEmpty()) {
            if (jsonObject.getBoolean("result")) {
                tv.setText(context.getResources().getString(R.string.correct_message));
                tv.setTextColor(context.getResources().getColor(R.color.green_mambar));
                tv.setBackgroundResource(R.drawable.result_answer_correct_background);
            } else {
                tv.setText(context.getResources().getString(R.string.wrong_message));
                tv.setTextColor(context.getResources().getColor(R.color.colorRed));
                tv.setBackgroundResource(R.drawable.result_answer_wrong_background);
            }
        } else {
            tv.setText(text);
            tv.setTextColor(context.getResources().getColor(R.color.white));
        }
        if (right) tv.setGravity(Gravity.END);
        LinearLayout.LayoutParams myLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        myLayout.bottomMargin = 5;
        tv.setLayoutParams(myLayout);
        container.addView(tv);
    }

    /**
     * Stops polling. It does nothing when no timer exists, so calling it again after the reply has
     * ended is harmless.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        }
    }

    /**
     * Builds {"action": "challenge@getResult", "data": {"challenge_uid", "user_uid"}} and sends it
     * with this view as the response listener. It runs both on the caller's thread and on the
     * Timer thread.
     */
    private void getLiveResult() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "challenge@getResult");
            JSONObject data = new JSONObject();
            data.put("challenge_uid", getChallengeUID());
            // requireNonNull throws when no user is stored. The catch below only logs that, so no
            // request is sent.
            data.put("user_uid", "" + Objects.requireNonNull(AppPreferences.getInstance().getUser()).getUid());
            jsonObject.put("data", data);
            ActivityHelper.sendRequest(jsonObject, this);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException n) {
            n.printStackTrace();
        }
    }

    public String getChallengeUID() {
        return challengeUID;
    }

    public OnResponse getOnResponse() {
        return onResponse;
    }

    public void initializeResult() {
        myLinearLayout = new LinearLayout(context);
        qNumbers = new LinearLayout(context);
        opponentLinearLayout = new LinearLayout(context);
        timer = new Timer();
        // Polls the result until the challenge has ended
        timerTask = new TimerTask() {
            @Override
            public void run() {
                getLiveResult();
            }
        };
        // The first timed call comes 6000 ms after start, then one every 3000 ms. The immediate
        // call below covers the first few seconds.
        timer.scheduleAtFixedRate(timerTask, 1000 * 6, 1000 * 3);
        // One row of three cells: the user's answers, the question numbers and the opponent's
        // answers, added at child indexes 0, 1 and 2.
        this.setRowCount(1);
        this.setColumnCount(3);
        getLiveResult();
    }

    @Override
    public void onFailure(VolleyError error) {
        if (getOnResponse() != null) {
            getOnResponse().failure(error);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onSuccess(JSONObject response) {
        try {
            // A reply without a true "status" leaves the counts and the rows unchanged, but it is
            // still forwarded to OnResponse below.
            if (response.has("status") && response.getBoolean("status")) {
                JSONObject data = response.getJSONObject("data");
                JSONArray my_answers = data.getJSONArray("my_answers");
                JSONArray opponent_answers = data.getJSONArray("opponent_answers");
                // "ended" is read from the top level of the reply, not from "data".
                boolean ended = response.getBoolean("ended");
                MY_RESULT_NUM = 0;
                OPPONENT_RESULT_NUM = 0;
                MY_NUMBER_OF_QUESTIONS_ANSWERED = 0;
                OPPONENT_NUMBER_OF_QUESTIONS_ANSWERED = 0;
                for (int i = 0; i < my_answers.length(); i++) {
                    JSONObject jsonObject = my_answers.getJSONObject(i);
                    MY_NUMBER_OF_QUESTIONS_ANSWERED++;
                    if (jsonObject.getBoolean("result")) MY_RESULT_NUM++;
                    // Stops after index 9, so at most ten answers count. With 12 answers, the last
                    // two are ignored.
                    if (i == 10 - 1) break;
                }
                for (int i = 0; i < opponent_answers.length(); i++) {
                    JSONObject jsonObject = opponent_answers.getJSONObject(i);
                    OPPONENT_NUMBER_OF_QUESTIONS_ANSWERED++;
                    if (jsonObject.getBoolean("result")) OPPONENT_RESULT_NUM++;
                    if (i == 10 - 1) break;
                }
                // The user's column is filled only while it is empty. Because padding always
                // brings it to ten rows, it is built once from the first good reply and not
                // redrawn by later polls.
                if (myLinearLayout.getChildCount() < 1) {
                    myLinearLayout.setOrientation(LinearLayout.VERTICAL);
                    Spec rowSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f);
                    // A column weight of 3 against 1 for the middle column gives the two answer
                    // columns three times its width.
                    Spec columnSpec = GridLayout.spec(UNDEFINED, FILL, 3f);
                    LayoutParams myGParams = new LayoutParams(rowSpec, columnSpec);
                    myLinearLayout.setLayoutParams(myGParams);
                    for (int i = 0; i < my_answers.length(); i++) {
                        JSONObject jsonItem = my_answers.getJSONObject(i);
                        createTextView(jsonItem, myLinearLayout, false);
                        if (i == 10 - 1) break;
                    }
                    // Pads the column to ten rows with wrong-styled rows. With more than ten
                    // answers the value is negative and no padding is added.
                    int remaining = 10 - my_answers.length();
                    for (int i = 0; i < remaining; i++) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("result", false);
                        createTextView(jsonObject, myLinearLayout, false);
                        if (i == 10 - 1) break;
                    }
                    // Indexes 0, 1 and 2 work in this order because all three containers are empty
                    // together on the first good reply and are added one after another.
                    addView(myLinearLayout, 0);
                }
                if (qNumbers.getChildCount() < 1) {
                    qNumbers.setOrientation(LinearLayout.VERTICAL);
                    Spec rowSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f);
                    Spec columnSpec = GridLayout.spec(UNDEFINED, FILL, 1f);
                    LayoutParams qNumbersParam = new LayoutParams(rowSpec, columnSpec);
                    qNumbers.setLayoutParams(qNumbersParam);
                    for (int i = 0; i < 10; i++) {
                        TextView textView = new TextView(context);
                        textView.setTextColor(context.getResources().getColor(R.color.colorWhite));
                        setPadding(textView);
                        textView.setGravity(Gravity.CENTER_HORIZONTAL);
                        textView.setText("Q " + (i + 1));
                        LinearLayout.LayoutParams myLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        textView.setPadding(0, 5, 0, 5);
                        myLayout.bottomMargin = 5;
                        textView.setLayoutParams(myLayout);
                        qNumbers.addView(textView);
                    }
                    addView(qNumbers, 1);
                }
                if (opponentLinearLayout.getChildCount() < 1) {
                    opponentLinearLayout.setOrientation(LinearLayout.VERTICAL);
                    Spec rowSpec2 = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f);
                    Spec columnSpec2 = GridLayout.spec(UNDEFINED, FILL, 3f);
                    LayoutParams opponentParam = new LayoutParams(rowSpec2, columnSpec2);
                    opponentLinearLayout.setLayoutParams(opponentParam);
                    for (int i = 0; i < opponent_answers.length(); i++) {
                        JSONObject jsonItem2 = opponent_answers.getJSONObject(i);
                        createTextView(jsonItem2, opponentLinearLayout, true);
                        if (i == 10 - 1) break;
                    }
                    int difference = 10 - opponent_answers.length();
                    // Only an opponent with no answers at all gets the in-progress text: 0 answers
                    // gives ten rows of that text. With 4 answers, the remaining 6 padding rows
                    // fall back to the wrong styling.
                    waiting = difference >= 10 ? context.getResources().getString(R.string.challenge_in_progress) : "";
                    for (int i = 0; i < difference; i++) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("result", false);
                        createTextView(jsonObject, opponentLinearLayout, true, waiting);
                        if (i == 10 - 1) break;
                    }
                    addView(opponentLinearLayout, 2);
                } else {
                    // Later replies restyle the first rows in place, one per opponent answer and
                    // no more than ten. Rows beyond the current answer count keep their earlier
                    // text. These rows use the won and loss colours rather than the colours used
                    // when the column was first built.
                    for (int i = 0; i < opponent_answers.length(); i++) {
                        JSONObject jsonItem2 = opponent_answers.getJSONObject(i);
                        TextView textView = (TextView) opponentLinearLayout.getChildAt(i);
                        if (jsonItem2.getBoolean("result")) {
                            textView.setText(context.getResources().getString(R.string.correct_message));
                            textView.setTextColor(context.getResources().getColor(R.color.won_color));
                            textView.setBackgroundResource(R.drawable.result_answer_correct_background);
                        } else {
                            textView.setText(context.getResources().getString(R.string.wrong_message));
                            textView.setTextColor(context.getResources().getColor(R.color.loss_color));
                            textView.setBackgroundResource(R.drawable.result_answer_wrong_background);
                        }
                        if (i == 10 - 1) break;
                    }
                }
                // Polling stops only when the server reports the challenge ended. Replies that
                // fail or lack status keep it running.
                if (ended) {
                    cancelTimer();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs for every reply, including those without status and those that failed JSON parsing.
        if (getOnResponse() != null) {
            getOnResponse().success(response);
        }
    }

    private void setPadding(TextView view) {
        view.setPadding(10, 5, 10, 5);
    }

    /**
     * The setters return this so they can be chained before initializeResult.
     */
    public ResultView setChallengeUID(String challengeUID) {
        this.challengeUID = challengeUID;
        return this;
    }

    public ResultView setMyScore(ResultScore myScore) {
        this.myScore = myScore;
        return this;
    }

    public ResultView setOnResponse(OnResponse onResponse) {
        this.onResponse = onResponse;
        return this;
    }

    public ResultView setOpponentScore(ResultScore opponentScore) {
        this.opponentScore = opponentScore;
        return this;
    }

    /**
     * Receives each raw reply after this view has processed it, and each request error unchanged.
     */
    public interface OnResponse {
        void success(JSONObject response);

        void failure(VolleyError error);
    }
}
