/*
 * Stand-in for the old Play Services LocationClient (com.google.android.gms, not served in this
 * form by any registry), over Android's LocationManager: connect() answers onConnected once on
 * the main thread; getLastLocation() is the newest last known location of the providers.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final LocationManager locationManager;
    private final ConnectionCallbacks callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<android.location.LocationListener> updates = new ArrayList<android.location.LocationListener>();
    /** Connecting or connected: a connect() then does nothing until disconnect(). */
    private boolean connected;

    /**
     * failedListener is ignored here; Play Services calls it when connecting fails.
     */
    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callbacks = callbacks;
    }

    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
        for (android.location.LocationListener listener : updates) {
            locationManager.removeUpdates(listener);
        }
        updates.clear();
    }

    /**
     * Reads the providers' last known locations directly, where Play Services gives its fused
     * location.
     */
    public Location getLastLocation() {
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /** Hands each provider's updates to the listener until disconnect(). */
    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        updates.add(forward);
        for (String provider : locationManager.getProviders(true)) {
            // The request is ignored: each enabled provider reports every change (0 ms, 0 m),
            // unlike Play Services, which follows the request's interval and priority.
            locationManager.requestLocationUpdates(provider, 0, 0, forward, Looper.getMainLooper());
        }
    }
}
