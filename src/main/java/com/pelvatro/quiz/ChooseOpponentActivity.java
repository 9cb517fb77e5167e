/*
 * Lets the user pick an opponent for a head-on challenge, either from the Opponents list or by
 * asking the server for one random suggestion. The list handles its own loading and
 * swipe-to-refresh. It reports taps through onOpponentClicked and completion through onFinish,
 * which reveals the random-opponent button. The random button shows a loading dialog and sends
 * buildSuggestionRequest with this activity as the JSON listener, so onSuccess or onFailure must
 * dismiss that dialog. Both paths end in startHeadOnChallenge, which opens HeadOnActivity with the
 * opponent and a new Challenge.
 */
package com.pelvatro.quiz;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvatro.dataModels.Config;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.quiz.components.Opponents;
import com.pelvatro.quiz.components.views.BaseView;
import com.pelvatro.quiz.models.Challenge;
import com.pelvatro.quiz.models.User;
import com.pelvatro.superenglishandgreekbible.R;
import com.google.android.gms.ads.nativead.NativeAd;

import app.helpers.ActivityHelper;

import app.dialogs.LoadingDialog;
import app.prefs.AppPreferences;
import app.prefs.JsonResponseListener;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseOpponentActivity extends BaseView implements SwipeRefreshLayout.OnRefreshListener,
		Opponents.OpponentClickListener, JsonResponseListener, Opponents.OnOpponentFetched, Config.OnNativeAdLoaded {

	public SwipeRefreshLayout      swipeRefresh;
	public Opponents               opponentsList;
	public LinearLayout            randomOpponentButton;
	public AppPreferences          accountManager;
	public Resources               resources;
	public Toolbar toolbar;
	public LoadingDialog           loadingDialog;
	public ConstraintLayout        buttonContainer;

	public FrameLayout adContainer;
	public NativeAd nativeAd;


	@Override
	@SuppressLint("RestrictedApi")
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challenger_chooser_layout);
		setStatus();

		loadingDialog   = new LoadingDialog(this);
		resources       = getResources();
		accountManager  = AppPreferences.getInstance();
		// The pull-to-refresh gesture goes to onRefresh, which hands the reload to the Opponents
		// component.
		swipeRefresh    = findViewById(R.id.refresh);
		swipeRefresh.setOnRefreshListener(this);

		int color1      =     resources.getColor(R.color.colorPrimary);
		int color2      =     resources.getColor(R.color.won_color);
		int color3      =     resources.getColor(R.color.colorAccent);

		adContainer     = findViewById(R.id.template_ad);

		swipeRefresh.setColorSchemeColors(color1, color2, color3 );
		toolbar    = findViewById(R.id.challenger_chooser_toolbar);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}

		opponentsList   = findViewById(R.id.opponents);
		// The swipe layout and both listeners are set before initializeOpponents, so its callbacks
		// are in place when it runs.
		opponentsList.setSwipeRefreshLayout(swipeRefresh)
				.setOpponentFetched(this)
				.setOpponentClickListener(this)
				.initializeOpponents();

		randomOpponentButton    = findViewById(R.id.choose_random_opponent);
		buttonContainer         = findViewById(R.id.btn_cnt);

		// Each tap sends a new request. The dialog stays up until onSuccess or onFailure dismisses
		// it.
		randomOpponentButton.setOnClickListener(
				view -> {
					loadingDialog.showMessage("Picking random opponent...");
					ActivityHelper.sendRequest(buildSuggestionRequest(), this);
				}

		);
	}


	/**
	 * Asks for a single suggestion (limit 1) for the stored user, with has_latest set to true. If
	 * a put throws, the partly built object is still returned.
	 */
	public final JSONObject buildSuggestionRequest() {
		JSONObject      requestData     = new JSONObject();

		try {
			requestData.put("action", "users@getSuggestionOponents");

			JSONObject  data    = new JSONObject();
			data.put("limit", 1);
			// Needs a stored user, because the result of getUser() is used without a null check.
			data.put("user_uid", accountManager.getUser().getUid());
			data.put("has_latest", true);

			requestData.put("data", data);

		}catch (JSONException  e) {
			e.printStackTrace();
		}

		return requestData;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// After either case is handled, the item still falls through to the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

			case R.id.search:
				startActivity(new Intent(this, SearchUserActivity.class));
				break;
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onRefresh() {
		if (opponentsList != null) {
			// Reloading is left entirely to the Opponents component.
			opponentsList.reloadOpponents();
		}
	}


	@Override
	public void onOpponentClicked(User  opponent) {
		startHeadOnChallenge(opponent);
	}


	/**
	 * Builds a Challenge whose challenger uid and name are the chosen opponent's. Both objects go
	 * out under "opponent_key" and "challenge_key", the same keys the challenge decision screen
	 * uses for QuizBoardActivity.
	 */
	public final void startHeadOnChallenge(User  opponent) {
		Challenge     challenge       = new Challenge();
		challenge.setChallengerUid(opponent.getUid());
		challenge.setChallengerName(opponent.getName());

		Intent    intent      = new Intent(this, HeadOnActivity.class);
		intent.putExtra("opponent_key", opponent);
		intent.putExtra("challenge_key", challenge);

		startActivity(intent);
	}


	@Override
	public void onFinish(boolean   hasOpponents) {
		// Whether or not opponents were found, the button container is shown after 700 ms and the
		// random-opponent button slides in.
		new Handler().postDelayed(() -> {
			buttonContainer.setVisibility(View.VISIBLE);
			Animation   animation   = AnimationUtils.loadAnimation(ChooseOpponentActivity.this, R.anim.button_bottom_animation);
			randomOpponentButton.startAnimation(animation);
		}, 700);

	}


	@Override
	public void onResume() {
		// The dark-mode flag is only ever set to true here, either from the stored "darkModeKey"
		// string or from its existing value. It is never cleared in this method.
		if (accountManager.getString("darkModeKey").equals("true") || Constants.isDarkModeEnabled) {
			Constants.isDarkModeEnabled = true;
		}
		super.onResume();
		// The app language is applied after the superclass has resumed.
		Config.setLanguageForApp(this);
	}


	@Override
	public void onFailure(VolleyError	error) {
		// The dialog is dismissed first so it never outlives a failed lookup, and the user then
		// sees a generic error toast.
		loadingDialog.dismiss();
		Toast.makeText(this, resources.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
	}


	@Override
	public void onSuccess(JSONObject    response) {
		loadingDialog.dismiss();
		// Only the first parsed user is used. An empty result just closes the dialog, with no
		// message and no navigation.
		ArrayList<User> users   = (ArrayList) ActivityHelper.parseUsers(response);

		if (users.size() > 0) {
			User      opponent    = users.get(0);
			startHeadOnChallenge(opponent);
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.select_opponent_menu, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		if (nativeAd != null) {
			nativeAd.destroy();
		}
		super.onDestroy();
	}




	@Override
	public void onLoad(NativeAd nativeAd) {
		// Stored only so that onDestroy can release it.
		this.nativeAd = nativeAd;
	}



}
