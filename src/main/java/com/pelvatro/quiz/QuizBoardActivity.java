/*
 * Runs one quiz round against an opponent in a challenge. It sends JSON requests through
 * ActivityHelper.sendRequest, builds the question and answer boards from each response, times
 * every question, and reports answers back to the server. onCreate sends the first question
 * request, and onSuccess fills the boards. onSetUp, the board set-up callback registered in
 * onCreate, starts the countdown. The post-answer click scores the choice, may offer a save-me,
 * then loadNextQuestion sends the answer payload, which returns the next question. The loop ends
 * when a response has no question data but carries results, and control passes to ResultActivity,
 * after the rewarded ad if one is loaded. pendingPayload and failureCount are shared by
 * sendRequest and the retry path, and reportingQuestion decides whether a pause forfeits the
 * question.
 */
package com.pelvatro.quiz;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.pelvatro.activities.report_question.ReportQuestion;
import com.pelvatro.dataModels.Config;
import com.pelvatro.dataModels.Logs;
import com.pelvatro.quiz.components.views.AnswersBoard;
import com.pelvatro.quiz.components.views.BaseView;
import com.pelvatro.quiz.components.views.QuestionBoard;
import com.pelvatro.quiz.models.Answer;
import com.pelvatro.quiz.models.Challenge;
import com.pelvatro.quiz.models.GamePrize;
import com.pelvatro.quiz.models.GameValue;
import com.pelvatro.quiz.models.Question;
import com.pelvatro.quiz.models.User;
import com.pelvatro.superenglishandgreekbible.R;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.helpers.ActivityHelper;

import app.quiz.callbacks.QuizCountdownTimer;
import app.ads.RewardedInterstitialManager;
import app.prefs.JsonResponseListener;
import app.prefs.AppPreferences;
import app.quiz.game.GameStorage;
import app.listeners.AdDismissedListener;
import ui.animation.ViewAnimator;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen is also the listener for its own buttons, for network replies (onSuccess and
 * onFailure), for question set-up, and for native-ad and rewarded-ad events, so all those events
 * change the fields below directly.
 */
public class QuizBoardActivity extends BaseView
        implements View.OnClickListener, JsonResponseListener, QuestionBoard.OnQuestionSetUpFinishListener, Config.OnNativeAdLoaded, OnUserEarnedRewardListener, AdDismissedListener {

    /**
     * Reloads the banner ad once 70 seconds have passed; it is null when no refresh is pending.
     */
    public CountDownTimer bannerTimer;
    /**
     * The countdown for the question on screen, created in onSetUp; cancelQuestionTimer nulls it,
     * so cancelling twice is harmless.
     */
    public CountDownTimer questionTimer;
    /**
     * Sent as time_used with every answer payload; this class only reads it, and it starts at
     * zero.
     */
    public int timeUsed = 0;
    /**
     * False between onPause and onResume; it stops background music from being created and stops
     * the banner from reloading while the screen is hidden.
     */
    public boolean isResumed = true;
    public Resources resources;
    public AppPreferences session;
    public GameStorage gameWallet;
    public QuestionBoard questionBoard;
    public AnswersBoard answersBoard;
    public TextView timerText;
    public TextView resultMessage;
    public LinearLayout postAnswerButton;
    public ConstraintLayout buttonContainer;
    public Question currentQuestion;
    public Answer selectedAnswer;
    /**
     * Counts consecutive failed requests for the retry rule in onFailure; every successful reply
     * resets it to zero.
     */
    public int failureCount = 0;
    public User opponent;
    public Challenge challenge;
    public ViewAnimator viewAnimator;
    public ImageView priceImage;
    public ConstraintLayout prizeContainer, rootLayout;
    public ConstraintLayout saveMeContainer;
    public TextView prizeText, numberOfQuestions, saveMeAttempt;
    /**
     * Set while the report screen is open, so the onPause that follows neither posts a wrong
     * answer nor finishes. Each buildQuestionPayload clears it.
     */
    public boolean reportingQuestion = false;

    public ProgressBar progressBar, timerLine;
    public TextView mySampleScore;
    public TextView opponentSampleScore;
    public TextView coinsText, keysText;
    public ImageView coinsIcon, keyIcon, bottomImage;
    public SimpleExoPlayer player;
    public TextView saveMeText;
    /**
     * Copied from the server's save_me_eligible flag and starts as true; the save-me offer needs
     * it along with at least one key.
     */
    public boolean saveMeEligible = true;
    /**
     * The prize at stake on the current question, or null when the last response held none; it is
     * credited only on a correct answer.
     */
    public GamePrize currentPrize;
    public FrameLayout templateAd;
    public NativeAd nativeAd;
    public RewardedInterstitialManager adLoader;

    /**
     * The last payload handed to sendRequest, kept so onFailure can send it again unchanged.
     */
    public JSONObject pendingPayload;

    @Override
    public void onClick(View view) {
        // Zero makes the save-me paths move on at once, while the post-answer path passes null and
        // gets loadNextQuestion's 2000 ms pause for reading the result.
        Integer delay = 0;
        switch (view.getId()) {
            case R.id.question_error_reporting_btn:
                // Set before startActivity because opening the report screen pauses this one, and
                // onPause must see the flag to keep the round alive.
                reportingQuestion = true;
                Intent intent = new Intent(QuizBoardActivity.this, ReportQuestion.class);
                intent.putExtra("question", questionBoard.getQuestion());
                intent.putExtra("answer", new ArrayList<>(answersBoard.getAnswers()));
                startActivity(intent);
                break;

            case R.id.save_me_btn_cancel:
                // Declining the save-me posts the wrong answer that was stored when the offer
                // appeared.
                cancelQuestionTimer();
                saveMeContainer.setVisibility(View.GONE);
                loadNextQuestion(buildAnswerPayload(currentQuestion, selectedAnswer), delay);
                break;
            case R.id.save_me_btn:
                cancelQuestionTimer();
                saveMeContainer.setVisibility(View.GONE);
                // Spends one key by writing the stored count minus one, for example 3 keys become
                // 2. The request then asks for a replacement question with is_save_me true and
                // carries no answer.
                int keys = GameStorage.prefs.getInt("game_keys");
                GameStorage.prefs.putInt("game_keys", Math.abs(keys - 1));
                updateCounters();
                loadNextQuestion(buildQuestionPayload(true), delay);
                break;

            case R.id.post_answer:
                // A tap with nothing selected is ignored and the countdown keeps running.
                if (answersBoard.getAnswer() == null)
                    return;

                // The timer is cancelled before the frozen check, so a tap while the board is
                // frozen still stops the countdown.
                cancelQuestionTimer();
                if (answersBoard.isFrozen())
                    return;

                this.selectedAnswer = answersBoard.getAnswer();
                this.currentQuestion = questionBoard.getQuestion();

                handleAnswerResult(selectedAnswer);

                // The save-me offer appears only when the wallet holds keys, the choice is wrong
                // and the server still allows a save. Otherwise the answer is posted after the
                // default delay.
                if (this.gameWallet.getGameValue().getKeys() > 0 && !selectedAnswer.isAnswer() && saveMeEligible) {
                    saveMeContainer.setVisibility(View.VISIBLE);
                    int remainingKeys = this.gameWallet.getGameValue().getKeys();
                    // One key reads "You still have 1 Key", and two or more use "Keys".
                    saveMeText.setText("You still have " + remainingKeys + " " + (remainingKeys > 1 ? "Keys" : "Key"));
                } else {
                    loadNextQuestion(buildAnswerPayload(currentQuestion, selectedAnswer), null);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.quiz_board_layout);

        templateAd = findViewById(R.id.template_ad);
        setStatus();
        rootLayout = findViewById(R.id.root);
        bottomImage = findViewById(R.id.bottom_image_decorator);
        viewAnimator = ViewAnimator.from(this);
        session = AppPreferences.getInstance();
        Config.logFBEvent(this, "Quiz Play");
        priceImage = findViewById(R.id.price_img);
        prizeContainer = findViewById(R.id.prize_container);
        saveMeContainer = findViewById(R.id.save_me_container);
        prizeText = findViewById(R.id.prize_text);
        numberOfQuestions = findViewById(R.id.number_of_questions);
        saveMeAttempt = findViewById(R.id.save_me_attempt);

        this.resources = getResources();

        // Keeps the display awake for the whole round, since questions are timed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.gameWallet = GameStorage.getInstance();
        // Started here so the ad has time to load before the last response; onSuccess shows it
        // only if it is loaded by then.
        this.adLoader = new RewardedInterstitialManager(this, this, this);
        this.adLoader.loadAd();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // sendRequest does nothing without both opponent and challenge, so an intent missing
            // either gives a screen that never gets a question.
            if (extras.containsKey("opponent_key")) {
                opponent = extras.getParcelable("opponent_key");
            }
            if (extras.containsKey("challenge_key")) {
                challenge = extras.getParcelable("challenge_key");
            }

            String displayName;
            if (opponent != null) {
                // "Ana Maria" gives "Ana's score". A name made only of spaces splits into an empty
                // array and keeps the generic opponent label.
                String[] nameParts = opponent.getName().split("\\ ");
                displayName = resources.getString(R.string.opponent) + " " + resources.getString(R.string.score);
                if (nameParts.length > 0)
                    displayName = nameParts[0] + "'s " + resources.getString(R.string.score);
                TextView displayNameTV = findViewById(R.id.opponent_name_on_score);
                displayNameTV.setText(displayName);
            }
        }
        Config.loadBannerAd(this, templateAd);
        progressBar = findViewById(R.id.progress_bar);
        mySampleScore = findViewById(R.id.my_sample_score_tv);
        opponentSampleScore = findViewById(R.id.opponent_sample_score_tv);
        timerLine = findViewById(R.id.timer_line);
        questionBoard = findViewById(R.id.question_board);
        questionBoard.setOnQuestionSetUpFinishListener(this);
        answersBoard = findViewById(R.id.answers_board);
        coinsText = findViewById(R.id.number_of_coins);
        keysText = findViewById(R.id.number_of_keys);
        updateCounters();
        coinsIcon = findViewById(R.id.coins_icon);
        keyIcon = findViewById(R.id.key_icon);

        saveMeText = findViewById(R.id.save_me_text);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A higher elevation draws the answers board above overlapping siblings; setZ exists
            // only from API 21.
            answersBoard.setZ(10);
        }

        timerText = findViewById(R.id.time);
        resultMessage = findViewById(R.id.result_message);
        postAnswerButton = findViewById(R.id.post_answer);
        buttonContainer = findViewById(R.id.btn_cnt);
        postAnswerButton.setOnClickListener(this);
        findViewById(R.id.save_me_btn_cancel).setOnClickListener(this);
        findViewById(R.id.save_me_btn).setOnClickListener(this);
        findViewById(R.id.question_error_reporting_btn).setOnClickListener(this);
        // The first request carries no answer; later requests come from loadNextQuestion.
        JSONObject payload = buildQuestionPayload(false);
        sendRequest(payload);
    }

    /**
     * The body of the background sound's source factory: it hands out the opened raw source.
     */
    public static DataSource asDataSource(DataSource dataSource) {
        return dataSource;
    }

    public final void cancelQuestionTimer() {
        // Nulling the field makes later calls no-ops and lets onSetUp install a fresh timer.
        if (this.questionTimer != null) {
            this.questionTimer.cancel();
            this.questionTimer = null;
        }
    }

    /**
     * Shows the prize that was lost on a wrong answer or a timeout, then hides it after 2000 ms.
     * It returns early when no prize was at stake.
     */
    public final void showPrizeAnimation() {
        if (this.currentPrize == null) return;
        try {
            viewAnimator.show(this.prizeContainer);
            new Handler().postDelayed(() -> {
                this.viewAnimator.hide();
                // Scale and alpha are reset so the animator's changes do not carry over to the
                // next prize shown by loadPrize.
                prizeContainer.setScaleX(1f);
                prizeContainer.setScaleY(1f);
                prizeContainer.setAlpha(1f);
                prizeContainer.setVisibility(View.GONE);
            }, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadNextQuestion(JSONObject payload, Integer delay) {
        // Freezing blocks further answer taps until onSuccess unfreezes the board, so one question
        // cannot be answered twice.
        this.answersBoard.freeze();
        if (delay == null)
            delay = 2000;

        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                animateView(questionBoard, R.anim.from_middle_to_left);
                animateView(answersBoard, R.anim.from_middle_to_left);
                buttonContainer.setVisibility(View.GONE);
                animateView(postAnswerButton, R.anim.from_top_to_bottom);
                animateView(resultMessage, R.anim.from_top_to_bottom);
                // Both boards are cleared before the request goes out, so nothing from the old
                // question stays while the new one loads.
                clearResultMessage();
                questionBoard.resetQuestion();
                answersBoard.resetAnswer();
                answersBoard.reset();
                answersBoard.clear();
                questionBoard.clear();
                sendRequest(payload);
            }
        };
        handler.postDelayed(runnable, delay);
    }

    public final String pickRandomString(int arrayId) {
        String[] array = resources.getStringArray(arrayId);
        // nextInt(length) picks an index from 0 to length minus one, so a four-entry array gives 0
        // to 3. An empty array makes nextInt throw.
        int randomIndex = new Random().nextInt(array.length - 1 + 1);
        return array[randomIndex];
    }

    /**
     * Builds the question payload and adds an answer object with the question uid, a correct flag
     * and time_used. If the question or answer is null, the exception is caught and the payload
     * goes out without an answer.
     */
    public final JSONObject buildAnswerPayload(Question question, Answer answer) {
        JSONObject payload = buildQuestionPayload(false);
        try {
            JSONObject data = payload.getJSONObject("data");

            JSONObject answerObject = new JSONObject();
            answerObject.put("question_uid", question.getQuestionUID());
            answerObject.put("result", answer.isAnswer());
            data.put("answer", answerObject);
            data.put("time_used", this.timeUsed);
            payload.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e2) {
            e2.printStackTrace();
        }
        return payload;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, so onPause still runs afterward and posts the
        // question as wrong unless a report is open.
        cancelQuestionTimer();
        releasePlayer();
        super.onBackPressed();
    }

    public final void sendRequest(JSONObject payload) {
        // Sends nothing at all unless challenge, opponent and a logged-in user are present, and
        // then the spinner never appears.
        if (this.challenge != null && this.opponent != null && this.session.getUser() != null) {
            this.progressBar.setVisibility(View.VISIBLE);
            // Stored before sending so that a failure reported by the helper can be retried with
            // the same body.
            this.pendingPayload = payload;
            ActivityHelper.sendRequest(payload, this);
        }
    }

    public final JSONObject buildQuestionPayload(boolean isSaveMe) {
        // Clearing the flag here means a pause after the next request forfeits the question again.
        reportingQuestion = false;
        JSONObject payload = new JSONObject();
        try {
            payload.put("action", "questions@getQuestion");
            JSONObject data = new JSONObject();
            data.put("challenge_uid", challenge.getChallengeUID());
            // If the challenge, the user or the opponent is missing, the exception is caught
            // before data is attached, and the payload holds only the action.
            data.put("user_uid", Objects.requireNonNull(session.getUser()).getUid());
            data.put("opponent_uid", opponent.getUid());
            data.put("is_save_me", isSaveMe);
            data.put("game_language_settings", session.getString("game_language_settings"));
            // has_latest and has_prize_resolve are fixed true for every request, save-me ones
            // included.
            data.put("has_latest", true);
            data.put("has_prize_resolve", true);
            payload.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e1) {
            e1.printStackTrace();
        }
        Logs.d("payload", payload.toString());
        return payload;
    }

    public final void startBannerTimer() {
        // Does nothing while paused. A running timer is replaced, so a second call restarts the
        // 70-second wait and does not add another.
        if (this.isResumed) {
            if (this.bannerTimer != null) this.bannerTimer.cancel();
            this.bannerTimer = (new CountDownTimer(70000L, 1000L) {
                @Override
                public void onTick(long timeUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // The old native ad is destroyed even when paused, but the banner is only
                    // reloaded, and the timer cleared, while the screen is resumed.
                    if (nativeAd != null)
                        nativeAd.destroy();
                    if (isResumed) {
                        bannerTimer.cancel();
                        bannerTimer = null;
                        Config.loadBannerAd(QuizBoardActivity.this, templateAd);
                    }

                }
            }).start();
        }
    }

    public final void animateView(View v, int animationId) {
        Animation sta = AnimationUtils.loadAnimation(this, animationId);
        v.startAnimation(sta);
    }

    public final void clearResultMessage() {
        resultMessage.setText("");
    }

    @Override
    public void onFailure(VolleyError error) {

        // A failure with no recorded payload is ignored.
        if (this.pendingPayload == null) return;
        // Retries up to three times in a row: counts 0, 1 and 2 resend, so the fourth straight
        // failure hides the spinner and shows the error toast.
        if (this.failureCount < 3) {
            this.failureCount++;
            sendRequest(this.pendingPayload);
        } else {
            this.progressBar.setVisibility(View.GONE);
            ActivityHelper.showToast(this, this.resources.getString(R.string.error_has_occurred));
        }
    }

    @Override
    public void onSuccess(JSONObject response) {
        // An empty ad container, for example after an earlier banner load failed, gets another
        // banner request on every reply.
        if (templateAd.getChildCount() < 1) {
            Config.loadBannerAd(QuizBoardActivity.this, templateAd);
        }

        this.failureCount = 0;
        this.progressBar.setVisibility(View.GONE);
        DataSpec dataSpec;
        if (this.isResumed) {
            // Background music starts on the first reply received while resumed with the sound
            // setting on. A non-null player stops it from being created twice.
            if (this.player == null && session.isBackgroundSound()) {
                this.player = new SimpleExoPlayer.Builder(this).build();
                dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.beat1));
                final RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(this);
                try {
                    // The raw source is opened here, and the factory below returns this same
                    // opened instance each time instead of a new one.
                    rawResourceDataSource.open(dataSpec);
                } catch (RawResourceDataSource.RawResourceDataSourceException e) {
                    e.printStackTrace();
                }
                DataSource.Factory factory = () -> rawResourceDataSource;

                ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(factory, new DefaultExtractorsFactory())
                        .createMediaSource(MediaItem.fromUri(rawResourceDataSource.getUri()));
                // Looping replays the single raw track endlessly until releasePlayer or the pause
                // branch below stops it.
                LoopingMediaSource loopingMediaSource = new LoopingMediaSource(audioSource);
                player.prepare(loopingMediaSource);
                player.setPlayWhenReady(true);
            }
        } else if (this.player != null) {
            this.player.setPlayWhenReady(false);
            this.player.stop(true);
            this.player.release();
            return;
        }
        /** ################## Parse JSON response start ##################*/
        this.answersBoard.unfreeze();
        try {
            if (response.has("status")) {
                // A reply without status, or with status false, changes nothing beyond the music
                // and the unfrozen board.
                if (response.getBoolean("status")) {
                    // if prize exists, show it
                    if (response.has("prize") && !response.isNull("prize")) {
                        loadPrize(response.getJSONObject("prize"));
                    } else {
                        prizeContainer.setVisibility(View.GONE);
                        currentPrize = null;
                    }
                    if (response.has("save_me_eligible")) {
                        saveMeEligible = response.getBoolean("save_me_eligible");
                    }
                    if (response.has("number_of_questions")) {
                        numberOfQuestions.setText(response.getString("number_of_questions") + " Qns");
                    }
                    if (response.has("save_me_used")) {
                        saveMeAttempt.setText(response.getString("save_me_used"));
                    }
                    // if still questions left show new question
                    if (!response.has("data") || response.getJSONArray("data").length() <= 0) {
                        if (response.has("results")) {
                            // When the rewarded ad is loaded, the ResultActivity handoff waits for
                            // onAdDismissed; otherwise it happens here at once.
                            if (adLoader.getRewardedInterstitialAd() != null) {
                                adLoader.showIfLoaded();
                            } else {
                                Intent intent = new Intent(QuizBoardActivity.this, ResultActivity.class);
                                intent.putExtra("challenge_key", challenge);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            buttonContainer.setVisibility(View.GONE);
                            ActivityHelper.showToast(QuizBoardActivity.this, resources.getString(R.string.couldnt_get_any_question));
                        }
                    } else {
                        Question question = new Question();
                        ArrayList<Answer> answers = new ArrayList<>();
                        // Only the first entry of data is used, even if the server sends several.
                        JSONObject jsonObject = response.getJSONArray("data").getJSONObject(0);

                        question.setQuestionDescription(jsonObject.getString("question"));
                        question.setQuestionUID(jsonObject.getString("question_uid"));
                        // The time limit in milliseconds comes from timeMillis; the countdown
                        // length passed to onSetUp is presumably derived from it.
                        question.setDuration(jsonObject.getInt("timeMillis"));
                        question.setQuestionType(jsonObject.getInt("question_type"));
                        // sets answer board items
                        Answer showAnswer;

                        // A question with no options gets an empty answer list. If several options
                        // are marked correct, the last one becomes the question's answer.
                        if (jsonObject.has("options") && jsonObject.getJSONArray("options").length() > 0) {

                            JSONArray options = jsonObject.getJSONArray("options");

                            for (int i = 0; i < options.length(); i++) {
                                JSONObject option = options.getJSONObject(i);
                                showAnswer = new Answer();
                                showAnswer.setAnswerDescription(option.getString("text"));
                                showAnswer.setIsAnswer(option.getBoolean("correct"));
                                answers.add(showAnswer);

                                if (showAnswer.isAnswer()) {
                                    question.setAnswer(showAnswer);
                                }
                            }
                        }

                        if (response.has("sample_scores")) {
                            JSONObject sampleScores = response.getJSONObject("sample_scores");
                            int mySampleScoreValue = sampleScores.getInt("my_score");
                            int opponentSampleScoreValue = sampleScores.getInt("opponent_score");

                            mySampleScore.setText(String.valueOf(mySampleScoreValue));
                            opponentSampleScore.setText(String.valueOf(opponentSampleScoreValue));
                            // The leading score is drawn in the leading colour and the other in
                            // the loss colour; equal scores, such as 3 and 3, are both white.
                            if (mySampleScoreValue > opponentSampleScoreValue) {
                                mySampleScore.setTextColor(resources.getColor(R.color.score_leading_color));
                                opponentSampleScore.setTextColor(resources.getColor(R.color.loss_color));
                            } else if (opponentSampleScoreValue > mySampleScoreValue) {
                                mySampleScore.setTextColor(resources.getColor(R.color.loss_color));
                                opponentSampleScore.setTextColor(resources.getColor(R.color.score_leading_color));
                            } else {
                                mySampleScore.setTextColor(resources.getColor(R.color.colorWhite));
                                opponentSampleScore.setTextColor(resources.getColor(R.color.colorWhite));
                            }
                        }
                        // initialize question board
                        this.questionBoard.initializeQuestionBoard(question);
                        //initialize answer board
                        this.answersBoard.initializeAnswerOptions(answers);
                        // The buttons are shown again, since loadNextQuestion hid them while the
                        // request was in progress.
                        buttonContainer.setVisibility(View.VISIBLE);
                        animateView(questionBoard, R.anim.from_right_to_middle);
                        animateView(answersBoard, R.anim.from_right_to_middle);
                        animateView(postAnswerButton, R.anim.button_bottom_animation);
                    }
                }
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Parses the prize with Gson and shows its amount and an animated icon. Any type other than
     * "coins" is shown as keys.
     */
    @SuppressLint("SetTextI18n")
    public final void loadPrize(JSONObject prizeJson) {
        try {
            this.prizeContainer.setVisibility(View.VISIBLE);
            this.prizeContainer.setScaleX(1f);
            this.prizeContainer.setScaleY(1f);
            this.prizeContainer.setAlpha(1f);
            int drawableId;
            this.currentPrize = (new Gson().fromJson(prizeJson.toString(), new TypeToken<GamePrize>() {
            }.getType()));
            if (this.currentPrize.getType().equals("coins")) {
                // One coin reads "1 coin" and five read "5 coins"; zero also gets the singular
                // "coin".
                this.prizeText.setText(this.currentPrize.getAmount() + " " + (this.currentPrize.getAmount() <= 1 ? "coin" : "coins"));
                drawableId = R.drawable.flipping_coin;
            } else {
                // The keys branch uses the opposite test, so 0 and 1 read "key" and anything above
                // one reads "keys".
                this.prizeText.setText(this.currentPrize.getAmount() + " " + (this.currentPrize.getAmount() > 1 ? "keys" : "key"));
                drawableId = R.drawable.flipping_key;
            }

            RequestManager requestManager = Glide.with(this);
            // The GIF skips both memory and disk caches and is decoded fresh for each prize.
            RequestBuilder<GifDrawable> builder = requestManager.asGif()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);

            builder.load(drawableId).into(priceImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateCounters() {
        // Reads the wallet directly, so the counters show the saved totals after any increment or
        // key spend.
        this.coinsText.setText(String.valueOf(this.gameWallet.getGameValue().getCoins()));
        this.keysText.setText(String.valueOf(this.gameWallet.getGameValue().getKeys()));
    }

    @Override
    public void onSetUp(int timeInMilis) {
        //  countdown timer
        this.questionTimer = new QuizCountdownTimer(QuizBoardActivity.this, timeInMilis, 1000L, timeInMilis);
        this.questionTimer.start();
    }

    /**
     * A null answer means the time ran out and is scored like a wrong one, including the
     * lost-prize animation.
     */
    public final void handleAnswerResult(Answer selectedAnswer) {
        if (selectedAnswer == null) {
            this.resultMessage.setText(this.resources.getString(R.string.time_out));
            this.resultMessage.setTextColor(this.resources.getColor(R.color.error_result_message_color));
            Config.playSound(this, R.raw.sound_wrong);
            showPrizeAnimation();
        } else if (selectedAnswer.isAnswer()) {
            prizeContainer.setVisibility(View.GONE);
            this.resultMessage.setText(pickRandomString(R.array.correct_emojis));
            this.resultMessage.setTextColor(this.resources.getColor(R.color.darkColor));
            Config.playSound(this, R.raw.sound_correct);
            if (this.currentPrize != null && this.currentPrize.getType() != null) {
                // The prize type is compared ignoring case; a type matching neither coins nor keys
                // credits nothing, but the counters are still refreshed.
                if (this.currentPrize.getType().equalsIgnoreCase("coins")) {
                    this.gameWallet.increment("game_coins", this.currentPrize.getAmount());
                    ActivityHelper.flyToView(this, this.coinsIcon);
                } else if (this.currentPrize.getType().equalsIgnoreCase("keys")) {
                    this.gameWallet.increment("game_keys", this.currentPrize.getAmount());
                    ActivityHelper.flyToView(this, this.keyIcon);
                }
                GameValue gameValue = this.gameWallet.getGameValue();
                coinsText.setText(String.valueOf(gameValue.getCoins()));
                keysText.setText(String.valueOf(gameValue.getKeys()));
            }
        } else {
            this.resultMessage.setText(pickRandomString(R.array.wrong_emojis));
            this.resultMessage.setTextColor(this.resources.getColor(R.color.darkColor));
            Config.playSound(this, R.raw.sound_wrong);
            showPrizeAnimation();
        }

        // The result message slides in for every outcome, after its text and colour are set.
        animateView(this.resultMessage, R.anim.from_bottom_to_middle);    }

    public final void releasePlayer() {
        // Nulling the player lets the next reply received while resumed build a fresh one.
        if (this.player != null) {
            this.player.release();
            this.player.setPlayWhenReady(false);
            this.player.stop();
            this.player.seekTo(0L);
            this.player = null;
        }
    }


    @Override
    public void onDestroy() {
        // Stops the countdown and music and destroys any native ad. The banner timer is cancelled
        // so its onFinish cannot touch a destroyed activity.
        cancelQuestionTimer();
        releasePlayer();
        if (nativeAd != null)
            nativeAd.destroy();
        if (this.questionTimer != null) {
            this.questionTimer.cancel();
            this.questionTimer = null;
        }
        if (this.bannerTimer != null) {
            this.bannerTimer.cancel();
            this.bannerTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        cancelQuestionTimer();
        releasePlayer();
        // Unless the report screen is the reason for the pause, the current question is posted as
        // a wrong answer and the activity finishes, so leaving the app forfeits the question and
        // ends the round.
        if (!reportingQuestion) {
            JSONObject wrongAnswer = buildQuestionPayload(false);

            try {
                wrongAnswer.put("action", "questions@postWrongAnswer");

                JSONObject data = wrongAnswer.getJSONObject("data");
                JSONObject answerObject = new JSONObject();
                // A board with no question raises a NullPointerException that is caught, and the
                // payload is still sent without the answer.
                answerObject.put("question_uid", questionBoard.getQuestion().getQuestionUID());
                answerObject.put("result", false);
                data.put("answer", answerObject);
                data.put("time_used", timeUsed);
                data.put("is_save_me", false);
                wrongAnswer.put("data", data);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e1) {
                e1.printStackTrace();
            }
            // The request goes with no listener, so its outcome is never checked here.
            ActivityHelper.sendRequest(wrongAnswer, null);
            this.finish();
        }
        // Cleared after the forfeit logic so that a late onSuccess drops its reply and stops the
        // music.
        isResumed = false;
        if (this.bannerTimer != null) {
            this.bannerTimer.cancel();
            this.bannerTimer = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        isResumed = true;
        // On return from the report screen the banner timer is not restarted; reportingQuestion
        // stays set until the next question payload is built.
        if (!reportingQuestion)
            startBannerTimer();
        super.onResume();
        Config.setLanguageForApp(this);
    }


    @Override
    public void onLoad(NativeAd nativeAd) {
        // Kept so the banner timer or onDestroy can destroy it later; each new ad restarts the
        // 70-second refresh.
        this.nativeAd = nativeAd;
        startBannerTimer();
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {

    }

    @Override
    public void onAdDismissed() {
        // Logs the finished game, then performs the same ResultActivity handoff that onSuccess
        // uses when no ad was loaded.
        Config.logAdActivity("game_play_finished", QuizBoardActivity.class, "admob_game_rewarded");
        Intent intent = new Intent(QuizBoardActivity.this, ResultActivity.class);
        intent.putExtra("challenge_key", challenge);
        startActivity(intent);
        finish();
    }

}
