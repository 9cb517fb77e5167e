/*
 * Scroll listener for the voice notes list whose two callbacks only call the
 * RecyclerView.OnScrollListener defaults; neither callback reads the held VoiceNotesLists screen.
 */
package app.listeners;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvatro.VoiceNotesLists;

public class VoiceNotesScrollListener extends RecyclerView.OnScrollListener {
    public final VoiceNotesLists lists;

    public VoiceNotesScrollListener(VoiceNotesLists lists) {
        this.lists = lists;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

    }

}
