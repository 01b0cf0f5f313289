/*
 * Stand-in for the location-offers SDK's pending intent manager (not served by any registry).
 */
package com.calravik.retail.android.internal.a;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public final class q {

    private final Context context;

    public q(Context context) {
        this.context = context;
    }

    public PendingIntent a(int requestCode, Intent intent, int flags) {
        return PendingIntent.getService(context, requestCode, intent, flags);
    }

    public void a(PendingIntent pendingIntent) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
    }
}
