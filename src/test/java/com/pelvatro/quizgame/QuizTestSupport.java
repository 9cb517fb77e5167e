package com.pelvatro.quizgame;

import android.view.View;

import com.pelvatro.dataModels.Constants;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

import app.helpers.ActivityHelper;
import app.prefs.AppPreferences;
import app.quiz.game.GameStorage;
import stubs.backend.StubBackend;

/**
 * Shared set-up of the quiz tests: the stand-in backend and fresh singletons.
 */
final class QuizTestSupport {
    /**
     * Saved under user_data_key by the tests. Its user_uid, usr-test, is the uid the tests post
     * for.
     */
    static final String USER = "{\"name\":\"Ama Owusu\",\"email\":\"ama@example.org\",\"mobile\":\"241234567\",\"title\":\"Mrs\","
            + "\"country\":\"GH\",\"assembly\":\"Accra\",\"gender\":\"female\",\"user_uid\":\"usr-test\",\"church\":\"CH3\",\"photo\":\"\",\"player_id\":\"\"}";

    /**
     * Must run before any activity is built. Points both endpoints at this test's backend. It also
     * clears the request queue and the preference and game singletons, so no earlier URL or cached
     * value carries over.
     */
    static StubBackend startBackend() throws Exception {
        StubBackend backend = StubBackend.start();
        Constants.apiUrl = backend.apiUrl();
        Constants.quizApiUrl = backend.quizUrl();
        ActivityHelper.requestQueue = null;
        AppPreferences.instance = null;
        GameStorage.instance = null;
        GameStorage.prefs = null;
        return backend;
    }

    /** Runs the main looper until check gives a value (Volley replies arrive there). */
    static <T> T waitFor(Supplier<T> check) throws InterruptedException {
        T value = null;
        // At most 100 tries × 50 ms, about 5 s, and returns null on timeout. The sleep lets the
        // backend reply, and idling runs the callbacks posted to the main looper.
        for (int i = 0; i < 100 && (value = check.get()) == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return value;
    }

    /** Waits for a toast with that text; gives the latest toast's text. */
    static String waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()) ? text : null);
        // Returns the latest toast even on timeout, so a failing assertion shows the actual text.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lays a list out so that its rows exist. */
    static void layout(View view) {
        // Exact 1080×1920 specs. Rows are only created once measure and layout have both run.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
