/*
 * Stand-in for the location-offers SDK's task (not served by any registry): one step of work for
 * the serial task queue.
 */
package com.calravik.retail.android.internal.c;

public interface k {
    void a();
}
