/*
 * Reports network state to Gateway.inputOnlineStatus as an online flag plus whether the active
 * network uses Wi-Fi or Ethernet. The constructor sends a first report with the online flag false,
 * then registers a default-network callback. Its onAvailable and onLost pass true or false through
 * forwardConnectivityState into notifyConnectivity, which pairs that flag with a fresh look at the
 * active network.
 */
package com.welletec.android.library;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import androidx.annotation.NonNull;

/**
 * Responsible for tracking the device's Wifi online connectivity, notifying
 * the native game code
 */

public class Connectivity {
    final ConnectivityManager mConnectivityManager;

    Connectivity(Activity activity) {
        mConnectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Provide initial estimate
        notifyConnectivity(false);

        // If registration throws, the offline report is sent again and this object delivers no
        // later updates.
        try
        {
            mConnectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback()
            {
                @Override
                public void onAvailable(@NonNull Network network)
                {
                    forwardConnectivityState(Connectivity.this, true);
                }

                @Override
                public void onLost(@NonNull Network network)
                {
                    forwardConnectivityState(Connectivity.this, false);
                }
            });
        }
        catch(Exception e) {
            notifyConnectivity(false);
        }
    }

    // Bridges the network callback into the outer class
    static void forwardConnectivityState(Connectivity connectivity, boolean trueConnectivityFlag) {
        connectivity.notifyConnectivity(trueConnectivityFlag);
    }

    private void notifyConnectivity(boolean trueConnectivityFlag) {
        if(mConnectivityManager != null)
        {
            Network activeNetwork = mConnectivityManager.getActiveNetwork();
            // With no active network or no capabilities, both values sent are false, whatever the
            // callback said.
            if(activeNetwork == null)
            {
                // No network
                Gateway.inputOnlineStatus(false, false);
            }
            else
            {
                NetworkCapabilities capabilities = mConnectivityManager.getNetworkCapabilities(activeNetwork);
                if(capabilities == null)
                {
                    Gateway.inputOnlineStatus(false, false);
                }
                else
                {
                    // Check all possible valid network bearers
                    boolean isWiFi = false;
                    // Ethernet also sets isWiFi, so a wired network reports as Wi-Fi, while a
                    // cellular-only network reports false.
                    isWiFi = isWiFi || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                    isWiFi = isWiFi || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);

                    // The online value comes only from the flag: onLost sends false even when
                    // getActiveNetwork still returns a network.
                    Gateway.inputOnlineStatus(trueConnectivityFlag, isWiFi);
                }
            }
        }
    }
}
