/*
 * Stand-in for Apache Cordova 3's CallbackContext: answers one call of the page. The answer
 * reaches the page as cordova.callbackFromNative(callbackId, success, message), evaluated on the
 * UI thread, whatever thread or activity answers.
 */
package org.apache.cordova;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

public class CallbackContext {

    private final String callbackId;
    private final WebView webView;

    public CallbackContext(String callbackId, WebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void success(String message) {
        send(true, message);
    }

    public void error(String message) {
        send(false, message);
    }

    /**
     * Sends every answer, where Cordova's CallbackContext drops a second answer to the same call
     * unless the callback is kept.
     */
    private void send(boolean success, String message) {
        final String script = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
                + success + "," + JSONObject.quote(message) + ")";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }
}
