/*
 * Replaces Gateway.inputOnlineStatus with the Engine shadow, which records each report as "online
 * wifi" text. The test launches the app, makes networks the default through the connectivity
 * shadow, and calls every registered network callback as the system would. The first report says
 * offline, wifi and ethernet both report wifi true, mobile reports false, and losing the network
 * reports offline again.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.welletec.fatapptrunk.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConnectivityTest.Engine.class)
public class ConnectivityTest {
    /** The engine's part: keeps what Gateway.inputOnlineStatus hands it ("online wifi"). */
    @Implements(Gateway.class)
    public static class Engine {
        /**
         * Reports are appended in call order and never cleared; last() reads the newest one.
         */
        static final List<String> reports = new ArrayList<>();

        @Implementation
        protected static void inputOnlineStatus(boolean online, boolean wifi) {
            reports.add(online + " " + wifi);
        }
    }

    private ShadowConnectivityManager manager;

    @Test
    public void networkChangesReachTheEngine() {
        AppLauncher.launch();
        manager = shadowOf((ConnectivityManager) Lifecycle.gActivity.getSystemService(Context.CONNECTIVITY_SERVICE));
        assertEquals("false false", Engine.reports.get(0));
        // The callbacks called below are the ones the app registered during the launch.
        assertFalse(manager.getNetworkCallbacks().isEmpty());

        // The wifi network is kept for the onLost call at the end.
        Network wifi = becomeDefault(ConnectivityManager.TYPE_WIFI, NetworkCapabilities.TRANSPORT_WIFI);
        assertEquals("true true", last());
        becomeDefault(ConnectivityManager.TYPE_ETHERNET, NetworkCapabilities.TRANSPORT_ETHERNET);
        assertEquals("true true", last());
        becomeDefault(ConnectivityManager.TYPE_MOBILE, NetworkCapabilities.TRANSPORT_CELLULAR);
        assertEquals("true false", last());

        // Clearing the active network info before onLost leaves the app finding no network, so the
        // report turns to false false.
        manager.setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : manager.getNetworkCallbacks()) callback.onLost(wifi);
        assertEquals("false false", last());
    }

    /**
     * Adds a connected network of the given type, makes it active, gives it the given transport
     * and calls onAvailable on every callback; the caller then checks the report that follows.
     */
    private Network becomeDefault(int type, int transport) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        Network network = ShadowNetwork.newInstance(type);
        manager.addNetwork(network, info);
        manager.setActiveNetworkInfo(info);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        manager.setNetworkCapabilities(network, capabilities);
        for (ConnectivityManager.NetworkCallback callback : manager.getNetworkCallbacks()) callback.onAvailable(network);
        return network;
    }

    private static String last() {
        return Engine.reports.get(Engine.reports.size() - 1);
    }
}
