/*
 * Stores strings in a private SharedPreferences file named by PREF_NAME. Missing keys read as "".
 * getUserDetails collects the three user keys into one map.
 */
package com.ralvinor.capitalmovie.utilerias;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionManager {

    private static final String PREF_NAME = "CapitalMovie";
    private SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void crearPreferencia(String key, String value) {
        // apply updates the in-memory copy at once and writes to disk later, so a getPreferencia
        // call right after already sees the new value.
        pref.edit().putString(key, value).apply();
    }

    // "" cuando no se ha guardado
    public String getPreferencia(String key) {
        return pref.getString(key, "");
    }

    /**
     * Each of the three keys maps to "" if it was never stored, never to null.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put("nombre", getPreferencia("nombre"));
        user.put("idUsuario", getPreferencia("idUsuario"));
        user.put("tarjeta", getPreferencia("tarjeta"));
        return user;
    }
}
