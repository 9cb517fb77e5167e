/*
 * Lists notifications read from DataDbHelper in a vertical RecyclerView and pages more in as the
 * user reaches the bottom. onCreate loads the first batch from offset 0 and gives that same list
 * to NotificationAdapter. The scroll listener later appends batches fetched from an offset equal
 * to the list's current size, then refreshes the adapter. The adapter turns each notification into
 * a card with title, date, shortened description and image, opens NotificationDetailsActivity on
 * tap and shares text from the row's button, while position 1 becomes a slot for a medium native
 * ad. The activity holds the latest ad so onDestroy can release it.
 */
package com.pelvatro;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelvatro.api.MyApplication;
import com.pelvatro.dataModels.Config;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.dataModels.Logs;
import com.pelvatro.dataModels.Notification;
import com.pelvatro.superenglishandgreekbible.R;
import com.google.android.gms.ads.nativead.NativeAd;

import app.prefs.AppPreferences;
import app.database.DataDbHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NotificationsActivity

        extends AppCompatActivity {

    public Toolbar toolbar;

    public RecyclerView recyclerView;

    public AppPreferences preferences;

    /**
     * Root of the screen, recoloured in onResume when dark mode is on.
     */
    public LinearLayout rootLayout;

    public Resources resources;

    /**
     * Set only by the adapter's onLoad and destroyed in onDestroy.
     */
    public NativeAd nativeAd;

    public NotificationAdapter adapter;

    /**
     * Replaced in onCreate by the first database batch. That is the same list object the adapter
     * holds, so appends made here show up in the adapter.
     */
    public List<Notification> notifications = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.notifications_activity);

        rootLayout = findViewById(R.id.my_liniear_layout);

        preferences = AppPreferences.getInstance();

        resources = this.getResources();

        //Setup app bar

        toolbar = findViewById(R.id.notification_appbar);

        setSupportActionBar(toolbar);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        recyclerView = findViewById(R.id.notification_rv);

        RecyclerView.LayoutManager lm = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(lm);

        recyclerView.hasFixedSize();

        DataDbHelper dbHelper = new DataDbHelper(NotificationsActivity.this);

        // Load the next page of notifications when the list is scrolled to the bottom
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false when nothing is left below. Together with
                // SCROLL_STATE_IDLE, the fetch runs once scrolling settles at the end rather than
                // on every scroll event.
                if (!recyclerView.canScrollVertically(1)) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // notifications is the activity field, read only when the listener fires,
                        // so it is the list assigned at the end of onCreate. The offset is the
                        // current count: with 20 rows loaded, the query starts at 20.
                        List<Notification> fetchedNotifications = dbHelper.getNotifications(notifications.size(), dbHelper.getWritableDatabase());

                        // An empty batch leaves both the list and the adapter untouched.
                        if (fetchedNotifications.size() > 0) {
                            notifications.addAll(fetchedNotifications);

                            if (adapter != null) adapter.notifyDataSetChanged();
                        }

                        // The helper is closed after each fetch, as it is after the first load
                        // below.
                        dbHelper.close();
                    }
                }
            }
        });

        // First batch, from offset 0. This list object is handed to the adapter and later grown by
        // the scroll listener.
        this.notifications = dbHelper.getNotifications(0, dbHelper.getWritableDatabase());

        dbHelper.close();

        adapter = new NotificationAdapter(NotificationsActivity.this, notifications);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow closes the list.
        if (item.getItemId() == android.R.id.home) {

            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        // Only the root and toolbar are recoloured here, because rows pick their colours in
        // onBindViewHolder. A true preference also sets the global flag.
        if ((preferences.getString("darkModeKey").equals("true") || Constants.isDarkModeEnabled == true)) {
            Constants.isDarkModeEnabled = true;
            Logs.d("IsNight", "" + Constants.isNight());
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.darkModeStatusBar));
            }
            rootLayout.setBackgroundColor(getResources().getColor(R.color.darkModeTwi));
            toolbar.setBackgroundColor(resources.getColor(R.color.toolbarLight));
        }

        super.onResume();
    }

    public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Config.OnNativeAdLoaded {

        public Activity activity;

        public List<Notification> notifications;

        public NotificationAdapter(Activity activity, List<Notification> notifications) {
            this.activity = activity;

            this.notifications = notifications;
        }

        /**
         * Returning the position makes every row its own view type. This lets onCreateViewHolder
         * give position 1 an ad container, and a holder is only reused for the same position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return this.notifications.size();
        }

        /**
         * One holder type serves both kinds of row. In the ad row the item view is a bare
         * FrameLayout, so every lookup returns null and only adContainer is used. In a
         * notification row the lookups fill the text, image, card, root and share fields.
         */
        public class NotificationViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView, dateView, descriptionView;

            public CardView cardView;

            public ImageView imageView;

            public FrameLayout adContainer;

            public RelativeLayout rootLayout;

            public LinearLayout shareButton;

            public NotificationViewHolder(View itemView) {
                super(itemView);

                try {
                    this.titleView = itemView.findViewById(R.id.notification_title);
                    this.dateView = itemView.findViewById(R.id.notification_date);
                    this.descriptionView = itemView.findViewById(R.id.notification_description);
                    this.imageView = itemView.findViewById(R.id.notification_image);
                    this.cardView = itemView.findViewById(R.id.notification_card);
                    this.rootLayout = itemView.findViewById(R.id.notification_root);
                    this.shareButton = itemView.findViewById(R.id.btn_share);
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }

                try {
                    // The item view itself is the container that the ad row loads into.
                    this.adContainer = (FrameLayout) itemView;
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;

            // Type 1 is position 1 (see getItemViewType) and gets an empty, full-width,
            // wrap-height FrameLayout for the ad. Every other position, for example 0, 2 or 3,
            // inflates notification_single_row.
            switch (viewType) {
                case 1:
                    FrameLayout frameLayout = new FrameLayout(activity);
                    frameLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    view = frameLayout;
                    break;

                default:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.notification_single_row, parent, false);
                    break;
            }

            return new NotificationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            switch (getItemViewType(position)) {
                case 1:
                    // Each bind of the ad row requests a new medium ad into its container; the
                    // adapter's onLoad then replaces the ad held by the activity.
                    Config.loadMediumAd(activity,
                            NotificationAdapter.this,
                            ((NotificationViewHolder) holder).adContainer,
                            NotificationsActivity.class);
                    break;

                default:

                    // The click and share lambdas below capture this notification object, so they
                    // keep acting on it after the list grows.
                    final int adapterPosition = holder.getAdapterPosition();

                    NotificationViewHolder newHolder = (NotificationViewHolder) holder;

                    Notification notification = notifications.get(adapterPosition);

                    newHolder.titleView.setText(notification.getTitle());
                    newHolder.dateView.setText(notification.getTimestamp());

            // In dark mode each card gets dark colours and the share button's background is tinted
            // black. In light mode the row keeps its layout colours.
            if (preferences.getString("darkModeKey").equals("true") || Constants.isDarkModeEnabled == true) {
                        newHolder.cardView.setCardBackgroundColor(resources.getColor(R.color.darkModeEnglish));
                        newHolder.dateView.setTextColor(resources.getColor(R.color.colorPrimaryLight2));
                        newHolder.titleView.setTextColor(resources.getColor(R.color.grey));
                        newHolder.descriptionView.setTextColor(resources.getColor(R.color.grey));
                        MyApplication.setDrawableColor(newHolder.shareButton.getBackground(),
                                ContextCompat.getColor(NotificationsActivity.this, R.color.black));

                    }

                    // Descriptions over 100 characters are cut to their first 100 plus "...."
                    // before HTML rendering, so a 150-character description shows 100 characters
                    // and the dots; shorter ones are shown whole.
                    try {
                        newHolder.descriptionView.setText(Html.fromHtml(notification.getDescription().length() > 100 ?
                                notification.getDescription().substring(0, 100) + "...." :
                                notification.getDescription()));
                    } catch (ArrayIndexOutOfBoundsException aioobe) {
                        aioobe.printStackTrace();
                    } catch (IndexOutOfBoundsException ioobe) {
                        ioobe.printStackTrace();
                    }

                    // DiskCacheStrategy.ALL keeps both the downloaded and the transformed image on
                    // disk, so rows scrolled back into view reuse them.
                    Glide.with(NotificationsActivity.this).load(Uri.parse(notification.getImageurl()))
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(newHolder.imageView);

                    newHolder.rootLayout.setOnClickListener(view -> {
                        // The notification travels as a Parcelable extra under notification_key,
                        // the key that NotificationDetailsActivity reads back.
                        Intent notificationDetailsIntent = new Intent(activity, NotificationDetailsActivity.class);
                        notificationDetailsIntent.putExtra("notification_key", notification);
                        activity.startActivity(notificationDetailsIntent);
                    });

                    newHolder.shareButton.setOnClickListener(view -> shareNotification(notification, view));
                    break;
            }

        }

        /**
         * Builds the same share text as the details screen: the title in asterisks, a blank line,
         * then the description with HTML tags stripped.
         */
        public void shareNotification(Notification notification, View view){

            String description = "*"+ notification.getTitle() +"* " +"\n\n";

            description += Html.fromHtml(notification.getDescription()).toString();
            shareText(description);
        }

        /**
         * Appends the download line, then opens a plain-text chooser through the outer activity's
         * startActivity. Any exception is dropped, so a failed share leaves the list as it was.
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
        public void onLoad(NativeAd nativeAd) {
            // Kept on the activity so onDestroy can release it; the ad it replaces is released now.
            if (NotificationsActivity.this.nativeAd != null) NotificationsActivity.this.nativeAd.destroy();
            NotificationsActivity.this.nativeAd = nativeAd;
        }
    }
}
