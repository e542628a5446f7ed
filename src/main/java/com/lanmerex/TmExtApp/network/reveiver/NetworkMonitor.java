/*
 * Tracks the device's network kind as a static code (0 unknown, 1 Wi-Fi, 2 3G, 4 4G, 5 5G) and
 * hands it to listeners. register installs a receiver for Wi-Fi state and connectivity broadcasts
 * and takes a first reading; each broadcast recomputes the code through setCurrentNetworkStatus,
 * then passes it to every listener. The code and the listener list are static, so all instances
 * and callers share them.
 */
package com.lanmerex.TmExtApp.network.reveiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanmerex.TmExtApp.app.ContextProvider;

import java.util.ArrayList;

public class NetworkMonitor extends BroadcastReceiver {


    /**
     * Last computed code; starts at 0 and is read by setCurrentNetworkStatus to decide whether to
     * scan every network.
     */
    private static int networkType = 0;

    /**
     * Callers add and remove listeners directly on this public list.
     */
    public static ArrayList<OnNetWorkStateChangedListener> listeners = new ArrayList<>();
    /**
     * Makes repeated register calls return without installing another receiver.
     */
    private static boolean sRegistered = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        setCurrentNetworkStatus();
        // Iterates over a copy so a listener may add or remove listeners during its callback
        // without disturbing this loop.
        ArrayList<OnNetWorkStateChangedListener> clone = new ArrayList<>(listeners);
        for (OnNetWorkStateChangedListener listener : clone) {
            listener.onNetWorkStateChanged(networkType);
        }
    }

    public interface OnNetWorkStateChangedListener {

        void onNetWorkStateChanged(int netWorkType);
    }

    public static void setCurrentNetworkStatus(){

        ConnectivityManager connectivityManager = null;
        try {
            connectivityManager = (ConnectivityManager) ContextProvider.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        }catch (Throwable t) {
            t.printStackTrace();
            Log.e("NetworkMonitor", "connectivityManager get system service exception");
            Log.e("NetworkMonitor", String.valueOf(t.getMessage()));
        }

        if (connectivityManager == null) {
            Log.e("NetworkMonitor", "Context get ConnectivityManager failed");
            // Without a ConnectivityManager the code is reset to unknown and nothing else is
            // checked.
            networkType = NETWORK_UNKNOWN;
            return;
        }

        int newNetworkType = NETWORK_UNKNOWN;
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = false;
        if (info != null) {
            // Only a CONNECTED active network sets a type, while isAvailable alone counts the
            // device as connected.
            if (info.getState() == NetworkInfo.State.CONNECTED) {
                newNetworkType = extraNetworkType(info);
            }
            if (info.isAvailable()) {
                isConnected = true;
                Log.d("NetworkMonitor", info.getTypeName() + " net is connected");
            }
        }
        // Checks the previous code: if the active network was not available or the last reading
        // was unknown, every network is scanned and the last connected one wins. Example: previous
        // code 0 and active Wi-Fi connected gives 1, yet the scan still runs, and a connected LTE
        // entry later in the list would replace it with 4.
        if (!isConnected || networkType <= 0) {
            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo item : networkInfos) {
                if (item.isConnected()) {
                    newNetworkType = extraNetworkType(item);
                    isConnected = true;
                    Log.d("NetworkMonitor", item.getTypeName() + " net is connected");
                }
            }
        }

        networkType = newNetworkType;
        // With no connection found by either path, the code ends as unknown even if a type was set
        // above.
        if (!isConnected) {
            networkType = NETWORK_UNKNOWN;
        }
    }

    public static void register(Context context) {
        if (sRegistered) {
            return;
        }
        BroadcastReceiver receiver = new NetworkMonitor();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(receiver, filter);
        // Takes a reading at once so networkType holds a value before the first broadcast arrives.
        setCurrentNetworkStatus();
        sRegistered = true;
    }

    /**
     * Maps Wi-Fi to 1 and mobile subtypes to 3G, 4G (LTE, IWLAN) or 5G (NR); null, any other type
     * or an unlisted subtype yields 0.
     */
    private static int extraNetworkType(NetworkInfo info) {
        if (info == null) {
            return NETWORK_UNKNOWN;
        }
        int netType = info.getType();
        if (netType == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        } else if (netType == ConnectivityManager.TYPE_MOBILE) {
            int subType = info.getSubtype();
            if (subType == TelephonyManager.NETWORK_TYPE_LTE
                    || subType == TelephonyManager.NETWORK_TYPE_IWLAN) {
                return NETWORK_4G;
            } else if (subType == TelephonyManager.NETWORK_TYPE_NR) {
                return NETWORK_5G;
            } else if (subType == TelephonyManager.NETWORK_TYPE_HSPAP
                    || subType == TelephonyManager.NETWORK_TYPE_GPRS
                    || subType == TelephonyManager.NETWORK_TYPE_CDMA
                    || subType == TelephonyManager.NETWORK_TYPE_EDGE
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_B
                    || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || subType == TelephonyManager.NETWORK_TYPE_HSPA
                    || subType == TelephonyManager.NETWORK_TYPE_HSUPA
                    || subType == TelephonyManager.NETWORK_TYPE_EHRPD
                    || subType == TelephonyManager.NETWORK_TYPE_IDEN
                    || subType == TelephonyManager.NETWORK_TYPE_UMTS
                    || subType == TelephonyManager.NETWORK_TYPE_1xRTT
                    || subType == TelephonyManager.NETWORK_TYPE_GSM
                    || subType == TelephonyManager.NETWORK_TYPE_TD_SCDMA) {
                return NETWORK_3G;
            }
        }
        return NETWORK_UNKNOWN;
    }


    private static final int NETWORK_UNKNOWN = 0;
    private static final int NETWORK_WIFI    = 1;
    private static final int NETWORK_3G      = 2;
    private static final int NETWORK_4G      = 4;
    private static final int NETWORK_5G      = 5;
}
