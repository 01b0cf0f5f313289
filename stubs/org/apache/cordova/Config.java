/*
 * Stand-in for Apache Cordova 3's Config, written for this app from its callers (the served
 * Cordova versions have another API). Reads the app's res/xml/config.xml: the start page, the
 * whitelist, the preferences and the plugins.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class Config {

    private static String startUrl;
    private static final List<Uri> whitelist = new ArrayList<Uri>();
    private static final Map<String, String> pluginClasses = new HashMap<String, String>();

    /**
     * Reads config.xml and copies its preferences into the activity's launching intent, where an
     * extra of that name is not already set.
     */
    static void init(Activity activity) {
        whitelist.clear();
        pluginClasses.clear();
        Intent intent = activity.getIntent();
        int id = activity.getResources().getIdentifier("config", "xml", activity.getPackageName());
        // Without a config.xml this throws, where Cordova's Config logs the missing file and
        // returns.
        XmlResourceParser xml = activity.getResources().getXml(id);
        try {
            String feature = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = xml.getName();
                String name = xml.getAttributeValue(null, "name");
                String value = xml.getAttributeValue(null, "value");
                if (tag.equals("content")) {
                    startUrl = xml.getAttributeValue(null, "src");
                } else if (tag.equals("access")) {
                    whitelist.add(Uri.parse(xml.getAttributeValue(null, "origin")));
                } else if (tag.equals("preference") && !intent.hasExtra(name)) {
                    intent.putExtra(name, value);
                } else if (tag.equals("feature")) {
                    feature = name;
                } else if (tag.equals("param") && "android-package".equals(name)) {
                    pluginClasses.put(feature, value);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("config.xml can't be read", e);
        } finally {
            xml.close();
        }
    }

    static String getStartUrl() {
        return startUrl;
    }

    static String getPluginClass(String service) {
        return pluginClasses.get(service);
    }

    /**
     * True when an access origin has the url's scheme and host; a host starting with "*." matches
     * its subdomains.
     */
    public static boolean isUrlWhiteListed(String url) {
        // An origin of "*" is not read as every url here, as Cordova reads it, and there is no
        // subdomains attribute.
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        for (Uri origin : whitelist) {
            String originHost = origin.getHost();
            boolean hostMatches = originHost.startsWith("*.")
                    ? host != null && host.endsWith(originHost.substring(1))
                    : originHost.equals(host);
            if (hostMatches && origin.getScheme().equals(uri.getScheme())) {
                return true;
            }
        }
        return false;
    }
}
