/*
 * Broadcast receiver that checks the active network each time it runs and relays the result as the
 * isConnected extra on a local CONNECTIVITY broadcast.
 */
package com.telvavel.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

public class NetworkBroadcastReceiver extends BroadcastReceiver {

    // Required empty constructor
    public NetworkBroadcastReceiver() {

    }

    private String TAG = "NetworkBroadcastReceiver";

    /**
     * Holds the result of the last onReceive on this instance.
     */
    public boolean connected = false;

    Context ctx;


    @Override
    public void onReceive(Context ctx, Intent intent) {

        this.ctx = ctx;

        ConnectivityManager cm =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no active network, and that case is
        // reported as not connected.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // The connecting state also counts as connected, so a network that is still coming up
        // reports true.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            connected = true;
            sendBroadcastMessage(connected);
        } else {
            connected = false;
            sendBroadcastMessage(connected);
        }

    }

    private void sendBroadcastMessage(Boolean status) {
        Intent intent = new Intent("CONNECTIVITY");
        intent.putExtra("isConnected", status);
        // Broadcasts through MyApplication's context rather than the ctx argument, so only
        // receivers registered with LocalBroadcastManager in this process receive it.
        LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(intent);
    }


}
