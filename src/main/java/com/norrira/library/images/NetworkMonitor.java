/*
 * Sorts the active connection into a ConnectionType from ConnectivityManager's active NetworkInfo:
 * first by transport, then, for mobile data, by radio subtype.
 */
package com.norrira.library.images;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkMonitor {

    /**
     * Unknown covers both other transports and a mobile subtype the system can't tell.
     */
    public enum ConnectionType {
        None,
        Wifi,
        WWAN2G,
        WWAN3G,
        WWAN4G,
        Unknown
    }

    // the kind of the active connection
    public static ConnectionType getConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network, or one not yet connected all count as None.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return ConnectionType.None;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return ConnectionType.Wifi;
        }
        // Transports other than Wi-Fi and mobile, Ethernet for one, report Unknown.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return ConnectionType.Unknown;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return ConnectionType.WWAN2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return ConnectionType.WWAN4G;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return ConnectionType.Unknown;
            // Any mobile subtype not listed, UMTS and HSPA among them, counts as 3G; only LTE maps
            // to 4G.
            default:
                return ConnectionType.WWAN3G;
        }
    }
}
