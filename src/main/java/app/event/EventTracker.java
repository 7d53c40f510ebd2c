package app.event;

import java.util.ArrayList;
import java.util.List;

import stats.CounterTracker;

/**
 * Events of the config SDK held back until flush, which hands them to CounterTracker in the order
 * they were recorded.
 */
public final class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();
    private final List<String[]> pending = new ArrayList<>();

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void record(String type, String path) {
        pending.add(new String[]{type, path});
    }

    public void flush() {
        List<String[]> events;
        synchronized (this) {
            events = new ArrayList<>(pending);
            pending.clear();
        }
        for (String[] event : events) {
            CounterTracker.getInstance().track(event[0], event[1], null);
        }
    }
}
