/*
 * Static helpers that save and read two boolean notification switches in the default
 * SharedPreferences.
 */
package com.telvavel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Utils {

    /**
     * The key is chosen by the caller, but the matching getter reads only INSTORE_NOTIFICATIONS,
     * so the saved value is read back only under that key.
     */
    public static void saveInStoreNotificationPreferences(Context context, String key, boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously and blocks the calling thread; its success result is
        // ignored.
        editor.commit();
    }

    public static Boolean getInStoreNotificationPreferences(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // pass in true as second param to make this a opt-out feature
        return preferences.getBoolean("INSTORE_NOTIFICATIONS", true);
    }

    /**
     * Same as saveInStoreNotificationPreferences; a value is read back only when saved under
     * PUSH_NOTIFICATIONS.
     */
    public static void savePushNotificationPreferences(Context context, String key, boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Returns true until a false value has been saved under PUSH_NOTIFICATIONS.
     */
    public static Boolean getPushNotificationPreferences(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // pass in true as second param to make this a opt-out feature
        return preferences.getBoolean("PUSH_NOTIFICATIONS", true);
    }

}
