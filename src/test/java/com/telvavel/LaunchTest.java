/*
 * Checks that the splash screen opens the home page after a fixed delay, and that the home page
 * loads the right start page. When the device is offline, both screens show a network alert and
 * check again after the user taps OK. Time moves only when idleFor advances it, so each test steps
 * the clock past the delays it expects. setOnline changes what later checks see, so calling it
 * between an OK tap and the recheck decides whether the recheck succeeds.
 */
package com.telvavel;

import static com.telvavel.TestSupport.idleFor;
import static com.telvavel.TestSupport.loadedUrl;
import static com.telvavel.TestSupport.openCordovaApp;
import static com.telvavel.TestSupport.setOnline;
import static com.telvavel.TestSupport.showingAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The splash screen and the home page. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static AlertDialog networkAlert() {
        return showingAlert(R.string.network_error);
    }

    @Test
    public void onlineSplashOpensHomePageAfterThreeSeconds() {
        SplashActivity splash = splash();
        // The 2900 ms step starts nothing, and the next 100 ms brings the total to exactly 3000.
        // This pins the start to the three-second mark, not earlier.
        idleFor(2900);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idleFor(100);
        assertEquals(CordovaApp.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue("splash left under the home page", splash.isFinishing());
    }

    @Test
    public void backOnSplashBeforeDelayOpensNothing() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(1000);
        splash.get().onBackPressed();
        // Destroying the activity after back, and then idling well past the 3000 ms delay, shows
        // that the pending start is dropped and not fired later.
        splash.pause().stop().destroy();
        idleFor(3000);
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }

    @Test
    public void offlineSplashAlertRechecksAfterOkAndOpensHomePageWhenConnected() {
        setOnline(false);
        SplashActivity splash = splash();
        networkAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After OK the splash checks again 1500 ms later. Still offline, it shows the alert a
        // second time, and the broadcast below must dismiss that alert.
        idleFor(1500);
        AlertDialog again = networkAlert();

        // Any sender of a local CONNECTIVITY broadcast with isConnected true ends the wait.
        // idleFor(0) then runs the queued work without moving the clock.
        LocalBroadcastManager.getInstance(splash).sendBroadcast(new Intent("CONNECTIVITY").putExtra("isConnected", true));
        idleFor(0);
        assertFalse(again.isShowing());
        assertEquals(CordovaApp.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void okOnSplashAlertOpensHomePageOnceOnline() {
        setOnline(false);
        SplashActivity splash = splash();
        networkAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        setOnline(true);
        // The device is online by the time of the 1500 ms recheck, so the recheck opens the home
        // page without a new alert.
        idleFor(1500);
        assertEquals(CordovaApp.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homePageLoadsStartPageWithCookie() {
        CordovaApp app = openCordovaApp();
        assertEquals("http://m.storefront.example", loadedUrl(app));
        // Besides loading the phone page, the home page sets this cookie for that host.
        assertEquals("mw-phonegap-android=true", CookieManager.getInstance().getCookie("http://m.storefront.example"));
    }

    @Test
    @Config(qualifiers = "large-mdpi")
    public void largeTabletLoadsTabletPage() {
        assertEquals("http://t.storefront.example", loadedUrl(openCordovaApp()));
    }

    @Test
    public void offlineHomePageRetriesAfterOk() {
        setOnline(false);
        CordovaApp app = openCordovaApp();
        // While offline, no page is loaded at all.
        assertNull(loadedUrl(app));
        networkAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(1500);
        // The first recheck is still offline and shows the alert again. OK is tapped on it before
        // going online, so the second recheck after 1500 ms loads the start page.
        networkAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        setOnline(true);
        idleFor(1500);
        assertEquals("http://m.storefront.example", loadedUrl(app));
    }
}
