/*
 * Stand-in for the location-offers SDK's location listener (not served by any registry): called
 * back when the location watcher has taken a fix.
 */
package com.calravik.retail.android.internal.d;

public interface b {
    void a();
}
