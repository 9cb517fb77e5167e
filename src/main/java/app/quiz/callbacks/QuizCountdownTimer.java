/*
 * Drives the per-question countdown on QuizBoardActivity. While the activity is resumed, each tick
 * turns the remaining time into a 0–100 progress value, tints the timer bar by band and shows the
 * remaining seconds as 00:SS. When time runs out on a resumed activity, it reports a null answer,
 * then either opens the save-me panel or submits the question as wrong and loads the next one.
 * Tick spacing comes from the CountDownTimer arguments, while durationMillis serves only as the
 * denominator of the progress fraction.
 */
package app.quiz.callbacks;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.View;

import com.pelvatro.dataModels.Logs;
import com.pelvatro.quiz.QuizBoardActivity;
import com.pelvatro.quiz.models.Answer;
import com.pelvatro.quiz.models.Question;
import com.pelvatro.superenglishandgreekbible.R;

public class QuizCountdownTimer extends CountDownTimer {
    public final QuizBoardActivity activity;
    public final int durationMillis;

    public QuizCountdownTimer(final QuizBoardActivity activity, long millisInFuture, long countDownInterval, int durationMillis) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.durationMillis = durationMillis;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onTick(long millisUntilFinished) {
        if (!activity.isResumed) {
            return;
        }
        // Both divisions are integer divisions done before widening to double, so the values are
        // whole seconds. For example, durationMillis 30000 with 14800 ms left gives 14/30 = 0.467,
        // so prog is 47, the bar takes drawn_color, and the text reads "00:14".
        double secondsLeft = millisUntilFinished / 1000;
        double duration = durationMillis / 1000;
        //calculate to determine a fraction
        double fraction = secondsLeft / duration;

        int prog = Math.round((float) (fraction * 100));

        Logs.d("wowow", fraction + "=" + prog + "@" + secondsLeft + "@" + duration);
        Drawable progressDrawable = activity.timerLine.getProgressDrawable();
        activity.timerLine.setProgress(prog);
        // A prog of 50 or more uses correct_result_message_color, 21–49 uses drawn_color and 20 or
        // less uses loss_color; MULTIPLY tints the drawable's existing colours.
        if (prog >= 50) {
            progressDrawable.setColorFilter(activity.resources.getColor(R.color.correct_result_message_color), PorterDuff.Mode.MULTIPLY);
        } else if (prog > 20) {
            progressDrawable.setColorFilter(activity.resources.getColor(R.color.drawn_color), PorterDuff.Mode.MULTIPLY);
        } else {
            progressDrawable.setColorFilter(activity.resources.getColor(R.color.loss_color), PorterDuff.Mode.MULTIPLY);
        }
        StringBuilder sb = new StringBuilder();
        // Single-digit seconds get a leading zero, so 7 shows as "00:07". The minutes field is
        // always the fixed text 00.
        if (secondsLeft > 9) {
            sb.append((int) secondsLeft).append("");
        } else {
            sb.append("0").append((int) secondsLeft);
        }
        String msg = sb.toString();
        try {
            activity.timerText.setText("00:" + msg);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onFinish() {
        // A timeout while the activity is not resumed does nothing, so it neither offers save-me
        // nor advances to the next question.
        if (activity.isResumed) {
            // The null result is reported before either branch below runs.
            activity.handleAnswerResult(null);
            // The save-me offer needs more than one key and saveMeEligible. Otherwise the question is
            // sent as a wrong answer.
            if (activity.gameWallet.getGameValue().getKeys() > 1 && activity.saveMeEligible) {
                activity.saveMeContainer.setVisibility(View.VISIBLE);
                int in_wallet = activity.gameWallet.getGameValue().getKeys();
                activity.cancelQuestionTimer();
                activity.saveMeText.setText(
                        "You still have " +
                                in_wallet +
                                " " +
                                (in_wallet > 1 ? "Keys" : "Key"));
            } else {
                // The timed-out question goes through buildAnswerPayload like any other answer,
                // with an Answer marked as not correct.
                Question question = activity.questionBoard.getQuestion();
                Answer answer = new Answer();
                answer.setIsAnswer(false);
                activity.loadNextQuestion(activity.buildAnswerPayload(question, answer), null);
            }
        }
    }
}
