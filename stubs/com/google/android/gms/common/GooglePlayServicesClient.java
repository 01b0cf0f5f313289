/*
 * Stand-in for the old Play Services client interface (com.google.android.gms, not served in this
 * form by any registry), with the methods and callbacks this app uses.
 */
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

    void connect();

    void disconnect();

    boolean isConnected();

    boolean isConnecting();

    boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener);

    boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener);

    void registerConnectionCallbacks(ConnectionCallbacks listener);

    void registerConnectionFailedListener(OnConnectionFailedListener listener);

    void unregisterConnectionCallbacks(ConnectionCallbacks listener);

    void unregisterConnectionFailedListener(OnConnectionFailedListener listener);

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
