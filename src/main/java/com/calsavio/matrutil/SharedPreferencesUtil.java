/*
 * Reads and writes single values in the context's default SharedPreferences. The stored values are
 * a set of previously logged-in user emails, the current user email, server settings, a tutorial
 * flag, the app model JSON with its last and old version numbers, and a version name. Every getter
 * falls back to a fixed default when nothing is stored, and every setter saves through apply.
 * StandaloneConfiguration keeps its model JSON and versions here, and ReportException takes its
 * server URL from getServerUrl.
 */
package com.calsavio.matrutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * These method allows consult the status of accounts previously logged in the preferences.
 */

public class SharedPreferencesUtil {

    /**
     * Private, so the history set can be reached only through saveHistoryUser and
     * wasPreviouslyLogged.
     */
    private static final String KEY_HISTORY_USERS = "history_user";
    public static final String KEY_USER_LOGGED = "user";
    public static final String KEY_TUTORIAL_SHOWN = "shakeTutorialShown";
    public static final String KEY_SERVER_URL = "urlServer";
    public static final String KEY_SERVER = "server";
    /**
     * getCurrentUser reads this key, but no method in this class writes it.
     */
    public static final String KEY_CURRENT_EMAIL_USER = "current_email_user";
    public static final String KEY_APP_MODEL_JSON = "appModelJson";
    public static final String KEY_LAST_VERSION_APP_MODEL = "lastVersionAppModel";
    public static final String KEY_OLD_VERSION_APP_MODEL = "oldVersionAppModel";
    public static final String KEY_VERSION_NAME = "version_name";
    public static final String KEY_INSTALLED_APPLICATION = "installedApplications";

    /**
     * This method saves an account that earlier logged in the preferences.
     */
    public static void saveHistoryUser(Context context, String userEmail) {
        // Every method here uses the same default preferences file, so all the keys live side by
        // side in it.
        SharedPreferences preferences =
                android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty set when nothing has been saved yet.
        Set<String> historyUser =
                preferences.getStringSet(KEY_HISTORY_USERS, new HashSet<String>());
        // Matching uses exact string equality, so "User" and "user" are stored as two entries. A
        // repeated email causes no write.
        if (!historyUser.contains(userEmail)) {
            // the set returned by the preferences must not be modified, so a copy is stored
            historyUser = new HashSet<String>(historyUser);
            historyUser.add(userEmail);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putStringSet(KEY_HISTORY_USERS, historyUser);
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a read right after this call sees the new set.
            editor.apply();
        }
    }

    /**
     * This method consult if an account was previously logged in.
     */
    public static boolean wasPreviouslyLogged(Context context,
                                              String userEmail) {
        SharedPreferences preferences =
                android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> historyUser =
                preferences.getStringSet(KEY_HISTORY_USERS, new HashSet<String>());
        return historyUser.contains(userEmail);
    }

    /**
     * This method return the current account logged.
     */
    public static String getCurrentUser(Context context) {
        SharedPreferences preferences =
                android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string when no user is stored.
        return preferences.getString(KEY_CURRENT_EMAIL_USER, "");
    }

    public static String getServerUrl(Context context) {
        SharedPreferences preferences =
                android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string when no URL is stored. ReportException appends its path directly
        // to this value.
        return preferences.getString(KEY_SERVER_URL, "");
    }

    public static String getServer(Context context) {
        SharedPreferences preferences =
                android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(KEY_SERVER, "");
    }

    /**
     * Only ever stores true. No method in this class clears the flag.
     */
    public static void setTutorialShown(Context context) {
        SharedPreferences preferences =
                android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_TUTORIAL_SHOWN, true);
        editor.apply();
    }

    public static boolean wasTutorialShown(Context context) {
        SharedPreferences preferences =
                android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(KEY_TUTORIAL_SHOWN, false);
    }

    public static void setAppModelJson(Context context, String appModelJson) {
        SharedPreferences preferences =
                android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_APP_MODEL_JSON, appModelJson);
        editor.apply();
    }

    public static String getAppModelJson(Context context) {
        SharedPreferences preferences =
                android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string when nothing is stored, which
        // StandaloneConfiguration.checkNewJsonModelApp treats as having no model.
        return preferences.getString(KEY_APP_MODEL_JSON, "");
    }

    public static void setLastVersionAppModel(Context context, float value) {
        SharedPreferences preferences =
                android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(KEY_LAST_VERSION_APP_MODEL, value);
        editor.apply();
    }

    public static float getLastVersionAppModel(Context context) {
        SharedPreferences preferences =
                android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0.0f when nothing is stored, the same default as the old version, so on a fresh
        // install the two compare equal.
        return preferences.getFloat(KEY_LAST_VERSION_APP_MODEL, 0.0f);
    }

    public static void setOldVersionAppModel(Context context, float value) {
        SharedPreferences preferences =
                android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(KEY_OLD_VERSION_APP_MODEL, value);
        editor.apply();
    }

    public static float getOldVersionAppModel(Context context) {
        SharedPreferences preferences =
                android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getFloat(KEY_OLD_VERSION_APP_MODEL, 0.0f);
    }

    public static String getVersionNameApp(Context context) {
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to "1.3.0" when no version name has been stored.
        return preferences.getString(KEY_VERSION_NAME, "1.3.0");
    }

    public static void setVersionNameApp(Context context, String value) {
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_VERSION_NAME, value);
        editor.apply();
    }
}
