/*
 * Stand-in for Apache Cordova 3's CordovaActivity, written for this app from its callers: the
 * served Cordova versions have another API and need AARs that no reachable registry serves.
 * onCreate reads config.xml; init() makes the web view with the bridge; loadUrl loads into it.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CordovaActivity extends Activity implements CordovaInterface {

    /** The start page: config.xml's content src, unless a subclass sets another before loading. */
    protected String launchUrl;

    public WebView appView;

    private static final ExecutorService threadPool = Executors.newCachedThreadPool();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config.init(this);
        launchUrl = Config.getStartUrl();
    }

    public void init() {
        appView = new WebView(this);
        appView.getSettings().setJavaScriptEnabled(true);
        appView.addJavascriptInterface(new CordovaBridge(this, appView), "cordovaNative");
        setContentView(appView);
    }

    public void loadUrl(String url) {
        // Needs init() first, where Cordova's loadUrl calls init() itself while there is no web
        // view.
        appView.loadUrl(url);
    }

    public Context getContext() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /** This app's plugins take no activity results through Cordova: CordovaApp handles them. */
    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        // The plugin is dropped, so the result never reaches it, unlike Cordova, which hands it to
        // that plugin.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }
}
