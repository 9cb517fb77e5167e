/*
 * Handles a click on one cross-reference title row in ReferencePopup. It holds everything
 * highlightReference needs: the shared list of title views, this row's reference and position, the
 * database, the source verse and both verse lists. A click therefore marks this row active, dims
 * the others and loads this row's verses.
 */
package app.reference;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvatro.dataModels.BibleTextModel;
import com.pelvatro.dataModels.CrossReference;

import androidx.appcompat.app.AppCompatActivity;

import app.database.BibleDatabase;

import java.util.List;

public final class ReferenceClickListener implements View.OnClickListener {
    public final ReferencePopup popup;
    /**
     * One list instance is shared by every row's listener and grows as rows are added, so by the
     * time of a click it holds all rows.
     */
    public final List<TextView> textViews;
    public final CrossReference reference;
    public final BibleTextModel model;
    public final boolean isGreek;
    /**
     * This row's position in textViews; highlightReference compares it with each list index to
     * pick the active row.
     */
    public final int index;
    public final RecyclerView localRecyclerView;
    public final AppCompatActivity activity;
    public final RecyclerView foreignRecyclerView;
    public final BibleDatabase database;

    public ReferenceClickListener(ReferencePopup popup, List<TextView> textViews, CrossReference reference, int index, AppCompatActivity activity, BibleDatabase database, BibleTextModel model, boolean isGreek, RecyclerView localRecyclerView, RecyclerView foreignRecyclerView) {
        this.popup = popup;
        this.textViews = textViews;
        this.reference = reference;
        this.index = index;
        this.activity = activity;
        this.database = database;
        this.model = model;
        this.isGreek = isGreek;
        this.localRecyclerView = localRecyclerView;
        this.foreignRecyclerView = foreignRecyclerView;
    }

    @Override
    public final void onClick(View view) {
        popup.highlightReference(textViews, reference, index, activity, database, model, isGreek, localRecyclerView, foreignRecyclerView, view);
    }
}
