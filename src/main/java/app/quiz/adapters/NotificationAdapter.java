/*
 * Lists Notification models in a RecyclerView, with each row a NotificationItem view created in
 * code. onBindViewHolder looks up the Notification at the holder's adapter position. It passes
 * that Notification, together with the shared OnNotificationItemSelected listener, to
 * NotificationItem.setItem.
 */
package app.quiz.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvatro.quiz.components.NotificationView;
import com.pelvatro.quiz.components.views.NotificationItem;
import com.pelvatro.quiz.models.Notification;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;

    public List<Notification> notifications;
    public NotificationView.OnNotificationItemSelected listener;

    public  NotificationAdapter(Context context, List<Notification> notifications, NotificationView.OnNotificationItemSelected listener){
        this.context = context;
        this.notifications = notifications;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.notifications.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int currentPosition = holder.getAdapterPosition();
        Notification notification = this.notifications.get(currentPosition);
        ((NotificationViewHolder) holder).notificationItem.setItem(notification, listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No layout params are set here, so the RecyclerView's layout manager supplies its
        // defaults when the row is added.
        NotificationItem notificationItem = new NotificationItem(context);

        return new NotificationViewHolder(notificationItem);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so onCreateViewHolder runs for every new position and a
     * holder is reused only for that same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder{

        public NotificationItem notificationItem;

        public NotificationViewHolder(View itemView) {
            super(itemView);

            notificationItem = (NotificationItem) itemView;
        }
    }
}
