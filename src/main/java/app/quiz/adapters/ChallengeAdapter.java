/*
 * Shows a list of Challenge models in a RecyclerView, with each row a ChallengeView built in code
 * rather than inflated from XML. onCreateViewHolder makes a full-width, content-height
 * ChallengeView and wraps it in ChallengeViewHolder. onBindViewHolder then hands the Challenge at
 * the holder's position, together with the shared selection listener, to that view's
 * setUpChallenge.
 */
package app.quiz.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvatro.quiz.components.ChallengesRecyclerView;
import com.pelvatro.quiz.components.views.ChallengeView;
import com.pelvatro.quiz.models.Challenge;

import java.util.List;

public class ChallengeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<Challenge> challenges;
    public ChallengesRecyclerView.OnChallengeSelected listener;

    public ChallengeAdapter(Context context, List<Challenge> challenges, ChallengesRecyclerView.OnChallengeSelected listener){
        this.context = context;
        this.challenges = challenges;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.challenges.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The list is indexed by the holder's own adapter position, not by the position argument.
        int currentPosition = holder.getAdapterPosition();
        Challenge gameChallenge = this.challenges.get(currentPosition);

        ((ChallengeViewHolder) holder).challengeView.setUpChallenge(gameChallenge, this.listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ChallengeView challengeView = new ChallengeView(context);
        challengeView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        return new ChallengeViewHolder(challengeView);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position makes every row its own view type, so a holder is reused only for the
     * same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class ChallengeViewHolder extends RecyclerView.ViewHolder {
        public ChallengeView challengeView;


        public ChallengeViewHolder(View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder only ever passes in a ChallengeView.
            this.challengeView = (ChallengeView) itemView;
        }
    }
}
