/*
 * Lists the Bible versions the server offers and lets the user start downloading one. onCreate
 * opens the shared database and sends a bible@getBibleVersions request through ActivityHelper.
 * This activity is the JSON listener, so onSuccess parses the returned data array with Gson and
 * installs a VersionAdapter, while onFailure only stops the spinner. Each bound row checks the
 * local bible_versions table to mark versions already present, and a tap opens a confirmation
 * dialog whose Yes button starts CrossReferenceDownloadActivity with that version. The database
 * stays open from onCreate to onDestroy because binding queries it.
 */
package com.pelvatro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvatro.dataModels.BibleVersion;
import com.pelvatro.dataModels.Config;
import com.pelvatro.dataModels.Logs;
import com.pelvatro.quiz.components.views.BaseView;
import com.pelvatro.superenglishandgreekbible.R;

import app.helpers.ActivityHelper;

import com.android.volley.VolleyError;
import app.prefs.JsonResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.database.BibleDatabase;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadBibleVersionActivity extends BaseView implements JsonResponseListener, SwipeRefreshLayout.OnRefreshListener {

    public BibleDatabase database;
    public Resources resources;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView versionList;

    @Override
    @SuppressLint("RestrictedApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_bible_version_layout);
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        database = BibleDatabase.getInstance(this);
        // Opened here and closed in onDestroy; VersionAdapter queries the database on every bind,
        // so it must be open before any rows appear.
        database.openDatabase();
        resources = getResources();
        refreshLayout = findViewById(R.id.pull_to_refresh);
        versionList = findViewById(R.id.recycler_view);
        refreshLayout.setColorSchemeColors(
                resources.getColor(R.color.colorPrimary),
                resources.getColor(R.color.won_color),
                resources.getColor(R.color.colorAccent)
        );
        versionList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        versionList.setHasFixedSize(true);
        // Pulling down calls onRefresh, which repeats this request and replaces the adapter when
        // it succeeds.
        fetchBibleVersions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if( item.getItemId() == android.R.id.home ) finish();
        return true;
    }

    @Override
    public void onDestroy() {
        if(database != null){
            database.close();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Config.setLanguageForApp(this);
    }

    @Override
    public void onRefresh() {
        fetchBibleVersions();
    }

    /**
     * The request body is {"action":"bible@getBibleVersions","data":{}}, and the reply arrives in
     * onSuccess or onFailure.
     */
    public final void fetchBibleVersions() {
        refreshLayout.setRefreshing(true);
        JSONObject json = new JSONObject();
        try {
            json.put("action", "bible@getBibleVersions");
            json.put("data", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ActivityHelper.sendRequest(json, this);
    }

    @Override
    public void onSuccess(JSONObject json) {
        refreshLayout.setRefreshing(false);
        Gson parser = new Gson();
        try {
            // Expects the reply's data field to be a JSON array of version objects; a missing or
            // non-array field throws JSONException and leaves the current adapter in place. Each
            // success builds a new adapter, so a refresh rebuilds every row.
            List<BibleVersion> versions = parser.fromJson(json.getJSONArray("data").toString(), new TypeToken<List<BibleVersion>>() {}.getType());
            VersionAdapter adapter = new VersionAdapter(this, versions);
            versionList.setAdapter(adapter);
            // Sets the entry animation for the rows of the newly set adapter.
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.chapters_animation_layout);
            versionList.setLayoutAnimation(controller);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(VolleyError volleyError) {
        // Only the spinner stops, and rows from an earlier success stay on screen.
        refreshLayout.setRefreshing(false);
    }

    /**
     * Static, so the row click listeners pass the activity in; it reads activity.resources, which
     * onCreate has set by the time any row exists.
     */
    public static void showDownloadConfirm(DownloadBibleVersionActivity activity, String body, final BibleVersion data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(body)
            .setPositiveButton(activity.resources.getString(R.string.yes), (di, i) -> {
                di.cancel();
                // The chosen BibleVersion travels as the download_type_key extra; both Yes and Not
                // now dismiss the dialog first.
                Intent resultsIntent = new Intent(activity, CrossReferenceDownloadActivity.class);
                resultsIntent.putExtra("download_type_key", data);
                activity.startActivity(resultsIntent);
            })
            .setNegativeButton(activity.resources.getString(R.string.not_now), (di, i) -> di.cancel());
        AlertDialog alert = builder.create();
        alert.setTitle(activity.resources.getString(R.string.confirm_download));
        alert.show();
    }

    /**
     * Binds each BibleVersion to a card that shows its title, description, audio note and two
     * status icons, and reads the local database to decide how the icons look.
     */
    public class VersionAdapter extends RecyclerView.Adapter {

        public Context context;
        public List<BibleVersion> versions;
        public VersionAdapter(Context context, List<BibleVersion> versions) {
            this.context = context;
            this.versions = versions;
        }

        public class VersionViewHolder extends RecyclerView.ViewHolder {

            public CardView cardView;
            public TextView titleText, descriptionText, audioText;
            public ImageView statusIcon, downloadedIcon;

            public VersionViewHolder(final View view) {
                super(view);
                cardView = view.findViewById(R.id.root);
                titleText = view.findViewById(R.id.title);
                descriptionText = view.findViewById(R.id.description);
                audioText = view.findViewById(R.id.audio_available);
                downloadedIcon = view.findViewById(R.id.version_downloaded_icon);
                statusIcon = view.findViewById(R.id.icon);
            }
        }

        @Override
        public int getItemViewType(int position) { return position; }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public VersionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.bible_versions_single_row, parent, false);
            return new VersionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            VersionViewHolder holder = (VersionViewHolder) viewHolder;
            // holder.getAdapterPosition() is used as the row index instead of the position parameter.
            final BibleVersion data = versions.get(holder.getAdapterPosition());
            holder.titleText.setText(data.getTitle());
            holder.descriptionText.setText(data.getDescription());
            // Set to 1 when the bible_versions table has a row whose table_name equals this
            // version's table name, meaning the version exists locally.
            int tableExists = 0;
            try (Cursor cursor = database.database.rawQuery("SELECT * FROM bible_versions WHERE table_name=?",
                    new String[]{String.valueOf(data.getTablename())})) {
                // Query failures are caught, so tableExists stays 0 and the row shows as not
                // present.
                if (cursor != null && cursor.getCount() > 0) {
                    tableExists = 1;
                }
                Logs.d("ccc", "" + cursor.getCount());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (data.isDisabled() || tableExists > 0) {
                holder.statusIcon.setColorFilter(resources.getColor(R.color.colorPrimary));
            }
            else {
                holder.statusIcon.setColorFilter(resources.getColor(R.color.grey));
            }
            holder.audioText.setText(data.getAudioAvailableMessage());
            if (data.isAudioavailable()) {
                holder.audioText.setTextColor(resources.getColor(R.color.book_18));
            }
            else {
                holder.audioText.setTextColor(resources.getColor(R.color.grey));
            }

            // A local table overrides the server's flag: setBookdownloaded(true) marks the object,
            // so a tap shows the re-download message instead of the first-download one.
            if (data.isBookdownloaded() || tableExists > 0) {
                holder.downloadedIcon.setColorFilter(resources.getColor(R.color.correct_result_message_color));
                data.setBookdownloaded(true);
            }
            else {
                holder.downloadedIcon.setColorFilter(resources.getColor(R.color.colorRed));
            }

            holder.cardView.setOnClickListener(v -> {

                // Built-in versions only show a toast. Other versions get the confirm dialog,
                // worded by the downloaded flag; a version not yet downloaded gets the first part,
                // its title, then the last part.
                if (!data.isIsinbuiltbook()) {
                    if (data.isBookdownloaded()) {
                        showDownloadConfirm(DownloadBibleVersionActivity.this,
                                resources.getString(R.string.redownload_version_msg), data);
                    }
                    else {
                        showDownloadConfirm(DownloadBibleVersionActivity.this,
                                resources.getString(R.string.version_download_first_part)+" "+data.getTitle()+" "+resources.getString(R.string.version_download_last_part), data);
                    }
                }
                else {
                    ActivityHelper.showToast(context, resources.getString(R.string.cant_re_download));
                }
            });
        }

        @Override
        public int getItemCount() {
            return versions.size();
        }
    }
}
