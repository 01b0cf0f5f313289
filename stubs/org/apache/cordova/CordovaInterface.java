/*
 * Stand-in for Apache Cordova 3's CordovaInterface: what a plugin may ask of the activity that
 * hosts it. Written from this app's callers.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {

    Activity getActivity();

    void setActivityResultCallback(CordovaPlugin plugin);

    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

    ExecutorService getThreadPool();
}
