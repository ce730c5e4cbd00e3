package com.apsalar.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Apsalar analytics client (not served in this form): an analytics service cannot
 * be had here. Only the members the app calls; it keeps its session and the events it was sent.
 */
public class Apsalar {
    private static String sessionId;
    private static int sessions;
    public static final List<String> events = new ArrayList<>();

    public static String getSessionId() {
        return sessionId;
    }

    public static void startSession(Context context, String name, String pass) {
        sessionId = name + "-" + (++sessions);
    }

    public static void restartSession(Context context, String name, String pass) {
        startSession(context, name, pass);
    }

    public static void restartSession() {
        if (sessionId != null)
            sessionId = sessionId.substring(0, sessionId.lastIndexOf('-') + 1) + (++sessions);
    }

    public static void event(String name, Object... args) {
        events.add(args.length == 0 ? name : name + Arrays.toString(args));
    }

    public static void unregisterApsalarReceiver() {
    }
}
