/*
 * Drives the app's launch under Robolectric: it resolves the package's launch intent and builds
 * the activity that intent names. It then advances the main looper three seconds so that
 * activity's delayed start can fire, builds the activity it started, and prints that activity's
 * class and the last URL its Cordova web view loaded. Both activities go through the same launch
 * helper, so each is created from the exact intent that started it.
 */
package com.telvavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.apache.cordova.CordovaActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: launches the manifest's launcher activity as the launcher would,
 * lets the splash time pass, and prints the activity now in front and the URL its web view loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = launch(launch);
        // idleFor runs every main-looper task due within the next three seconds; if the splash
        // posts its start for later, getNextStartedActivity below gives null and launch fails with
        // a NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity front = launch(shadowOf(splash).getNextStartedActivity());
        System.out.println("In front: " + front.getClass().getName());
        // The cast assumes the front activity extends CordovaActivity; any other activity gives a
        // ClassCastException here.
        System.out.println("Loaded: " + shadowOf(((CordovaActivity) front).appView).getLastLoadedUrl());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // Needs an intent with an explicit component; asSubclass throws ClassCastException when
        // the named class is not an Activity.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // it is returned.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }
}
