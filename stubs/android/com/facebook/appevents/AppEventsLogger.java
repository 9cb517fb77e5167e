/*
 * Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.android:facebook-core): the served
 * SDK needs the old Android support library, which no registry here serves, and it reports to
 * Facebook's servers. This keeps the events the app logs in memory instead; only the members the
 * app calls.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {

    /** Every event logged since the process started, as "name" or "name {params}". */
    public static final List<String> loggedEvents = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        synchronized (loggedEvents) {
            loggedEvents.add(parameters == null || parameters.isEmpty() ? eventName : eventName + " " + parameters);
        }
    }
}
