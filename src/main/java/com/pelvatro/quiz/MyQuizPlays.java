/*
 * Lists the user's quiz plays through ChallengesRecyclerView and sends a tapped play to the screen
 * that fits its state: deciding on a new challenge, seeing the results or going on playing.
 * onCreate binds the list with this activity as its selection and empty-state listener and asks it
 * to load. onNoData shows or hides the empty message. A native ad delivered to onLoad is kept so
 * that onDestroy can release it.
 */
package com.pelvatro.quiz;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.pelvatro.dataModels.Config;
import com.pelvatro.quiz.components.ChallengesRecyclerView;
import com.pelvatro.quiz.components.views.BaseView;
import com.pelvatro.quiz.models.Challenge;
import com.pelvatro.quiz.models.NewChallengeNotification;
import com.pelvatro.quiz.models.User;
import com.pelvatro.superenglishandgreekbible.R;
import com.google.android.gms.ads.nativead.NativeAd;

import app.prefs.AppPreferences;

public class MyQuizPlays extends BaseView implements ChallengesRecyclerView.OnChallengeSelected, ChallengesRecyclerView.OnNothingToDisplay, Config.OnNativeAdLoaded {

    public AppPreferences prefs;
    /**
     * Set by onLoad and destroyed in onDestroy.
     */
    public NativeAd nativeAd;
    public LinearLayout nothingToDisplayContainer;
    public TextView nothingToDisplayMessage;
    public Resources resources;

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_quiz_plays_layout);
        setStatus();
        Toolbar toolbar = findViewById(R.id.challenger_chooser_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        resources = getResources();
        FrameLayout frameLayoutTemplate = findViewById(R.id.template_ad);
        prefs = AppPreferences.getInstance();
        nothingToDisplayContainer = findViewById(R.id.ch_nothing_to_display_cnt);
        nothingToDisplayMessage = findViewById(R.id.ch_nothing_to_display_msg);
        ChallengesRecyclerView view = findViewById(R.id.challenges_recyclerview);
        // The listeners are set before getChallenges so that the selection and empty-state
        // callbacks have targets.
        view.setOnChallengeSelected(this).setOnNothingToDisplay(this).getChallenges();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity but still passes the item on, so the return value comes from
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSelect(Challenge challenge) {
        // A challenge the user did not issue, whose opponent side has 0 answers, opens
        // ChallengeDecision. The challenger's uid, name and title are wrapped as the opponent in a
        // notification.
        if (challenge.getOpponentNumberOfAnsweredQuestions() == 0 && !challenge.isAmITheChallenger()) {
            Intent intent = new Intent(MyQuizPlays.this, ChallengeDecision.class);
            NewChallengeNotification notification = new NewChallengeNotification();
            notification.setChallenge(challenge);

            User user = new User();
            user.setUid(challenge.getChallengerUid());
            user.setName(challenge.getChallengerName());
            user.setTitle(challenge.getChallengerTitle());

            notification.setOpponent(user);
            intent.putExtra("notification_key", notification);
            startActivity(intent);
        } else if (challenge.isAmITheChallenger() ? challenge.getChallengerNumberOfAnsweredQuestions() >= 10 :
                challenge.getOpponentNumberOfAnsweredQuestions() >= 10) {
            // Reached when the user's own side has 10 or more answers: the challenger count if
            // they issued the challenge, otherwise the opponent count. For example, a challenger
            // with 10 answers sees the results.
            Intent intent = new Intent(this, ResultActivity.class);
            intent.putExtra("challenge_key", challenge);
            startActivity(intent);
        } else {
            // Any other play resumes in QuizBoardActivity; without a stored user the tap does
            // nothing.
            if (prefs.getUser() == null) return;
            User user = new User();
            // The opponent passed on is the other party: if the stored uid equals the challenge's
            // opponent uid, ignoring case and surrounding spaces, the challenger's details are
            // used.
            if (prefs.getUser().getUid().trim().equalsIgnoreCase(challenge.getOpponentUid().trim())) {
                user.setUid(challenge.getChallengerUid());
                user.setName(challenge.getChallengerName());
                user.setTitle(challenge.getChallengerTitle());
            } else { //then the challenge doesn't involve me as the opponent
                user.setUid(challenge.getOpponentUid());
                user.setName(challenge.getOpponentName());
                user.setTitle(challenge.getOpponentTitle());
            }
            Intent intent = new Intent(MyQuizPlays.this, QuizBoardActivity.class);
            intent.putExtra("opponent_key", user);
            intent.putExtra("challenge_key", challenge);
            startActivity(intent);
        }
    }

    @Override
    public void onNoData(boolean notify) {
        // A true notify shows the no-plays message; false hides the container again.
        if (notify) {
            nothingToDisplayContainer.setVisibility(View.VISIBLE);
            nothingToDisplayMessage.setText(resources.getString(R.string.no_plays_to_show));
        } else {
            nothingToDisplayContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Config.setLanguageForApp runs on every resume, not only on creation.
        Config.setLanguageForApp(this);
    }

    @Override
    public void onDestroy() {
        // Releases the native ad before the activity is destroyed, if onLoad ever delivered one.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLoad(NativeAd ad) {
        nativeAd = ad;
    }
}
