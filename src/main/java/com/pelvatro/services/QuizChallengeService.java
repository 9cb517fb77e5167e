/*
 * Polls the server for quiz challenges about once a minute. Each challenge is shown as a
 * high-priority notification with the challenger's picture and Accept and Deny buttons.
 * onHandleWork sets up notification tools and sends the first request. onSuccess maps a non-null
 * data object to a model with Gson and loads the avatar with Glide. Once the load succeeds or
 * fails, the notification is posted. The next poll is scheduled 60 seconds after every successful
 * reply. Accept opens the quiz board with the challenger and opponent keys, and Deny sends a
 * broadcast carrying the notification id.
 */
package com.pelvatro.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.widget.RemoteViews;

import com.pelvatro.api.MyApplication;
import com.pelvatro.broadcasts.QuizChallengeBroadCast;
import com.pelvatro.quiz.QuizBoardActivity;
import com.pelvatro.quiz.models.ChallengesNotificationModel;
import com.pelvatro.superenglishandgreekbible.R;

import app.helpers.ActivityHelper;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.volley.VolleyError;
import app.prefs.JsonResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Random;

import org.json.JSONObject;

public class QuizChallengeService extends JobIntentService implements JsonResponseListener {
    public NotificationCompat.Builder notificationBuilder;
    /**
     * Used only to register the channel; challenge notifications are posted through
     * NotificationManagerCompat.
     */
    public NotificationManager notificationManager;
    /**
     * Each challenge builder reads this id through service.channelId.
     */
    public String channelId = "super_bible";

    /**
     * Each poll first calls MyApplication.initOneSignal, then sends a GET whose reply comes back
     * to this service's onSuccess or onFailure.
     */
    public static void fetchChallenges(QuizChallengeService service) {
        MyApplication.initOneSignal(service.getApplication());
        ActivityHelper.getRequest("?action=game@getQuizChallenges", service
        );
    }

    /**
     * Static and given the service as its context. It is called from the Glide callbacks once a
     * bitmap is ready.
     */
    public static void showChallengeNotification(QuizChallengeService service, ChallengesNotificationModel challengesNotificationModel, Bitmap bitmap) {
        Intent challInt = new Intent(service, QuizBoardActivity.class);
        challInt.putExtra("challenge_key", challengesNotificationModel.getChallenger());
        challInt.putExtra("opponent_key", challengesNotificationModel.getOpponent());
        Random rand = new Random();
        // A random int over the full range, negative values included. It serves as the
        // notification id and as the request code of both PendingIntents.
        int notificationID = rand.nextInt();
        // The notification id is the request code, so each challenge keeps its own PendingIntent
        // and extras.
        PendingIntent pendingIntentAccept = PendingIntent.getActivity(service, notificationID, challInt, 0);

        Intent denyIntent = new Intent(service, QuizChallengeBroadCast.class);
        // The id is the only link from the deny broadcast back to this notification.
        denyIntent.putExtra("notificationId", notificationID);

        // FLAG_UPDATE_CURRENT replaces the extras on a matching PendingIntent, so the id extra
        // stays current even if a request code repeats.
        PendingIntent pendingIntentDeny = PendingIntent.getBroadcast(service, notificationID, denyIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Action actionAccept = new NotificationCompat.Action.Builder(R.drawable.ic_check, service.getResources().getString(R.string.accept), pendingIntentAccept).build();
        NotificationCompat.Action actionDeny = new NotificationCompat.Action.Builder(R.drawable.ic_close, service.getResources().getString(R.string.deny), pendingIntentDeny).build();

        // The same RemoteViews serve as the legacy content and the custom collapsed view. Title
        // and message come from the model, and the image is whichever bitmap the caller passed.
        RemoteViews remoteViews = new RemoteViews(service.getPackageName(), R.layout.notification_small);
        remoteViews.setTextViewText(R.id.title, challengesNotificationModel.getTitle());
        remoteViews.setTextViewText(R.id.message, challengesNotificationModel.getMessage());
        remoteViews.setImageViewBitmap(R.id.profile, bitmap);

        // Each challenge gets a fresh builder, so no actions or settings carry over.
        NotificationCompat.Builder customNotification = new NotificationCompat.Builder(service, service.channelId);
        customNotification.setSmallIcon(R.drawable.ic_stat_onesignal_default);
        customNotification.setContentText(challengesNotificationModel.getMessage());
        customNotification.setContentTitle(challengesNotificationModel.getTitle());
        // custom layout
        customNotification.setContent(remoteViews);
        customNotification.setCustomContentView(remoteViews);
        // flags: only alert once, auto cancel
        customNotification.setOnlyAlertOnce(true);
        customNotification.setAutoCancel(true);
        // all default sound, vibration and lights
        customNotification.setDefaults(NotificationCompat.DEFAULT_ALL);
        // DecoratedCustomViewStyle keeps the system header and the action buttons around the
        // custom layout.
        customNotification.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        // flag: ongoing
        customNotification.setOngoing(true);
        customNotification.addAction(actionDeny);
        customNotification.addAction(actionAccept);
        // maximum priority, message category
        customNotification.setPriority(NotificationCompat.PRIORITY_MAX);
        customNotification.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        customNotification.setColor(service.getResources().getColor(R.color.colorPrimary));

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(service);
        // Posting under a random id lets several challenges show side by side rather than replace
        // one another.
        notificationManager.notify(notificationID, customNotification.build());

    }

    /**
     * On API 26 and later, registers the channel with high importance and uses this challenge's
     * message as its description. It then loads the challenger picture. The notification is posted
     * from the load callback, after this method has returned.
     */
    public void loadAvatarAndNotify(ChallengesNotificationModel challengesNotificationModel) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String description = challengesNotificationModel.getMessage();
            NotificationChannel nc = new NotificationChannel(channelId, getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            nc.setDescription(description);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(nc);
            }
        }

        // load the challenger's picture as a bitmap, falling back to the default avatar
        RequestBuilder requestBuilder = Glide.with(this).asBitmap().placeholder(R.drawable.ic_account)
                .load("" + Uri.parse(challengesNotificationModel.getChallenger_picture()));
        // A CustomTarget built with no size, so Glide loads the image at its original size.
        requestBuilder.into(new CustomTarget() {
            @Override
            public void onResourceReady(Object resource, Transition transition) {
                Bitmap photo = (Bitmap) resource;
                showChallengeNotification(QuizChallengeService.this, challengesNotificationModel, photo);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                Bitmap photo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_account);
                showChallengeNotification(QuizChallengeService.this, challengesNotificationModel, photo);
            }

            // Nothing to release, since the bitmap is handed to the notification on ready and not
            // held here.
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });

    }

    /**
     * Builds the notification tools and starts the polling.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        // Fields set here are read later by onSuccess and by the Glide callbacks.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this, channelId);
        fetchChallenges(this);
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {

            // A missing or null data field means no pending challenge. Only one challenge per
            // reply is shown.
            if (response.has("data") && !response.isNull("data")) {
                JSONObject challInfo = response.getJSONObject("data");
                // Gson maps the data object's fields onto the model by name. Any exception from
                // parsing or loading is printed and does not stop the next poll.
                ChallengesNotificationModel challengesNotificationModel = new Gson().fromJson(challInfo.toString(), new TypeToken<ChallengesNotificationModel>() {
                }.getType());
                loadAvatarAndNotify(challengesNotificationModel);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // Scheduled after every successful reply, so a delay of 1000 * 60 ms gives one request a
        // minute. The Handler binds to the looper of the thread that runs onSuccess.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                QuizChallengeService.fetchChallenges(QuizChallengeService.this);
            }
        }, 1000 * 60);
    }

    /**
     * A failed request schedules no further poll, so polling ends until the work is started again.
     */
    @Override
    public void onFailure(VolleyError error) {
    }
}
