/*
 * Logs whether the device has a connected network each time a connectivity broadcast arrives.
 * register and unregister pass the same receiver object with the context given, so unregister must
 * follow a register on the same context.
 */
package org.egret.runtime.component.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Logs connectivity changes while registered.
 */
public class NetworkStateListener {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the active network afresh on each broadcast instead of the intent's extras;
            // with no active network the info is null and counts as disconnected.
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                Log.i("NetworkStateListener", "network connected: " + info.getTypeName());
            } else {
                Log.i("NetworkStateListener", "network disconnected");
            }
        }
    };

    public void register(Context context) {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister(Context context) {
        // Android throws IllegalArgumentException for a receiver that is not registered, so each
        // call must pair with an earlier register.
        context.unregisterReceiver(receiver);
    }
}
