/*
 * List item that inflates one notification row, shows the opponent's first name and the challenge
 * date, and forwards taps to an optional listener. setItem appends a new row on every call without
 * removing earlier ones.
 */
package com.pelvatro.quiz.components.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvatro.quiz.components.NotificationView;
import com.pelvatro.quiz.models.Notification;
import com.pelvatro.superenglishandgreekbible.R;

public class NotificationItem extends LinearLayout {

    public Context context;

    public NotificationItem(Context context) {
        super(context);
        this.context = context;
    }

    public NotificationItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public NotificationItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public NotificationItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }
    @SuppressLint("SetTextI18n")
    public void setItem(Notification notification, NotificationView.OnNotificationItemSelected onNotificationItemSelected){
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.notification_single_row, null, false);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The margin comes from a dimension resource, so it is scaled to the screen density.
        layoutParams.topMargin = (int) this.context.getResources().getDimension(R.dimen.dp_10);
        view.setLayoutParams(layoutParams);
        TextView message = (TextView) view.findViewById(R.id.message);
        TextView date = (TextView) view.findViewById(R.id.date);

        // The display name is the text before the first space, so "Ana Maria" becomes "Ana". A
        // leading space gives an empty first part. String.split drops trailing empty strings, so a
        // name of only spaces yields an empty array and the whole name is used.
        String name = notification.getOpponent().getName();
        String[] names = name.split("\\ ");

        String displayName = names.length > 0 ? names[0] : name;
        message.setText(displayName + " from ");
        date.setText(notification.getChallenge().getChallengeDate());

        // The null check runs at tap time, so with a null listener taps do nothing.
        view.setOnClickListener(v -> {
            if(onNotificationItemSelected != null)
                onNotificationItemSelected.OnItemSelect(notification);
        });
        addView(view);
    }
}
