/*
 * Stand-in for Apache Cordova 3's JavaScript-to-native bridge. The page calls
 * cordovaNative.exec(service, action, callbackId, argsJson); the plugin that config.xml's
 * <feature> names for the service runs the action, one instance per service.
 */
package org.apache.cordova;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class CordovaBridge {

    private final CordovaInterface cordova;
    private final WebView webView;
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

    CordovaBridge(CordovaInterface cordova, WebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    /** An action that the plugin doesn't know, or that throws, answers the page with an error. */
    @JavascriptInterface
    public void exec(String service, String action, String callbackId, String argsJson) {
        CallbackContext callbackContext = new CallbackContext(callbackId, webView);
        try {
            if (!plugin(service).execute(action, new JSONArray(argsJson), callbackContext)) {
                callbackContext.error("Invalid action: " + action);
            }
        } catch (Exception e) {
            callbackContext.error(e.toString());
        }
    }

    private synchronized CordovaPlugin plugin(String service) throws Exception {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null) {
            plugin = (CordovaPlugin) Class.forName(Config.getPluginClass(service)).newInstance();
            // Only cordova is set; Cordova also calls the plugin's initialize with the activity
            // and web view.
            plugin.cordova = cordova;
            plugins.put(service, plugin);
        }
        return plugin;
    }
}
