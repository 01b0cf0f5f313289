/*
 * Stand-in for Parse's ParseInstallation (com.parse). Parse's server is not rebuilt: the one
 * installation of this device is saved with no network, and the save is logged.
 */
package com.parse;

import android.util.Log;

public final class ParseInstallation {

    private static final ParseInstallation CURRENT = new ParseInstallation();

    private ParseInstallation() {
    }

    public static ParseInstallation getCurrentInstallation() {
        return CURRENT;
    }

    public void saveInBackground() {
        Log.i("ParseInstallation", "Installation saved");
    }
}
