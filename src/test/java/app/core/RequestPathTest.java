package app.core;

import com.android.volley.VolleyError;
import com.pelvatro.dataModels.Constants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.helpers.ActivityHelper;
import app.prefs.JsonResponseListener;
import stubs.backend.StubBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestPathTest {
    private StubBackend backend;
    private JSONObject reply;
    private VolleyError error;

    private final JsonResponseListener listener = new JsonResponseListener() {
        @Override
        public void onSuccess(JSONObject response) {
            reply = response;
        }

        @Override
        public void onFailure(VolleyError volleyError) {
            error = volleyError;
        }
    };

    @Before
    public void startBackend() throws Exception {
        backend = StubBackend.start();
        Constants.apiUrl = backend.apiUrl();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private void await() throws InterruptedException {
        for (int i = 0; i < 100 && reply == null && error == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void postAndGetRepliesReachTheListener() throws Exception {
        ActivityHelper.sendRequest(new JSONObject("{\"action\":\"feedback@saveComment\",\"data\":{\"content\":\"Thanks\"}}"), listener);
        await();
        assertTrue(reply.getBoolean("status"));

        reply = null;
        ActivityHelper.getRequest("?action=game@getGameRules", listener);
        await();
        assertTrue(reply.getString("rules").length() > 0);
    }

    @Test
    public void aServerErrorReachesOnFailure() throws Exception {
        ActivityHelper.sendRequest(new JSONObject("{\"action\":\"nosuch@action\",\"data\":{}}"), listener);
        await();
        assertNotNull(error);
        assertEquals(404, error.networkResponse.statusCode);
    }
}
