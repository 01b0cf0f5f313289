/*
 * Stand-in for the location-offers SDK's state (not served by any registry), kept in the app's
 * SharedPreferences: enabled flag, public token and cooldown period.
 */
package com.calravik.retail.android.internal.a;

import android.content.Context;
import android.content.SharedPreferences;

import com.calravik.retail.android.internal.d.i;
import com.calravik.retail.android.internal.d.l;

public final class j {

    private static final String ENABLED = "enabled";
    private static final String PUBLIC_TOKEN = "public_token";
    private static final String COOLDOWN_PERIOD = "cooldown_period";

    private final SharedPreferences preferences;

    public j(Context context) {
        preferences = context.getSharedPreferences("plot", Context.MODE_PRIVATE);
    }

    public i<Boolean> a() {
        return read(ENABLED);
    }

    public void a(boolean enabled) {
        preferences.edit().putBoolean(ENABLED, enabled).commit();
    }

    public i<String> c() {
        return read(PUBLIC_TOKEN);
    }

    public void b(String publicToken) {
        preferences.edit().putString(PUBLIC_TOKEN, publicToken).commit();
    }

    public i<Integer> s() {
        return read(COOLDOWN_PERIOD);
    }

    public void c(int cooldownPeriod) {
        preferences.edit().putInt(COOLDOWN_PERIOD, cooldownPeriod).commit();
    }

    @SuppressWarnings("unchecked")
    private <T> i<T> read(String key) {
        T value = (T) preferences.getAll().get(key);
        return value == null ? new i<T>(null) : new l<T>(value);
    }
}
