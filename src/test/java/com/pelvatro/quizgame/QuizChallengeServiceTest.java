/*
 * Checks that QuizChallengeService turns pending quiz challenges into notifications. Two
 * challenges against the signed-in user are seeded on the backend by raw HTTP posts, and the
 * service's work method is invoked through reflection. The test waits for the first notification,
 * then advances the main looper a minute so the next poll brings the second. Each notification
 * must carry two actions, Accept opening the quiz board against its challenger, and Deny,
 * delivered through QuizChallengeBroadCast, must remove only its own notification.
 */
package com.pelvatro.quizgame;

import static com.pelvatro.quizgame.QuizTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.pelvatro.broadcasts.QuizChallengeBroadCast;
import com.pelvatro.quiz.QuizBoardActivity;
import com.pelvatro.quiz.models.User;
import com.pelvatro.services.QuizChallengeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.prefs.AppPreferences;
import stubs.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class QuizChallengeServiceTest {
    private StubBackend backend;

    @Before
    public void start() throws Exception {
        backend = QuizTestSupport.startBackend();
        AppPreferences.getInstance().putString("user_data_key", QuizTestSupport.USER);
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Posts {"action":..., "data":...} to the quiz URL, with data inserted as given, so it must
     * already be valid JSON; reading and closing the input stream makes the request complete
     * before the method returns.
     */
    private void post(String action, String data) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.quizUrl()).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"action\":\"" + action + "\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8));
        }
        connection.getInputStream().close();
    }

    // Each challenge is shown with its own Deny and Accept; Accept opens the board against that
    // challenger and Deny (the receiver) removes only its own notification.
    @Test
    public void notifiesEachChallengeThatDenyCancels() throws Exception {
        post("users@registerUser", "{\"user_uid\":\"usr-test\",\"name\":\"Ama Owusu\"}");
        post("challenge@startChallenge", "{\"user_uid\":\"seed-1\",\"opponent_uid\":\"usr-test\"}");
        post("challenge@startChallenge", "{\"user_uid\":\"seed-2\",\"opponent_uid\":\"usr-test\"}");

        Application app = RuntimeEnvironment.getApplication();
        QuizChallengeService service = Robolectric.buildService(QuizChallengeService.class).create().get();
        // onHandleWork is not public, so it is reached by reflection and run on the test thread.
        Method handleWork = QuizChallengeService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handleWork.setAccessible(true);
        handleWork.invoke(service, new Intent(app, QuizChallengeService.class));

        ShadowNotificationManager notifications = Shadows.shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
        // The supplier gives null, not false, until a notification has been posted.
        waitFor(() -> notifications.size() > 0 ? true : null);
        // the next poll, a minute later, brings the second challenge
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        waitFor(() -> notifications.size() > 1 ? true : null);
        Map<String, Notification> byChallenger = new HashMap<>();
        for (Notification notification : notifications.getAllNotifications()) {
            assertEquals(2, notification.actions.length);
            // actions[1] is Accept; its saved intent targets the quiz board and carries the
            // challenger under "opponent_key".
            Intent accept = Shadows.shadowOf(notification.actions[1].actionIntent).getSavedIntent();
            assertEquals(QuizBoardActivity.class.getName(), accept.getComponent().getClassName());
            byChallenger.put(((User) accept.getParcelableExtra("opponent_key")).getUid(), notification);
        }
        // Keying by challenger uid shows the two notifications are for seed-1 and seed-2, in
        // either order.
        assertEquals(new HashSet<>(Arrays.asList("seed-1", "seed-2")), byChallenger.keySet());

        // Sending seed-1's Deny intent straight to the receiver must leave only seed-2's
        // notification.
        new QuizChallengeBroadCast().onReceive(app, Shadows.shadowOf(byChallenger.get("seed-1").actions[0].actionIntent).getSavedIntent());
        assertEquals(1, notifications.size());
        assertEquals(byChallenger.get("seed-2"), notifications.getAllNotifications().get(0));
    }
}
