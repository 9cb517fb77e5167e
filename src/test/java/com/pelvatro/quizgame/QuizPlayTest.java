/*
 * Robolectric tests that play the quiz game through its screens against a local HTTP backend,
 * which QuizTestSupport.startBackend starts for each test after resetting the shared singletons.
 * Each test builds one activity and clicks its views. It then reads the Intent that activity asked
 * to start from its shadow and launches the next screen with that Intent, so screens run in the
 * app's own order and extras carry over. Server replies arrive on the main looper, so every
 * asynchronous step is awaited with waitFor, which idles that looper until a check gives a
 * non-null value. Coin and key balances are read back through GameStorage.
 */
package com.pelvatro.quizgame;

import static com.pelvatro.quizgame.QuizTestSupport.layout;
import static com.pelvatro.quizgame.QuizTestSupport.waitFor;
import static com.pelvatro.quizgame.QuizTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelvatro.quiz.ChooseOpponentActivity;
import com.pelvatro.quiz.CorrectAnswersActivity;
import com.pelvatro.quiz.GameDashboardActivity;
import com.pelvatro.quiz.HeadOnActivity;
import com.pelvatro.quiz.MyQuizPlays;
import com.pelvatro.quiz.QuizBoardActivity;
import com.pelvatro.quiz.ResultActivity;
import com.pelvatro.quiz.components.ChallengesRecyclerView;
import com.pelvatro.quiz.models.Answer;
import com.pelvatro.quiz.models.Challenge;
import com.pelvatro.quiz.models.GameValue;
import com.pelvatro.quiz.models.Question;
import com.pelvatro.superenglishandgreekbible.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.List;

import app.prefs.AppPreferences;
import app.quiz.game.GameStorage;
import stubs.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class QuizPlayTest {
    /**
     * A new backend for each test, so no test sees the challenges or purchases of another.
     */
    private StubBackend backend;

    @Before
    public void start() throws Exception {
        backend = QuizTestSupport.startBackend();
        // Written after startBackend, because that call clears AppPreferences.instance.
        AppPreferences.getInstance().putString("user_data_key", QuizTestSupport.USER);
    }

    @After
    public void stop() {
        // Stops the server so the next test's start can run its own.
        backend.stop();
    }

    // Opponent list -> head-on stats -> start -> ten right answers (the prizes are paid) -> ad ->
    // live result -> correct answers; the finished play then routes to its result from My plays.
    @Test
    public void playsAChallengeToTheResult() throws Exception {
        ChooseOpponentActivity choose = Robolectric.buildActivity(ChooseOpponentActivity.class).setup().get();
        // The adapter is set only when the opponent list has arrived; waitFor returns null after
        // 100 tries, and the layout below would then find no rows.
        waitFor(() -> choose.opponentsList.opponentsAdapter);
        // A RecyclerView creates no rows until it is measured and laid out, so getChildAt(0) needs
        // this step.
        layout(choose.opponentsList);
        choose.opponentsList.getChildAt(0).performClick();
        // getNextStartedActivity removes the Intent from the queue, and the Intent is then used
        // unchanged to launch the head-on screen.
        Intent next = Shadows.shadowOf(choose).getNextStartedActivity();

        HeadOnActivity headOn = Robolectric.buildActivity(HeadOnActivity.class, next).setup().get();
        TextView myStats = headOn.findViewById(R.id.my_stats);
        assertNotNull(waitFor(() -> myStats.getText().length() > 0 ? myStats : null));
        headOn.findViewById(R.id.start_challenge).performClick();
        // Starting the challenge waits on a server reply, so the Intent is polled for rather than
        // read at once.
        next = waitFor(() -> Shadows.shadowOf(headOn).getNextStartedActivity());
        // Kept so that the My plays row opened at the end can be matched to this game.
        String challengeUid = ((Challenge) next.getParcelableExtra("challenge_key")).getChallengeUID();
        assertNotNull(challengeUid);

        QuizBoardActivity board = Robolectric.buildActivity(QuizBoardActivity.class, next).setup().get();
        // The answer at list index i is shown on options[i]; the loop below expects at most four
        // answers.
        int[] options = {R.id.answer_a, R.id.answer_b, R.id.answer_c, R.id.answer_d};
        // Holds the UID of the last question answered; the empty start lets the first wait accept
        // any question.
        String previous = "";
        for (int q = 0; q < 10; q++) {
            // A copy that the lambda can capture, since previous is reassigned on every pass.
            String shown = previous;
            // Waits until the board is unfrozen and shows a question other than the one just
            // answered, so a click never lands on the old question. For example, on pass 2 it
            // waits until the UID differs from the one taken on pass 1.
            waitFor(() -> !board.answersBoard.isFrozen() && board.questionBoard.getQuestion() != null
                    && !board.questionBoard.getQuestion().getQuestionUID().equals(shown) ? board : null);
            previous = board.questionBoard.getQuestion().getQuestionUID();
            if (q == 0) {
                // a report sends the question on the board
                board.findViewById(R.id.question_error_reporting_btn).performClick();
                Question reported = Shadows.shadowOf(board).getNextStartedActivity().getParcelableExtra("question");
                assertEquals(previous, reported.getQuestionUID());
            }
            // Finds the index of the correct answer. If no answer is marked, get runs past the
            // list and throws.
            List<Answer> answers = board.answersBoard.getAnswers();
            int right = 0;
            while (!answers.get(right).isAnswer()) right++;
            board.answersBoard.findViewById(options[right]).performClick();
            board.findViewById(R.id.post_answer).performClick();
            // Advances the main looper clock by two seconds, so steps posted with a delay between
            // questions run before the next wait.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
        next = waitFor(() -> Shadows.shadowOf(board).getNextStartedActivity());
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        GameValue wallet = GameStorage.getInstance().getGameValue();
        // Starting from a reset GameStorage, a ten-of-ten game leaves 15 coins and 1 key.
        assertEquals(15, wallet.getCoins());
        assertEquals(1, wallet.getKeys());

        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, next).setup().get();
        waitFor(() -> result.scoreText.getText().length() > 0 ? result : null);
        assertTrue(result.scoreText.getText().toString().startsWith("10 - "));
        assertNull(result.resultView.timer);
        result.findViewById(R.id.correct_answers_btn).performClick();
        CorrectAnswersActivity correct = Robolectric.buildActivity(CorrectAnswersActivity.class,
                Shadows.shadowOf(result).getNextStartedActivity()).setup().get();
        // The adapter that waitFor returns is used directly, so if it never arrives the call
        // throws instead of failing an assert.
        assertEquals(12, waitFor(() -> correct.adapter).getItemCount());

        MyQuizPlays plays = Robolectric.buildActivity(MyQuizPlays.class).setup().get();
        ChallengesRecyclerView list = plays.findViewById(R.id.challenges_recyclerview);
        waitFor(() -> list.getAdapter());
        layout(list);
        // The click goes to the row's root view, where the row's tap is handled in this list.
        list.getChildAt(0).findViewById(R.id.root).performClick();
        next = Shadows.shadowOf(plays).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(challengeUid, ((Challenge) next.getParcelableExtra("challenge_key")).getChallengeUID());
    }

    // The rules come from the server once; 10 coins buy 10 keys, and fewer coins buy nothing.
    @Test
    public void dashboardShowsTheRulesAndSellsKeys() throws Exception {
        AppPreferences prefs = AppPreferences.getInstance();
        // Seeds 15 coins before the dashboard reads the balance.
        prefs.putInt("game_coins", 15);
        GameDashboardActivity dashboard = Robolectric.buildActivity(GameDashboardActivity.class).setup().get();
        // The preference flag is set once the rules reply has been handled, so it serves as the
        // signal to stop waiting.
        waitFor(() -> prefs.getBoolean("game_rules_fetched") ? dashboard : null);
        assertEquals(View.VISIBLE, dashboard.rulesContent.getVisibility());
        assertTrue(dashboard.rulesText.getText().length() > 0);

        // Two purchases: the first turns 15 coins into 5 coins and 10 keys, and the second, with 5
        // < 10 coins, buys nothing and shows the toast.
        dashboard.findViewById(R.id.buy_keys_content).performClick();
        dashboard.findViewById(R.id.buy_keys_content).performClick();
        // waitForToast returns the latest toast's text, so this holds only if the
        // insufficient-coins toast was the last one shown.
        assertEquals(dashboard.getString(R.string.insufficient_coins), waitForToast(dashboard.getString(R.string.insufficient_coins)));
        assertEquals(5, GameStorage.getInstance().getGameValue().getCoins());
        assertEquals(10, GameStorage.getInstance().getGameValue().getKeys());
    }
}
