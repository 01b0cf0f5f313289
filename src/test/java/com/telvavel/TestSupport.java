/*
 * Helpers the Robolectric tests share to set the device's connectivity, drive the main looper and
 * play the page's side of the Cordova bridge. exec hands a call to the bridge with the fixed
 * callback id cb1 and idles the looper. pageAnswer then reads the last script the web view
 * evaluated, and pageCallback builds the string it should equal. Work that leaves the main thread
 * is waited for with await, which keeps idling the looper so anything posted back runs.
 */
package com.telvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.apache.cordova.CordovaBridge;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the tests share: the device's state, the main looper, the page's side of the bridge. */
final class TestSupport {

    private TestSupport() {
    }

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online is a connected, available Wi-Fi network with subtype 0; offline clears the active
        // network, so getActiveNetworkInfo returns null.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static ShadowLooper mainLooper() {
        return shadowOf(Looper.getMainLooper());
    }

    static void idleFor(long millis) {
        mainLooper().idleFor(Duration.ofMillis(millis));
    }

    /** The alert that shows now, with the message of that string resource. */
    static AlertDialog showingAlert(int message) {
        // If no alert was ever shown this is null, and isShowing throws a NullPointerException
        // instead of failing the assertion.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // The resource is resolved through the application context and compared with the dialog's
        // message as plain text.
        assertEquals(context().getString(message), shadowOf(alert).getMessage().toString());
        return alert;
    }

    /** CordovaApp as SplashActivity opens it. */
    static CordovaApp openCordovaApp() {
        return Robolectric.buildActivity(CordovaApp.class, new Intent(context(), CordovaApp.class)).setup().get();
    }

    static String loadedUrl(CordovaApp app) {
        return shadowOf(app.appView).getLastLoadedUrl();
    }

    /** The page calls a plugin through the bridge, as cordova.exec does. */
    static void exec(CordovaApp app, String service, String action, String args) {
        ((CordovaBridge) shadowOf(app.appView).getJavascriptInterface("cordovaNative")).exec(service, action, "cb1", args);
        // Runs what the plugin posted to the main thread, so an answer given there is already in
        // the web view when exec returns; answers from other threads need await.
        mainLooper().idle();
    }

    /** The last answer that the page received. */
    static String pageAnswer(CordovaApp app) {
        // Only the most recent script is kept, so an earlier answer is overwritten by any later
        // evaluation.
        return shadowOf(app.appView).getLastEvaluatedJavascript();
    }

    /** Waits for work that the app hands to other threads, running what they post back. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds 10 ms apart, about three seconds of sleeping; each round idles the main
        // looper so callbacks that worker threads posted back get to run.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            mainLooper().idle();
        }
        // Checked once more after the loop, so a condition that turned true on the last idle still
        // passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    static Intent awaitStarted(final Activity activity) throws InterruptedException {
        // peek waits without taking the intent; the get below then consumes it, so a later call
        // sees the next started activity.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The page calls ScanPlugin's execute; returns the UPC dialog that it shows. */
    static Dialog openUpcPopup(CordovaApp app) throws InterruptedException {
        // Remembered so that a dialog already on screen is not taken for the new one.
        final Dialog before = ShadowDialog.getLatestDialog();
        exec(app, "ScanPlugin", "execute", "[]");
        // The latest dialog must be a different instance and must be showing.
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The page's callback with that outcome and message. */
    static String pageCallback(boolean success, String message) {
        // For example pageCallback(true, "ok") gives cordova.callbackFromNative("cb1",true,"ok");
        // quote adds the surrounding quotes and escapes inner ones.
        return "cordova.callbackFromNative(\"cb1\"," + success + "," + JSONObject.quote(message) + ")";
    }

    static void assertAnswered(CordovaApp app, String upc, String latitude, String longitude) {
        // For upc 123, latitude 1.5 and longitude 2 this is
        // {"upc":"123","latitude":"1.5","longitude":"2"}. That text is then quoted as one JSON
        // string, and the comparison is on exact text, so the answer must give these three keys in
        // this order, with string values.
        String json = "{\"upc\":\"" + upc + "\",\"latitude\":\"" + latitude + "\",\"longitude\":\"" + longitude + "\"}";
        assertEquals(pageCallback(true, json), pageAnswer(app));
    }
}
