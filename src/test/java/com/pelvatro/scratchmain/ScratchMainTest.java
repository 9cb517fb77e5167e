package com.pelvatro.scratchmain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import app.helpers.ActivityHelper;

@RunWith(RobolectricTestRunner.class)
public class ScratchMainTest {
    @Test
    public void bg() throws Exception {
        Throwable[] t = new Throwable[1];
        Thread th = new Thread(() -> { try { ActivityHelper.getRequestQueue(RuntimeEnvironment.getApplication()); } catch (Throwable e) { t[0] = e; } });
        th.start(); th.join();
        System.out.println("BG RESULT " + t[0]);
        ActivityHelper.requestQueue = null;
        try { ActivityHelper.getRequestQueue(RuntimeEnvironment.getApplication()); System.out.println("MAIN OK"); } catch (Throwable e) { System.out.println("MAIN RESULT " + e); }
    }
}
