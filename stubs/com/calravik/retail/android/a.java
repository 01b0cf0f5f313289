/*
 * Stand-in for the location-offers SDK's component (com.calravik.retail.android, not served by
 * any registry): holds the parts that PlotBackgroundService uses. e(), h() and j() are the one
 * location watcher; c() and i() the one record of the installation.
 */
package com.calravik.retail.android;

import android.content.Context;

import com.calravik.retail.android.internal.a.h;
import com.calravik.retail.android.internal.a.j;
import com.calravik.retail.android.internal.a.q;
import com.calravik.retail.android.internal.c.m;
import com.calravik.retail.android.internal.c.n;
import com.calravik.retail.android.internal.c.o;
import com.calravik.retail.android.internal.c.p;
import com.calravik.retail.android.internal.d.e;

import java.util.ArrayList;

public final class a {

    final Context context;
    private final e clock = new e();
    private final m queue = new m();
    private final h installation;
    private final q pendingIntents;
    private final o locations;
    private final n notifications;
    private final p settings;
    private final j state;

    a(Context context) {
        this.context = context;
        ArrayList<FilterableNotification> lastShown = new ArrayList<FilterableNotification>();
        installation = new h(context);
        pendingIntents = new q(context);
        locations = new o(context);
        notifications = new n(context, lastShown);
        state = new j(context);
        settings = new p(context, state, lastShown);
    }

    public e a() {
        return clock;
    }

    public m b() {
        return queue;
    }

    public h c() {
        return installation;
    }

    public q d() {
        return pendingIntents;
    }

    public o e() {
        return locations;
    }

    public n f() {
        return notifications;
    }

    public p g() {
        return settings;
    }

    public o h() {
        return locations;
    }

    public h i() {
        return installation;
    }

    public o j() {
        return locations;
    }

    public j k() {
        return state;
    }
}
