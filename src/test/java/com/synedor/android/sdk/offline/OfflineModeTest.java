/*
 * Checks OfflineMode against the shadowed ConnectivityManager. A network that is only connecting
 * still counts as a connection and reports its type name. With no active network there is no
 * connection and the type is null.
 */
package com.synedor.android.sdk.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OfflineModeTest {

    @Test
    public void tellsWhetherAndHowTheDeviceIsConnected() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        OfflineMode offline = new OfflineMode(context);

        // a network that is still connecting counts
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING);
        // Set directly so the network has a type name for getConnectionType to return.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        assertTrue(offline.connectionExists());
        assertEquals("WIFI", offline.getConnectionType());

        // Clearing the active network stands for being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(offline.connectionExists());
        assertNull(offline.getConnectionType());
    }
}
