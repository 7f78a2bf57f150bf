/*
 * Reports whether the device has an active network and what type it is, using a
 * ConnectivityManager fetched once from the given context.
 */
package com.synedor.android.sdk.offline;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class OfflineMode {

    
    private ConnectivityManager cm;
    private Context context;
    public OfflineMode(Context context) {
        this.context = context;
        this.cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean connectionExists() {

        NetworkInfo activeNetwork = this.cm.getActiveNetworkInfo();
        
        // A network that is still connecting counts as present.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public String getConnectionType() {

        // Type names are those reported by NetworkInfo, such as WIFI or MOBILE.
        NetworkInfo activeNetwork = this.cm.getActiveNetworkInfo();

        // No active network gives null.
        return activeNetwork != null ? activeNetwork.getTypeName() : null;
    }

}
