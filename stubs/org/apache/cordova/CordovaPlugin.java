/*
 * Stand-in for Apache Cordova 3's CordovaPlugin: a native service that the page calls through
 * the bridge. Written from this app's callers.
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {

    /** The hosting activity, set by the bridge when it creates the plugin. */
    public CordovaInterface cordova;

    /** Returns false for an action that the plugin doesn't know. */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }
}
