/*
 * Stand-in for the location-offers SDK's notifications (not served by any registry): posts an
 * Android notification for each offer to show, keeps all of them for list_notifications, and
 * handles a tap, which comes back to PlotBackgroundService as clicked_notification.
 */
package com.calravik.retail.android.internal.c;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calravik.retail.android.FilterableNotification;
import com.calravik.retail.android.PlotBackgroundService;
import com.calravik.retail.android.internal.d.g;
import com.calravik.retail.android.internal.d.k;

import java.util.ArrayList;
import java.util.List;

public final class n {

    private static final String TAG = "Plot/Notifications";

    private final Context context;
    private final NotificationManager manager;
    private final List<FilterableNotification> lastShown;
    private final List<String> posted = new ArrayList<String>();

    public n(Context context, List<FilterableNotification> lastShown) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.lastShown = lastShown;
    }

    public void a(List<FilterableNotification> filtered, List<FilterableNotification> all) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent openApp = PendingIntent.getActivity(context, 0, launch, 0);
        for (FilterableNotification notification : filtered) {
            Intent click = new Intent(k.a(context, "plot.internal.clicked_notification"), null, context, PlotBackgroundService.class)
                    .putExtra("notification", notification)
                    .putExtra("pendingIntent", openApp)
                    .putExtra("landingPage", notification.getLandingPage() != null);
            manager.notify(notification.getId(), 0, new Notification.Builder(context)
                    .setSmallIcon(android.R.drawable.ic_dialog_map)
                    .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                    .setContentText(notification.getMessage())
                    .setContentIntent(PendingIntent.getService(context, notification.getId().hashCode(), click, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setAutoCancel(true)
                    .build());
            posted.add(notification.getId());
        }
        lastShown.clear();
        lastShown.addAll(all);
    }

    /** A tap: with landingPage the notification's landing page opens, else the pendingIntent is sent. */
    public void a(FilterableNotification notification, PendingIntent pendingIntent, boolean landingPage) {
        if (landingPage) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notification.getLandingPage()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (pendingIntent != null) {
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                g.a(context, TAG, "The notification's intent was cancelled", e);
            }
        }
    }

    /** Cancels the notifications this posted. */
    public void a() {
        for (String id : posted) {
            manager.cancel(id, 0);
        }
        posted.clear();
    }
}
