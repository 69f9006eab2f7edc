package com.calsavio.matrutil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Class responsible to check the internet connection status.
 */
public class InternetConnection {

    /**
     * Check if the app has connectivity.
     *
     * @param ctx The Android context.
     * @return returns {@code true} if it has internet and {@code false} if not.
     */
    public static boolean checkConnection(Context ctx) {
        ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWifiConn = false;
        boolean isMobileConn = false;

        if (null != connMgr) {
            // Before API 23 only the active NetworkInfo's type and connected state are used;
            // getActiveNetwork needs API 23.
            if (Build.VERSION.SDK_INT < 23) {
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null) {
                    isWifiConn = networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
                    isMobileConn = networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
                }
            }
            else {
                Network network = connMgr.getActiveNetwork();
                if (network != null) {
                    // Only the transport type is checked here, not whether the network validated
                    // internet access. Ethernet or VPN-only links count as offline.
                    NetworkCapabilities capabilities = connMgr.getNetworkCapabilities(network);
                    isWifiConn = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                    isMobileConn = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                }
            }
        }

        // Returns false when there is no ConnectivityManager or no active network.
        return isWifiConn || isMobileConn;
    }
}
