/*
 * Robolectric tests of the quiz screens around a game: opponent search, deciding on a received
 * challenge, the winner of the month, reporting a question, and the head-on screen with no
 * opponent or with a local picture. Each test starts its own backend and stores the signed-in
 * user, as QuizPlayTest does. The post helper sends raw action requests to the quiz URL, which
 * lets a test set up server state (register a player, start or play a challenge, read updates)
 * without going through the UI. Screens are launched with Robolectric, and each navigation is
 * checked through the Intent an activity asked to start.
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
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.pelvatro.ImageViewerActivity;
import com.pelvatro.activities.WinnerDetailsActivity;
import com.pelvatro.activities.report_question.ReportQuestion;
import com.pelvatro.quiz.ChallengeDecision;
import com.pelvatro.quiz.HeadOnActivity;
import com.pelvatro.quiz.MyQuizPlays;
import com.pelvatro.quiz.QuizBoardActivity;
import com.pelvatro.quiz.SearchUserActivity;
import com.pelvatro.quiz.components.ChallengesRecyclerView;
import com.pelvatro.quiz.models.Challenge;
import com.pelvatro.quiz.models.Question;
import com.pelvatro.quiz.models.QuizWinner;
import com.pelvatro.quiz.models.User;
import com.pelvatro.superenglishandgreekbible.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.prefs.AppPreferences;
import stubs.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class QuizScreensTest {
    /**
     * Replaced in each start and stopped in stop, so server-side state begins again in every test.
     */
    private StubBackend backend;

    @Before
    public void start() throws Exception {
        backend = QuizTestSupport.startBackend();
        // Stored after startBackend has reset the AppPreferences singleton.
        AppPreferences.getInstance().putString("user_data_key", QuizTestSupport.USER);
    }

    @After
    public void stop() {
        // Stopped after every test, whether or not it passed, so the port and server state don't
        // carry over.
        backend.stop();
    }

    /**
     * Sends {"action":…,"data":…} to the quiz endpoint and returns the whole response body as
     * text. The data is inserted as is, so it must already be valid JSON. The action is not
     * escaped, so it must contain no quote.
     */
    private String post(String action, String data) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.quizUrl()).openConnection();
        // With output enabled, HttpURLConnection sends a POST carrying the body written below.
        connection.setDoOutput(true);
        // Closing the stream finishes the request body before the response is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"action\":\"" + action + "\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8));
        }
        try (java.util.Scanner in = new java.util.Scanner(connection.getInputStream(), "UTF-8")) {
            // With the start-of-input delimiter, next() reads the entire response as one token; on
            // an empty body it throws NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    // A searched name lists only the matching player; a tap opens the head-on screen against them.
    @Test
    public void searchFindsAnOpponentByName() throws Exception {
        SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_name)).setText(" grace ");
        search.findViewById(R.id.search_button).performClick();
        // Waits for a list of exactly one item, not just a non-null adapter, so an earlier or
        // unfiltered list can't satisfy the wait.
        waitFor(() -> search.opponents.opponentsAdapter != null && search.opponents.opponentsAdapter.getItemCount() == 1 ? search : null);
        layout(search.opponents);
        search.opponents.getChildAt(0).performClick();
        Intent next = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(HeadOnActivity.class.getName(), next.getComponent().getClassName());
        // The player picked from the search reaches the head-on screen in the opponent_key extra.
        assertEquals("seed-4", ((User) next.getParcelableExtra("opponent_key")).getUid());
    }

    // Another player's challenge opens the decision screen with both players' stats; declining
    // just closes it, accepting opens the board for that challenge and closes it.
    @Test
    public void decidesOnAReceivedChallenge() throws Exception {
        // Registers the test user on the server, so that seed-1 can challenge it on the next line.
        post("users@registerUser", "{\"user_uid\":\"usr-test\",\"name\":\"Ama Owusu\"}");
        // seed-1 challenges the test user, which makes the first row in My plays a challenge
        // received, not sent.
        post("challenge@startChallenge", "{\"user_uid\":\"seed-1\",\"opponent_uid\":\"usr-test\"}");
        MyQuizPlays plays = Robolectric.buildActivity(MyQuizPlays.class).setup().get();
        ChallengesRecyclerView list = plays.findViewById(R.id.challenges_recyclerview);
        waitFor(() -> list.getAdapter());
        layout(list);
        list.getChildAt(0).findViewById(R.id.root).performClick();
        Intent decide = Shadows.shadowOf(plays).getNextStartedActivity();
        assertEquals(ChallengeDecision.class.getName(), decide.getComponent().getClassName());

        // A second activity is built from the same Intent for accepting, because this one is
        // finishing after the decline.
        ChallengeDecision declined = Robolectric.buildActivity(ChallengeDecision.class, decide).setup().get();
        declined.findViewById(R.id.dont_accept).performClick();
        assertTrue(declined.isFinishing());
        // Declining must start no activity at all.
        assertNull(Shadows.shadowOf(declined).getNextStartedActivity());

        ChallengeDecision decision = Robolectric.buildActivity(ChallengeDecision.class, decide).setup().get();
        // The header is built from the challenger's name.
        assertEquals("Maria's Statistics", ((TextView) decision.findViewById(R.id.opponent_name_dif)).getText().toString());
        TextView opponentStats = decision.findViewById(R.id.opponent_stats);
        // The opponent stats come from the server; the progress bar is checked only after they
        // have been shown.
        waitFor(() -> opponentStats.getText().toString().startsWith("Total Play") ? opponentStats : null);
        assertEquals(View.GONE, decision.progressBar.getVisibility());
        decision.findViewById(R.id.accept_challenge).performClick();
        Intent board = Shadows.shadowOf(decision).getNextStartedActivity();
        assertEquals(QuizBoardActivity.class.getName(), board.getComponent().getClassName());
        // The board must open the same challenge the decision screen was showing.
        assertEquals(decision.notification.getChallenge().getChallengeUID(), ((Challenge) board.getParcelableExtra("challenge_key")).getChallengeUID());
        assertTrue(decision.isFinishing());
        String mine = "";
        // Acceptance reaches the server asynchronously, so the test polls the test user's
        // challenges up to 50 times at 50 ms each, about 2.5 s, until the raw JSON contains
        // "accepted":true.
        for (int i = 0; i < 50 && !mine.contains("\"accepted\":true"); i++) {
            Thread.sleep(50);
            mine = post("challenge@getChallenges", "{\"user_uid\":\"usr-test\"}");
        }
        assertTrue(mine.contains("\"accepted\":true"));
    }

    // The month's winner follows the games played: after a game against the test user, Kwame (2 of 3
    // seeded games won) has won 3 of 4. The details show the month's statistics; links open the
    // browser (a link he lacks is not offered) and the photo opens the viewer.
    @Test
    public void showsTheWinnerOfTheMonth() throws Exception {
        // Starts a game between the test user and seed-2 and reads the new challenge_uid from the
        // reply's data object.
        String game = JsonParser.parseString(post("challenge@startChallenge", "{\"user_uid\":\"usr-test\",\"opponent_uid\":\"seed-2\"}"))
                .getAsJsonObject().getAsJsonObject("data").get("challenge_uid").getAsString();
        for (int i = 0; i < 10; i++) {
            // Ten answers with result false play the test user's whole game, which the test
            // expects to give seed-2 a third win in four games.
            post("questions@getQuestion", "{\"user_uid\":\"usr-test\",\"challenge_uid\":\"" + game + "\",\"answer\":{\"result\":false}}");
        }
        AppPreferences.getInstance().putString("quiz_winner_key",
                JsonParser.parseString(post("notifications@checkUpdate", "{}")).getAsJsonObject().get("quiz_winner").toString());
        QuizWinner winner = AppPreferences.getInstance().getQuizWinner();
        assertTrue(winner.getMsg().endsWith(": 3 of 4 games won"));
        Intent intent = new Intent().putExtra("winner", winner);
        WinnerDetailsActivity details = Robolectric.buildActivity(WinnerDetailsActivity.class, intent).setup().get();
        assertEquals("Kwame Mensah", details.nameView.getText().toString());
        assertTrue(details.fromView.getText().toString().startsWith("Won 3 of 4 games"));
        // No video button is offered for this winner.
        assertEquals(View.GONE, details.findViewById(R.id.watch_video_btn).getVisibility());
        assertNotNull(waitFor(() -> details.statsView.getChildCount() > 0 ? details : null));
        // Found by position: the second child of the first stats row holds the games-played count
        // at index 0, so a change to that row's layout order breaks this lookup.
        ViewGroup played = (ViewGroup) ((ViewGroup) details.statsView.getChildAt(0)).getChildAt(1);
        assertEquals("4", ((TextView) played.getChildAt(0)).getText().toString());

        details.findViewById(R.id.facebook).performClick();
        // A link the winner has opens as an ACTION_VIEW Intent for the profile address.
        Intent link = Shadows.shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://facebook.example/kwame", link.getDataString());
        details.findViewById(R.id.twitter).performClick();
        // A link the winner lacks starts nothing and shows a toast made of the winner's name and
        // the is_not_on_twitter string.
        assertEquals("Kwame Mensah " + details.getString(R.string.is_not_on_twitter), waitForToast("Kwame Mensah " + details.getString(R.string.is_not_on_twitter)));
        details.winnerImage.performClick();
        // Tapping the photo opens the full-screen image viewer.
        assertEquals(ImageViewerActivity.class.getName(), Shadows.shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    // The report carries the question and the reason; the server's acceptance is confirmed and the
    // screen closes.
    @Test
    public void reportsAQuestion() throws Exception {
        Question question = new Question();
        question.setQuestionUID("q-1");
        question.setQuestionDescription("Who wrote Acts?");
        // The report screen reads the question and an answer list from the Intent; an empty list
        // is enough here.
        Intent intent = new Intent().putExtra("question", question).putExtra("answer", new ArrayList<>());
        ReportQuestion report = Robolectric.buildActivity(ReportQuestion.class, intent).setup().get();
        assertEquals("Who wrote Acts?", ((TextView) report.findViewById(R.id.report_question_text)).getText().toString());
        // A reason is filled in, so the send below carries both the question and the reason.
        report.reasonInput.setText("Two answers are right");
        report.findViewById(R.id.report_send).performClick();
        String sent = report.getString(R.string.quiz_report_sent);
        // The confirmation toast appears only after the server has accepted the report, so it is
        // awaited rather than read at once.
        assertEquals(sent, waitForToast(sent));
        assertTrue(report.isFinishing());
    }

    // Without an opponent the head-on screen still shows the user's stats, and starting is refused.
    @Test
    public void headOnWithoutAnOpponent() throws Exception {
        // Built with no extras, so the screen has no opponent and no challenge.
        HeadOnActivity headOn = Robolectric.buildActivity(HeadOnActivity.class).setup().get();
        TextView myStats = headOn.findViewById(R.id.my_stats);
        // The user's own stats still load without an opponent.
        assertNotNull(waitFor(() -> myStats.getText().length() > 0 ? myStats : null));
        headOn.findViewById(R.id.start_challenge).performClick();
        String refused = headOn.getString(R.string.something_went_wrong);
        assertEquals(refused, waitForToast(refused));
        // The refusal starts nothing.
        assertNull(Shadows.shadowOf(headOn).getNextStartedActivity());
    }

    // A loaded head-on profile picture opens the full-screen viewer, which hides its spinner once
    // the image is shown.
    @Test
    public void headOnPictureOpensTheViewer() throws Exception {
        File picture = File.createTempFile("player", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        User opponent = new User();
        opponent.setUid("seed-1");
        opponent.setName("Maria Papadopoulou");
        opponent.setPicture(Uri.fromFile(picture).toString());
        Challenge challenge = new Challenge();
        // The challenge names the same player as the opponent extra.
        challenge.setChallengerUid("seed-1");
        Intent intent = new Intent().putExtra("opponent_key", opponent).putExtra("challenge_key", challenge);
        HeadOnActivity headOn = Robolectric.buildActivity(HeadOnActivity.class, intent).setup().get();
        View image = headOn.findViewById(R.id.opponent_picture);
        // The click listener is attached only after the picture has loaded, so its presence is the
        // signal to continue.
        waitFor(() -> image.hasOnClickListeners() ? image : null);
        image.performClick();
        Intent next = Shadows.shadowOf(headOn).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), next.getComponent().getClassName());

        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, next).setup().get();
        // The spinner is hidden once the image is shown; the drawable check below then confirms an
        // image was actually set.
        assertNotNull(waitFor(() -> viewer.progressBar.getVisibility() == View.GONE ? viewer : null));
        assertNotNull(((ImageView) viewer.findViewById(R.id.viewer_image)).getDrawable());
    }
}
