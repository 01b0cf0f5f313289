/*
 * Stand-in for Parse's ParseAnalytics (com.parse). Parse's server is not rebuilt: an open is
 * recorded in the device log.
 */
package com.parse;

import android.content.Intent;
import android.util.Log;

public final class ParseAnalytics {

    private ParseAnalytics() {
    }

    public static void trackAppOpened(Intent intent) {
        String data = intent == null ? null : intent.getStringExtra("com.parse.Data");
        Log.i("ParseAnalytics", data == null ? "App opened" : "App opened from push " + data);
    }
}
