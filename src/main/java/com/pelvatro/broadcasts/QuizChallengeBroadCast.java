package com.pelvatro.broadcasts;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
This broadcast cancels the quiz challenge notification when the user swipes
the notification to remove it from the list of notifications
* */
public class QuizChallengeBroadCast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives id 0, so cancel targets notification 0, which is only correct if
        // the poster used that id.
        int notificationId = intent.getIntExtra("notificationId", 0);

        // Cancel the notification when swiped away
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling an id that is no longer shown does nothing, so a repeated broadcast is
        // harmless.
        notificationManager.cancel(notificationId);
    }
}
