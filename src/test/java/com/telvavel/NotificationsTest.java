/*
 * Checks that a Parse push shows a notification, and that tapping it leads through
 * NotificationActivity to CordovaApp loading the push's uri or the start page. Also checks that
 * the system connectivity broadcast is passed on locally and ends the home page's offline state.
 * Further tests run NotificationSettingsPlugin's actions, check the answers they send to the page,
 * and check the settings screen's saved switches. push and openedUrl follow one delivered push
 * from the service to the url CordovaApp loads.
 */
package com.telvavel;

import static com.telvavel.TestSupport.context;
import static com.telvavel.TestSupport.exec;
import static com.telvavel.TestSupport.loadedUrl;
import static com.telvavel.TestSupport.mainLooper;
import static com.telvavel.TestSupport.openCordovaApp;
import static com.telvavel.TestSupport.pageAnswer;
import static com.telvavel.TestSupport.pageCallback;
import static com.telvavel.TestSupport.setOnline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Switch;

import com.parse.PushService;
import com.telvavel.plugins.NotificationSettingsPlugin;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Pushes, connectivity, the settings plugin and screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private static NotificationManager notificationManager() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Parse's push server delivers a push; returns the notification it shows, or null. */
    private static Notification push(String data) {
        // Counting first means only a notification added by this push is returned. For example,
        // with 2 already posted and 3 after, the last one is returned, and with 2 after it returns
        // null. The count plus one also serves as a fresh startId.
        int before = shadowOf(notificationManager()).size();
        Robolectric.buildService(PushService.class, new Intent().putExtra("com.parse.Data", data)).create().startCommand(0, before + 1);
        List<Notification> all = shadowOf(notificationManager()).getAllNotifications();
        return all.size() > before ? all.get(all.size() - 1) : null;
    }

    /** The user taps the push's notification; returns the url that CordovaApp then loads. */
    private static String openedUrl(Notification notification) {
        // The notification's PendingIntent holds the Intent that a tap would send, so the test can
        // start the activity itself.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), tapped.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(NotificationActivity.class, tapped).setup().get();
        Intent home = shadowOf(opened).getNextStartedActivity();
        assertTrue(opened.isFinishing());
        // NotificationActivity only forwards, finishing as it starts CordovaApp. The forwarded
        // intent alone decides the url that CordovaApp loads.
        return loadedUrl(Robolectric.buildActivity(CordovaApp.class, home).setup().get());
    }

    @Test
    public void pushOpensNotificationActivityAndCordovaAppLoadsItsUri() {
        // This must come before the push, since the tap target is read from it.
        PushService.setDefaultPushCallback(context(), NotificationActivity.class);
        String uri = "http://m.storefront.example/offers";
        assertEquals(uri, openedUrl(push("{\"alert\":\"20% off\",\"uri\":\"" + uri + "\"}")));
    }

    @Test
    public void pushOutsideWhitelistOrWithoutAlertOrUriLoadsStartPage() {
        PushService.setDefaultPushCallback(context(), NotificationActivity.class);
        // The four cases are a host outside the whitelist, the right host over https, no alert,
        // and no uri. Any one of them sends CordovaApp to the start page.
        for (String data : new String[] {"{\"alert\":\"Hi\",\"uri\":\"http://elsewhere.example/offers\"}",
                "{\"alert\":\"Hi\",\"uri\":\"https://m.storefront.example/offers\"}",
                "{\"uri\":\"http://m.storefront.example/offers\"}", "{\"alert\":\"Hi\"}"}) {
            assertEquals(data, "http://m.storefront.example", openedUrl(push(data)));
        }
    }

    @Test
    public void connectivityChangeIsRebroadcastLocallyAndReloadsHomePage() {
        final List<Boolean> heard = new ArrayList<Boolean>();
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra would be recorded as true, so only an explicit false shows up as
                // false.
                heard.add(intent.getBooleanExtra("isConnected", true));
            }
        }, new IntentFilter("CONNECTIVITY"));
        setOnline(false);
        CordovaApp app = openCordovaApp();
        // The latest dialog at this point is the offline alert that CordovaApp showed on opening.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        mainLooper().idle();
        assertTrue(alert.isShowing());
        // An offline connectivity change is passed on but leaves the alert up and loads nothing.
        assertNull(loadedUrl(app));

        setOnline(true);
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        mainLooper().idle();
        // Both system broadcasts were relayed, in order. Only the second, online one closes the
        // alert and loads the start page.
        assertEquals(List.of(false, true), heard);
        assertFalse(alert.isShowing());
        assertEquals("http://m.storefront.example", loadedUrl(app));
    }

    @Test
    public void settingsPluginActionsOpenTheirScreens() {
        CordovaApp app = openCordovaApp();
        // Each action below starts its screen straight from CordovaApp, and none of them answers
        // the page.
        exec(app, "NotificationSettingsPlugin", "execute", "[]");
        assertEquals(NotificationSettings.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        exec(app, "NotificationSettingsPlugin", "openLocationServices", "[]");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        exec(app, "NotificationSettingsPlugin", "callNumber", "[\"18005550100\"]");
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:18005550100", dial.getDataString());
        exec(app, "NotificationSettingsPlugin", "openBrowser", "[\"http://help.storefront.example\"]");
        Intent browse = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://help.storefront.example", browse.getDataString());
        assertNull(pageAnswer(app));

        exec(app, "NotificationSettingsPlugin", "share", "[]");
        // An unknown action fails through callback cb1 with this message.
        assertEquals(pageCallback(false, "Invalid action: share"), pageAnswer(app));
        exec(app, "NotificationSettingsPlugin", "callNumber", "[]");
        // callNumber without its argument fails with a JSONException and dials nothing.
        assertTrue(pageAnswer(app).startsWith("cordova.callbackFromNative(\"cb1\",false,\"org.json.JSONException"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The answer is delivered on the main thread, so the looper has to idle before the page
        // sees it.
        new NotificationSettingsPlugin(new CallbackContext("cb1", app.appView)).notificationCallBack(true);
        mainLooper().idle();
        assertEquals(pageCallback(true, "{\"ENABLE_PLOT\":true}"), pageAnswer(app));
    }

    @Test
    public void settingsShowSavedChoicesAndBackAnswersPage() {
        CordovaApp app = openCordovaApp();
        exec(app, "NotificationSettingsPlugin", "execute", "[]");
        ActivityController<NotificationSettings> settings = Robolectric.buildActivity(NotificationSettings.class,
                shadowOf(app).getNextStartedActivity()).setup();
        Switch inStore = settings.get().findViewById(R.id.switch1);
        Switch offers = settings.get().findViewById(R.id.switch2);
        // On first open, before anything is saved, both switches are on.
        assertTrue(inStore.isChecked());
        assertTrue(offers.isChecked());

        inStore.setChecked(false);
        offers.setChecked(false);
        // Back sends the page ENABLE_PLOT false, since both switches are now off, and closes the
        // screen.
        settings.get().onBackPressed();
        mainLooper().idle();
        assertEquals(pageCallback(true, "{\"ENABLE_PLOT\":false}"), pageAnswer(app));
        assertTrue(settings.get().isFinishing());

        // A fresh instance shows both switches off, which proves the choices were saved and are
        // not just held by the view.
        settings = Robolectric.buildActivity(NotificationSettings.class).setup();
        assertFalse(((Switch) settings.get().findViewById(R.id.switch1)).isChecked());
        assertFalse(((Switch) settings.get().findViewById(R.id.switch2)).isChecked());
    }

    @Test
    public void specialOffersSwitchTurnsPushesOffAndOn() {
        String data = "{\"alert\":\"Hi\",\"uri\":\"http://m.storefront.example/offers\"}";
        Switch offers = Robolectric.buildActivity(NotificationSettings.class).setup().get().findViewById(R.id.switch2);
        // While the special-offers switch is off, a push posts no notification. Turning it back on
        // restores the full path to the push's uri.
        offers.setChecked(false);
        assertNull(push(data));
        offers.setChecked(true);
        assertEquals("http://m.storefront.example/offers", openedUrl(push(data)));
    }
}
