package app.reference;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvatro.dataModels.BibleTextModel;
import com.pelvatro.dataModels.CrossReference;

import androidx.appcompat.app.AppCompatActivity;

import app.database.BibleDatabase;

import java.util.List;

/**
 * Click handler for one reference entry in the popup; it holds everything highlightReference needs
 * and passes it on unchanged.
 */
public final class ReferenceClickListener implements View.OnClickListener {
    public final ReferencePopup popup;
    /**
     * The shared list of reference title views, so one click can reset all the others.
     */
    public final List textViews;
    public final CrossReference reference;
    public final BibleTextModel model;
    /**
     * Tells whether the verse being shown came from the Greek side; ReferencePopup uses it to
     * choose how book titles are mapped.
     */
    public final boolean isGreek;
    /**
     * Position of this entry in that list; it marks which view becomes active.
     */
    public final int index;
    public final RecyclerView localRecyclerView;
    public final AppCompatActivity activity;
    public final RecyclerView foreignRecyclerView;
    public final BibleDatabase database;

    public ReferenceClickListener(ReferencePopup referencePopup, List list, CrossReference crossReference, int i, AppCompatActivity activity, BibleDatabase bibleDatabase, BibleTextModel bibleTextModel, boolean z, RecyclerView recyclerView, RecyclerView recyclerView2) {
        this.popup = referencePopup;
        this.textViews = list;
        this.reference = crossReference;
        this.index = i;
        this.activity = activity;
        this.database = bibleDatabase;
        this.model = bibleTextModel;
        this.isGreek = z;
        this.localRecyclerView = recyclerView;
        this.foreignRecyclerView = recyclerView2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ReferencePopup referencePopup = this.popup;
        List list = this.textViews;
        CrossReference crossReference = this.reference;
        int i = this.index;
        AppCompatActivity activity = this.activity;
        referencePopup.highlightReference(list, crossReference, i, activity, this.database, this.model, this.isGreek, this.localRecyclerView, this.foreignRecyclerView, view);
    }
}
