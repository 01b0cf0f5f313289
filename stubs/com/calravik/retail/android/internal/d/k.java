/*
 * Stand-in for the location-offers SDK's action names (not served by any registry): a name
 * qualified with the app's package.
 */
package com.calravik.retail.android.internal.d;

import android.content.Context;

public final class k {

    private k() {
    }

    public static String a(Context context, String name) {
        return context.getPackageName() + "." + name;
    }
}
