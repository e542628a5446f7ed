package metrics;

import org.telegram.messenger.FileLog;

import java.util.HashMap;

/** Keeps how long each view took to load (the last time per name) and logs it. */
public class LoadTimeReporter {

    private static final HashMap<String, Long> lastTimes = new HashMap<>();

    public static synchronized void reportTime(long costMs, String name) {
        lastTimes.put(name, costMs);
        FileLog.d("load time " + name + ": " + costMs + " ms");
    }

    public static synchronized Long getLastTime(String name) {
        return lastTimes.get(name);
    }
}
