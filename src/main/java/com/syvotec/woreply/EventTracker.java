package com.syvotec.woreply;

import android.util.Log;

import java.util.Map;

/**
 * Usage analytics: events and errors go to the log (no analytics host is used).
 */
public class EventTracker {
    public static void trackEvent(String name) {
        Log.i("WoReplyEvent", name);
    }

    public static void trackEventWithProps(String name, Map<String, String> props) {
        Log.i("WoReplyEvent", name + " " + props);
    }

    public static void trackError(String name, String message, Throwable t) {
        Log.w("WoReplyEvent", name + ": " + message, t);
    }
}
