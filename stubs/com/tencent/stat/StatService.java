// Stand-in for Tencent MTA's StatService: nothing is reported; each call is kept (getEvents, session counts).
package com.tencent.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatService {

    private static final List<String> events = new ArrayList<String>();
    private static int resumeCount;
    private static int pauseCount;

    /**
     * MTA sends the event to its servers, while here it only joins an in-memory list that is never
     * cleared.
     */
    public static synchronized void trackCustomEvent(Context context, String eventId, String... args) {
        events.add(args == null || args.length == 0 ? eventId : eventId + " " + Arrays.toString(args));
    }

    public static synchronized void onResume(Context context) {
        resumeCount++;
    }

    public static synchronized void onPause(Context context) {
        pauseCount++;
    }

    public static void testSpeed(Context context) {
    }

    /** The custom events tracked so far, as "eventId [args]" (or just the id when no args were given). */
    public static synchronized List<String> getEvents() {
        return new ArrayList<String>(events);
    }

    public static synchronized int getResumeCount() {
        return resumeCount;
    }

    public static synchronized int getPauseCount() {
        return pauseCount;
    }
}
