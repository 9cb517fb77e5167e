/*
 * Shows a dialog that lists the cross-references of one verse and shows the Greek and English text
 * of the selected reference side by side. show builds the dialog, queries the references, adds one
 * clickable title row for each and loads the verses of the first. Each row's
 * ReferenceClickListener calls highlightReference, which restyles the rows and calls loadVerses
 * again. bookRef, verseRef and model record the current selection, and sendFeedback reads them
 * when the send button is pressed.
 */
package app.reference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvatro.MainActivity;
import com.pelvatro.dataModels.BibleTextModel;
import com.pelvatro.dataModels.Config;
import com.pelvatro.dataModels.CrossReference;
import com.pelvatro.quiz.models.User;
import com.pelvatro.superenglishandgreekbible.R;

import androidx.appcompat.app.AppCompatActivity;
import app.helpers.ActivityHelper;

import app.adapters.VerseAdapter;
import app.dialogs.PopupDialogFragment;
import app.prefs.AppPreferences;
import app.prefs.JsonResponseListener;
import app.database.BibleDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferencePopup {

    /**
     * Assigned in show; the close button dismisses it only when it is non-null.
     */
    public PopupDialogFragment dialog = null;
    /**
     * The verse whose references are listed; sendFeedback sends its book, chapter and verse.
     */
    public BibleTextModel model;
    /**
     * Book and chapter:verse text of the selected reference. Both are empty until show selects the
     * first reference, and both are sent with feedback.
     */
    public String bookRef = "";
    public String verseRef = "";

        /*FOR DISPLAYING A VERSES CROSS REFERENCES*/

    public void show(AppCompatActivity activity, BibleTextModel bibleTextModel, boolean isGreek) {

        // Stored before the dialog is built, so sendFeedback can read it whenever send is pressed.
        model = bibleTextModel;
        // All view work runs in onViewReady, once the dialog's layout has been inflated, so the
        // views can only be found there.
        dialog = PopupDialogFragment.newInstance(R.layout.bible_reference_popup_layout, new PopupDialogFragment.OnViewReadyListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onViewReady(View view, Bundle savedInstanceState) {
                final TextView title;
                final LinearLayout refsLayout;
                final EditText refComment;
                final RecyclerView localRecyclerView;
                final RecyclerView foreignRecyclerView;
                    /*GETTING OUR ELEMENTS*/
                title = view.findViewById(R.id.title);
                refsLayout = view.findViewById(R.id.refs);
                refComment = view.findViewById(R.id.ref_comment);
                // The lambda passes this popup, so feedback carries whichever bookRef and verseRef
                // are selected when send is pressed.
                view.findViewById(R.id.send_button)
                        .setOnClickListener(v -> sendFeedback(ReferencePopup.this, activity, refComment));
                localRecyclerView = view.findViewById(R.id.local_recyclerview);
                foreignRecyclerView = view.findViewById(R.id.foreign_recyclerview);

                view.findViewById(R.id.close_button)
                        .setOnClickListener(v -> {
                            if(dialog != null) {
                                dialog.dismiss();
                            }
                        });

                // Both lists are vertical and neither is reversed.
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                localRecyclerView.setLayoutManager(mLayoutManager);
                foreignRecyclerView.setLayoutManager(mLayoutManager2);
                localRecyclerView.hasFixedSize();
                foreignRecyclerView.hasFixedSize();
                // Scrolling the English list scrolls the Greek list by the same offsets; only this
                // direction is linked here.
                foreignRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        localRecyclerView.scrollBy(dx, dy);
                    }
                });

                // For example, book John, chapter 3, verse 16 gives the title "John 3:16 ~ Refs".
                title.setText(bibleTextModel.getBook() + " " + bibleTextModel.getChapterNumber() + ":" + bibleTextModel.getVerseNumber() + " ~ Refs");
                BibleDatabase database = BibleDatabase.getInstance(activity);
                // Opened before the lookup; isGreek is passed through so the query can pick which
                // side's references to return.
                database.openDatabase();
                final List<CrossReference> references = database.getCrossReferences(bibleTextModel.getBook(),
                        bibleTextModel.getChapterNumber(), bibleTextModel.getVerseNumber(), isGreek);
                final List<TextView> textViews = new ArrayList<>();
                // loadVerses closes this handle after each load and reopens it at the start of the
                // next, so later clicks can still query verses.
                final BibleDatabase verseDatabase = BibleDatabase.getInstance(activity);
                verseDatabase.openDatabase();
                // count is the row's index and must match the row's position in textViews, since
                // both grow together in this loop.
                int count = 0;
                for (final CrossReference reference : references) {
                    LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View dummyRow = inflater.inflate(R.layout.refs_single_row_layout, null);
                    final TextView refTitleTextView = dummyRow.findViewById(R.id.reference_quotation);
                    refTitleTextView.setText(reference.getBook() + " " + reference.getReferences());
                    textViews.add(refTitleTextView);
                    // count is passed by value, so each listener keeps its own row index.
                    refTitleTextView.setOnClickListener(new ReferenceClickListener(ReferencePopup.this, textViews, reference, count, activity, verseDatabase, bibleTextModel, isGreek, localRecyclerView, foreignRecyclerView));
                    // The first reference is selected by default: its book and verse text are
                    // stored, it gets the active style and its verses load at once. With no
                    // references, no rows are added and bookRef and verseRef stay empty.
                    if (count == 0) {
                        bookRef = reference.getBook();
                        verseRef = reference.getReferences();
                        refTitleTextView.setBackgroundResource(R.drawable.reference_active_background);
                        refTitleTextView.setTextColor(activity.getApplicationContext().getResources().getColor(R.color.colorWhite));
                        loadVerses(activity, verseDatabase, reference, bibleTextModel, isGreek, localRecyclerView, foreignRecyclerView);
                    }
                    refsLayout.addView(dummyRow);
                    count++;
                }
            }
        }, R.style.DeleteDialogAnimation);
        dialog.setCancelable(true);
        // Shown under the tag "dialog"; setCancelable(true) lets the back key dismiss it as well
        // as the close button.
        dialog.show(activity.getSupportFragmentManager(), "dialog");
    }

    public void highlightReference(final List<TextView> textViews, final CrossReference reference, int index, final AppCompatActivity activity, final BibleDatabase verseDatabase, final BibleTextModel bibleTextModel, final boolean isGreek, final RecyclerView localRecyclerView, final RecyclerView foreignRecyclerView, final View v) {
        // Walks every title view: the one at index gets the active style and loads its verses, and
        // the rest get the inactive style. bookRef and verseRef are set to the clicked reference,
        // with the same values on every pass.
        for (int childIndex = 0; childIndex < textViews.size(); childIndex++) {
            final TextView refTitleTextView = textViews.get(childIndex);
            bookRef = reference.getBook();
            verseRef = reference.getReferences();
            if (childIndex == index) {
                refTitleTextView.setBackgroundResource(R.drawable.reference_active_background);
                refTitleTextView.setTextColor(activity.getApplicationContext().getResources().getColor(R.color.colorWhite));
                loadVerses(activity, verseDatabase, reference, bibleTextModel, isGreek, localRecyclerView, foreignRecyclerView);
            } else {
                refTitleTextView.setBackgroundResource(R.drawable.reference_inactive_background);
                refTitleTextView.setTextColor(activity.getApplicationContext().getResources().getColor(R.color.black));
            }
        }
    }

    public final void loadVerses(final AppCompatActivity activity, final BibleDatabase verseDatabase, final CrossReference reference, final BibleTextModel bibleTextModel, final boolean isGreek, final RecyclerView localRecyclerView, final RecyclerView foreignRecyclerView) {
        // Reopens the handle that the previous load closed.
        if (!verseDatabase.isOpen()) {
            verseDatabase.openDatabase();
        }
        Resources resources = activity.getResources();
        // Stays empty when a book lookup below fails with NullPointerException, which is only
        // logged; the query for that side then runs with an empty title.
        String greekBook = "";
        try {
            String englishBook;
            // On the Greek side the reference's book title is English and gets looked up as Twi;
            // otherwise the model's title is Twi and the English title is looked up, then the two
            // names swap.
            if (isGreek) {
                englishBook = reference.getBook();
                try {
                    greekBook = BibleDatabase.findBookByEnglishTitle(reference.getBook()).getBookTitleTwi();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else {
                String book = bibleTextModel.getBook();
                try {
                    greekBook = BibleDatabase.findBookByTwiTitle(bibleTextModel.getBook()).getBookTitleEnglish();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                englishBook = greekBook;
                greekBook = book;
            }
            // The reference text is split on ':' into a chapter and a verse part, so "3:16" gives
            // chapter 3 and the verse text "16". Text with no ':' throws
            // ArrayIndexOutOfBoundsException and a non-numeric chapter throws
            // NumberFormatException; both end in the error toast below with no adapters set.
            String[] refParts = reference.getReferences().split(":");
            //retrieve the Greek verses from the database
            final List<BibleTextModel> greekText = verseDatabase.queryVerses("greek", greekBook, Integer.parseInt(refParts[0]), refParts[1])
                    .getBibleTextModels();
            //retrieve the English verses from the database
            final List<BibleTextModel> englishText = verseDatabase.queryVerses("niv_english", englishBook,
                    Integer.parseInt(refParts[0]), refParts[1]).getBibleTextModels();
            // Closed once both queries are done; the next call reopens it at the top.
            verseDatabase.close();
            // Greek verses slide in from the left in the local list, and English verses slide in
            // from the right in the foreign list.
            LayoutAnimationController animLeft = AnimationUtils.loadLayoutAnimation(activity, R.anim.slide_from_left_animlayout);
            LayoutAnimationController animRight = AnimationUtils.loadLayoutAnimation(activity, R.anim.slide_from_right_animlayout);
            localRecyclerView.setLayoutAnimation(animLeft);
            foreignRecyclerView.setLayoutAnimation(animRight);
            VerseAdapter greekAdapter = new VerseAdapter(activity, greekText);
            VerseAdapter englishAdapter = new VerseAdapter(activity, englishText);
            localRecyclerView.setAdapter(greekAdapter);
            foreignRecyclerView.setAdapter(englishAdapter);
        } catch (NumberFormatException e) {
            ActivityHelper.showToast(activity.getApplicationContext(), resources.getString(R.string.an_unknown_error));
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            ActivityHelper.showToast(activity.getApplicationContext(), resources.getString(R.string.an_unknown_error));
            e.printStackTrace();
        }
    }

    /**
     * Sends the typed comment about the selected reference; a blank comment, after trimming, only
     * shows a prompt, and with no stored user the registration prompt is shown instead.
     */
    public static void sendFeedback(ReferencePopup ref, AppCompatActivity activity, EditText feedback) {
        String comment = feedback.getText().toString().trim();
        final Resources resources = activity.getResources();
        if (comment.equals("")) {
            ActivityHelper.showToast(activity.getApplicationContext(), resources.getString(R.string.pls_enter_something));
        } else if (MainActivity.ensureRegistered(activity, activity.getClass().getSimpleName())) {
            final JSONObject data = new JSONObject();
            User person = AppPreferences.getInstance().getUser();
            if(person != null) {
                try {
                    // The body has an "action" string and a nested "data" object carrying the
                    // verse, the selected reference from bookRef and verseRef, the user's uid, the
                    // player id and the trimmed comment.
                    data.put("action", "biblecrossreferences@saveFeedback");
                    JSONObject values = new JSONObject();
                    values.put("book", ref.model.getBook());
                    values.put("book_chapter", ref.model.getChapterNumber());
                    values.put("book_verse", ref.model.getVerseNumber());
                    values.put("reference_book", ref.bookRef);
                    values.put("reference_chapter_verse", ref.verseRef);
                    values.put("user_uid", person.getUid());
                    values.put("player_id", Config.getPlayerId());
                    values.put("comment", comment);
                    data.put("data", values);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // FeedbackCallback clears the comment field only after the server reply succeeds.
            JsonResponseListener listener = new FeedbackCallback(ref, feedback, activity, resources);
            ActivityHelper.sendRequest(data, listener);
        }
    }
}
