/*
 * Stand-in for the location-offers SDK's logger (not served by any registry): android.util.Log.
 */
package com.calravik.retail.android.internal.d;

import android.content.Context;
import android.util.Log;

public final class g {

    private g() {
    }

    public static void a(Context context, String tag, String message) {
        Log.i(tag, message);
    }

    public static void a(Context context, String tag, String message, Exception exception) {
        Log.e(tag, message, exception);
    }
}
