/*
 * Stores and reads string values in one private SharedPreferences file through a single shared
 * instance, which is created on the first call to getInstance.
 */
package com.selnedor.ghostcommunicator.communicator.spirit.fantasma.espiritu.hyperstamina;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    private static Prefs prefs;
    private final SharedPreferences sharedPreferences;

    /**
     * The first call fixes the context and file name, and later calls return that same instance
     * whatever arguments they pass.
     */
    public static Prefs getInstance(Context context, String prefConst) {
        if (prefs == null)
            prefs = new Prefs(context, prefConst);
        return prefs;
    }

    private Prefs(Context context, String prefConst) {
        sharedPreferences = context.getSharedPreferences(prefConst,
                Context.MODE_PRIVATE);
    }

    public void saveStringData(String key, String stringValue) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, stringValue);
        editor.commit();
    }

    public String getStringData(String key) {
        // A missing key reads back as an empty string.
        if (sharedPreferences != null)
            return sharedPreferences.getString(key, "");

        return "";
    }
}
