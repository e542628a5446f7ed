package org.telegram.messenger;

import android.content.SharedPreferences;

import org.telegram.tgnet.ConnectionsManager;

/**
 * Proxy rotation: while the shown account keeps trying to reach its proxy for ROTATION_TIMEOUT_MS
 * (or the seconds kept under "proxy_rotation_timeout") and rotation is on ("proxy_rotation_enabled"
 * in the main settings), the next saved proxy (in
 * list order, wrapping) becomes the chosen one and proxySettingsChanged is posted. A connection
 * made in time cancels the switch.
 */
public class ProxyRotationController implements NotificationCenter.NotificationCenterDelegate {

    public static final int ROTATION_TIMEOUT_MS = 5000;

    private static final ProxyRotationController INSTANCE = new ProxyRotationController();

    private boolean started;
    private final Runnable rotate = this::switchToNextProxy;

    /** Starts watching every account's connection state; later calls do nothing. Main thread. */
    public static void init() {
        if (INSTANCE.started) {
            return;
        }
        INSTANCE.started = true;
        for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
            NotificationCenter.getInstance(a).addObserver(INSTANCE, NotificationCenter.didUpdateConnectionState);
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id != NotificationCenter.didUpdateConnectionState || account != UserConfig.selectedAccount) {
            return;
        }
        AndroidUtilities.cancelRunOnUIThread(rotate);
        int state = ConnectionsManager.getInstance(account).getConnectionState();
        if (state == ConnectionsManager.ConnectionStateConnectingToProxy && isRotationEnabled()
                && SharedConfig.isProxyEnabled() && SharedConfig.proxyList.size() > 1) {
            AndroidUtilities.runOnUIThread(rotate, getRotationTimeoutMs());
        }
    }

    private static boolean isRotationEnabled() {
        return SharedConfig.getPreferences().getBoolean("proxy_rotation_enabled", false);
    }

    private void switchToNextProxy() {
        SharedConfig.ProxyInfo next;
        synchronized (SharedConfig.proxyList) {
            int size = SharedConfig.proxyList.size();
            if (size < 2) {
                return;
            }
            int index = SharedConfig.proxyList.indexOf(SharedConfig.currentProxy);
            next = SharedConfig.proxyList.get((index + 1) % size);
            SharedConfig.currentProxy = next;
        }
        SharedPreferences.Editor editor = SharedConfig.getPreferences().edit();
        editor.putString("proxy_ip", next.settings.address)
                .putInt("proxy_port", next.settings.port)
                .putString("proxy_user", next.settings.username)
                .putString("proxy_pass", next.settings.password)
                .putString("proxy_secret", next.settings.secret)
                .apply();
        FileLog.d("proxy rotation: switched to " + next.settings.address + ":" + next.settings.port);
        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.proxySettingsChanged);
    }

    /** How long a proxy gets to connect before the next is tried: "proxy_rotation_timeout" seconds, else ROTATION_TIMEOUT_MS. */
    public static long getRotationTimeoutMs() {
        int seconds = SharedConfig.getPreferences().getInt("proxy_rotation_timeout", 0);
        return seconds > 0 ? seconds * 1000L : ROTATION_TIMEOUT_MS;
    }
}
