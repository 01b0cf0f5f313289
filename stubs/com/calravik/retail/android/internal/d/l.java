/*
 * Stand-in for the location-offers SDK's stored value (not served by any registry): equal to
 * another l of the same value.
 */
package com.calravik.retail.android.internal.d;

public final class l<T> extends i<T> {

    public l(T value) {
        super(value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof l && value.equals(((l<?>) other).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
