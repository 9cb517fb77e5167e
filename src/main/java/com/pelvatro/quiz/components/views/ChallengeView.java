/*
 * Row view that renders one Challenge from the current user's side in an inflated
 * challenge_single_row layout. setUpChallenge picks the scores or dashes, a won, drawn or lost
 * label and a status line from the challenge's flags and answer counts. It then wires a tap on the
 * row to the given selection callback. Each call removes earlier children first, so the same view
 * can show another challenge.
 */
package com.pelvatro.quiz.components.views;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.pelvatro.quiz.components.ChallengesRecyclerView;
import com.pelvatro.quiz.models.Challenge;
import com.pelvatro.superenglishandgreekbible.R;

public class ChallengeView extends LinearLayout {
    public Context context;

    public ChallengeView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Scores are swapped when the current user is not the challenger, so myResult always shows the
     * user's own count. Answer counts are compared with 10, which the status texts treat as a
     * completed quiz.
     */
    public void setUpChallenge(Challenge challenge, ChallengesRecyclerView.OnChallengeSelected selected) {
        Resources resources = this.context.getResources();
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.challenge_single_row, null, false);
        TextView message = (TextView) view.findViewById(R.id.message);
        TextView date = (TextView) view.findViewById(R.id.date);
        LinearLayout root = (LinearLayout) view.findViewById(R.id.root);

        GridLayout resultView = (GridLayout) view.findViewById(R.id.result_view);
        TextView myResult = (TextView) view.findViewById(R.id.my_result);
        TextView opponentResult = (TextView) view.findViewById(R.id.opponent_result);

        TextView challengeStatus = (TextView) view.findViewById(R.id.challenge_status);
        TextView statusTxt = (TextView) view.findViewById(R.id.status_txt);

        if (challenge.isShowResult()) {

            message.setTextColor(resources.getColor(R.color.correct_result_message_color));
            date.setBackgroundColor(this.context.getResources().getColor(R.color.transparent));
            date.setTextColor(this.context.getResources().getColor(R.color.won_color));

            int myResults = 0;
            int opponentResults = 0;

            // isAmITheChallenger decides which side's count is "mine". For example, with the
            // challenger at 7 and the opponent at 5, viewing as the opponent gives myResults 5 and
            // opponentResults 7, which is a loss.
            if (challenge.isAmITheChallenger()) {

                myResult.setText(String.valueOf(challenge.getChallengerNumberOfCorrectAnswers()));
                opponentResult.setText(String.valueOf(challenge.getOpponentNumberOfCorrectAnswers()));

                myResults = challenge.getChallengerNumberOfCorrectAnswers();
                opponentResults = challenge.getOpponentNumberOfCorrectAnswers();
            } else {
                myResult.setText(String.valueOf(challenge.getOpponentNumberOfCorrectAnswers()));
                opponentResult.setText(String.valueOf(challenge.getChallengerNumberOfCorrectAnswers()));

                myResults = challenge.getOpponentNumberOfCorrectAnswers();
                opponentResults = challenge.getChallengerNumberOfCorrectAnswers();
            }

            // Equal scores, including 0 to 0, count as a draw.
            if (myResults > opponentResults) {
                challengeStatus.setText(resources.getString(R.string.you_won));
                challengeStatus.setTextColor(resources.getColor(R.color.won_color));
            } else if (myResults == opponentResults) {
                challengeStatus.setText(resources.getString(R.string.drawn));
                challengeStatus.setTextColor(resources.getColor(R.color.drawn_color));

            } else {
                challengeStatus.setText(resources.getString(R.string.you_loss));
                challengeStatus.setTextColor(resources.getColor(R.color.loss_color));

            }

            statusTxt.setTextColor(resources.getColor(R.color.won_color));
            statusTxt.setText("Quiz completed");

        } else {
            // Unfinished challenges show "-" for both scores and an in-progress label.
            resultView.setBackgroundResource(R.drawable.default_button_bg);
            myResult.setText("-");
            opponentResult.setText("-");
            message.setTextColor(resources.getColor(R.color.black));

            challengeStatus.setText(resources.getString(R.string.challenge_in_progress));
            challengeStatus.setTextColor(resources.getColor(R.color.grey));
            root.setBackgroundResource(R.drawable.challenges_list_background);

            statusTxt.setTextColor(resources.getColor(R.color.drawn_color2));

            // From the challenger's side, no opponent answers means the challenge is not yet
            // accepted. If either side has answered 10, the text depends on whether the user
            // finished and whether the opponent did; otherwise both are still playing. For
            // example, challenger 10 and opponent 4 gives "Waiting for opponent to complete quiz".
            if (challenge.isAmITheChallenger()) {
                if (challenge.getOpponentNumberOfAnsweredQuestions() == 0) {
                    statusTxt.setText("Waiting for opponent to accept challenge");

                } else if (challenge.getChallengerNumberOfAnsweredQuestions() == 10 || challenge.getOpponentNumberOfAnsweredQuestions() == 10) {
                    if (challenge.getChallengerNumberOfAnsweredQuestions() == 10) {
                        if (challenge.getOpponentNumberOfAnsweredQuestions() != 10) {
                            statusTxt.setText("Waiting for opponent to complete quiz");
                        } else {
                            statusTxt.setText("");
                        }
                    } else {
                        statusTxt.setText("Waiting for you to complete quiz");
                    }
                } else {
                    statusTxt.setText("Waiting for both to complete");

                }
            } else {
                // Same logic with the roles swapped: the opponent count stands for the user and
                // the challenger count for the other player. For example, challenger 10 and
                // opponent 3 gives "Waiting for you to complete quiz", and both at 10 leaves the
                // line empty.
                if (challenge.getOpponentNumberOfAnsweredQuestions() == 0) {
                    statusTxt.setText("Waiting for you to accept challenge");

                } else if (challenge.getChallengerNumberOfAnsweredQuestions() == 10 || challenge.getOpponentNumberOfAnsweredQuestions() == 10) {
                    if (challenge.getChallengerNumberOfAnsweredQuestions() != 10) {
                        statusTxt.setText("Waiting for opponent to complete quiz");
                    } else {
                        if (challenge.getOpponentNumberOfAnsweredQuestions() == 10) {
                            statusTxt.setText("");
                        } else {
                            statusTxt.setText("Waiting for you to complete quiz");
                        }
                    }
                } else {
                    statusTxt.setText("Waiting for both to complete");

                }
            }

        }

        // With a null callback no click listener is set on the row.
        if (selected != null) {

            view.findViewById(R.id.root).setOnClickListener(v -> selected.onSelect(challenge));
        }

        message.setText(challenge.getMessage());

        // topMargin is 10 pixels, not dp.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = 10;

        date.setText(challenge.getChallengeDate());
        view.setLayoutParams(layoutParams);
        // Replacing the children keeps a single row in this view when setUpChallenge is called
        // again.
        removeAllViews();
        addView(view);

    }
}
