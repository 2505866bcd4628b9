// Stand-in for the TalkingData analytics SDK: records each call in memory as one line (read with
// getRecorded); nothing is sent.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TCAgent {

    private static final List<String> recorded = new ArrayList<String>();

    private static synchronized void record(String line) {
        recorded.add(line);
    }

    public static void onEvent(Context context, String eventId) {
        record("event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("event " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, Object> params) {
        record("event " + eventId + " " + label + " " + params);
    }

    public static void onPageStart(Context context, String pageName) {
        record("pageStart " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        record("pageEnd " + pageName);
    }

    public static void onResume(Activity activity) {
        record("resume " + activity.getClass().getName());
    }

    public static void onPause(Activity activity) {
        record("pause " + activity.getClass().getName());
    }

    /**
     * Test-only, like reset, and absent from the real SDK: returns a copy of the recorded lines.
     */
    public static synchronized List<String> getRecorded() {
        return new ArrayList<String>(recorded);
    }

    public static synchronized void reset() {
        recorded.clear();
    }
}
