/*
 * Stand-in for the location-offers SDK's settings (not served by any registry). The SDK's server
 * is not rebuilt: storing the settings records when they were stored.
 */
package com.calravik.retail.android.internal.c;

import android.content.Context;

import com.calravik.retail.android.FilterableNotification;
import com.calravik.retail.android.internal.a.j;

import java.util.ArrayList;

public final class p {

    public interface a {
        void a(boolean x);
    }

    private final Context context;
    private final j state;
    private final ArrayList<FilterableNotification> lastShown;

    public p(Context context, j state, ArrayList<FilterableNotification> lastShown) {
        this.context = context;
        this.state = state;
        this.lastShown = lastShown;
    }

    /** The notifications the service last showed, all of them. */
    public ArrayList<FilterableNotification> a() {
        return new ArrayList<FilterableNotification>(lastShown);
    }

    public String b() {
        return state.a().a(false) ? "enabled" : "disabled";
    }

    /** Stores the settings, then calls back. */
    public void b(a callback) {
        context.getSharedPreferences("plot", Context.MODE_PRIVATE).edit()
                .putLong("settings_stored", System.currentTimeMillis()).commit();
        callback.a(true);
    }

    /** Clears the kept notifications. */
    public void c() {
        lastShown.clear();
    }
}
