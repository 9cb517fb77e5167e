/*
 * Shows one notification handed over in the launching intent and keeps a native ad beside it that
 * reloads on a timer. Config.loadNativeAd reports back through onLoad, which stores the ad and
 * starts a 70-second CountDownTimer. When that timer finishes, the old ad is destroyed and a new
 * load begins, so the cycle repeats for as long as the resumed flag stays true. onPause and
 * onDestroy clear that flag and cancel the timer, while onResume sets it and restarts the count.
 * Back and up presses first ask BackPressAdHelper, which onCreate fills with either a rewarded or
 * an interstitial ad manager.
 */
package com.pelvatro;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.pelvatro.api.MyApplication;
import com.pelvatro.dataModels.Config;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.dataModels.Logs;
import com.pelvatro.dataModels.Notification;
import com.pelvatro.superenglishandgreekbible.R;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import app.ads.InterstitialDismissListener;
import app.ads.InterstitialLoadCallback;
import app.ads.InterstitialManager;
import app.ads.RewardedLoadCallback;
import app.ads.RewardedAdManager;
import app.ads.RewardedDismissListener;
import app.listeners.AdDismissedListener;
import app.prefs.AppPreferences;
import app.prefs.BackPressAdHelper;

import java.util.Objects;
import java.util.Random;

public class NotificationDetailsActivity

        extends AppCompatActivity

        implements Config.OnNativeAdLoaded, AdDismissedListener {

    public Toolbar toolbar;

    public Resources resources;

    public TextView titleView, descriptionView, dateView;

    public Notification notification;

    public NativeAd nativeAd;

    public AppPreferences preferences;

    public FrameLayout adContainer;

    /**
     * Read once in onCreate and passed to every native ad load, so reloaded ads keep the theme the
     * screen opened with even if the setting changes later.
     */
    public boolean darkMode;

    /**
     * Gate for the refresh loop: startAdRefreshTimer and onFinish only act while it is true. It
     * starts true so that an ad loading between onCreate and onResume can already start its timer.
     */
    public boolean resumed = true;

    /**
     * At most one timer is pending, because every start cancels the previous one and both onPause
     * and onDestroy cancel it and set it to null.
     */
    public CountDownTimer refreshTimer;

    public BackPressAdHelper backPressAdHelper;

    /**
     * Called when the back-press ad closes; finishing here completes the exit that the ad delayed.
     */
    @Override
    public void onAdDismissed() { finish(); }

    // Reloads the native ad once the timer runs out, as long as the screen is resumed
    public final void startAdRefreshTimer() {
        if (resumed) {
            if (refreshTimer != null) refreshTimer.cancel();
            // 60 * 1000 + 10 * 1000 gives 70,000 ms. Ticks come every second but onTick does
            // nothing, so only onFinish matters.
            refreshTimer = new CountDownTimer((60 * 1000 + 10 * 1000), 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {

                    // The ad being replaced is released before the next request.
                    if (nativeAd != null) nativeAd.destroy();

                    if (resumed) {
                        // The expired timer is dropped here and the next one is created by onLoad
                        // when the new ad arrives, giving the loop load, onLoad, 70-second wait,
                        // onFinish, load.
                        refreshTimer.cancel();
                        refreshTimer = null;
                        Config.loadNativeAd(NotificationDetailsActivity.this,
                                adContainer,
                                null,
                                null,
                                darkMode,
                                false,
                                NotificationDetailsActivity.this,
                                NotificationDetailsActivity.class);
                    }
                }
            }.start();
        }
    }

    @Override
    public void onBackPressed() {
        // When a back-press ad is ready it is shown instead of leaving; onAdDismissed then finishes
        // the activity.
        if (backPressAdHelper.hasAd()) {
            backPressAdHelper.showAd();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.notification_details_layout);

        //Setup app bar

        toolbar = findViewById(R.id.notification_details_appbar);

        setSupportActionBar(toolbar);

        // The helper gets this activity twice, as host and as the AdDismissedListener; its
        // activity and adCloseListener fields are then handed to whichever ad manager is built
        // below.
        backPressAdHelper = new BackPressAdHelper(this, this);

        // Load either a rewarded or an interstitial ad for the back press, chosen at random
        if (new Random().nextInt(2) == 0) {
            // Both branches follow the same steps: build a manager, attach it to the helper, then
            // start an asynchronous load whose callback receives the manager and a dismiss
            // listener wrapping it.
            RewardedAdManager rewardedAdManager = new RewardedAdManager(backPressAdHelper.activity, backPressAdHelper.adCloseListener);
            backPressAdHelper.rewardedAdManager = rewardedAdManager;
            RewardedDismissListener dismissListener = new RewardedDismissListener(rewardedAdManager);
            Activity activity = rewardedAdManager.activity;
            RewardedAd.load(activity, activity.getResources().getString(R.string.rewareded_add_unit),
                    MyApplication.createAdRequest(), new RewardedLoadCallback(rewardedAdManager, dismissListener));
        } else {
            InterstitialManager interstitialManager = new InterstitialManager(backPressAdHelper.activity, backPressAdHelper.adCloseListener);
            backPressAdHelper.interstitialManager = interstitialManager;
            InterstitialDismissListener dismissListener = new InterstitialDismissListener(interstitialManager);
            Activity activity = interstitialManager.activity;
            InterstitialAd.load(activity, activity.getResources().getString(R.string.interstitial_add_unit_id),
                    MyApplication.createAdRequest(), new InterstitialLoadCallback(interstitialManager, dismissListener));
        }

        this.resources = this.getResources();

        preferences = AppPreferences.getInstance();

        // requireNonNull throws when no action bar is set, so setSupportActionBar must run before
        // this.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        adContainer = findViewById(R.id.template_ad);

        darkMode = preferences.getString("darkModeKey").equals("true") ||
                Constants.isDarkModeEnabled == true;

        // First native ad request; its onLoad callback starts the refresh timer.
        Config.loadNativeAd(this,
                adContainer,
                null,
                null,
                darkMode,
                false,
                this,
                NotificationDetailsActivity.class);

        // Without extras or without the notification key nothing is bound, and titleView,
        // descriptionView and dateView stay null; onResume checks for this before recolouring
        // them.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            if (extras.containsKey("notification_key")) {

                this.notification = extras.getParcelable("notification_key");

                this.titleView = findViewById(R.id.title);

                this.descriptionView = findViewById(R.id.description);

                this.dateView = findViewById(R.id.date);

                this.titleView.setText(notification.getTitle());

                // Html.fromHtml renders any markup in the description as styled text instead of
                // showing the tags.
                descriptionView.setText(Html.fromHtml(notification.getDescription()));

                this.dateView.setText(notification.getTimestamp());

                // A null, empty or whitespace-only URL such as "  " leaves the image view without
                // a loaded image.
                if (notification.getImageurl() != null && !(notification.getImageurl().trim().isEmpty())) {
                    ImageView imageView = findViewById(R.id.image);
                    Glide.with(NotificationDetailsActivity.this).load(Uri.parse(notification.getImageurl())).into(imageView);
                }

                // The button appears when either store URL is non-empty, and its label comes from
                // the notification. A click always opens the playstoreurl value with ACTION_VIEW;
                // if no app can handle it, the ActivityNotFoundException is printed and nothing
                // opens.
                if (!notification.getAppstoreurl().isEmpty() || !notification.getPlaystoreurl().isEmpty()) {
                    Button actionBtn = findViewById(R.id.action_button);
                    actionBtn.setVisibility(View.VISIBLE);
                    actionBtn.setText(notification.getButtontext());
                    actionBtn.setOnClickListener(view -> {
                        try
                        {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notification.getPlaystoreurl())));
                        }
                        catch (ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                        }
                    });

                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the share item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.notification_details_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Because resumed is cleared here, an ad that finishes loading after this point cannot
        // start a new timer.
        if (nativeAd != null) nativeAd.destroy();

        if (refreshTimer != null) {
            refreshTimer.cancel();

            refreshTimer = null;
        }

        resumed = false;
        super.onDestroy();
    }

    @Override
    public void onLoad(NativeAd nativeAd) {
        // Kept so that the refresh timer and onDestroy can destroy it later.
        this.nativeAd = nativeAd;

        startAdRefreshTimer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow follows the same rule as onBackPressed: a ready back-press ad is shown and
        // the event consumed; otherwise the activity finishes.
        if (item.getItemId() == android.R.id.home) {

            if (backPressAdHelper.hasAd()) {
                backPressAdHelper.showAd();
                return true;
            }

            finish();

            return super.onOptionsItemSelected(item);
        }else if(item.getItemId() == R.id.btn_share && notification != null){

            // Sharing needs a bound notification. The text is the title in asterisks, a blank
            // line, then the description with HTML stripped; for title "Hope" and description
            // "<b>Rest</b>" it becomes "*Hope* \n\nRest".
            String description = "*"+ notification.getTitle() +"* " +"\n\n";

            description += Html.fromHtml(notification.getDescription()).toString();

            shareText(description);


        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Appends two line breaks and a fixed download line with a store link, then sends the result
     * as plain text through a chooser. Any exception is swallowed, so sharing never crashes the
     * screen.
     */
    private void shareText(String text){
        try {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Super Bible Messages");
            text += "\n\n";

            String smsg = text+
                    "Download Super Bible below. \n\n https://play.google.com/store/apps/details?id=com.example.bibleapp\n\n";

            shareIntent.putExtra(Intent.EXTRA_TEXT,smsg);

            startActivity(Intent.createChooser(shareIntent, "Choose App To Share"));

        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        // The flag is cleared first so that no onLoad arriving while paused starts a timer.
        resumed = false;

        if (refreshTimer != null) {
            refreshTimer.cancel();

            refreshTimer = null;
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        // Dark mode is applied on every resume, taken from either the stored preference or the
        // global flag, and a true preference also sets that flag for the rest of the app. When
        // dark mode is off, the colours from the layout stay as they are.
        if ((preferences.getString("darkModeKey").equals("true") || Constants.isDarkModeEnabled == true)) {
            Constants.isDarkModeEnabled = true;
            Logs.d("IsNight", "" + Constants.isNight());
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // Clearing translucency and drawing system bar backgrounds lets setStatusBarColor take
            // effect; both steps need API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.darkModeStatusBar));
            }
            findViewById(R.id.adview_content).setBackgroundColor(getResources().getColor(R.color.darkModeTwi));
            findViewById(R.id.scroll_view_content).setBackgroundColor(getResources().getColor(R.color.darkModeTwi));
            toolbar.setBackgroundColor(resources.getColor(R.color.toolbarLight));
            // These views are null when the activity opened without a notification.
            if (titleView != null && descriptionView != null && dateView != null) {
                titleView.setTextColor( resources.getColor(R.color.grey));
                dateView.setTextColor( resources.getColor(R.color.colorPrimaryLight2));
                descriptionView.setTextColor(resources.getColor(R.color.grey));
            }
            CardView cardView = findViewById(R.id.cardview);
            cardView.setCardBackgroundColor(resources.getColor(R.color.darkModeEnglish));
        }

        // On the first resume the ad may not have loaded yet, so a timer starts now. When onLoad
        // arrives it cancels that timer and starts a fresh 70-second one.
        resumed = true;
        startAdRefreshTimer();

        super.onResume();
    }
}
