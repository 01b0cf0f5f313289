/*
 * Stand-in for the location-offers SDK's component factory (com.calravik.retail.android, not
 * served by any registry): one component for the application.
 */
package com.calravik.retail.android;

import android.content.Context;

public final class d {

    private static a component;

    private d() {
    }

    public static synchronized a a(Context context) {
        if (component == null || component.context != context) {
            component = new a(context);
        }
        return component;
    }
}
