/*
 * Stand-in for Play Services' LocationListener (com.google.android.gms, not served in this form
 * by any registry).
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
