/*
 * Stand-in for the location-offers SDK's installation record (not served by any registry): the
 * installation id, made once and kept, and the service's events, kept so they can be read back.
 */
package com.calravik.retail.android.internal.a;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class h {

    private static final String INSTALLATION_ID = "installation_id";
    private static final String EVENTS = "events";

    private final SharedPreferences preferences;

    public h(Context context) {
        preferences = context.getSharedPreferences("plot_installation", Context.MODE_PRIVATE);
    }

    public synchronized String a() {
        String id = preferences.getString(INSTALLATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(INSTALLATION_ID, id).commit();
        }
        return id;
    }

    /** Records an event of the installation. */
    public synchronized void a(String installationId, String name, Date date) {
        try {
            JSONArray events = b().put(new JSONObject()
                    .put("installation_id", installationId).put("name", name).put("date", date.getTime()));
            preferences.edit().putString(EVENTS, events.toString()).commit();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The recorded events, oldest first. */
    public synchronized JSONArray b() throws JSONException {
        return new JSONArray(preferences.getString(EVENTS, "[]"));
    }
}
