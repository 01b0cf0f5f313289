/*
 * Stores the application context in a static field once the process's Application is created, and
 * keeps a static flag that activityResumed sets and activityPaused clears.
 */
package com.telvavel.utils;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps its context for classes that have none of their own, and whether an
 * activity of the app is in front.
 */
public class MyApplication extends Application {

    private static Context context;
    private static boolean activityVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until onCreate has run, getContext returns null, so nothing may call it before the
        // application object exists.
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
