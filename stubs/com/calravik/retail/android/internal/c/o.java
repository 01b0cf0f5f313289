/*
 * Stand-in for the location-offers SDK's location watching (not served by any registry). The
 * device's location is not rebuilt: a fix is the location client's last location.
 */
package com.calravik.retail.android.internal.c;

import android.content.Context;
import android.location.Location;

import com.calravik.retail.android.internal.d.b;
import com.google.android.gms.location.LocationClient;

public final class o {

    private final LocationClient locationClient;
    private Location lastFix;

    public o(Context context) {
        locationClient = new LocationClient(context, null, null);
    }

    /** Takes a fix. */
    public void a() {
        lastFix = locationClient.getLastLocation();
    }

    /** Takes a fix, then calls the listener back. */
    public void a(b listener) {
        a();
        listener.a();
    }

    /** Stops watching: the last fix is dropped. */
    public void b() {
        lastFix = null;
    }
}
