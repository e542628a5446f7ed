/*
 * Tracks the device's connectivity in static state and passes changes on to listeners.
 * refreshNetworkState queries the system ConnectivityManager, reduces the answer to a small type
 * code through getNetworkTypeOf, and stores it. The getters query again whenever the stored code
 * is 0. registerReceiver installs one receiver for Wi-Fi state and connectivity broadcasts. Each
 * broadcast refreshes the state before the new code goes to every registered
 * NetworkChangeListener. All fields are static, so every caller shares one view of the network.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanmerex.TmExtApp.app.ContextProvider;

import java.util.ArrayList;
import java.util.Iterator;

public class NetworkMonitor extends BroadcastReceiver {

    /**
     * Holds NetworkChangeListener objects, changed through addListener and removeListener, and
     * read only through a copy in onReceive.
     */
    public static ArrayList listeners = new ArrayList();
    /**
     * Last computed type code. It is 0 both before the first refresh and whenever no connection is
     * found, and that 0 makes the getters refresh again.
     */
    private static int currentNetworkType;
    /**
     * Set once a receiver is registered, so later registerReceiver calls return early.
     */
    private static boolean registered = false;
    private static boolean connected = true;

    /**
     * Recomputes the type code and the connected flag from scratch. The active network is tried
     * first, and all networks are scanned only if it is missing or unavailable. For example, an
     * active, connected LTE network gives 4 with no scan, while no active network plus a connected
     * Wi-Fi entry in the scan gives 1.
     */
    public static void refreshNetworkState() {
        ConnectivityManager connectivityManager = null;

        // A failure here is logged and leaves the manager null, which is then treated as no
        // connection instead of being thrown.
        try {
            connectivityManager = (ConnectivityManager) ContextProvider.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Log.e("NetworkMonitor", "connectivityManager get system service exception");
            Log.e("NetworkMonitor", String.valueOf(throwable.getMessage()));
        }

        boolean isConnected = false;
        int netWorkType = 0;
        if (connectivityManager == null) {
            Log.e("NetworkMonitor", "Context get ConnectivityManager failed");
            currentNetworkType = 0;
        } else {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                // The type is read only for a CONNECTED network, but the connected flag comes from
                // isAvailable, so an available network in another state counts as connected with
                // type 0.
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    netWorkType = getNetworkTypeOf(info);
                }
                isConnected = info.isAvailable();
                if (isConnected) {
                    Log.d("NetworkMonitor", info.getTypeName() + " net is connected");
                }
            }

            if (!isConnected) {

                NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
                // Every connected entry overwrites the type, so when several are connected the
                // last one in the array wins.
                for (NetworkInfo networkInfo : networkInfos) {
                    if (networkInfo.isConnected()) {
                        Log.d("NetworkMonitor", networkInfo.getTypeName() + " net is connected");
                        netWorkType = getNetworkTypeOf(networkInfo);
                        isConnected = true;
                    }
                }
            }

            currentNetworkType = netWorkType;
            // Take an active network reported as CONNECTED but not available, with no other
            // connected network: its type was already set above, and here it is forced back to 0.
            if (!isConnected) {
                currentNetworkType = 0;
            }
        }
        connected = isConnected;
    }

    // 0 = none or unknown, 1 = Wi-Fi, 2 = 2G/3G, 4 = 4G, 5 = 5G
    private static int getNetworkTypeOf(NetworkInfo info) {
        if (info == null) {
            return 0;
        }
        int type = info.getType();
        if (type == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }

        if (type == ConnectivityManager.TYPE_MOBILE) {
            int subType = info.getSubtype();
            if (subType == TelephonyManager.NETWORK_TYPE_CDMA
                    || subType == TelephonyManager.NETWORK_TYPE_GSM
                    || subType == TelephonyManager.NETWORK_TYPE_GPRS
                    || subType == TelephonyManager.NETWORK_TYPE_1xRTT
                    || subType == TelephonyManager.NETWORK_TYPE_IDEN
                    || subType == TelephonyManager.NETWORK_TYPE_EDGE
                    || subType == TelephonyManager.NETWORK_TYPE_UMTS
                    || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || subType == TelephonyManager.NETWORK_TYPE_HSUPA
                    || subType == TelephonyManager.NETWORK_TYPE_HSPA
                    || subType == TelephonyManager.NETWORK_TYPE_EHRPD
                    || subType == TelephonyManager.NETWORK_TYPE_HSPAP
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || subType == TelephonyManager.NETWORK_TYPE_TD_SCDMA
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                return 2;
            }

            if (subType == TelephonyManager.NETWORK_TYPE_LTE ||
                    subType == TelephonyManager.NETWORK_TYPE_IWLAN) {
                return 4;
            }

            if (subType == TelephonyManager.NETWORK_TYPE_NR) {
                return 5;
            }
        }
        return 0;
    }

    /**
     * Refreshes lazily, only while the cached code is 0. A nonzero code is served from cache until
     * onReceive or a direct refreshNetworkState call updates it.
     */
    public static int getNetworkType() {
        if (currentNetworkType == 0) {
            refreshNetworkState();
        }
        return currentNetworkType;
    }

    public static boolean isMobileNetwork() {
        if (currentNetworkType == 0) {
            refreshNetworkState();
        }
        // Codes 2, 4 and 5 are the mobile generations; 0 and 1 are not mobile.
        return currentNetworkType == 2 || currentNetworkType == 5 || currentNetworkType == 4;
    }

    public static boolean isWifiNetwork() {
        if (currentNetworkType == 0) {
            refreshNetworkState();
        }
        return currentNetworkType == 1;
    }

    /**
     * Registers a fresh instance with the given context and fills in the state at once, so the
     * getters have a value before the first broadcast arrives.
     */
    public static void registerReceiver(Context context) {
        if (registered) {
            return;
        }
        NetworkMonitor receiver = new NetworkMonitor();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(receiver, filter);
        refreshNetworkState();
        registered = true;
    }

    public static void openNetworkSettings(Context context) {
        String action ;
        // Devices from one manufacturer get the general settings screen instead of the wireless
        // one.
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            action = Settings.ACTION_SETTINGS;
        }else{
            action = Settings.ACTION_WIRELESS_SETTINGS;
        }
        try {
            Intent intent = new Intent(action);
            // Starting an activity from a context that is not an Activity requires a new task, so
            // the flag is set here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addListener(NetworkChangeListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(NetworkChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        refreshNetworkState();
        // Iterates over a snapshot, so a listener that adds or removes listeners during its
        // callback cannot disturb this loop; each listener receives the freshly refreshed code.
        ArrayList runnables = new ArrayList(listeners);
        Iterator iterator = runnables.iterator();
        while (iterator.hasNext()) {
            NetworkChangeListener listener = (NetworkChangeListener) iterator.next();
            listener.onNetWorkStateChanged(currentNetworkType);
        }


    }

    public interface NetworkChangeListener {
        void onNetWorkStateChanged(int netWorkType);
    }
}
