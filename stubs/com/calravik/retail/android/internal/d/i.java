/*
 * Stand-in for the location-offers SDK's setting as read back (not served by any registry): b()
 * is true while nothing was stored; a stored value is an l.
 */
package com.calravik.retail.android.internal.d;

public class i<T> {

    final T value;

    public i(T value) {
        this.value = value;
    }

    public boolean b() {
        return value == null;
    }

    /** The stored value; null while nothing was stored. */
    public T a() {
        return value;
    }

    public T a(T defaultValue) {
        return value == null ? defaultValue : value;
    }
}
