/*
 * Hands out named key-value stores backed by MMKV through the SharedPreferences interface, keeping
 * one instance per name. The first store created initializes MMKV with the app context from
 * ContextProvider and loads its native library; later requests for the same name return the cached
 * instance.
 */
package com.lanmerex.TmExtApp.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import com.getkeepsafe.relinker.ReLinker;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;
import com.lanmerex.TmExtApp.app.ContextProvider;

import java.util.concurrent.ConcurrentHashMap;

/**
 * @noinspection ALL
 */
public class SharedPreferencesProvider {

    /**
     * Maps each store name to its instance; it is filled only inside get, so a name keeps the same
     * instance once created.
     */
    private static final ConcurrentHashMap<String, SharedPreferences> entry = new ConcurrentHashMap<>();

    public synchronized static SharedPreferences get(String name) {

        synchronized (entry) {
            if (entry.containsKey(name)) {
                return entry.get(name);
            }

            SharedPreferences preferences = createMMKV(name);
            entry.put(name, preferences);

            return preferences;
        }
    }

    private static SharedPreferences createMMKV(String name) {

        // A null root directory means MMKV has not been initialized yet, so initialization runs
        // when the first store is created.
        if (MMKV.getRootDir() == null) {

            Context context = ContextProvider.get();
            // Native library loads go through ReLinker; if that throws, the stack trace is printed
            // and System.loadLibrary is tried instead.
            MMKV.initialize(context, libname -> {
                try {
                    ReLinker.loadLibrary(context,libname);
                }catch (Exception err) {
                    err.printStackTrace();
                    System.loadLibrary(libname);
                }
            }, MMKVLogLevel.LevelInfo);
        }

        return MMKV.mmkvWithID(name);
    }
}
