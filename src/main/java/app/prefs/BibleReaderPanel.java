/*
 * Shows one chapter of a book in a panel with two verse lists, a primary one filled from a table
 * chosen per call and a secondary one filled from the default version. The constructor opens the
 * BibleDatabase singleton and reads the default version; hidePanel hides the panel and closes that
 * database, so loadTexts and highlightReference work only between the two. The adapters are not
 * set by the constructor and must be assigned before loadTexts runs. When shareModels is empty a
 * whole chapter is loaded, otherwise verses matching filter.
 */
package app.prefs;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.VerseAdapter;
import app.database.BibleDatabase;

import com.pelvatro.dataModels.BibleTextModel;
import com.pelvatro.dataModels.BibleVersion;
import com.pelvatro.dataModels.ShareModel;
import com.pelvatro.superenglishandgreekbible.R;

import java.util.ArrayList;
import java.util.List;

public class BibleReaderPanel {


    public List<BibleTextModel> secondaryModels = new ArrayList<>();
    public List<BibleTextModel> primaryModels = new ArrayList<>();

    public  List<ShareModel> shareModels;
    public  VerseAdapter primaryTextAdapter;
    public  VerseAdapter secondaryTextAdapter;
    public  BibleDatabase bibleDb;
    public  BibleVersion version;
    public  String filter = null;
    public boolean titleSwapped = false;
    public  LinearLayout container;
    public  int chapter;
    public  AppCompatActivity activity;
    public  TextView titleView;
    public  TextView subtitleView;
    public  LinearLayout panel;
    public  RecyclerView primaryList;
    public  RecyclerView secondaryList;
    public  ImageView closeButton;
    public String bookName;
    public List<TextView> textViews = new ArrayList<>();


    public BibleReaderPanel(List<ShareModel> shareModels, String book, int chapter,
                               AppCompatActivity activity, TextView titleView, TextView subtitleView,
                               LinearLayout readerPanel, LinearLayout container, RecyclerView primaryList,
                               RecyclerView secondaryList, ImageView closePanel) {

        this.shareModels = shareModels;
        this.bookName = book;
        this.chapter = chapter;
        this.activity = activity;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.panel = readerPanel;
        this.container = container;
        this.primaryList = primaryList;
        this.secondaryList = secondaryList;
        this.closeButton = closePanel;

        bibleDb = BibleDatabase.getInstance(activity.getApplicationContext());
        bibleDb.openDatabase();
        version = bibleDb.getDefaultVersion();

        // Only for one app package, and only when the default version is titled NIV, the title
        // shown is changed to Malagasy and titleSwapped records that the label no longer matches
        // the version's own title.
        if (activity.getPackageName().equals("com.pelvatro.superenglishandmalagasybible") && String.valueOf(version.getTitle()).equalsIgnoreCase("NIV")) {
            version.setTitle("Malagasy");
            titleSwapped  = true;
        }
    }


    /**
     * Reloads the primary list from the given version's table without touching the secondary list,
     * then restyles the references: at index i the passed view gets the active background and
     * white text, while every other entry of textViews gets the inactive background and black
     * text.
     */
    public void highlightReference(BibleVersion version, int i, TextView view, View v) {
        String tablename = version.getTablename();

        loadTexts(tablename,false);
        for (int j = 0; j < textViews.size();j++) {
            TextView view1 = textViews.get(j);
            if (j == i) {
                view.setBackgroundResource(R.drawable.reference_active_background);
                view.setTextColor(activity.getApplicationContext().getResources().getColor(R.color.colorWhite));
            } else {
                view1.setBackgroundResource(R.drawable.reference_inactive_background);
                view1.setTextColor(activity.getApplicationContext().getResources().getColor(R.color.black));
            }
        }


    }

    public void hidePanel(View v) {

        panel.setVisibility(View.GONE);
        bibleDb.close();

    }


    @SuppressLint("SetTextI18n")
    public final void loadTexts(String tablename, boolean isLeft) {
        // An empty shareModels list means the whole chapter; otherwise queryVerses narrows the
        // chapter by filter, which may still be null.
        if (shareModels.size() < 1) {
            primaryModels = bibleDb.getChapterVerses(tablename, bookName, chapter);
        } else {
            primaryModels = bibleDb.queryVerses(tablename, bookName, chapter, filter).getBibleTextModels();
        }

        primaryTextAdapter.setVerses(primaryModels);

        // Both lists jump back to their first row so the new verses are seen from the start.
        primaryList.smoothScrollToPosition(0);

        secondaryList.smoothScrollToPosition(0);

        // The secondary list gets the slide-from-left animation on every call, even when its data
        // is not reloaded.
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(activity, R.anim.slide_from_left_animlayout);
        secondaryList.setLayoutAnimation(animation);
        // isLeft also refreshes the secondary list from the stored default version and resets the
        // title to that version's name followed by Version.
        if (isLeft) {
            LayoutAnimationController animation2 = AnimationUtils.loadLayoutAnimation(activity, R.anim.slide_from_right_animlayout);
            primaryList.setLayoutAnimation(animation2);
            titleView.setText(version.getTitle() + " Version");
            if (shareModels.size() < 1) {
                secondaryModels = bibleDb.getChapterVerses(version.getTablename(), bookName, chapter);
            } else {
                secondaryModels = bibleDb.queryVerses(version.getTablename(), bookName, chapter, filter).getBibleTextModels();
            }
            secondaryTextAdapter.setVerses(secondaryModels);
        }

    }
}
