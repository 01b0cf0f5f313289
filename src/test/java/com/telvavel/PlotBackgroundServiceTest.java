/*
 * Drives PlotBackgroundService the way Android does, with one startCommand per intent, mostly with
 * actions under the com.telvavel.plot.internal. prefix. After each command, the main looper idles
 * so that posted work finishes. Tests then read back stored values and events through component(),
 * the posted notifications through NotificationManager, and replies from the broadcasts the
 * service sent. Each test gets its own created service, and every command gets a new startId.
 */
package com.telvavel;

import static com.telvavel.TestSupport.context;
import static com.telvavel.TestSupport.mainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calravik.retail.android.FilterableNotification;
import com.calravik.retail.android.PlotBackgroundService;
import com.calravik.retail.android.a;
import com.calravik.retail.android.d;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The location-offers service, driven by intents as Android drives it. */
@RunWith(RobolectricTestRunner.class)
public class PlotBackgroundServiceTest {

    private static final String ACTIONS = "com.telvavel.plot.internal.";
    /**
     * SHOES has a landing url and BAGS has none. This lets the click test cover both the
     * landing-page path and the pending-intent path.
     */
    private static final FilterableNotification SHOES = new FilterableNotification("1", "Shoes 20% off", "http://m.storefront.example/shoes");
    private static final FilterableNotification BAGS = new FilterableNotification("2", "Bags 10% off", null);

    /**
     * JUnit creates a new test instance for every test, so each test starts a fresh service at
     * startId 0.
     */
    private final ServiceController<PlotBackgroundService> service = Robolectric.buildService(PlotBackgroundService.class).create();
    private int startId;

    private static a component() {
        return d.a(context().getApplicationContext());
    }

    private void send(Intent intent) {
        // Each command gets the next id, 1, 2, 3 and so on, as Android would give them.
        service.withIntent(intent).startCommand(0, ++startId);
        mainLooper().idle();
    }

    private void send(String action) {
        send(new Intent(ACTIONS + action));
    }

    private static boolean enabled() {
        return component().k().a().a(false);
    }

    private static List<String> events() throws Exception {
        JSONArray events = component().c().b();
        List<String> names = new ArrayList<String>();
        // Only each event's name is kept, so assertions compare the names and their order.
        for (int i = 0; i < events.length(); i++) {
            names.add(events.getJSONObject(i).getString("name"));
        }
        return names;
    }

    private static int posted() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    private void show(List<FilterableNotification> filtered, List<FilterableNotification> all) {
        // This action sits outside the ACTIONS prefix, and carries the notifications to post and
        // the full list separately.
        send(new Intent("com.calravik.retail.android.plot.ShowNotifications")
                .putParcelableArrayListExtra("filtered_notifications", new ArrayList<FilterableNotification>(filtered))
                .putParcelableArrayListExtra("all_notifications", new ArrayList<FilterableNotification>(all)));
    }

    private Intent reply(String action) {
        // The service replies by broadcast to the class named in replyToClass. The newest
        // broadcast must carry the action with _response added, addressed to that class.
        send(new Intent(ACTIONS + action).putExtra("replyToClass", "com.telvavel.OffersReceiver"));
        List<Intent> broadcasts = shadowOf(context()).getBroadcastIntents();
        Intent reply = broadcasts.get(broadcasts.size() - 1);
        assertEquals(ACTIONS + action + "_response", reply.getAction());
        assertEquals("com.telvavel.OffersReceiver", reply.getComponent().getClassName());
        return reply;
    }

    @Test
    public void initStoresTokenAndCooldownAndEnablesOnFirstRunOnly() {
        send(new Intent(ACTIONS + "init_service").putExtra("public_token", "pk-1")
                .putExtra("cooldown_period", 30).putExtra("enable_on_first_run", true));
        assertEquals("pk-1", component().k().c().a());
        assertEquals(Integer.valueOf(30), component().k().s().a());
        // With enable_on_first_run, the first init switches the service on.
        assertTrue(enabled());

        send("stop_service");
        send(new Intent(ACTIONS + "init_service").putExtra("enable_on_first_run", true));
        // After a stop, a second init with the same flag leaves the service off, so the flag
        // counts on the first run only.
        assertFalse(enabled());
    }

    @Test
    public void changedTokenReloadsSettings() {
        send(new Intent(ACTIONS + "init_service").putExtra("public_token", "pk-1"));
        show(List.of(SHOES), List.of(SHOES, BAGS));
        send(new Intent(ACTIONS + "init_service").putExtra("public_token", "pk-1"));
        // Repeating the same token leaves the one posted notification in place.
        assertEquals(1, posted());

        send(new Intent(ACTIONS + "init_service").putExtra("public_token", "pk-2"));
        assertEquals("pk-2", component().k().c().a());
        // A new token clears the posted notification and the list that list_notifications returns.
        assertEquals(0, posted());
        assertTrue(((List<?>) reply("list_notifications").getParcelableArrayListExtra("notifications")).isEmpty());
    }

    @Test
    public void startEnablesWithOneEventStopDisables() throws Exception {
        send("start_service");
        send("start_service");
        assertTrue(enabled());
        // Starting twice records only one enable_service event, so a repeated start is not logged
        // again.
        assertEquals(List.of("enable_service"), events());

        send("stop_service");
        assertFalse(enabled());
        assertEquals(List.of("enable_service", "disable_service"), events());
        // With FLAG_NO_CREATE, getService returns null when no matching PendingIntent exists, so
        // stop must have cancelled the location_request intent.
        assertNull("location request left scheduled", PendingIntent.getService(context(), 0,
                new Intent(ACTIONS + "location_request", null, context(), PlotBackgroundService.class), PendingIntent.FLAG_NO_CREATE));
    }

    @Test
    public void getStatusRepliesWithStatus() {
        // A new service reports disabled until start_service.
        assertEquals("disabled", reply("get_status").getStringExtra("status"));
        send("start_service");
        assertEquals("enabled", reply("get_status").getStringExtra("status"));
    }

    @Test
    public void showNotificationsPostsFilteredAndListRepliesWithAllLastShown() {
        show(List.of(SHOES), List.of(SHOES, BAGS));
        assertEquals(1, posted());
        List<FilterableNotification> listed = reply("list_notifications").getParcelableArrayListExtra("notifications");
        assertEquals(2, listed.size());
        // Only the filtered notification is posted, but list_notifications returns the full list
        // in its given order, with BAGS second.
        assertEquals("2", listed.get(1).getId());
    }

    @Test
    public void clickedNotificationOpensLandingPageOrSendsItsIntent() {
        // With landingPage set, the click opens the notification's url in a VIEW intent.
        send(new Intent(ACTIONS + "clicked_notification").putExtra("notification", SHOES).putExtra("landingPage", true));
        Intent landing = shadowOf(context()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals(Uri.parse("http://m.storefront.example/shoes"), landing.getData());

        Intent app = new Intent(context(), CordovaApp.class);
        // BAGS has no url, so the click sends the pendingIntent that came with it instead.
        send(new Intent(ACTIONS + "clicked_notification").putExtra("notification", BAGS)
                .putExtra("pendingIntent", PendingIntent.getActivity(context(), 0, app, 0)));
        assertEquals(CordovaApp.class.getName(), shadowOf(context()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void watchdogAndLocationRequestEndInStopCheckWhenIdle() throws Exception {
        send("watchdog");
        // The work runs off the main thread. The pause gives it time to finish: watchdog alone
        // keeps the service running, while location_request ends with the service stopping itself.
        Thread.sleep(700);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        send("location_request");
        Thread.sleep(700);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
