/*
 * Stand-in for the location-offers SDK's clock (not served by any registry).
 */
package com.calravik.retail.android.internal.d;

import java.util.Date;

public final class e {

    /** Now. */
    public Date a() {
        return new Date();
    }
}
