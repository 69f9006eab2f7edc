package com.calsavio.matrrulerunner.async;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import com.calsavio.matrcore.Core;
import com.calsavio.matrcore.StandaloneManager;
import com.calsavio.matrrulerunner.RuleHelper;
import com.calsavio.matrrulerunner.SCAsyncManager;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.MatrApp;
import com.company.app.AppHost;
import com.company.databoard.DataboardServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The app model src/test/resources/async/app.json started as a standalone app (the Databoard stand-in on
 * matr_databoard_url_server, the broker of scripts/mqtt-broker.sh on 127.0.0.1:8883), with the host's part
 * done here: the device's ANDROID_ID, the binding to Paho's MqttService, and the main looper run while a
 * rule works on its own thread.
 */
class AsyncApp {

    static final String ANDROID_ID = "a1b2c3d4";
    static final String APP_ID = "com.company.asyncdemo";
    /* Standalone mode: the ANDROID_ID with the package name, without dots */
    static final String DEVICE_ID = ANDROID_ID + "comcompanyapp";
    static final String DATABOARD_URL = "http://127.0.0.1:3336/api/async";

    final Application app = RuntimeEnvironment.getApplication();
    final AppHost host = new AppHost();
    private DataboardServer databoard;
    private ServiceController<MqttService> mqttService;

    void start() throws Exception {
        databoard = new DataboardServer(3336, "async/ca.crt", "async/ca.key");
        databoard.start();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        mqttService = Robolectric.buildService(MqttService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                mqttService.get().onBind(new Intent(app, MqttService.class)));
        launch();
    }

    /**
     * Starts the app as the launcher does, without the download: the model is parsed as StandaloneManager does.
     */
    void launch() throws Exception {
        new MatrApp(app);
        Core core = new Core(app);
        Configuration.configurationAsStandalone(core);
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("async/app.json")) {
            new StandaloneManager(core).parseJsonString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Closes the app as Core.cleanApp does for the async part (the stored preferences stay).
     */
    void close() {
        SCAsyncManager.getInstance().resetAsyncManager();
    }

    void stop() {
        close();
        mqttService.destroy();
        databoard.stop();
    }

    /**
     * Runs the rule of the context "Async" on its own thread while the main looper runs.
     *
     * @return what the rule threw, or null
     */
    Throwable run(String rule) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        AtomicReference<Throwable> error = new AtomicReference<>();
        new Thread(() -> {
            try {
                RuleHelper.getInstance().runRule("Async", rule);
            } catch (Throwable e) {
                error.set(e);
            } finally {
                done.set(true);
            }
        }).start();
        host.runUntil(done::get, 30000);
        return error.get();
    }

    /**
     * Runs the rule and fails if it throws.
     */
    void runOk(String rule) throws Exception {
        Throwable error = run(rule);
        if (error != null) {
            throw new AssertionError("Rule '" + rule + "' failed: " + error, error);
        }
    }

    /**
     * Runs the rule and gives the message of what it threw; fails if it does not throw.
     */
    String failure(String rule) throws Exception {
        Throwable error = run(rule);
        if (error == null) {
            throw new AssertionError("Rule '" + rule + "' did not fail");
        }
        return error.getMessage();
    }

    static SCLiteral variable(String name) throws Exception {
        return RuleHelper.globalScope.getVariable(name);
    }

    /**
     * The value of an attribute of the model in the variable.
     */
    static Object attribute(String variable, String attribute) throws Exception {
        return ((SCModelLiteral) variable(variable)).getValue().getAttribute(attribute).getValue();
    }

    /**
     * The number of models the subscribe handler Handlers.onPerson received.
     */
    static int received() {
        try {
            return ((SCInteger) variable("count")).getNumber();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * GET on the Databoard stand-in, e.g. "/channels?applicationId=...".
     */
    static String databoard(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(DATABOARD_URL + path).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Registers another device of the app at the stand-in, as that device's own initialize does.
     */
    static void registerDevice(String deviceId, String metadataJson) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(DATABOARD_URL + "/devices").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(("{\"applicationId\":\"" + APP_ID + "\",\"deviceId\":\"" + deviceId
                + "\",\"metadata\":" + metadataJson + "}").getBytes(StandardCharsets.UTF_8));
        connection.getInputStream().close();
    }
}
