/*
 * Lists Church models in a RecyclerView, with each row inflated from church_single_row and showing
 * the church name. A tap on a row hands that Church back by calling returnChurch on the listener.
 * The listener given to the constructor must therefore be a ChurchPickerActivity, even though it
 * is typed as the empty OnChurchSelected interface.
 */
package app.quiz.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvatro.quiz.ChurchPickerActivity;
import com.pelvatro.quiz.models.Church;
import com.pelvatro.superenglishandgreekbible.R;

import java.util.List;

public class ChurchAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<Church> churches;

    public ChurchAdapter.OnChurchSelected listener;

    public ChurchAdapter(Context context, List<Church> churches, ChurchAdapter.OnChurchSelected listener) {
        this.context = context;
        this.churches = churches;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.churches.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int currentPosition = holder.getAdapterPosition();
        // The click lambda below captures this Church, so a rebound row always returns the church
        // it was last bound to.
        Church church = this.churches.get(currentPosition);
        ((ChurchAdapter.ChurchViewHolder) holder).churchName.setText(church.getName());
        ((ChurchAdapter.ChurchViewHolder) holder).churchRoot.setOnClickListener(view -> {
            ((ChurchPickerActivity) listener).returnChurch(church);
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor, not the parent's. attachToRoot is
        // false because RecyclerView adds the row itself.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.church_single_row, parent, false);
        return new ChurchAdapter.ChurchViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Declares no methods; it only types the listener field, which onBindViewHolder casts to
     * ChurchPickerActivity.
     */
    public interface OnChurchSelected{}

    public class ChurchViewHolder extends RecyclerView.ViewHolder{

        public TextView churchName;
        public RelativeLayout churchRoot;

        public ChurchViewHolder(View itemView) {
            super(itemView);

            // church_single_row must hold a TextView with id church_name and a RelativeLayout with
            // id church_root, or these casts or the later calls on them fail.
            churchName = (TextView) itemView.findViewById(R.id.church_name);
            churchRoot = (RelativeLayout) itemView.findViewById(R.id.church_root);
        }
    }
}
