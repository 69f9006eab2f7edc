package com.calsavio.matrutil;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Observer;
import java.util.Properties;

/**
 * How the app runs: standalone (a dedicated app that downloads its own model from the model
 * server) or hosted (a host app hands the model in). It reads the settings shipped with the app
 * and starts the standalone alerts that drive the download, update and reload of the model.
 */
public class Configuration {

    /**
     * The settings file, in the app's assets: matr_appkey, matr_base_serve_url,
     * matr_core_version, matr_timer_timeout_min and matr_databoard_url_server.
     */
    public static final String PROPERTIES_FILE = "matr.properties";

    /**
     * False until configurationAsStandalone runs; the hosted setups set it back to false.
     * actionException reads it.
     */
    private static boolean standaLoneMode = false;

    /**
     * Loaded from PROPERTIES_FILE on the first getProperty.
     */
    private static Properties properties;

    public static boolean isStandaLoneMode() {
        return standaLoneMode;
    }

    /**
     * Gets a setting of the app, or null when the settings file does not hold the key.
     *
     * @param key the name of the setting.
     * @return the value of the setting.
     */
    public static String getProperty(String key) {
        // Read once. A failed open leaves an empty set, so every key then reads null and the file
        // is not read again.
        if (properties == null) {
            Properties loaded = new Properties();
            // MatrApp must already hold a context when the first setting is asked for.
            try (InputStream inputStream = MatrApp.getContext().getAssets().open(PROPERTIES_FILE)) {
                loaded.load(inputStream);
            } catch (IOException e) {
                Log.e(Configuration.class.getName(), e.getMessage(), e);
            }
            properties = loaded;
        }
        return properties.getProperty(key);
    }

    /**
     * Hosted mode: registers the core, so that it receives the app's messages.
     *
     * @param core the core observer.
     * @param context the app context.
     */
    public static void loadConfiguration(Observer core, Context context) {
        MatrApp.registerObserver(BaseObserver.MessageType.MATR_LIFECYCLE, core);
    }

    /**
     * Standalone mode: registers the core again, since a reset of the app clears the observers.
     *
     * @param core the core observer.
     */
    public static void configurationAsStandalone(Observer core) {
        standaLoneMode = true;
        MatrApp.registerObserver(BaseObserver.MessageType.MATR_LIFECYCLE, core);
    }

    /**
     * Hosted mode with the model read from the app's raw resources.
     */
    public static void configurationFull(Context context, String activity, String rawFileName) {
        standaLoneMode = false;
    }

    /**
     * Hosted mode with the model read from a membership server.
     */
    public static void configurationMembership(Context context, String url, String bearer, String membership) {
        standaLoneMode = false;
    }

    /**
     * Shows the progress alert that downloads the model, or loads the stored one.
     */
    public static void downloadAppModel() {
        startAlertWithoutButtons(StandaloneConfiguration.ACTION_DOWNLOAD_APP);
    }

    /**
     * Shows the progress alert that starts the parsed model again.
     */
    public static void reloadApp() {
        startAlertWithoutButtons(StandaloneConfiguration.ACTION_RELOAD_APP);
    }

    /**
     * Shows the progress alert that downloads the new model.
     */
    public static void updateAppModel() {
        startAlertWithoutButtons(StandaloneConfiguration.ACTION_UPDATE_MODEL);
    }

    /**
     * Asks the user to update when the model server reported a version newer than the one seen.
     */
    public static void getNewAppModel() {
        // No alert when no newer version was reported.
        if (StandaloneConfiguration.getInstance().checkNewJsonModelApp(MatrApp.getContext())) {
            Intent intent = alertIntent();
            intent.putExtra("typeAlert", StandaloneConfiguration.TYPE_ALERT_NEW_VERSION_APP);
            MatrApp.getContext().startActivity(intent);
        }
    }

    /**
     * The model could not be loaded; its retry downloads the model again.
     *
     * @param detail what went wrong.
     */
    public static void errorLoadingApp(String detail) {
        // Same alert type as errorDownloadApp; only the retry action differs.
        startErrorAlert(StandaloneConfiguration.TYPE_ALERT_ERROR_LOADING_APP, StandaloneConfiguration.ACTION_UPDATE_MODEL, detail);
    }

    /**
     * The model server refused the version check; its retry starts the download again.
     *
     * @param detail what went wrong.
     */
    public static void errorDownloadApp(String detail) {
        startErrorAlert(StandaloneConfiguration.TYPE_ALERT_ERROR_LOADING_APP, StandaloneConfiguration.ACTION_DOWNLOAD_APP, detail);
    }

    /**
     * The credentials of the app could not be loaded; the alert has no way out.
     *
     * @param detail what went wrong.
     */
    public static void errorCredentialsLoadingApp(String detail) {
        // The empty action gives the alert nothing to retry.
        startErrorAlert(StandaloneConfiguration.TYPE_ALERT_ERROR_LOADING_CREDENTIALS_APP, "", detail);
    }

    /**
     * Runs after the alert of an exception report closes: a standalone app starts again.
     */
    public static void actionException() {
        if (standaLoneMode) {
            // Nothing happens in hosted mode.
            MatrApp.getObserver().matrRestart();
        }
    }

    public static String getPackageName() {
        return MatrApp.getContext().getPackageName();
    }

    private static void startAlertWithoutButtons(String typeAction) {
        Intent intent = alertIntent();
        // Only the progress alerts set this; the error alerts below leave it out.
        intent.putExtra("withoutButtons", true);
        intent.putExtra("typeAction", typeAction);
        MatrApp.getContext().startActivity(intent);
    }

    private static void startErrorAlert(String typeAlert, String typeAction, String detail) {
        Intent intent = alertIntent();
        intent.putExtra("typeAlert", typeAlert);
        intent.putExtra("typeAction", typeAction);
        intent.putExtra("detailException", detail);
        MatrApp.getContext().startActivity(intent);
    }

    /**
     * The alerts are started from the app context, often from a network thread.
     */
    private static Intent alertIntent() {
        Intent intent = new Intent(MatrApp.getContext(), AlertActivityStandalone.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an activity, such as the app context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
