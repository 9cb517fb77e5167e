/*
 * Shows a finished quiz challenge's questions, each with its correct answer and whether the user
 * and the opponent got it right. onCreate reads the Challenge from the intent and calls
 * requestCorrectAnswers, which sends a JSON action through ActivityHelper with this activity as
 * listener. onSuccess turns the reply into rows with parseAnswers and installs a fresh
 * AnswersAdapter. Swipe-to-refresh empties the adapter and repeats the request. The adapter mixes
 * answer rows (type 1) with native ad rows (type 2), and an answer row can share its question as
 * text or open the referenced chapter in BibleReader.
 */
package com.pelvatro.quiz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvatro.BibleReader;
import com.pelvatro.NotificationsActivity;
import com.pelvatro.api.MyApplication;
import com.pelvatro.dataModels.Book;
import com.pelvatro.dataModels.Config;
import com.pelvatro.dataModels.Constants;
import com.pelvatro.dataModels.CorrectAnswer;
import com.pelvatro.dataModels.Logs;
import com.pelvatro.quiz.components.views.BaseView;
import com.pelvatro.quiz.models.Challenge;
import com.pelvatro.superenglishandgreekbible.R;
import com.google.android.gms.ads.nativead.NativeAd;

import app.helpers.ActivityHelper;

import com.android.volley.VolleyError;
import app.prefs.JsonResponseListener;
import app.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CorrectAnswersActivity extends BaseView implements JsonResponseListener {

    /**
     * Set from the "challenge_uid" extra in onCreate; the refresh listener does nothing while it
     * is null.
     */
    public Challenge challenge;

    //views
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;

    //helper
    public Resources resources;
    /**
     * Null until the first successful response, then replaced by a new instance on each one.
     */
    public AnswersAdapter adapter;
    /**
     * Holds the ad last reported to AnswersAdapter.onLoad so onDestroy can release it.
     */
    public NativeAd nativeAd;

    /**
     * Shows the refresh spinner, then posts the challenge@getCorrectAnswers action with the
     * challenge, current user, challenger and opponent ids; onSuccess or onFailure stops the
     * spinner. A JSONException while building is only printed, and the possibly partial body is
     * still sent.
     */
    public void requestCorrectAnswers(Challenge challenge) {
        swipeRefresh.setRefreshing(true);
        JSONObject request = new JSONObject();
        try {
            request.put("action", "challenge@getCorrectAnswers");

            JSONObject data = new JSONObject();
            data.put("challenge_uid", challenge.getChallengeUID());
            data.put("user_uid", AppPreferences.getInstance().getUser().getUid());
            data.put("challenger_uid", challenge.getChallengerUid());
            data.put("opponent_uid", challenge.getOpponentUid());

            request.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ActivityHelper.sendRequest(request, this);

    }

    /**
     * Builds adapter rows from parallel arrays in the reply: "data" gives each question, and
     * "myanswers" and "opponentanswers" give the results at the same index. Both result arrays
     * need at least as many entries as the answers read, or a JSONException reaches onSuccess. At
     * most ten answers are read; with ten the list holds twelve rows: answers 1-2, an ad, answers
     * 3-8, an ad, answers 9-10.
     */
    public final List<CorrectAnswer> parseAnswers(JSONObject response) throws JSONException {
        List<CorrectAnswer> answers = new ArrayList<>();

        for (int i = 0; i < response.getJSONArray("data").length(); i++) {

            CorrectAnswer a = new CorrectAnswer();
            JSONObject ja = response.getJSONArray("data").getJSONObject(i);

            a.setQuestion(ja.getString("question"));
            a.setAnswer(ja.getString("answer"));
            a.setBook(ja.getString("reference_book"));
            a.setRef(ja.getString("question_reference"));
            a.setPossibleAnswers(ja.getJSONArray("possible_answers"));
            // Numbering counts answers only, so the inserted ad rows do not shift it.
            a.setQuestionNumber(i + 1);
            // Type 1 marks an answer row; the adapter uses this type as its view type.
            a.setType(1);

            a.setMyAnswer(response.getJSONArray("myanswers").getJSONObject(i).getBoolean("result"));
            a.setOpponentAnswer(response.getJSONArray("opponentanswers").getJSONObject(i).getBoolean("result"));

            answers.add(a);
            //insert an ad row after the 2nd and 8th answers
            if((i==1)||(i==7)){
                answers.add(new CorrectAnswer().setType(2));
            }
            // Stops after the tenth answer even when "data" holds more.
            if(i==9) {
                break;
            }

        }
        return answers;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.correct_answers_activity_layout);

        // The toolbar acts as the action bar so the home arrow reaches onOptionsItemSelected.
        setSupportActionBar((Toolbar) findViewById(R.id.head_on_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        setStatus();
        resources = getResources();


        recyclerView = (RecyclerView) findViewById(R.id.correct_answers);
        //Boring necessary recyclerview stuffs
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.hasFixedSize();

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe);

        Resources res = getResources();
        swipeRefresh.setColorSchemeColors(res.getColor(R.color.colorPrimaryLight), res.getColor(R.color.book_9), res.getColor(R.color.confirmYesButtonColor));

        // Empties the list first so old rows disappear while the new request runs.
        swipeRefresh.setOnRefreshListener(() -> {
            if(challenge != null) {
                if (adapter != null) adapter.resetAnswers();
                requestCorrectAnswers(challenge);
            }
        });

        // Without the "challenge_uid" parcelable no request is made and the list stays empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("challenge_uid")) {
                challenge = extras.getParcelable("challenge_uid");
                requestCorrectAnswers(extras.getParcelable("challenge_uid"));
            }
        }

    }

    @Override
    public void onDestroy() {
        // Releases the stored native ad before the activity goes away.
        if (nativeAd != null) nativeAd.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen; every item, home or not, is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the app language each time the screen comes back to the front.
        Config.setLanguageForApp(this);
    }

    @Override
    public void onSuccess(JSONObject response) {
        swipeRefresh.setRefreshing(false);

        try {
            // A failed parse leaves the previous adapter in place, which after a refresh has
            // already been emptied.
            adapter = new AnswersAdapter(this, parseAnswers(response));
            recyclerView.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(VolleyError error) {
        // Only stops the spinner; the list keeps what it showed, which is nothing after a refresh.
        swipeRefresh.setRefreshing(false);

    }

    /**
     * Renders the parsed rows and receives native ad callbacks through Config.OnNativeAdLoaded.
     */
    public class AnswersAdapter extends RecyclerView.Adapter implements Config.OnNativeAdLoaded {
        public Activity activity;
        public List<CorrectAnswer> answers;

        public AnswersAdapter(Activity activity, List<CorrectAnswer> answers) {

            this.activity = activity;
            this.answers = answers;
        }

        /**
         * Serves both view types: answer rows use the text and image fields, ad rows only use
         * adContainer.
         */
        public class AnswerViewHolder extends RecyclerView.ViewHolder {
            public TextView questionText, answerText;
            public ImageView myResultImage, opponentResultImage;
            public TextView opponentLabel;
            public LinearLayout shareButton;
            public TextView referenceText;

            public FrameLayout adContainer;

            public AnswerViewHolder(View v) {
                super(v);
                try {
                    // For an ad row the view is an empty FrameLayout, so these lookups find
                    // nothing and the fields stay null.
                    questionText = (TextView) v.findViewById(R.id.question);
                    answerText = (TextView) v.findViewById(R.id.correct_answers);
                    myResultImage = (ImageView) v.findViewById(R.id.my_imageview);
                    opponentResultImage = (ImageView) v.findViewById(R.id.opponent_imageview);
                    opponentLabel = (TextView) v.findViewById(R.id.opponent);
                    shareButton = (LinearLayout) v.findViewById(R.id.btn_share);
                    referenceText = (TextView) v.findViewById(R.id.reference);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                //For native ad
                try {
                    // For an answer row this cast fails unless the inflated root is a FrameLayout;
                    // the exception is printed and adContainer stays null.
                    adContainer = (FrameLayout) v;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view;
            //for ad
            if (viewType == 2) {
                view = new FrameLayout(activity);
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(lp);
                lp.rightMargin = MyApplication.dpToPx(10, activity);
                lp.leftMargin = MyApplication.dpToPx(10, activity);
            } else
                view = inflater.inflate(R.layout.correct_answer_single_row, parent, false);
            return new AnswerViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            return answers.get(position).getType();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final AnswerViewHolder h = (AnswerViewHolder) holder;

            // Looks the row up by getAdapterPosition rather than by the position argument.
            if (answers.get(h.getAdapterPosition()).getType() == 2) {
                // Hands the ad row's container to Config, with this adapter as the
                // OnNativeAdLoaded listener.
                Config.loadNativeAdInRecyclerView(CorrectAnswersActivity.this, this, h.adContainer, NotificationsActivity.class);
            } else {
                final CorrectAnswer a = answers.get(h.getAdapterPosition());

                h.opponentLabel.setText(resources.getString(R.string.opponent));
                h.questionText.setText("(" + a.getQuestionNumber() + ") " + a.getQuestion());
                h.answerText.setText(a.getAnswer());

                // A check icon marks a correct result and a cross marks a wrong one.
                if (!a.isMyAnswer()) h.myResultImage.setImageResource(R.drawable.ic_close);
                else h.myResultImage.setImageResource(R.drawable.ic_check);

                if (!a.isOpponentAnswer()) h.opponentResultImage.setImageResource(R.drawable.ic_close);
                else h.opponentResultImage.setImageResource(R.drawable.ic_check);

                // Builds a share message with the question in asterisks and each option labelled A
                // to D. A fifth option runs past the letters array and shows the error toast with
                // code 2; an unreadable option shows code 1.
                h.shareButton.setOnClickListener(v -> {
                    final String[] letters = {"A", "B", "C", "D"};
                    try {
                        JSONArray possibleAnswers = a.getPossibleAnswers();
                        StringBuilder msg = new StringBuilder();
                        msg.append("Hello! Answer this Bible Quiz Challenge I answered in Super Bible App.");
                        msg.append("\n\n");
                        msg.append("*").append(a.getQuestion()).append("*");
                        msg.append("\n\n");
                        for (int i = 0; i < possibleAnswers.length(); i++) {
                            msg.append("( *").append(letters[i]).append("* ) ").append(possibleAnswers.getJSONObject(i).getString("text"));
                            msg.append("\n\n");
                        }
                        shareText(msg.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ActivityHelper.showToast(CorrectAnswersActivity.this, resources.getString(R.string.error_has_occurred) + ". code: 1");
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        ActivityHelper.showToast(CorrectAnswersActivity.this, resources.getString(R.string.error_has_occurred) + ". code: 2");
                    }
                });

                final String ref = a.getRef();
                try {
                    final String book = a.getBook();
                    final String[] split = ref.split(":");
                    // A reference without ':' has no verses, so its label is hidden too.
                    if (book == null || book.equals("") || ref == null || split.length < 2) {
                        //hide reference link
                        h.referenceText.setVisibility(View.GONE);
                    } else {
                        h.referenceText.setVisibility(View.VISIBLE);

                        // A reference like "3:(16)" gives chapter 3 and verses "16"; a non-numeric
                        // chapter throws NumberFormatException, caught below, which hides the label.
                        final String verses = split[1].replace("(", "").replace(")", "");
                        final int chapter = Integer.parseInt(split[0]);

                        // The title keeps the first three characters of the book name, so
                        // "Genesis" becomes "Gen".
                        String bookTitle;

                        //shorten the book title for the reference label
                        if (book.split(" ").length > 0) bookTitle = book.substring(0, 3);
                        else bookTitle = book.substring(0, 2);

                        String realVerses = verses;

                        if (verses.split("-").length < 1 && verses.length() > 1) {
                            realVerses = verses.substring(1);
                        }
                        // With book "Genesis" and ref "3:(16)" the label reads "Gen 3:16".
                        h.referenceText.setText(bookTitle + " " + chapter + ":" + realVerses);

                        // Tapping finds the first book in Constants.allBooks whose English title
                        // contains the stored book name and opens it at the parsed chapter and
                        // verses; with no match nothing happens.
                        h.referenceText.setOnClickListener(v -> {
                            try {
                                Book bookObject = null;
                                for (Book currentBook : Constants.allBooks) {
                                    if (currentBook.getBookTitleEnglish().contains(book)) {
                                        bookObject = currentBook;
                                        break;
                                    }
                                }

                                if (bookObject == null) return;

                                openBibleReader(bookObject, chapter, verses);

                            } catch (ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        });

                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    h.referenceText.setVisibility(View.GONE);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows while the list is null.
            return answers != null ? answers.size() : 0;
        }

        /**
         * Swaps in a new empty list instead of clearing the old one, then redraws so every row is
         * removed.
         */
        public void resetAnswers() {
            this.answers = new ArrayList<>();
            notifyDataSetChanged();
        }


        @Override
        public long getItemId(int position) {
            // The position serves as the row id.
            return position;
        }

        /**
         * Opens the system share chooser with the question text followed by an invitation
         * paragraph; any exception here is swallowed and nothing is shown.
         */
        public final void shareText(String text) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Bible Quiz Challenge");
                text += "\n\n";
                intent.putExtra(Intent.EXTRA_TEXT, text + "You can also join the Bible Quiz Challenge by downloading Super Bible App below. \n\n https://play.google.com/store/apps/details?id=com.example.superenglishandgreekbible\n\n");
                startActivity(Intent.createChooser(intent, "Choose App To Share"));
            } catch (Exception e) {
            }
        }

        /**
         * Starts BibleReader in quick-verse mode, passing the book's English and Twi titles, the
         * chapter, the chapter count and the verse text as extras.
         */
        public final void openBibleReader(Book book, int chapter, String verse) {

            Logs.d("values", book.getBookTitleEnglish() + " " + chapter + " " + verse);

            Intent myIntent = new Intent(CorrectAnswersActivity.this, BibleReader.class);
            myIntent.putExtra(Constants.bookTitleEnglishKey, book.getBookTitleEnglish());
            myIntent.putExtra(Constants.bookTitleTwiKey, book.getBookTitleTwi());
            myIntent.putExtra(Constants.bookChapterKey, chapter);
            myIntent.putExtra(Constants.numberOfChaptersKey, book.getNumberOfChapters());
            myIntent.putExtra("isQuickVerse", "yes");
            myIntent.putExtra("verses", String.valueOf(verse));
            CorrectAnswersActivity.this.startActivity(myIntent);

        }

        @Override
        public void onLoad(NativeAd nativeAd) {
            CorrectAnswersActivity.this.nativeAd = nativeAd;
        }

    }
}
