/*
 * Shows the quiz game dashboard: the player's coins, keys and level, their profile, a language
 * picker and sound switch, and buttons to start a game, open pending plays, buy keys or watch a
 * rewarded ad. onCreate binds the views and registers the activity as click, ad-reward, ad-dismiss
 * and JSON response listener, then fills the stats through refreshStats and the profile from the
 * stored user. Coin and key counts live in GameStorage, and refreshStats reads them again after
 * each change from buying keys or earning ad rewards. Sound, game language and whether the rules
 * were fetched are kept in AppPreferences, and the rules are requested from the server until one
 * non-empty reply has been shown.
 */
package com.pelvatro.quiz;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelvatro.dataModels.Config;
import com.pelvatro.quiz.components.views.BaseView;
import com.pelvatro.quiz.models.GameValue;
import com.pelvatro.quiz.models.PackageLanguage;
import com.pelvatro.quiz.models.User;
import com.pelvatro.superenglishandgreekbible.R;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

import de.hdodenhof.circleimageview.CircleImageView;

import app.helpers.ActivityHelper;

import com.android.volley.VolleyError;
import app.listeners.AdDismissedListener;

import app.ads.RewardedInterstitialManager;
import app.prefs.AppPreferences;
import app.prefs.JsonResponseListener;
import app.quiz.callbacks.PackageLanguageListToken;
import app.quiz.game.GameStorage;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GameDashboardActivity extends BaseView implements View.OnClickListener, OnUserEarnedRewardListener,
        AdDismissedListener, JsonResponseListener {
    public RadioGroup languageGroup;
    public Resources resources;
    public TextView coinsText, keysText, userName, userTitle, userDetails, levelText, rulesText, playAndWinText;
    public CircleImageView userProfile, userFlag;
    ///Ad reward
    public RewardedInterstitialManager adHelper;
    /**
     * adViewPreview is an overlay shown just before a rewarded ad plays; settingsContent and
     * rulesContent are panels in the same layout, opened and closed by changing their visibility.
     */
    public ConstraintLayout adViewPreview, settingsContent, rulesContent;
    public GameStorage gameStore;
    public SwitchCompat soundSwitch;
    public AppPreferences prefs;
    /**
     * Counts reward callbacks since the last key was granted; onUserEarnedReward sets it back to 0
     * after the second one.
     */
    public int rewardCount = 0;

    /**
     * Starts loading the next ad at once so a later watch_ad tap can find one ready, and hides the
     * preview overlay that onClick showed.
     */
    @Override
    public void onAdDismissed() {
        adHelper.loadAd();
        adViewPreview.setVisibility(View.GONE);
    }

    /**
     * Bound as the sound switch's change listener in onCreate; stores the new state under
     * background_sound, and apply writes it asynchronously.
     */
    public void setBackgroundSound(CompoundButton compoundButton, boolean isChecked) {
        SharedPreferences.Editor editor = AppPreferences.prefs.edit();
        editor.putBoolean("background_sound", isChecked);
        editor.apply();
    }

    @SuppressLint("SetTextI18n")
    public final void refreshStats() {
        GameValue gameValue = gameStore.getGameValue();
        coinsText.setText(gameValue.getCoins() + " " + resources.getString(R.string.coins));
        keysText.setText(gameValue.getKeys() + " " + resources.getString(R.string.keys));
        levelText.setText((gameValue.getLevel() == 0 ? 1 : gameValue.getLevel()) + " of 10");

        AppPreferences prefs = AppPreferences.getInstance();
        if (!prefs.getString("play_and_win_amount").isEmpty()) {
            playAndWinText.setText(prefs.getString("play_and_win_amount"));
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; onCreate registers this listener on five views:
        // start, quit, watch ad, buy keys and pending plays.
        int id = v.getId();
        if (id == R.id.btn_start) {
            startActivity(new Intent(this, ChooseOpponentActivity.class));
        } else if (id == R.id.quit_btn) {
            finish();
        } else if (id == R.id.watch_ad) {
            // With no loaded ad, a load is started and the user is told to wait; the tap does
            // nothing more, so they must tap again once the ad has loaded.
            if (adHelper.rewardedInterstitialAd == null) {
                adHelper.loadAd();
                ActivityHelper.showToast(this, resources.getString(R.string.please_wait));
                return;
            }
            // The preview overlay is hidden again by onAdDismissed or the cancel_ad button.
            adViewPreview.setVisibility(View.VISIBLE);
            //show the ad only if it is loaded
            RewardedInterstitialAd rewardedAd = adHelper.rewardedInterstitialAd;
            if (rewardedAd != null) {
                rewardedAd.show(adHelper.activity, adHelper.rewardListener);
            }
        } else if (id == R.id.buy_keys_content) {
            // Buying trades 10 coins for 10 keys: with 25 coins, game_coins becomes 15 and
            // game_keys grows by 10. Below 10 coins only a toast is shown.
            if (this.gameStore.getGameValue().getCoins() >= 10) {
                int coins = GameStorage.prefs.getInt("game_coins");
                GameStorage.prefs.putInt("game_coins", Math.abs(coins - 10));
                this.gameStore.increment("game_keys", 10);
                Config.playSound(this, R.raw.pop_sound);
                refreshStats();
            } else {
                ActivityHelper.showToast(this, this.resources.getString(R.string.insufficient_coins));
            }
        } else if (id == R.id.pendings_container) {
            startActivity(new Intent(this, MyQuizPlays.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_dashboard);
        // The activity is passed three times, as context and as the reward and close listeners, so
        // onUserEarnedReward and onAdDismissed on this class receive the ad events.
        adHelper = new RewardedInterstitialManager(this, this, this);
        // The first ad load starts during creation so that an ad is more likely to be ready by the
        // first watch_ad tap.
        adHelper.loadAd();
        gameStore = GameStorage.getInstance();
        resources = getResources();
        prefs = AppPreferences.getInstance();

        settingsContent = findViewById(R.id.game_settings_content);
        rulesContent = findViewById(R.id.rules_content);
        rulesText = findViewById(R.id.game_rules);
        // The rules panel has only a close button here; onSuccess is what opens it.
        findViewById(R.id.game_settings_close).setOnClickListener(view -> settingsContent.setVisibility(View.GONE));
        findViewById(R.id.game_settings_btn).setOnClickListener(view -> settingsContent.setVisibility(View.VISIBLE));
        findViewById(R.id.game_rules_close).setOnClickListener(view-> rulesContent.setVisibility(View.GONE));
        findViewById(R.id.cancel_ad).setOnClickListener(view -> adViewPreview.setVisibility(View.GONE));

        coinsText = findViewById(R.id.number_of_coins);
        keysText = findViewById(R.id.number_of_keys);
        levelText = findViewById(R.id.my_level);
        adViewPreview = findViewById(R.id.ad_view_preview);
        playAndWinText = findViewById(R.id.play_and_win);
        soundSwitch = findViewById(R.id.game_sound);
        languageGroup = findViewById(R.id.languages);

        userName = findViewById(R.id.user_name);
        userDetails = findViewById(R.id.user_details);
        userTitle = findViewById(R.id.user_title);
        userProfile = findViewById(R.id.user_profile);
        userFlag = findViewById(R.id.user_flag);

        findViewById(R.id.btn_start).setOnClickListener(this);
        findViewById(R.id.quit_btn).setOnClickListener(this);
        findViewById(R.id.watch_ad).setOnClickListener(this);
        findViewById(R.id.buy_keys_content).setOnClickListener(this);
        findViewById(R.id.pendings_container).setOnClickListener(this);

        // Called only after the views are bound, because refreshStats writes into coinsText,
        // keysText, levelText and playAndWinText.
        refreshStats();
        User user = AppPreferences.getInstance().getUser();
        // With no stored user, the profile views keep their layout content; the two images fall
        // back to the account and flag drawables.
        if (user != null) {
            userName.setText(String.valueOf(user.getName()));
            userTitle.setText(String.valueOf(user.getTitle()));
            userDetails.setText(user.getAssembly() + ", " + user.getCountryName());
            ActivityHelper.loadImage(this, user.getPicture() + "", userProfile, R.drawable.ic_account, R.drawable.ic_account);
            ActivityHelper.loadImage(this, user.getCountryFlag() + "", userFlag, R.drawable.flag, R.drawable.flag);

        }



        // The group is cleared and rebuilt from the game_languages JSON list each time the
        // activity is created, one radio button per language.
        languageGroup.removeAllViews();
        try {
            String settingLang = prefs.getString("game_language_settings");
            // With no saved choice, English ("en") is preselected.
            if (settingLang.isEmpty()) {
                settingLang = "en";
            }
            List<PackageLanguage> packageLanguages = new Gson().fromJson(prefs.getString("game_languages"), new PackageLanguageListToken(this).getType());
            for (final PackageLanguage packageLang : packageLanguages) {
                final RadioButton button = new RadioButton(this);
                button.setText(packageLang.getName());
                button.setTextColor(resources.getColor(R.color.white));
                // A generated id lets the RadioGroup keep only one button checked.
                button.setId(View.generateViewId());
                // The listener is attached before setChecked below, so preselecting the saved
                // language also writes its abbreviation back to game_language_settings.
                button.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                    if (isChecked) {
                        prefs.putString("game_language_settings", packageLang.getAbbre());
                    }
                });

                // The saved abbreviation is matched without regard to case.
                if (settingLang.equalsIgnoreCase(packageLang.getAbbre())) {
                    button.setChecked(true);
                }
                button.setTextColor(resources.getColor(R.color.white));
                button.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
                languageGroup.addView(button);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The saved state is applied before the listener is attached, so restoring it does not
        // write background_sound again.
        soundSwitch.setChecked(prefs.isBackgroundSound());
        soundSwitch.setOnCheckedChangeListener(this::setBackgroundSound);

        // The rules are requested until a reply with non-empty rules has been shown, because only
        // then does onSuccess set game_rules_fetched.
        if (!prefs.getBoolean("game_rules_fetched")) {
            //fetch game rules
            ActivityHelper.getRequest("?action=game@getGameRules", this);
        }
    }

    @Override
    public void onSuccess(JSONObject response) {
        // Handles the reply to the rules request from onCreate: the rules panel is opened and the
        // HTML rules are rendered, then the flag is stored so later launches skip the request. A
        // reply without rules, or with empty rules, changes nothing.
        if (response.has("rules")) {
            try {
                String rules = response.getString("rules");
                if (rules != null && !rules.isEmpty()) {
                    rulesContent.setVisibility(View.VISIBLE);
                    rulesText.setText(Html.fromHtml(rules));
                    AppPreferences.prefs.edit().putBoolean("game_rules_fetched", true).apply();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(VolleyError networkError) {

    }

    @Override
    public void onUserEarnedReward(RewardItem reward) {
        //increment the keys
        adHelper.loadAd();
        ++rewardCount;
        if (rewardCount > 1) {
            //user has truly won a key
            gameStore.increment("game_keys", 1);
            rewardCount = 0;
            refreshStats();
            ActivityHelper.showToast(this, resources.getString(R.string.key_won));
        }
        //log
        Config.logAdActivity("ads_for_keys", GameDashboardActivity.class, "admob_game_rewarded");
    }
}
