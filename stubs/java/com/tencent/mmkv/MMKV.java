/*
 * Stand-in for MMKV (com.tencent:mmkv), a key-value store on a native library that can't run on the
 * JVM. Only the members the app calls: initialize, getRootDir, mmkvWithID, and the SharedPreferences
 * and Editor methods. Each store keeps its values in one JSON file <rootDir>/<id>, written on every
 * change, so values survive a restart.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MMKV implements SharedPreferences, SharedPreferences.Editor {

    /** Loads the store's native library; the stand-in has none to load. */
    public interface LibLoader {
        void loadLibrary(String libName);
    }

    private static volatile String rootDir;
    private static final Map<String, MMKV> instances = new ConcurrentHashMap<>();

    public static String initialize(Context context, LibLoader loader, MMKVLogLevel logLevel) {
        File dir = new File(context.getFilesDir(), "mmkv");
        dir.mkdirs();
        rootDir = dir.getAbsolutePath();
        return rootDir;
    }

    public static String getRootDir() {
        return rootDir;
    }

    public static MMKV mmkvWithID(String mmapID) {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return instances.computeIfAbsent(mmapID, id -> new MMKV(new File(rootDir, id)));
    }

    private final File file;
    private final Map<String, Object> values = new HashMap<>();
    private final CopyOnWriteArrayList<OnSharedPreferenceChangeListener> listeners = new CopyOnWriteArrayList<>();

    private MMKV(File file) {
        this.file = file;
        load();
    }

    private void load() {
        if (!file.exists()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                JSONObject entry = json.getJSONObject(key);
                String type = entry.getString("t");
                switch (type) {
                    case "s": values.put(key, entry.getString("v")); break;
                    case "i": values.put(key, entry.getInt("v")); break;
                    case "l": values.put(key, entry.getLong("v")); break;
                    case "f": values.put(key, (float) entry.getDouble("v")); break;
                    case "b": values.put(key, entry.getBoolean("v")); break;
                    case "set": {
                        JSONArray array = entry.getJSONArray("v");
                        Set<String> set = new LinkedHashSet<>();
                        for (int i = 0; i < array.length(); i++) set.add(array.getString(i));
                        values.put(key, set);
                        break;
                    }
                    default: break;
                }
            }
        } catch (IOException | JSONException e) {
            values.clear();
        }
    }

    private void save() {
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> e : values.entrySet()) {
                Object v = e.getValue();
                JSONObject entry = new JSONObject();
                if (v instanceof String) entry.put("t", "s").put("v", v);
                else if (v instanceof Integer) entry.put("t", "i").put("v", v);
                else if (v instanceof Long) entry.put("t", "l").put("v", v);
                else if (v instanceof Float) entry.put("t", "f").put("v", ((Float) v).doubleValue());
                else if (v instanceof Boolean) entry.put("t", "b").put("v", v);
                else if (v instanceof Set) entry.put("t", "set").put("v", new JSONArray((Set<?>) v));
                else continue;
                json.put(e.getKey(), entry);
            }
            File tmp = new File(file.getPath() + ".tmp");
            Files.write(tmp.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
            if (!tmp.renameTo(file)) {
                Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
                tmp.delete();
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("MMKV write failed: " + file, e);
        }
    }

    private MMKV putValue(String key, Object value) {
        synchronized (values) {
            if (value == null) values.remove(key); else values.put(key, value);
            save();
        }
        for (OnSharedPreferenceChangeListener l : listeners) l.onSharedPreferenceChanged(this, key);
        return this;
    }

    private Object getValue(String key) {
        synchronized (values) {
            return values.get(key);
        }
    }

    // SharedPreferences

    @Override
    public Map<String, ?> getAll() {
        synchronized (values) {
            return new HashMap<>(values);
        }
    }

    @Override
    public String getString(String key, String defValue) {
        Object v = getValue(key);
        return v instanceof String ? (String) v : defValue;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set<String> getStringSet(String key, Set<String> defValues) {
        Object v = getValue(key);
        return v instanceof Set ? new HashSet<>((Set<String>) v) : defValues;
    }

    @Override
    public int getInt(String key, int defValue) {
        Object v = getValue(key);
        return v instanceof Integer ? (Integer) v : defValue;
    }

    @Override
    public long getLong(String key, long defValue) {
        Object v = getValue(key);
        return v instanceof Long ? (Long) v : v instanceof Integer ? (Integer) v : defValue;
    }

    @Override
    public float getFloat(String key, float defValue) {
        Object v = getValue(key);
        return v instanceof Float ? (Float) v : defValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        Object v = getValue(key);
        return v instanceof Boolean ? (Boolean) v : defValue;
    }

    @Override
    public boolean contains(String key) {
        return getValue(key) != null;
    }

    @Override
    public Editor edit() {
        return this;
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        listeners.remove(listener);
    }

    // Editor: MMKV writes each change at once, so commit and apply have nothing left to do.

    @Override
    public Editor putString(String key, String value) {
        return putValue(key, value);
    }

    @Override
    public Editor putStringSet(String key, Set<String> values) {
        return putValue(key, values == null ? null : new LinkedHashSet<>(values));
    }

    @Override
    public Editor putInt(String key, int value) {
        return putValue(key, value);
    }

    @Override
    public Editor putLong(String key, long value) {
        return putValue(key, value);
    }

    @Override
    public Editor putFloat(String key, float value) {
        return putValue(key, value);
    }

    @Override
    public Editor putBoolean(String key, boolean value) {
        return putValue(key, value);
    }

    @Override
    public Editor remove(String key) {
        return putValue(key, null);
    }

    @Override
    public Editor clear() {
        synchronized (values) {
            values.clear();
            save();
        }
        return this;
    }

    @Override
    public boolean commit() {
        return true;
    }

    @Override
    public void apply() {
    }

    /** Copies every entry of preferences into this store (kept types only); answers how many. */
    public int importFromSharedPreferences(SharedPreferences preferences) {
        int count = 0;
        synchronized (values) {
            for (Map.Entry<String, ?> e : preferences.getAll().entrySet()) {
                if (e.getValue() == null) continue;
                values.put(e.getKey(), e.getValue());
                count++;
            }
            save();
        }
        return count;
    }
}
