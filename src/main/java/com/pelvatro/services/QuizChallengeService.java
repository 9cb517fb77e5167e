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

import e.c0.d0;
import e.j.j.f_2;
import e.j.j.h_2;
import e.j.j.k_2;
import e.j.j.l_2;
import e.j.j.r;

import f.a.b.u;
import app.prefs.JsonResponseListener;
import f.f.e.j_2;
import f.f.e.d0.a;
import f.b.a.b_2;
import f.b.a.i_2;
import f.b.a.r.j.c;
import f.b.a.t.e_2;

import java.util.Random;

import org.json.JSONObject;

/**
 * Polls the server for quiz challenges once a minute and shows each challenge as a notification
 * with accept and deny actions.
 */
public class QuizChallengeService extends f_2 implements JsonResponseListener {
    public k_2 notificationBuilder;
    public NotificationManager notificationManager;
    public String channelId = "super_bible";

    public static void fetchChallenges(QuizChallengeService service) {
        // OneSignal is initialised again before every poll.
        MyApplication.initOneSignal(service.getApplication());
        d0.s("?action=game@getQuizChallenges", service
        );
    }

    public static void showChallengeNotification(QuizChallengeService service, ChallengesNotificationModel challengesNotificationModel, Bitmap bitmap) {
        Intent challInt = new Intent(service, QuizBoardActivity.class);
        challInt.putExtra("challenge_key", challengesNotificationModel.getChallenger());
        challInt.putExtra("opponent_key", challengesNotificationModel.getOpponent());
        // With request code 0 and no flags, an existing matching PendingIntent is reused as is.
        // Its extras stay those it was first created with.
        PendingIntent pendingIntentAccept = PendingIntent.getActivity(service, 0, challInt, 0);

        Random rand = new Random();
        // A random id keeps one challenge from replacing another. The deny broadcast carries this
        // id so it can cancel this one notification. Collisions between ids are possible.
        int notificationID = rand.nextInt();

        Intent killNotificationId = new Intent(service, QuizChallengeBroadCast.class);
        killNotificationId.putExtra("notificationId", notificationID);

        // FLAG_UPDATE_CURRENT rewrites the extras of the shared PendingIntent. Deny buttons on
        // older notifications therefore deliver the newest id.
        PendingIntent pendingIntentDeny = PendingIntent.getBroadcast(service, 0, killNotificationId, PendingIntent.FLAG_UPDATE_CURRENT);


        h_2 actionAccept = new h_2.a(R.drawable.ic_check, service.getResources().getString(R.string.accept), pendingIntentAccept).a();
        h_2 actionDeny = new h_2.a(R.drawable.ic_close, service.getResources().getString(R.string.deny), pendingIntentDeny).a();

        RemoteViews remoteViews = new RemoteViews(service.getPackageName(), R.layout.notification_small);
        remoteViews.setTextViewText(com.google.android.material.R.id.title, challengesNotificationModel.getTitle());
        remoteViews.setTextViewText(com.google.android.material.R.id.message, challengesNotificationModel.getMessage());
        remoteViews.setImageViewBitmap(R.id.profile, bitmap);

        // The one service-wide builder is mutated for every challenge, so settings from earlier
        // challenges carry over.
        k_2 customNotification = service.notificationBuilder;
        customNotification.G.icon = R.drawable.ic_stat_onesignal_default;
        customNotification.d(challengesNotificationModel.getMessage());
        customNotification.e(challengesNotificationModel.getTitle());
        // custom layout
        customNotification.G.contentView = remoteViews;
        customNotification.B = remoteViews;
        // flags: only alert once, auto cancel
        customNotification.g(8, true);
        customNotification.g(16, true);
        // all default sound, vibration and lights
        customNotification.f(-1);
        customNotification.l(new l_2());
        // flag: ongoing
        customNotification.g(2, true);
        customNotification.b.add(actionDeny);
        customNotification.b.add(actionAccept);
        // maximum priority, message category
        customNotification.j = 2;
        customNotification.x = "msg";
        customNotification.z = service.getResources().getColor(R.color.colorPrimary);

        r notificationManager = new r(service);
        notificationManager.c(notificationID, service.notificationBuilder.a());

    }

    public void loadAvatarAndNotify(ChallengesNotificationModel challengesNotificationModel) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String description = challengesNotificationModel.getMessage();
            // Shares its channel id with the dictionary download, which uses default importance.
            // Android fixes a channel's importance at first creation, so whichever service creates
            // the channel first decides its importance.
            NotificationChannel nc = new NotificationChannel(channelId, getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            nc.setDescription(description);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(nc);
            }
        }

        // load the challenger's picture as a bitmap, falling back to the default avatar
        i_2 requestBuilder = b_2.e(this).j().f(R.drawable.ic_account)
                .B("" + Uri.parse(challengesNotificationModel.getChallenger_picture()));
        requestBuilder.y(new c() {
            @Override
            public void b(Object resource, f.b.a.r.k.b_2 transition) {
                Bitmap photo = (Bitmap) resource;
                showChallengeNotification(QuizChallengeService.this, challengesNotificationModel, photo);
            }

            @Override
            public void g(Drawable errorDrawable) {
                // If the picture fails to load, the default avatar is decoded so the notification
                // is still shown.
                Bitmap photo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_account);
                showChallengeNotification(QuizChallengeService.this, challengesNotificationModel, photo);
            }
        }, null, requestBuilder, e_2.a);

    }

    @Override
    public void onSuccess(JSONObject response) {
        try {

            if (response.has("data") && !response.isNull("data")) {
                JSONObject challInfo = response.getJSONObject("data");
                ChallengesNotificationModel challengesNotificationModel = new j_2().c(challInfo.toString(), new a<ChallengesNotificationModel>() {
                }.b);
                loadAvatarAndNotify(challengesNotificationModel);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // The next poll is scheduled 60000 ms after every reply, even when data is absent or
        // parsing failed. onFailure schedules nothing, so one failed request ends polling.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                QuizChallengeService.fetchChallenges(QuizChallengeService.this);
            }
        }, 1000 * 60);
    }

    @Override
    public void onFailure(u error) {
    }
}
