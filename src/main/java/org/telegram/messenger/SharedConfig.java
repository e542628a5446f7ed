package org.telegram.messenger;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Settings shared by all accounts, kept in the SharedPreferences file "mainconfig": text size,
 * bubble radius, map previews, passcode, contact sorting, the storage folder and the proxy list.
 */
public class SharedConfig {

    public static final int PERFORMANCE_CLASS_LOW = 0;
    public static final int PERFORMANCE_CLASS_AVERAGE = 1;
    public static final int PERFORMANCE_CLASS_HIGH = 2;

    public static int fontSize = 16;
    public static boolean fontSizeIsDefault = true;
    public static int bubbleRadius = 17;
    public static int mapPreviewType = 2;
    public static String storageCacheDir;
    public static String passcodeHash = "";
    public static boolean appLocked;
    public static int lanmerexContactSortType;
    public static boolean sortContactsByName;

    /** A proxy's connection settings. An empty secret means SOCKS5, a secret an MTProto proxy. */
    public static class ProxySettings {
        public String address;
        public int port;
        public String username;
        public String password;
        public String secret;

        public ProxySettings(String address, int port, String username, String password, String secret) {
            this.address = address;
            this.port = port;
            this.username = username;
            this.password = password;
            this.secret = secret;
        }
    }

    public static class ProxyInfo {
        public final ProxySettings settings;

        public ProxyInfo(String address, int port, String username, String password, String secret) {
            settings = new ProxySettings(address, port, username, password, secret);
        }
    }

    public static final ArrayList<ProxyInfo> proxyList = new ArrayList<>();
    public static ProxyInfo currentProxy;
    private static boolean proxyListLoaded;

    private static boolean configLoaded;
    private static int devicePerformanceClass = -1;

    public static SharedPreferences getPreferences() {
        return ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Context.MODE_PRIVATE);
    }

    /** Reads the settings from "mainconfig"; later calls do nothing. */
    public static void loadConfig() {
        synchronized (SharedConfig.class) {
            if (configLoaded || ApplicationLoader.applicationContext == null) {
                return;
            }
            SharedPreferences preferences = getPreferences();
            fontSizeIsDefault = !preferences.contains("fons_size");
            fontSize = preferences.getInt("fons_size", AndroidUtilities.isTablet() ? 18 : 16);
            bubbleRadius = preferences.getInt("bubbleRadius", 17);
            mapPreviewType = preferences.getInt("mapPreviewType", 2);
            storageCacheDir = preferences.getString("storageCacheDir", null);
            passcodeHash = preferences.getString("passcodeHash1", "");
            appLocked = preferences.getBoolean("appLocked", false);
            lanmerexContactSortType = preferences.getInt("lanmerexContactSortType", 0);
            sortContactsByName = preferences.getBoolean("sortContactsByName", false);
            configLoaded = true;
        }
    }

    /** Writes the settings back to "mainconfig". */
    public static void saveConfig() {
        getPreferences().edit()
                .putInt("bubbleRadius", bubbleRadius)
                .putInt("mapPreviewType", mapPreviewType)
                .putString("storageCacheDir", storageCacheDir)
                .putString("passcodeHash1", passcodeHash)
                .putBoolean("appLocked", appLocked)
                .putInt("lanmerexContactSortType", lanmerexContactSortType)
                .putBoolean("sortContactsByName", sortContactsByName)
                .apply();
    }

    public static boolean loopStickers() {
        return getPreferences().getBoolean("loopStickers", true);
    }

    /** False when the system's animator duration scale is off (animations disabled by the user). */
    public static boolean animationsEnabled() {
        try {
            return Settings.Global.getFloat(ApplicationLoader.applicationContext.getContentResolver(),
                    Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * The device's class, from its CPU cores and memory: low for 2 cores or fewer or under 2 GB or a
     * low-RAM device, high for 8 cores or more with at least 6 GB, average otherwise.
     */
    public static int getDevicePerformanceClass() {
        if (devicePerformanceClass == -1) {
            int cpuCount = Runtime.getRuntime().availableProcessors();
            long memory = 0;
            boolean lowRam = false;
            try {
                ActivityManager am = (ActivityManager) ApplicationLoader.applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(info);
                memory = info.totalMem;
                lowRam = am.isLowRamDevice();
            } catch (Exception e) {
                FileLog.e(e);
            }
            long gb = 1024L * 1024 * 1024;
            if (lowRam || cpuCount <= 2 || memory > 0 && memory < 2 * gb) {
                devicePerformanceClass = PERFORMANCE_CLASS_LOW;
            } else if (cpuCount >= 8 && memory >= 6 * gb) {
                devicePerformanceClass = PERFORMANCE_CLASS_HIGH;
            } else {
                devicePerformanceClass = PERFORMANCE_CLASS_AVERAGE;
            }
        }
        return devicePerformanceClass;
    }

    /** Whether a proxy is switched on and one is chosen. */
    public static boolean isProxyEnabled() {
        loadProxyList();
        return getPreferences().getBoolean("proxy_enabled", false) && currentProxy != null
                && !TextUtils.isEmpty(currentProxy.settings.address);
    }

    /**
     * Loads the saved proxies ("proxy_list", a JSON array) and the chosen one (proxy_ip, proxy_port,
     * proxy_user, proxy_pass, proxy_secret), adding the chosen one to the list when missing.
     */
    public static void loadProxyList() {
        synchronized (proxyList) {
            if (proxyListLoaded) {
                return;
            }
            SharedPreferences preferences = getPreferences();
            proxyList.clear();
            try {
                JSONArray array = new JSONArray(preferences.getString("proxy_list", "[]"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    proxyList.add(new ProxyInfo(o.optString("address"), o.optInt("port"), o.optString("username"),
                            o.optString("password"), o.optString("secret")));
                }
            } catch (Exception e) {
                FileLog.e(e);
            }
            String address = preferences.getString("proxy_ip", "");
            if (!TextUtils.isEmpty(address)) {
                int port = preferences.getInt("proxy_port", 1080);
                String secret = preferences.getString("proxy_secret", "");
                for (ProxyInfo info : proxyList) {
                    if (address.equals(info.settings.address) && port == info.settings.port && secret.equals(info.settings.secret)) {
                        currentProxy = info;
                        break;
                    }
                }
                if (currentProxy == null) {
                    currentProxy = new ProxyInfo(address, port, preferences.getString("proxy_user", ""),
                            preferences.getString("proxy_pass", ""), secret);
                    proxyList.add(0, currentProxy);
                }
            }
            proxyListLoaded = true;
        }
    }

    /**
     * Writes the proxy list ("proxy_list") and the chosen proxy (proxy_ip, proxy_port, proxy_user,
     * proxy_pass, proxy_secret; emptied when none is chosen), as loadProxyList reads them.
     */
    public static void saveProxyList() {
        synchronized (proxyList) {
            JSONArray array = new JSONArray();
            try {
                for (ProxyInfo info : proxyList) {
                    array.put(new JSONObject().put("address", info.settings.address).put("port", info.settings.port)
                            .put("username", info.settings.username).put("password", info.settings.password)
                            .put("secret", info.settings.secret));
                }
            } catch (Exception e) {
                FileLog.e(e);
            }
            ProxySettings current = currentProxy != null ? currentProxy.settings : null;
            getPreferences().edit()
                    .putString("proxy_list", array.toString())
                    .putString("proxy_ip", current != null ? current.address : "")
                    .putInt("proxy_port", current != null ? current.port : 1080)
                    .putString("proxy_user", current != null ? current.username : "")
                    .putString("proxy_pass", current != null ? current.password : "")
                    .putString("proxy_secret", current != null ? current.secret : "")
                    .apply();
        }
    }
}
