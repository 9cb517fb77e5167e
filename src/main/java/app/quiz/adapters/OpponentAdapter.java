/*
 * Lists User models as opponents in a RecyclerView, with each row an Opponent view built in code
 * at full width with a small top margin. Binding fills the view with initializeOpponent. When a
 * click listener was supplied, taps are forwarded as onOpponentClicked with the row's User.
 */
package app.quiz.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvatro.quiz.components.Opponents;
import com.pelvatro.quiz.components.views.Opponent;
import com.pelvatro.quiz.models.User;

import java.util.List;

public class OpponentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<User> users;
    public Opponents.OpponentClickListener listener;

    public OpponentAdapter(Context context, List<User> users, Opponents.OpponentClickListener listener){
        this.context = context;
        this.users = users;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int currentPosition = holder.getAdapterPosition();

        Opponent opponentView = ((OpponentViewHolder) holder).opponent;

        final User user = this.users.get(currentPosition);

        opponentView.initializeOpponent(user);

        // A null listener leaves rows without a click handler, so the same adapter can show a
        // read-only list.
        if (listener != null)
            opponentView.setOnClickListener(view -> {
                listener.onOpponentClicked(user);
            });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Opponent opponent = new Opponent(context);
        ViewGroup.MarginLayoutParams layoutParams = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // MarginLayoutParams values are in pixels, so this gap is 5 px whatever the screen
        // density.
        layoutParams.topMargin = 5;
        opponent.setLayoutParams(layoutParams);

        return new OpponentViewHolder(opponent);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class OpponentViewHolder extends RecyclerView.ViewHolder {
        public Opponent opponent;

        public OpponentViewHolder(View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder only ever creates Opponent views.
            this.opponent = (Opponent) itemView;
        }
    }
}
