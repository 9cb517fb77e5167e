/*
 * Starts app-wide services and holds small static helpers that screens share. onCreate stores the
 * application context in a static field and sets up OneSignal. It then installs two handlers that
 * pass each shown or opened push to saveNotification. saveNotification maps the push to a
 * Notification row and inserts it through DataDbHelper. Because saveNotification reads the stored
 * context, it works only after onCreate has run. Of the other helpers, only initAds keeps state: a
 * flag that lets it run once.
 */
package com.pelvatro.api;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.dataModels.Notification;
import com.pelvatro.superenglishandgreekbible.R;

import app.database.DataDbHelper;

import org.json.JSONObject;

/**
 * The application: keeps the app context and starts push notifications and ads.
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate and null before then; getAppContext and saveNotification both depend on the
     * application having been created.
     */
    private static Context appContext;
    /**
     * Becomes true on the first initAds call, so later calls skip MobileAds.initialize.
     */
    private static boolean adsInitialized;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // OneSignal is set up before the handlers below are registered.
        initOneSignal(this);
        // Every push is kept in app_notifications for the notifications inbox; rows with the
        // same code are listed once.
        OneSignal.setNotificationWillShowInForegroundHandler(event -> {
            // The row is saved before complete() lets the notification be displayed. A push shown
            // in the foreground and later opened goes through both handlers, so it is inserted
            // twice with the same code.
            saveNotification(event.getNotification());
            event.complete(event.getNotification());
        });
        OneSignal.setNotificationOpenedHandler(result -> saveNotification(result.getNotification()));
    }

    public static void saveNotification(OSNotification osNotification) {
        // Missing additional data becomes an empty object, so each optString below falls back
        // instead of failing.
        JSONObject data = osNotification.getAdditionalData() == null ? new JSONObject() : osNotification.getAdditionalData();
        String bigPicture = osNotification.getBigPicture();
        Notification notification = new Notification();
        // Each field takes the value from the additional data when its key is present and
        // otherwise the notification's own value; for example, with no "code" key, the OneSignal
        // notification id becomes the code.
        notification.setCode(data.optString("code", osNotification.getNotificationId()));
        notification.setTitle(data.optString(Constants.oneSignalTitleKey, osNotification.getTitle()));
        notification.setDescription(data.optString(Constants.oneSignalMessageKey, osNotification.getBody()));
        // A null big picture is stored as an empty string rather than null.
        notification.setImageurl(data.optString(Constants.oneSignalImageUrlKey, bigPicture == null ? "" : bigPicture));
        // optString with no fallback gives an empty string when the key is absent.
        notification.setButtontext(data.optString("buttontext"));
        notification.setPlaystoreurl(data.optString("playstoreurl"));
        notification.setAppstoreurl(data.optString("appstoreurl"));
        notification.setTimestamp(DataDbHelper.currentTimestamp());
        // A new helper and a new writable database are opened for every saved push.
        DataDbHelper dbHelper = new DataDbHelper(appContext);
        dbHelper.insertNotification(dbHelper.getWritableDatabase(), notification);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void initOneSignal(Application application) {
        OneSignal.initWithContext(application);
        OneSignal.setAppId(application.getString(R.string.onesignal_app_id));
    }

    public static void initAds(Application application) {
        if (!adsInitialized) {
            adsInitialized = true;
            MobileAds.initialize(application);
        }
    }

    public static AdRequest createAdRequest() {
        // A new default request on each call, with nothing added to the builder.
        return new AdRequest.Builder().build();
    }

    public static int dpToPx(int dp, Context context) {
        // Scales by screen density and rounds to the nearest pixel. For example, 8 dp at density
        // 2.0 gives 16 px, and 3 dp at 1.5 gives 4.5, which rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The colour of a bookmark colour key "1" to "5".
     */
    public static int getColorForKey(Resources resources, String colorKey) {
        // Keys are one-based: "3" becomes index 2, which is bookmark_3.
        int[] colors = {R.color.bookmark_1, R.color.bookmark_2, R.color.bookmark_3, R.color.bookmark_4, R.color.bookmark_5};
        try {
            // trim lets a key such as " 2 " still parse.
            return resources.getColor(colors[Integer.parseInt(colorKey.trim()) - 1]);
        } catch (RuntimeException e) {
            // A null key, a non-number or an out-of-range value such as "0" or "6" each throws a
            // RuntimeException, and every one of these falls back to the first colour.
            return resources.getColor(colors[0]);
        }
    }

    public static void setDrawableColor(Drawable drawable, int color) {
        if (drawable != null) {
            // mutate gives this drawable its own state, so the filter does not spread to other
            // drawables loaded from the same resource. SRC_IN keeps the drawable's shape and
            // paints it in the given colour. A null drawable is ignored.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
