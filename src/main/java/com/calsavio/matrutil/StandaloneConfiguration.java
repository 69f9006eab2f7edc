/*
 * Builds the standalone-mode URLs for the latest app model and its version, and tracks in
 * preferences which model version has already been taken up. The base URL comes from the
 * matr_base_serve_url property, and the placeholders are filled with the app key and the
 * matr_core_version property. setLastAppVersion raises the newest known version.
 * checkNewJsonModelApp compares that version with the old one to decide whether a model must be
 * loaded.
 */
package com.calsavio.matrutil;

import android.content.Context;

public class StandaloneConfiguration {

    public static final String TYPE_ALERT_NEW_VERSION_APP = "NewVersionApp";
    public static final String LAST_COMPATIBLE_APP_VERSION = "lastCompatibleAppVersion";

    public static final String ACTION_UPDATE_MODEL = "Update";
    public static final String ACTION_RELOAD_APP = "Reload";

    public static final String TYPE_ALERT_ERROR_LOADING_APP = "ErrorLoadingApp";
    public static final String TYPE_ALERT_ERROR_LOADING_CREDENTIALS_APP = "ErrorLoadingCredentialsApp";
    public static final String ACTION_DOWNLOAD_APP = "Download";

    private static StandaloneConfiguration instance;

    private static String urlServer = "http://standalone-server.example:3335/api/";

    private static String urlLastAppModelVersionStandalone =
            "/model/{appKey}/lastAppModelVersion/{brokerFwVersion}";

    private static String urlLastAppModelStandalone = "/model/{appKey}/lastAppModel/{brokerFwVersion}";


    /**
     * Created lazily. The instance has no fields, so all of its state lives in preferences.
     */
    public static StandaloneConfiguration getInstance() {
        if (instance == null) {
            instance = new StandaloneConfiguration();
        }
        return instance;
    }

    public static String getUrlServer() {
        return Configuration.getProperty("matr_base_serve_url");
    }

    public static void setUrlServer(String server) {
        urlServer = server;
    }

    public static String getUrlLastAppModelVersionStandalone() {
        // The relative path starts with "/", so a base URL ending in "/" produces a double slash.
        return getUrlServer() + urlLastAppModelVersionStandalone;
    }

    public static String getUrlLastAppModelStandalone() {
        return getUrlServer() + urlLastAppModelStandalone;
    }

    public String getJsonLoaded(Context context) {
        return SharedPreferencesUtil.getAppModelJson(context);
    }

    public void setJsonLoaded(Context context, String jsonApp) {
        SharedPreferencesUtil.setAppModelJson(context, jsonApp);
    }

    public float getLastAppVersion(Context context) {
        return SharedPreferencesUtil.getLastVersionAppModel(context);
    }

    public float getOldAppVersion(Context context) {
        return SharedPreferencesUtil.getOldVersionAppModel(context);
    }

    public void setOldAppVersion(Context context, float oldVersionApp) {
        SharedPreferencesUtil.setOldVersionAppModel(context, oldVersionApp);
    }

    public void setLastAppVersion(Context context, Object version) {
        // version must be a String holding a float. Any other type throws ClassCastException, and
        // unparsable text throws NumberFormatException. The stored value only rises: with 1.5
        // stored, 1.2 is ignored.
        float lastVersion = Float.parseFloat((String) version);
        if (this.getLastAppVersion(context) < lastVersion) {
            SharedPreferencesUtil.setLastVersionAppModel(context, lastVersion);
        }
    }

    public boolean checkNewJsonModelApp(Context context) {
        // Returns true when both versions are equal and no JSON is stored, as on a first run with
        // 0.0f and an empty string. When the last version is ahead, the old version is raised to
        // match and true is returned once. Example: old 1.0 and last 1.2 sets old to 1.2 and
        // returns true. A later call then returns false while JSON is stored.
        if (this.getOldAppVersion(context) == this.getLastAppVersion(context) &&
                StringUtil.isNullOrEmpty(SharedPreferencesUtil.getAppModelJson(context))) {
            return true;
        } else if (this.getOldAppVersion(context) < this.getLastAppVersion(context)) {
            this.setOldAppVersion(context, this.getLastAppVersion(context));
            return true;
        } else {
            return false;
        }
    }

    public String getUrlLastAppModelVersion(String appKey) {
        String url = getUrlLastAppModelVersionStandalone();
        // String.replace substitutes every occurrence of the placeholder, and a null appKey throws
        // NullPointerException.
        url = url.replace("{appKey}", appKey);
        url = url.replace("{brokerFwVersion}", Configuration.getProperty("matr_core_version"));
        return url;
    }

    public String getUrlLastAppModel(String appKey) {
        String url = getUrlLastAppModelStandalone();
        url = url.replace("{appKey}", appKey);
        url = url.replace("{brokerFwVersion}", Configuration.getProperty("matr_core_version"));
        return url;
    }
}
