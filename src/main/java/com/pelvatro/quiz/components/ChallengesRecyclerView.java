/*
 * Shows the user's challenges in a vertical list that loads from the server page by page. init
 * sets up the loading dialog and a scroll listener that calls getChallenges whenever the list
 * comes to rest at its bottom. getChallenges shows the dialog and sends a
 * "challenge@getChallenges" request; its offset is the number of challenges already held.
 * onSuccess parses each returned item into a Challenge and appends it to the shared challenges
 * list. It builds the adapter once and after that only notifies it. Results and failures are
 * reported through OnNothingToDisplay, and callers should set both listeners before the first
 * load.
 */
package com.pelvatro.quiz.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.LoadingDialog;
import com.android.volley.VolleyError;
import app.helpers.ActivityHelper;
import app.prefs.AppPreferences;
import app.prefs.JsonResponseListener;
import app.quiz.adapters.ChallengeAdapter;

import com.pelvatro.quiz.models.Challenge;
import com.pelvatro.quiz.models.ChallengeAnswers;
import com.pelvatro.superenglishandgreekbible.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengesRecyclerView extends RecyclerView implements JsonResponseListener {

    public Context context;
    /**
     * Holds every page loaded so far; its size is the offset of the next request, and this list is
     * the one passed to the adapter.
     */
    public List<Challenge> challenges = new ArrayList<>();
    public AppPreferences preferencesManager;
    public OnChallengeSelected onChallengeSelected;
    public ChallengeAdapter challengesAdapter;
    public LoadingDialog progressDialog;
    public OnNothingToDisplay onNothingToDisplay;

    public ChallengesRecyclerView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Example: with 20 challenges held, data is {"user_uid":…,"offset":20}. With no stored user,
     * the NullPointerException is caught and the payload carries only "action".
     */
    private JSONObject getRequestPayload() {
        JSONObject payload = new JSONObject();

        try {
            payload.put("action", "challenge@getChallenges");

            JSONObject data = new JSONObject();

            data.put("user_uid", preferencesManager.getUser().getUid());
            data.put("offset", challenges.size());

            payload.put("data", data);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }

        return payload;
    }

    private void init() {
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        hasFixedSize();
        setHasFixedSize(true);
        preferencesManager = AppPreferences.getInstance();
        progressDialog = new LoadingDialog(context);

        // canScrollVertically(1) is false once the bottom is reached, and IDLE means the scroll
        // has stopped, so each stop at the bottom sends one more request.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView
                        .SCROLL_STATE_IDLE) {
                    getChallenges();
                }
            }
        });
    }

    /**
     * The dialog shown here is dismissed by onSuccess or onFailure, whichever the request ends
     * with.
     */
    public void getChallenges() {
        progressDialog.showMessage(getContext().getResources().getString(R.string.loading_challenges));
        ActivityHelper.sendRequest(getRequestPayload(), this);
    }

    public OnChallengeSelected getOnChallengeSelected() {
        return onChallengeSelected;
    }

    public OnNothingToDisplay getOnNothingToDisplay() {
        return onNothingToDisplay;
    }

    @Override
    public void onFailure(VolleyError error) {
        // Passes true, whereas the success path passes false, so the listener can tell an empty
        // state caused by a failed request.
        progressDialog.dismiss();
        if (onNothingToDisplay != null) {
            onNothingToDisplay.onNoData(true);
        }
    }

    @Override
    public void onSuccess(JSONObject response) {

        progressDialog.dismiss();

        // Shadows the field: parsed items collect here and are appended only after parsing. If a
        // JSONException stops the loop, the challenges parsed before it are still kept.
        List<Challenge> challenges = new ArrayList<>();

        try {
            // Parsing runs only when "status" is true and "data" is present; otherwise the local
            // list stays empty and the empty-state handling below applies.
            if (response.has("status") && response.getBoolean("status") && response.has("data")) {

                if (response.getJSONArray("data").length() > 0) {
                    JSONArray data = response.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject parsedChallenge = data.getJSONObject(i);
                        Challenge challenge = new Challenge();
                        challenge.setChallengeUID(parsedChallenge.getString("challenge_uid"));
                        challenge.setChallengerUid(parsedChallenge.getString("challenger_uid"));
                        challenge.setOpponentUid(parsedChallenge.getString("opponent_uid"));
                        challenge.setChallengerComplete(parsedChallenge.getBoolean("challenger_complete"));
                        challenge.setOpponentComplete(parsedChallenge.getBoolean("opponent_complete"));
                        challenge.setChallengerQuestionsLeft(parsedChallenge.getInt("challenger_questions_left"));
                        challenge.setOpponentQuestionsLeft(parsedChallenge.getInt("opponent_questions_left"));
                        challenge.setChallengeDate(parsedChallenge.getString("challenge_date"));
                        challenge.setChallengerName(parsedChallenge.getString("challenger_name"));
                        challenge.setOpponentName(parsedChallenge.getString("opponent_name"));
                        challenge.setMessage(parsedChallenge.getString("message"));
                        challenge.setChallengerTitle(parsedChallenge.getString("challenger_title"));
                        challenge.setOpponentTitle(parsedChallenge.getString("opponent_title"));

                        // get challengerAnswers
                        List<ChallengeAnswers> challengerAnswers = new ArrayList<>();
                        // Each answer entry gives a question_uid and a boolean result; an absent
                        // array throws and ends parsing for the rest of the page.
                        JSONArray challengersAnswers = parsedChallenge.getJSONArray("challenger_answers");

                        for (int j = 0; j < challengersAnswers.length(); j++) {
                            JSONObject answer = challengersAnswers.getJSONObject(j);
                            challengerAnswers.add(new ChallengeAnswers(answer.getString("question_uid"), answer.getBoolean("result")));
                        }

                        // opponent answers
                        List<ChallengeAnswers> opponentAnswers = new ArrayList<>();
                        JSONArray opAnswers = parsedChallenge.getJSONArray("opponent_answers");

                        for (int j = 0; j < opAnswers.length(); j++) {
                            JSONObject answer = opAnswers.getJSONObject(j);
                            opponentAnswers.add(new ChallengeAnswers(answer.getString("question_uid"), answer.getBoolean("result")));
                        }

                        challenge.setChallengerAnswers(challengerAnswers);
                        challenge.setOpponentAnswers(opponentAnswers);

                        challenge.setShowResult(parsedChallenge.getBoolean("show_result"));
                        challenge.setAmITheChallenger(parsedChallenge.getBoolean("am_i_the_challenger"));
                        challenge.setChallengerNumberOfAnsweredQuestions(parsedChallenge.getInt("challenger_number_of_answered_questions"));
                        challenge.setOpponentNumberOfAnsweredQuestions(parsedChallenge.getInt("opponent_number_of_answered_questions"));
                        challenge.setChallengerNumberOfCorrectAnswers(parsedChallenge.getInt("challenger_number_of_correct_answers"));
                        challenge.setOpponentNumberOfCorrectAnswers(parsedChallenge.getInt("opponent_number_of_correct_answers"));

                        challenges.add(challenge);
                    }
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        // Example: 10 new items after 20 held gives 30, so the next offset is 30.
        if (challenges.size() > 0) {
            this.challenges.addAll(challenges);
        }

        // With nothing held at all, this returns before any adapter is created; onNoData(false) is
        // called whether or not items are held.
        if (this.challenges.size() < 1) {
            if (onNothingToDisplay != null) {
                onNothingToDisplay.onNoData(false);
            }
            return;
        }

        if (onNothingToDisplay != null) {
            onNothingToDisplay.onNoData(false);
        }

        // The adapter captures onChallengeSelected when it is built here, so setting that listener
        // later does not reach an existing adapter.
        if (challengesAdapter == null) {
            challengesAdapter = new ChallengeAdapter(context, this.challenges, onChallengeSelected);
            setAdapter(challengesAdapter);
        } else {
            challengesAdapter.notifyDataSetChanged();
        }
    }

    public ChallengesRecyclerView setOnChallengeSelected(OnChallengeSelected onChallengeSelected) {
        this.onChallengeSelected = onChallengeSelected;
        return this;
    }

    public ChallengesRecyclerView setOnNothingToDisplay(OnNothingToDisplay onNothingToDisplay) {
        this.onNothingToDisplay = onNothingToDisplay;
        return this;
    }

    /**
     * notify is true after a failed request and false after a successful response.
     */
    public interface OnNothingToDisplay {
        public void onNoData(boolean notify);
    }

    public interface OnChallengeSelected {
        void onSelect(Challenge challenge);
    }

    public ChallengesRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ChallengesRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

}
