/*
 * Android service that carries out Plot control intents. onStartCommand compares the incoming
 * action with names built by internal.d.k.a and routes it to a private handler, and most handlers
 * wrap their work in a k callback passed to component.b().a. The component obtained in onCreate is
 * shared by every handler. A location_request PendingIntent with request code 0 is created, probed
 * and cancelled through component.d(), and whether it exists decides whether monitoring is
 * refreshed. scheduleStopCheck arms a 500 ms timer task that calls stopSelf when component.b().a()
 * returns false, and each new start command cancels a pending task first.
 */
package com.calravik.retail.android;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcelable;

import com.calravik.retail.android.internal.a.j;
import com.calravik.retail.android.internal.a.q;
import com.calravik.retail.android.internal.c.k;
import com.calravik.retail.android.internal.c.p;
import com.calravik.retail.android.internal.d.g;
import com.calravik.retail.android.internal.d.i;
import com.calravik.retail.android.internal.d.l;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Background service for Plot.
 */
public final class PlotBackgroundService extends Service {
    private static final String TAG = "Plot/PlotBackgroundService";

    /**
     * Holds the service itself; it is used as the context for intent names, explicit components,
     * broadcasts and logging.
     */
    private Context context = this;

    /**
     * Assigned in onCreate only while null; every handler dereferences it, so if onCreate fails to
     * build it, later calls throw into their catch blocks.
     */
    private a component;

    /**
     * timer and timerTask are shared between the main thread and the Timer thread; the task clears
     * both fields after it runs.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;

    /**
     * Reinitialize the Plot module.
     */
    private void reloadSettings() {
        // Steps run in a strict chain: inside the k callback, settings.b is given a listener, and
        // only when that listener fires are settings.c, component.f().a and then updateMonitoring
        // called.
        component.b().a(new k() {
            @Override
            public void a() {
                final p settings = component.g();
                settings.b(new p.a() {
                    @Override
                    public void a(boolean x) {
                        settings.c();
                        component.f().a();
                        updateMonitoring();
                    }
                });
            }
        });
    }

    /**
     * Three optional extras are applied in order: a first-run enable, the cooldown period and the
     * public token, and their results are gathered into one updateMonitoring call at the end.
     */
    private void handleInit(final Intent intent) {
        component.b().a(new k() {
            @Override
            public void a() {
                j notifications = component.k();
                boolean firstRun = notifications.a().b();
                boolean shouldUpdateMonitoring = false;

                // The first-run flag applies only while no enabled state is stored.
                if (firstRun && intent.getBooleanExtra("enable_on_first_run", false)) {
                    notifications.a(true);
                }

                if (intent.hasExtra("cooldown_period")) {
                    i<Integer> cooldownPeriod = notifications.s();

                    // Monitoring is refreshed only when cooldownPeriod.b() is false and the stored
                    // value exceeds the new one: stored 600 and new 300 refreshes, stored 300 and
                    // new 600 does not, although the 600 is still stored below.
                    if (!cooldownPeriod.b() && cooldownPeriod.a() > intent.getIntExtra("cooldown_period", 0)) {
                        shouldUpdateMonitoring = true;
                    }

                    notifications.c(intent.getIntExtra("cooldown_period", 0));
                }

                if (intent.hasExtra("public_token")) {
                    i<String> publicToken = notifications.c();
                    String token = intent.getStringExtra("public_token");

                    // Trace: when publicToken.b() is true, no reload happens and
                    // shouldUpdateMonitoring becomes true; when it is false and the token differs,
                    // reloadSettings runs and shouldUpdateMonitoring becomes false, replacing any
                    // true set by the cooldown check. An equal token changes nothing.
                    if (publicToken.b() || !publicToken.a().equals(token)) {
                        if (!publicToken.b()) {
                            reloadSettings();
                        }
                        // a first token only needs monitoring updated, a changed one reloads settings
                        shouldUpdateMonitoring = publicToken.b();
                        notifications.b(token);
                    }
                }

                if (shouldUpdateMonitoring) {
                    updateMonitoring();
                }
            }
        });
    }

    /**
     * The handler runs the k callback, which passes the notification, its PendingIntent and the
     * landing-page flag to component.f().a.
     */
    private void handleClickedNotification(final FilterableNotification notification, final PendingIntent pendingIntent, final boolean landingPage) {
        notification.getId(); // fails fast when no notification was passed
        component.b().a(new k() {
            @Override
            public void a() {
                component.f().a(notification, pendingIntent, landingPage);
            }
        });
    }

    /**
     * Builds the response action, pins it to replyToClass inside this app's package through
     * ComponentName, and broadcasts the list returned by settings.a() as the notifications extra.
     */
    private void replyNotifications(final String replyToClass) {
        component.b().a(new k() {
            @Override
            public void a() {
                p settings = component.g();
                ArrayList<FilterableNotification> notifications = settings.a();
                Intent i = new Intent(com.calravik.retail.android.internal.d.k.a(context, "plot.internal.list_notifications_response"));
                i.setComponent(new ComponentName(context, replyToClass));
                i.putExtra("notifications", notifications);
                context.sendBroadcast(i);
            }
        });
    }

    private void showNotifications(final List<FilterableNotification> filteredNotifications, final List<FilterableNotification> allNotifications) {
        component.b().a(new k() {
            @Override
            public void a() {
                component.f().a(filteredNotifications, allNotifications);
            }
        });
    }

    /**
     * Cancels the pending location_request intent rather than issuing a request; onServiceStopped
     * and onDestroy call it.
     */
    private void requestLocation() {
        cancelPendingAction(com.calravik.retail.android.internal.d.k.a(context, "plot.internal.location_request"));
    }

    /**
     * Works like replyNotifications, but replies on the get_status_response action with the string
     * from settings.b() in the status extra.
     */
    private void replyStatus(final String replyToClass) {
        component.b().a(new k() {
            @Override
            public void a() {
                p settings = component.g();
                String currentStatus = settings.b();
                Intent i = new Intent(com.calravik.retail.android.internal.d.k.a(context, "plot.internal.get_status_response"));
                i.setComponent(new ComponentName(context, replyToClass));
                i.putExtra("status", currentStatus);
                context.sendBroadcast(i);
            }
        });
    }

    /**
     * A fresh location_request intent is scheduled first, then the disable_service event is
     * recorded only if the flag was true, so repeated stops record it once. After the flag is
     * cleared, onServiceStopped runs from the settings listener, where it cancels that same intent
     * again.
     */
    private void stopPlot() {
        scheduleLocationRequest();
        component.b().a(new k() {
            @Override
            public void a() {
                if (component.k().a().a(false)) {
                    Date date = component.a().a();
                    component.c().a(component.i().a(), "disable_service", date);
                }

                g.a(context, TAG, "Disabling Plot plugin.");

                component.k().a(false);

                component.g().b(new p.a() {
                    @Override
                    public void a(boolean x) {
                        onServiceStopped();
                    }
                });
            }
        });
    }

    /**
     * A found intent is removed through the manager and also cancelled itself. The component and
     * request code 0 must match scheduleLocationRequest.
     */
    private void cancelPendingAction(String action) {
        q manager = component.d();

        // PendingIntents match on action, data and component, so the intent here must be built
        // exactly as in scheduleLocationRequest and isLocationRequestScheduled.
        PendingIntent pendingIntent = manager.a(0, new Intent(action, null, context, PlotBackgroundService.class), PendingIntent.FLAG_UPDATE_CURRENT);

        if (pendingIntent != null) {
            manager.a(pendingIntent);
            pendingIntent.cancel();
        }
    }

    private void startPlot() {
        component.b().a(new k() {
            @Override
            public void a() {
                j notifications = component.k();

                // The enable_service event is recorded only on a change from disabled, so a second
                // start with the flag already true logs nothing.
                if (!notifications.a().a(false)) {
                    Date date = component.a().a();

                    component.c().a(component.i().a(), "enable_service", date);
                }

                g.a(context, TAG, "Enabling Plot plugin.");

                notifications.a(true);
            }
        });
    }

    /**
     * Treats a non-null result from the FLAG_NO_CREATE lookup as scheduled; onStartCommand skips
     * updateMonitoring when this is true and the action is not location_request.
     */
    private boolean isLocationRequestScheduled() {
        q manager = component.d();

        PendingIntent pendingIntent = manager.a(
                0, new Intent(com.calravik.retail.android.internal.d.k.a(context, "plot.internal.location_request"), null, context, PlotBackgroundService.class), PendingIntent.FLAG_NO_CREATE);

        return pendingIntent != null;
    }

    private void scheduleLocationRequest() {
        q manager = component.d();

        // FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent; the returned value is
        // not kept.
        manager.a(
                0, new Intent(com.calravik.retail.android.internal.d.k.a(context, "plot.internal.location_request"), null, context, PlotBackgroundService.class), PendingIntent.FLAG_CANCEL_CURRENT);

    }

    /**
     * After component.h().a() runs, an enabled flag passes listener to component.e().a so a stop
     * check follows later; a disabled flag schedules the stop check at once.
     */
    private void updateMonitoring() {
        component.b().a(new k() {
            @Override
            public void a() {
                component.h().a();
                j notifications = component.k();
                boolean enabled = notifications.a().a(false);
                if (enabled) {
                    component.e().a(listener);
                } else {
                    scheduleStopCheck();
                }
            }
        });
    }

    /**
     * The location intent is cancelled before the k callback runs component.j().b() and arms the
     * stop check.
     */
    private void onServiceStopped() {
        requestLocation();
        component.b().a(new k() {
            @Override
            public void a() {
                component.j().b();
                scheduleStopCheck();
            }
        });
    }

    /**
     * Acts only while the flag is enabled, passing listener to component.j().a; when disabled,
     * nothing runs.
     */
    private void watchdog() {
        component.b().a(new k() {
            @Override
            public void a() {
                if (component.k().a().a(false)) {
                    component.j().a(listener);
                }
            }
        });
    }

    /**
     * Only one stop check is pending at a time: a new call cancels the old task before scheduling
     * a replacement on the same Timer.
     */
    private void scheduleStopCheck() {
        if (timerTask != null) {
            timerTask.cancel();
        }

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The service stops itself only when component.b().a() returns false; either way
                // the timer is torn down.
                if (!component.b().a()) {
                    stopSelf();
                }

                // A cancelled Timer cannot take new tasks, so both fields are nulled and the next
                // scheduleStopCheck creates a new Timer.
                timer.cancel();
                timer = null;
                timerTask = null;
            }
        };

        if (timer == null) {
            timer = new Timer();
        }

        timer.schedule(timerTask, 500);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // Built from the application context, so the component does not hold on to this
            // service instance.
            if (component == null) component = d.a(context.getApplicationContext());

            component.b().a(new k() {
                @Override
                public void a() {
                    component.j().a();
                }
            });
        } catch (Exception e) {
            g.a(context, TAG, "Unhandled exception in onCreate", e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            component.b().a(new k() {
                @Override
                public void a() {
                    // Cancels the location intent unless the stored flag equals l<Boolean>(true);
                    // this comparison relies on l's equals.
                    if (!component.k().a().equals(new l<Boolean>(true))) {
                        requestLocation();
                    }
                }
            });

            // A pending stop check must not outlive the service, nor its timer thread.
            if (timer != null) {
                timer.cancel();
            }

            super.onDestroy();
        } catch (Exception e) {
            g.a(context, TAG, "Unhandled exception in onDestroy", e);
        }
    }

    /**
     * Passed to component.e().a and component.j().a; each call back into it re-arms the stop
     * check.
     */
    private final com.calravik.retail.android.internal.d.b listener = new com.calravik.retail.android.internal.d.b() {
        @Override
        public void a() {
            scheduleStopCheck();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Cancels a pending stop check so the service is not stopped while this command is
            // handled; the Timer itself stays alive.
            if (timerTask != null) {
                timerTask.cancel();
            }

            // START_STICKY restarts may deliver a null intent; the action is then null and matches
            // no name, so only the location-request check below can act.
            final String action = intent != null ? intent.getAction() : null;

            if (com.calravik.retail.android.internal.d.k.a(context, "plot.internal.init_service").equals(action)) {
                // Init is handled alone; none of the other dispatch steps run for it.
                handleInit(intent);
            } else {
                if (com.calravik.retail.android.internal.d.k.a(context, "plot.internal.start_service").equals(action)) {
                    startPlot();
                } else if (com.calravik.retail.android.internal.d.k.a(context, "plot.internal.stop_service").equals(action)) {
                    stopPlot();
                    // Returns early so a stop never reaches the monitoring refresh or the reply
                    // handlers.
                    return START_STICKY;
                }

                // For any other action, monitoring is refreshed when no location request is
                // scheduled or the action is location_request itself. For example, start_service
                // with a scheduled request only starts Plot, while without one it also refreshes.
                if (com.calravik.retail.android.internal.d.k.a(context, "plot.internal.watchdog").equals(action)) {
                    watchdog();
                } else if (!isLocationRequestScheduled() || com.calravik.retail.android.internal.d.k.a(context, "plot.internal.location_request").equals(action)) {
                    updateMonitoring();
                }

                if (com.calravik.retail.android.internal.d.k.a(context, "plot.internal.list_notifications").equals(action)) {
                    replyNotifications(intent.getStringExtra("replyToClass"));
                } else if (com.calravik.retail.android.internal.d.k.a(context, "plot.internal.get_status").equals(action)) {
                    replyStatus(intent.getStringExtra("replyToClass"));
                } else {
                    if (com.calravik.retail.android.internal.d.k.a(context, "plot.internal.clicked_notification").equals(action)) {
                        // A missing notification extra makes getId throw inside
                        // handleClickedNotification, and that exception is caught and logged
                        // below.
                        handleClickedNotification((FilterableNotification) intent.getParcelableExtra("notification"), (PendingIntent) intent.getParcelableExtra("pendingIntent"), intent.getBooleanExtra("landingPage", false));
                        scheduleStopCheck();
                    }

                    if ("com.calravik.retail.android.plot.ShowNotifications".equals(action)) {
                        // The class loader must be set before the list extras are read, or
                        // FilterableNotification entries cannot be unparcelled.
                        intent.setExtrasClassLoader(FilterableNotification.class.getClassLoader());
                        List<FilterableNotification> filteredNotifications = new ArrayList<FilterableNotification>();
                        // Both list extras are expected to be present; a missing list makes the
                        // loop throw, and the catch below logs it.
                        for (Parcelable n : intent.getParcelableArrayListExtra("filtered_notifications")) filteredNotifications.add((FilterableNotification) n);
                        List<FilterableNotification> allNotifications = new ArrayList<FilterableNotification>();
                        for (Parcelable n : intent.getParcelableArrayListExtra("all_notifications")) allNotifications.add((FilterableNotification) n);
                        showNotifications(filteredNotifications, allNotifications);
                        scheduleStopCheck();
                    }
                }
            }

        } catch (Exception e) {
            com.calravik.retail.android.internal.d.g.a(context, TAG, "Unhandled exception in onStartCommand", e);
        }

        // START_STICKY asks the system to restart the service after it is killed, and the restart
        // arrives with a null intent.
        return START_STICKY;
    }
}
