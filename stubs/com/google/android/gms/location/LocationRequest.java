/*
 * Stand-in for Play Services' LocationRequest (com.google.android.gms, not served in this form by
 * any registry). The app sets nothing on it.
 */
package com.google.android.gms.location;

public final class LocationRequest {

    private LocationRequest() {
    }

    public static LocationRequest create() {
        // Holds no interval or priority, unlike the Play Services request, which create() gives
        // defaults.
        return new LocationRequest();
    }
}
