/*
 * Stand-in for Parse's PushService (com.parse): the served Parse SDK versions lack
 * setDefaultPushCallback, and Parse's push server is not rebuilt. A push reaches this service as
 * an intent carrying the com.parse.Data JSON, as the push server would deliver it. With a default
 * callback set, it shows a notification that opens that activity with the same extra; with none,
 * a push shows nothing.
 */
package com.parse;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends Service {

    private static final String PREFERENCES = "com.parse.push";
    private static final String DEFAULT_CALLBACK = "defaultPushCallback";
    private static final String DATA = "com.parse.Data";

    /** Keeps the activity that a push opens; null for none. */
    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(DEFAULT_CALLBACK, cls == null ? null : cls.getName()).commit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String callback = getSharedPreferences(PREFERENCES, MODE_PRIVATE).getString(DEFAULT_CALLBACK, null);
        String data = intent == null ? null : intent.getStringExtra(DATA);
        if (callback != null && data != null) {
            Intent open = new Intent().setClassName(this, callback).putExtra(DATA, data)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String alert;
            try {
                alert = new JSONObject(data).optString("alert");
            } catch (JSONException e) {
                alert = data;
            }
            // The title is always the app label, where Parse uses the push's "title" field when
            // the push has one.
            Notification notification = new Notification.Builder(this)
                    .setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                    .setContentText(alert)
                    .setContentIntent(PendingIntent.getActivity(this, startId, open, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setAutoCancel(true)
                    .build();
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(startId, notification);
        }
        // Stops after each push, unlike Parse's PushService, which keeps running to hold its push
        // connection.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
