/*
 * Persists JSONObjects as their toString() text in a private SharedPreferences file and parses
 * them back on load; prefName picks the file and key the entry, so a save and its load must use
 * the same pair.
 */
package com.belnorix.ses.modules.content.global.api;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores JSONObjects as strings in the SharedPreferences file named prefName.
 */
public class JSONSharedPreferences {

    public static void saveJSONObject(Context c, String prefName, String key, JSONObject object) {
        SharedPreferences settings = c.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // commit() writes synchronously, so a load straight after sees the value; a null object
        // throws NullPointerException here.
        settings.edit().putString(key, object.toString()).commit();
    }

    /**
     * Returns null when nothing is stored under key.
     */
    public static JSONObject loadJSONObject(Context c, String prefName, String key) throws JSONException {
        SharedPreferences settings = c.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        String jsonString = settings.getString(key, null);
        // Stored text that is not a JSON object makes the constructor throw JSONException to the
        // caller.
        return (jsonString == null) ? null : new JSONObject(jsonString);
    }

    public static void removeAll(Context c, String prefName) {
        SharedPreferences settings = c.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        settings.edit().clear().commit();
    }
}
