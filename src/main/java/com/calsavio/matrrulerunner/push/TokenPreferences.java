/*
 * Stores and reads the push registration token under the key registration_id in the application's
 * default shared preferences, using the context from MatrApp.
 */
package com.calsavio.matrrulerunner.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calsavio.matrutil.MatrApp;

public class TokenPreferences {

    Context context;

    public TokenPreferences() {
        this.context = MatrApp.getContext();
    }

    public void saveTokenToPrefs(String registrationToken) {
        // Save the registration id to check against the server
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("registration_id", registrationToken);
        // apply writes to disk asynchronously, but the in-memory value is visible to
        // getTokenFromPrefs at once.
        editor.apply();
    }

    public String getTokenFromPrefs() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null if no token has been saved yet.
        return preferences.getString("registration_id", null);
    }
}
