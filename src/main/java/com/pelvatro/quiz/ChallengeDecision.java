/*
 * Shows an incoming head-on challenge and lets the user accept or decline it. onCreate reads the
 * NewChallengeNotification extra, puts the opponent's first name in the header, asks the server
 * for both players' statistics through ChallengeStatsCallback, sets up the HeadOnView, and then
 * reveals the accept and decline buttons with an animation. Accepting opens QuizBoardActivity with
 * the notification's opponent and challenge, tells the server, and closes this screen. Declining,
 * or pressing the toolbar home button, only closes it. A native ad passed in through onLoad is
 * kept so that onDestroy can release it.
 */
package com.pelvatro.quiz;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.gridlayout.widget.GridLayout;

import com.pelvatro.ImageViewerActivity;
import com.pelvatro.dataModels.Config;
import com.pelvatro.quiz.components.HeadOnView;
import com.pelvatro.quiz.components.views.BaseView;
import com.pelvatro.quiz.models.NewChallengeNotification;
import com.pelvatro.quiz.models.User;
import com.pelvatro.superenglishandgreekbible.R;
import com.google.android.gms.ads.nativead.NativeAd;

import app.prefs.AppPreferences;
import app.quiz.callbacks.ChallengeStatsCallback;

import app.helpers.ActivityHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeDecision extends BaseView implements Config.OnNativeAdLoaded, HeadOnView.OnImageViewClickedListener {
	/**
	 * Set only when the launching intent carries "notification_key". acceptChallenge checks it for
	 * null because without that extra onCreate builds nothing around it.
	 */
	public      NewChallengeNotification    notification;
	/**
	 * Fallback label, kept when the opponent's name yields no parts.
	 */
	public      String                      opponentFirstName = "Opponent";
	public      ProgressBar                 progressBar;
	public      AppPreferences              accountManager;
	public      HeadOnView                  headOnView;

	public FrameLayout adContainer;
	public NativeAd nativeAd;



	@Override
	@SuppressLint("RestrictedApi")
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challenge_decision_layout);

		Toolbar toolbar         = findViewById(R.id.challenge_decision_toolbar);
		setStatus();
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}

		accountManager  = AppPreferences.getInstance();
		progressBar = findViewById(R.id.progress_bar);

		adContainer = findViewById(R.id.template_ad);

		Bundle    bundle    = getIntent().getExtras();

		// Everything below, including the button listeners, is wired only when the notification
		// extra is present. Without it the screen shows just its bare layout.
		if (bundle != null && bundle.containsKey("notification_key")) {
			notification                = bundle.getParcelable("notification_key");
			// Splitting on single spaces and taking the first part gives the first name, so "Anna
			// Maria Lee" gives "Anna". A name made only of spaces gives no parts, so the default
			// stays.
			String[] nameParts          = notification.getOpponent().getName().split("\\ ");
			opponentFirstName           = "Opponent";

			if (nameParts.length > 0) {
				opponentFirstName = nameParts[0];
			}

			((TextView)findViewById(R.id.opponent_name_dif)).setText(opponentFirstName + "'s" + " Statistics");
			progressBar.setVisibility(View.VISIBLE);

			// If a put fails, the exception is only printed, and the request is still sent with
			// whatever fields were added.
			JSONObject requestData = new JSONObject();

			try {
				requestData.put("action", "users@getUsersStatistics");

				JSONObject data = new JSONObject();
				data.put("opponent_uid", notification.getOpponent().getUid());
				data.put("user_uid", accountManager.getUser().getUid());

				requestData.put("data", data);

			}catch (JSONException e) {
				e.printStackTrace();
			}

			// The statistics response is handled by ChallengeStatsCallback, which is given this
			// activity.
			ActivityHelper.sendRequest(requestData, new ChallengeStatsCallback(this));

			headOnView = findViewById(R.id.head_on_view);
			headOnView.setOnImageViewClickedListener(this);
			// Both players are set on the view before initializeHeadOnView is called, which ends
			// the chain.
			headOnView.setOpponent(notification.getOpponent()).setUser(accountManager.getUser()).initializeHeadOnView();


			final GridLayout layout = findViewById(R.id.bottom_buttons_layout);
			findViewById(R.id.accept_challenge).setOnClickListener(
					view -> acceptChallenge()
			);

			findViewById(R.id.dont_accept).setOnClickListener(this::declineChallenge);

			// The button grid is made visible and slides in with the bottom animation 700 ms after
			// creation.
			new Handler().postDelayed(() -> {
				layout.setVisibility(View.VISIBLE);
				Animation     animation = AnimationUtils.loadAnimation(this, R.anim.button_bottom_animation);
				layout.startAnimation(animation);
			}, 700);
		}

	}


	public final void acceptChallenge() {
		if (notification == null) {
			return;
		}

		// The board is started before the server is told. The acceptance request passes a null
		// callback, so its outcome is neither awaited nor reported.
		Intent  intent     = new Intent(this, QuizBoardActivity.class);
		intent.putExtra("opponent_key", notification.getOpponent());
		intent.putExtra("challenge_key", notification.getChallenge());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		// With no stored user, the acceptance message is skipped, but the board still opens and
		// this screen still finishes.
		User    user    = accountManager.getUser();

		if (user != null) {
			JSONObject    jsonObject  = new JSONObject();

			try {
				jsonObject.put("action", "challenge@sendAcceptanceMessage");

				JSONObject    data    = new JSONObject();
				data.put("user_uid", user.getUid());
				data.put("challenger_uid", notification.getOpponent().getUid());
				data.put("challenge_uid", notification.getChallenge().getChallengeUID());
				jsonObject.put("data", data);

				ActivityHelper.sendRequest(jsonObject, null);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		finish();
	}


	@Override
	public void onImageViewLarge(String imageUrl, View imageView) {
		ImageViewerActivity.launchWithTransition(this, imageUrl, imageView);
	}


	/**
	 * Declining sends nothing to the server; it only closes the screen.
	 */
	public void declineChallenge(View  view) {
		finish();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen, and the event is still passed on to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		// The ad stored by onLoad is destroyed before the activity is torn down.
		if (nativeAd != null) {
			nativeAd.destroy();
		}
		super.onDestroy();
	}


	/**
	 * Keeps the loaded ad only so that onDestroy can release it.
	 */
	@Override
	public void onLoad(NativeAd nativeAd) {
		this.nativeAd = nativeAd;
	}

}
