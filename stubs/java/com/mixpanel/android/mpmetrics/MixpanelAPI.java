/*
 * Stand-in for the Mixpanel Android SDK's MixpanelAPI. No events leave the machine: track queues
 * each event with its properties and the time, and flush appends the queue as JSON lines to
 * mixpanel/<token>.jsonl in the app's files folder. Only getInstance, track, trackMap and flush
 * are called.
 */
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MixpanelAPI {

    private static final Map<String, MixpanelAPI> instances = new HashMap<>();

    private final File file;
    private final List<JSONObject> queue = new ArrayList<>();

    private MixpanelAPI(File file) {
        this.file = file;
    }

    public static MixpanelAPI getInstance(Context context, String token, boolean trackAutomaticEvents) {
        synchronized (instances) {
            MixpanelAPI api = instances.get(token);
            if (api == null) {
                File dir = new File(context.getFilesDir(), "mixpanel");
                dir.mkdirs();
                api = new MixpanelAPI(new File(dir, token + ".jsonl"));
                instances.put(token, api);
            }
            return api;
        }
    }

    public void track(String eventName) {
        trackMap(eventName, null);
    }

    public void trackMap(String eventName, Map<String, Object> properties) {
        try {
            JSONObject event = new JSONObject();
            event.put("event", eventName);
            event.put("time", System.currentTimeMillis());
            JSONObject props = new JSONObject();
            if (properties != null) {
                for (Map.Entry<String, Object> e : properties.entrySet()) {
                    props.put(e.getKey(), JSONObject.wrap(e.getValue()));
                }
            }
            event.put("properties", props);
            synchronized (queue) {
                queue.add(event);
            }
        } catch (Exception e) {
            Log.e("MixpanelAPI", "track " + eventName, e);
        }
    }

    /** Writes the queued events out. */
    public void flush() {
        List<JSONObject> events;
        synchronized (queue) {
            events = new ArrayList<>(queue);
            queue.clear();
        }
        synchronized (this) {
            try (FileWriter writer = new FileWriter(file, true)) {
                for (JSONObject event : events) {
                    writer.write(event.toString());
                    writer.write('\n');
                }
            } catch (IOException e) {
                Log.e("MixpanelAPI", "flush", e);
            }
        }
    }
}
