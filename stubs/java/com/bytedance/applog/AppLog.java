// Stand-in for the AppLog event reporter: sends nothing, keeps the last events in memory for tests.
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppLog {
    private static final int MAX_EVENTS = 200;
    private static final List<Event> events = new ArrayList<>();

    public static void init(Context context, InitConfig config) {
    }

    public static synchronized void onEventV3(String event, JSONObject params) {
        if (events.size() == MAX_EVENTS) {
            events.remove(0);
        }
        events.add(new Event(event, params));
    }

    /** A copy of the events taken so far, oldest first. */
    public static synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }

    public static class Event {
        public final String name;
        public final JSONObject params;

        Event(String name, JSONObject params) {
            this.name = name;
            this.params = params;
        }
    }
}
