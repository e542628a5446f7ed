package storage;

import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import app.mmkv.MmkvLibLoader;

/** Opens the program's named MMKV key-value stores (MMKV is set up on first use). */
public final class MmkvStore {

    private MmkvStore() {
    }

    public static MMKV mmkvWithId(String id) {
        return MmkvLibLoader.getMMKV(id);
    }

    public static SharedPreferences openPrefs(String id) {
        return MmkvLibLoader.getMMKV(id);
    }

    /** The named store as preferences (the name LanmerexPrefs uses for openPrefs). */
    public static SharedPreferences get(String id) {
        return openPrefs(id);
    }
}
