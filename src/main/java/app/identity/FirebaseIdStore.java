/*
 * Keeps one device-level id string, read lazily from the device_sp store and cached in static
 * fields. Every read and write holds the same lock, so the first getInstanceId loads at most once,
 * and setInstanceId replaces the cache and the stored value together. Storage errors are caught
 * here and reported once.
 */
package app.identity;

import android.content.SharedPreferences;

import com.lanmerex.tlog.TLog;

import kotlin.Unit;

import text.StringUtils;

import storage.MmkvStore;

/**
 * Firebase Instance ID 设备级存储服务
 * 负责从持久化存储中读写 fid，线程安全且具备容错能力。
 */
public final class FirebaseIdStore {
    public static final Object lock = new Object();
    public static final FirebaseIdStore INSTANCE = new FirebaseIdStore();

    public static String cachedId;
    public static boolean idLoaded;
    public static boolean failureLogged;

    public static final String getInstanceId() {
        synchronized (lock) {
            if (!idLoaded) {
                // The id is marked loaded before the read, so a failed read is not retried and
                // later calls return the cached null.
                idLoaded = true;
                try {
                    SharedPreferences prefs = MmkvStore.openPrefs("device_sp");
                    String saved = prefs.getString("firebase_instance_id", null);
                    // Missing or blank values become null, so callers never receive an empty
                    // string.
                    cachedId = saved != null && !StringUtils.isBlank(saved) ? saved : null;
                } catch (Exception error) {
                    INSTANCE.logStorageFailure();
                }
            }
            return cachedId;
        }
    }

    public static final void setInstanceId(String id) {
        synchronized (lock) {
            cachedId = id != null && !StringUtils.isBlank(id) ? id : null;
            idLoaded = true;
            try {
                MmkvStore.openPrefs("device_sp")
                        .edit()
                        .putString("firebase_instance_id", cachedId)
                        .apply();
            } catch (Exception error) {
                INSTANCE.logStorageFailure();
            }
            Unit unitResult = Unit.INSTANCE;
        }
    }

    public final void logStorageFailure() {
        if (!failureLogged) {
            // Only the first storage failure in the process is logged, and later failures stay
            // silent.
            failureLogged = true;
            TLog.e("UserIdentityConfig", "firebase_instance_id_storage_failed");
        }
    }
}
