/*
 * Shows one quiz winner's profile from a Parcelable "winner" extra: name, detail message, picture,
 * flag, social links, an optional video, a native ad and a statistics list fetched from the
 * server. onCreate fills the views and starts two asynchronous loads: Config.loadNativeAd hands
 * the ad to onLoad, which keeps it so onDestroy can destroy it, and ActivityHelper.getRequest
 * answers through onSuccess or onFailure, which hide the progress bar and fill statsView. Clicks
 * on the picture, video button and social icons all arrive in onClick, which branches on the view
 * id.
 */
package com.pelvatro.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.pelvatro.ImageViewerActivity;
import com.pelvatro.MainActivity;
import com.pelvatro.dataModels.Config;
import com.pelvatro.quiz.GameDashboardActivity;
import com.pelvatro.quiz.components.GameWinnerStats;
import com.pelvatro.quiz.components.views.BaseView;
import com.pelvatro.quiz.models.QuizWinner;
import com.pelvatro.quiz.models.WinnerStats;
import com.pelvatro.superenglishandgreekbible.R;
import com.google.android.gms.ads.nativead.NativeAd;

import de.hdodenhof.circleimageview.CircleImageView;

import app.helpers.ActivityHelper;

import com.android.volley.VolleyError;
import app.prefs.JsonResponseListener;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WinnerDetailsActivity extends BaseView implements View.OnClickListener, JsonResponseListener, Config.OnNativeAdLoaded {

    public Resources resources;
    public TextView nameView, fromView;
    public ImageView winnerImage;
    public CircleImageView flagView;
    public GameWinnerStats statsView;
    public ProgressBar progressBar;
    public NativeAd nativeAd;
    public QuizWinner winner;


    @Override
    @SuppressLint("RestrictedApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.winner_details_layout);

        final Toolbar topBar = findViewById(R.id.toolbar);
        setSupportActionBar(topBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("winner"))
                winner = extras.getParcelable("winner");
        }

        // With no winner there is nothing to show, so the activity closes before any view lookup
        // or request; the view fields stay null and no stats callback is started.
        if (winner == null) {
            finish();
            return;
        }

        resources = getResources();
        nameView = findViewById(R.id.winner_name);
        fromView = findViewById(R.id.winner_from);
        winnerImage = findViewById(R.id.winner_img);
        flagView = findViewById(R.id.flag);
        statsView = findViewById(R.id.stats);
        progressBar = findViewById(R.id.progress_bar);
        TextView followTV = findViewById(R.id.flollow);
        followTV.setText(resources.getString(R.string.follow) + " " + winner.getName() + " " + resources.getString(R.string.on_social_media));

        ActivityHelper.loadImage(this, winner.getPicture(), winnerImage, R.drawable.ic_user, R.drawable.ic_user);
        ActivityHelper.loadImage(this, winner.getFlag(), flagView, R.drawable.flag, R.drawable.flag);

        // The picture only becomes clickable when it has a non-empty path, so the image viewer is
        // never opened for a missing picture.
        if (winner.getPicture() != null && !winner.getPicture().isEmpty())
            winnerImage.setOnClickListener(this);


        LinearLayout watchVideoBtn = findViewById(R.id.watch_video_btn);
        // Hiding the button when there is no video means onClick's watch_video_btn branch only
        // runs with a non-empty link.
        if (winner.getYoutube_video() != null && !winner.getYoutube_video().isEmpty())
            watchVideoBtn.setOnClickListener(this);
        else
            watchVideoBtn.setVisibility(View.GONE);


        nameView.setText(winner.getName());
        fromView.setText(winner.getDetail_msg());

        // This activity is passed as the listener, so the loaded ad comes back through onLoad.
        Config.loadNativeAd(this, findViewById(R.id.ads_frame), null, null, false, false, this, WinnerDetailsActivity.class);


        findViewById(R.id.facebook).setOnClickListener(this);
        findViewById(R.id.instagram).setOnClickListener(this);
        findViewById(R.id.twitter).setOnClickListener(this);

        // The query names no winner; the result comes back through onSuccess or onFailure, and the
        // progress bar stays visible until one of them runs.
        ActivityHelper.getRequest("?action=game@getWinnerStatistics", this);
    }


    @Override
    public void onClick(View view) {

        int id = view.getId();
        // Guards every branch below, since they all read fields of the winner.
        if (winner == null)
            return;

        if (id == R.id.facebook) {
            // Only a null URL counts as absent and shows the "not on Facebook" toast; any other
            // value is handed to the browser. The Instagram and Twitter branches follow the same
            // rule.
            if (winner.getFacebook_url() == null)
                ActivityHelper.showToast(this, winner.getName() + " " + resources.getString(R.string.is_not_on_facebook));
            else
                Config.openBrowserLink(this, winner.getFacebook_url());
        } else if (id == R.id.instagram) {
            if (winner.getInstagram_url() == null)
                ActivityHelper.showToast(this, winner.getName() + " " + resources.getString(R.string.is_not_on_instagram));
            else
                Config.openBrowserLink(this, winner.getInstagram_url());
        } else if (id == R.id.twitter) {
            if (winner.getTwitter_url() == null)
                ActivityHelper.showToast(this, winner.getName() + " " + resources.getString(R.string.is_not_on_twitter));
            else
                Config.openBrowserLink(this, winner.getTwitter_url());
        } else if (id == R.id.winner_img) {
            // The picture view is passed along so the viewer can animate from it as a shared
            // element.
            ImageViewerActivity.launchWithTransition(this, winner.getPicture(), winnerImage);
        } else if (id == R.id.watch_video_btn) {
            Config.openBrowserLink(this, winner.getYoutube_video());
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.winners_menu, menu);
        // Returning true makes the inflated winners menu, including play_game, visible.
        return true;
    }

    @Override
    public void onDestroy() {
        // nativeAd is only set in onLoad, so it stays null when no ad was loaded.
        if (nativeAd != null)
            nativeAd.destroy();

        super.onDestroy();
    }

    @Override
    public void onFailure(VolleyError e) {
        // On a failed request the stats area stays empty and only a generic error toast is shown.
        progressBar.setVisibility(View.GONE);
        ActivityHelper.showToast(this, resources.getString(R.string.error_has_occured));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.play_game) {
            // The dashboard opens only when ensureRegistered returns true; the item is consumed
            // either way, so the superclass never sees play_game.
            if (MainActivity.ensureRegistered(WinnerDetailsActivity.this, "WinnerDetailsActivity"))
                startActivity(new Intent(WinnerDetailsActivity.this, GameDashboardActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoad(NativeAd loadedNativeAd) {
        this.nativeAd = loadedNativeAd;
    }


    @Override
    public void onSuccess(JSONObject response) {
        progressBar.setVisibility(View.GONE);
        try {
            // A missing or false status leaves the stats view unchanged with no message.
            if (response.has("status") && response.getBoolean("status")) {
                // The TypeToken keeps the generic type List<WinnerStats> for Gson, which a plain
                // class literal would lose through erasure; "data" must be a JSON array or a
                // JSONException is thrown.
                List<WinnerStats> statsList = new Gson().fromJson(response.getJSONArray("data").toString(), new com.google.gson.reflect.TypeToken<List<WinnerStats>>() {
                }.getType());
                statsView.setStats(statsList);
            }
        } catch (JSONException e) {
            // Parse errors are only logged; the progress bar is already hidden.
            e.printStackTrace();
        }
    }
}
