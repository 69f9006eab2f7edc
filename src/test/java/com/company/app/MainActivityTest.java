/*
 * Drives the launcher activity end to end under Robolectric, with each test in a fresh sandbox,
 * against either the model server on port 3335 or a mock web server on the same port that scripts
 * failures. Each test writes or scripts a model, calls launch to set up MainActivity, then calls
 * runUntil. That pumps the main looper and starts the activities the app requests through the
 * shared AppHost, until a condition holds on the current screen, the latest dialog or the running
 * model's globals. Model JSON builders and the rule runner come from RuleApp's static import.
 * tearDown stops whichever server the test started, which frees the port for the next test.
 */
package com.company.app;

import static com.calsavio.matrrulerunner.RuleApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;

import com.calsavio.matrrulerunner.RuleApp;
import com.calsavio.matrrulerunner.push.GetTokenService;
import com.calsavio.matrrulerunner.push.MatrMessagingService;
import com.calsavio.matrui.activities.SCUIActivityMenu;
import com.calsavio.matrutil.AlertActivity;
import com.calsavio.matrutil.AlertActivityStandalone;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrNavigationStack;
import com.calsavio.matrutil.SharedPreferencesUtil;
import com.calsavio.matrutil.Timer;
import com.company.modelserver.ModelServer;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The launcher in standalone mode against the model server at matr_base_serve_url (port 3335).
 */
@RunWith(FreshAppRunner.class)
public class MainActivityTest {

    /**
     * Each test gets a new empty folder, which serve hands to the model server; tests then write
     * sample.json into it.
     */
    @Rule
    public TemporaryFolder models = new TemporaryFolder();

    private ModelServer server;
    private MockWebServer failing;
    /**
     * Holds every activity controller, both those from launch and those the host starts itself;
     * current() searches this list from the end.
     */
    private final AppHost host = new AppHost();
    /**
     * Read at construction relative to the working directory, hence the constructor's throws
     * clause. Tests build variants with String.replace, so a target text that is not present
     * verbatim leaves the sample unchanged.
     */
    private final String sample = new String(Files.readAllBytes(Paths.get("src/main/res/raw/sample.json")), StandardCharsets.UTF_8);
    private final String push = new String(Files.readAllBytes(Paths.get("src/test/resources/push/app.json")), StandardCharsets.UTF_8);

    public MainActivityTest() throws Exception {
    }

    @After
    public void tearDown() throws Exception {
        // Only the server this test started is non-null. Stopping it releases port 3335, which the
        // next test's listen would otherwise wait for.
        if (server != null) {
            server.stop();
        }
        if (failing != null) {
            failing.shutdown();
        }
    }

    /**
     * Serves the models of a folder of the test, as the model server does.
     */
    private Path serve() throws Exception {
        // The assignment sits inside the lambda, so listen can retry the whole construction
        // whenever it throws BindException.
        listen(() -> server = new ModelServer(3335, models.getRoot()));
        server.start();
        return models.getRoot().toPath();
    }

    /**
     * Like Runnable, but allowed to throw IOException, so binding calls can be passed as lambdas.
     */
    private interface Listen {
        void run() throws IOException;
    }

    /**
     * Port 3335 is the model server's; another run of the start tests on this machine may still
     * hold it for a while.
     */
    private static void listen(Listen listen) throws Exception {
        // Allows 121 attempts with 500 ms pauses between them, about a minute in all. On the last
        // failure the BindException is rethrown; any other exception passes straight through.
        for (int i = 0; ; i++) {
            try {
                listen.run();
                return;
            } catch (BindException e) {
                if (i == 120) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    private void launch() {
        // setup() drives the activity through create, start and resume until it is visible; adding
        // it to host.started lets current() return it.
        host.started.add(Robolectric.buildActivity(MainActivity.class).setup());
    }

    /**
     * Core.cleanApp interrupts the thread it runs on, here the main thread the host runs the app
     * on; the host goes on.
     */
    private void runUntil(BooleanSupplier condition) throws Exception {
        // Each retry starts a fresh 30-second budget, so repeated interruptions can stretch the
        // total wait.
        while (true) {
            try {
                host.runUntil(condition, 30000);
                return;
            } catch (InterruptedException e) {
                // interrupted by cleanApp
            }
        }
    }

    private void showsGreeting(String name) throws Exception {
        // Both checks call current() again, so the condition holds only once the menu screen is
        // the topmost live activity and shows the greeting.
        runUntil(() -> host.current() instanceof SCUIActivityMenu && AppHost.texts(host.current()).contains("Hello " + name));
    }

    private static void online(boolean online) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(manager).setDefaultNetworkActive(online);
        // Online gives the active network Wi-Fi capabilities; offline clears every network, so no
        // connection is reported.
        if (online) {
            shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        } else {
            shadowOf(manager).clearAllNetworks();
        }
    }

    /**
     * An alert with buttons is showing; the progress dialogs of the download stay open below.
     */
    private static boolean alertShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ProgressDialog extends AlertDialog, so it has to be excluded explicitly.
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing();
    }

    private void clickDialog(int button) throws Exception {
        // The cast throws ClassCastException if the latest dialog is not an AlertDialog, so
        // callers first wait with alertShowing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(button).performClick();
    }

    private String dialogMessage() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void startsAndShowsTheFirstScreenOfTheModel() throws Exception {
        // Serves the project's raw resources, where the unchanged sample.json lives.
        listen(() -> server = new ModelServer(3335, new File("src/main/res/raw")));
        server.start();
        launch();
        showsGreeting("Ann");
        System.out.println("First screen: " + AppHost.texts(host.current()));
        assertTrue(AppHost.texts(host.current()).contains("Greet"));
    }

    @Test
    public void offlineWithAStoredModelShowsTheStoredModel() throws Exception {
        // No network: nothing answers at the model server's address.
        failing = new MockWebServer();
        // With fail-fast set and nothing queued, every request gets the disconnect response, so
        // each connection to port 3335 drops at once.
        failing.setDispatcher(new QueueDispatcher());
        ((QueueDispatcher) failing.getDispatcher()).setFailFast(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        listen(() -> failing.start(InetAddress.getByName("127.0.0.1"), 3335));
        online(false);
        // The stored model differs from the sample only in the greeted name, so the greeting shows
        // that the stored model is the one running.
        SharedPreferencesUtil.setAppModelJson(RuntimeEnvironment.getApplication(), sample.replace("\"Ann\"", "\"Bea\""));
        launch();
        showsGreeting("Bea");
    }

    @Test
    public void anUnknownAppKeyShowsTheErrorAlertWhoseRetryDownloadsTheModel() throws Exception {
        // The folder starts empty, so the first download finds no model for the app's key.
        Path folder = serve();
        launch();
        runUntil(() -> host.current() instanceof AlertActivityStandalone && alertShowing());
        assertEquals("The app could not be loaded.\n", dialogMessage());

        // The model is there now.
        Files.write(folder.resolve("sample.json"), sample.getBytes(StandardCharsets.UTF_8));
        // The positive button is the retry; by now the model file exists.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        showsGreeting("Ann");
    }

    @Test
    public void aServerErrorOnTheModelShowsTheErrorAlertWhoseRetryUpdates() throws Exception {
        failing = new MockWebServer();
        // Responses are handed out in queue order: the version check, then a 500 for the model,
        // then the model itself for the retry. The request paths asserted below follow that order.
        failing.enqueue(new MockResponse().setBody("{\"lastCompatibleAppVersion\":\"1\"}"));
        failing.enqueue(new MockResponse().setResponseCode(500));
        failing.enqueue(new MockResponse().setBody(sample));
        listen(() -> failing.start(InetAddress.getByName("127.0.0.1"), 3335));
        launch();
        runUntil(() -> host.current() instanceof AlertActivityStandalone && alertShowing());
        assertEquals("The app could not be loaded.\n", dialogMessage());

        clickDialog(DialogInterface.BUTTON_POSITIVE);
        showsGreeting("Ann");
        // takeRequest returns the recorded requests oldest first.
        assertEquals("/api/model/sample/lastAppModelVersion/1", failing.takeRequest().getPath());
        assertEquals("/api/model/sample/lastAppModel/1", failing.takeRequest().getPath());
        assertEquals("/api/model/sample/lastAppModel/1", failing.takeRequest().getPath());
    }

    @Test
    public void aClientErrorOnTheModelShowsTheErrorAlertAndKeepsTheStoredModel() throws Exception {
        failing = new MockWebServer();
        failing.enqueue(new MockResponse().setBody("{\"lastCompatibleAppVersion\":\"1\"}"));
        // A 400 with a JSON body is the client error under test; nothing is queued after it.
        failing.enqueue(new MockResponse().setResponseCode(400).setBody("{\"error\":\"bad request\"}"));
        listen(() -> failing.start(InetAddress.getByName("127.0.0.1"), 3335));
        SharedPreferencesUtil.setAppModelJson(RuntimeEnvironment.getApplication(), sample);
        launch();
        runUntil(() -> host.current() instanceof AlertActivityStandalone && alertShowing());
        assertEquals("The app could not be loaded.\n", dialogMessage());
        // After the failed download, the stored model is still exactly what was stored before
        // launch.
        assertEquals(sample, SharedPreferencesUtil.getAppModelJson(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aNewVersionOfTheModelIsOfferedAndUpdatesTheApp() throws Exception {
        Path folder = serve();
        // The served model starts as version 1 of the sample.
        Files.write(folder.resolve("sample.json"), sample.getBytes(StandardCharsets.UTF_8));
        online(true);
        launch();
        showsGreeting("Ann");

        // Raising the version to 2 and changing the name makes the served model newer and lets the
        // screen show which model runs.
        Files.write(folder.resolve("sample.json"), sample.replace("\"version\": \"1\"", "\"version\": \"2\"")
                .replace("\"Ann\"", "\"Bea\"").getBytes(StandardCharsets.UTF_8));
        // The version check runs every matr_timer_timeout_min times Timer.TIMER_MILLISECONDS.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                Integer.parseInt(Configuration.getProperty("matr_timer_timeout_min")) * Timer.TIMER_MILLISECONDS));
        // Idling the looper for the timer period fires the version check; runUntil then waits for
        // the alert that the check raises.
        runUntil(MainActivityTest::alertShowing);
        assertEquals("A new version of the app is available. It will be updated now.", dialogMessage());

        clickDialog(DialogInterface.BUTTON_POSITIVE);
        showsGreeting("Bea");
    }

    @Test
    public void theAlertOfAFailingRuleRestartsTheApp() throws Exception {
        Path folder = serve();
        Files.write(folder.resolve("sample.json"), sample.replace("\"showAlert\"", "\"showNothing\"").getBytes(StandardCharsets.UTF_8));
        launch();
        showsGreeting("Ann");
        // Kept so the restart can be shown to produce a new menu activity rather than the same
        // instance.
        Object first = host.current();

        // Greet runs a rule that fails.
        clickView("Greet");
        runUntil(() -> host.current() instanceof AlertActivity);
        // Accepting the failure alert is what restarts the app.
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        runUntil(() -> host.current() instanceof SCUIActivityMenu && host.current() != first
                && AppHost.texts(host.current()).contains("Hello Ann"));
    }

    private void clickView(String text) {
        // Throws NullPointerException if no view shows that text.
        android.view.View view = find(host.current().getWindow().getDecorView(), text);
        view.performClick();
    }

    private static android.view.View find(android.view.View view, String text) {
        // A depth-first search in child order that returns the first match. Unlike AppHost.texts,
        // it ignores visibility. contentEquals compares the text as a CharSequence, so styled text
        // matches too.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Rule content that sets the name of the screen's person.
     */
    private static String rename(String name) {
        // Builds a rule tree in JSON: declare p of type Person, assign it the ui broker's
        // getDataSource() result, then set p.name to the given text. The name is inserted
        // unescaped, so it must not contain quotes or backslashes.
        return "{\"params\": [], \"content\": [{\"type\": \"VAR_DEF\", \"name\": \"p\", \"varType\": \"Person\"},"
                + "{\"type\": \"OPERATION\", \"operator\": \"ASSIGN\", \"left\": {\"type\": \"VAR_REF\", \"value\": \"p\"},"
                + "\"right\": {\"type\": \"OPERATION\", \"operator\": \"CALL\", \"left\": {\"type\": \"OPERATION\", \"operator\": \"CALL\","
                + "\"left\": {\"type\": \"BROKERSERVICE\"}, \"right\": {\"type\": \"ATTRIBUTE\", \"value\": \"ui\"}},"
                + "\"right\": {\"type\": \"METHOD\", \"name\": \"getDataSource\", \"params\": []}}},"
                + "{\"type\": \"OPERATION\", \"operator\": \"ASSIGN\", \"left\": {\"type\": \"OPERATION\", \"operator\": \"CALL\","
                + "\"left\": {\"type\": \"VAR_REF\", \"value\": \"p\"}, \"right\": {\"type\": \"ATTRIBUTE\", \"value\": \"name\"}},"
                + "\"right\": {\"type\": \"String\", \"value\": \"" + name + "\"}}]}";
    }

    @Test
    public void leavingAndComingBackRunTheApplicationsRules() throws Exception {
        Path folder = serve();
        // Inserts the onEnterBackground and onResume rules just before the onInit key. The sample
        // must therefore contain "onInit": exactly, or the rules never get in.
        Files.write(folder.resolve("sample.json"), sample.replace("\"onInit\":", "\"onEnterBackground\": " + rename("Away")
                + ", \"onResume\": " + rename("Back") + ", \"onInit\":").getBytes(StandardCharsets.UTF_8));
        launch();
        showsGreeting("Ann");

        // The user leaves the app, then comes back to it.
        for (ActivityController<?> screen : host.started) {
            if (!screen.get().isFinishing()) {
                screen.pause().stop();
            }
        }
        runUntil(() -> AppHost.texts(host.current()).contains("Away"));
        // Restarting and resuming the same screens brings the app back to the foreground.
        for (ActivityController<?> screen : host.started) {
            if (!screen.get().isFinishing()) {
                screen.start().resume();
            }
        }
        // The onResume rule runs 50 ms after the app comes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        runUntil(() -> AppHost.texts(host.current()).contains("Back"));
    }

    @Test
    public void closingTheLastScreenCleansTheApp() throws Exception {
        listen(() -> server = new ModelServer(3335, new File("src/main/res/raw")));
        server.start();
        launch();
        showsGreeting("Ann");
        assertTrue(MatrNavigationStack.hasActivityInStack());

        // Only the menu screens are destroyed, so the app loses its last live screen.
        for (ActivityController<?> screen : host.started) {
            if (screen.get() instanceof SCUIActivityMenu) {
                screen.pause().stop().destroy();
            }
        }
        // Cleaning is seen as the app observer losing all its observers, after which the
        // navigation stack must be empty as well.
        runUntil(() -> MatrApp.getObserver().countObservers() == 0);
        assertFalse(MatrNavigationStack.hasActivityInStack());
    }

    /**
     * The sample's screens over a model of a Person named Ann with the global variables and rules
     * of context Main given.
     */
    private byte[] model(String[] globals, String... rules) {
        // Keeps the sample from its "ui": key onward and puts in front of it data holding the
        // Person model and the given globals and rules of context Main.
        return ("{\"data\":" + app("\"models\":[" + PERSON + "]", globals, rules) + ","
                + sample.substring(sample.indexOf("\"ui\":"))).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A global variable of the running model; null while no model runs.
     */
    private static Object loaded(String name) {
        // global throws while no model runs; turning any exception into null lets runUntil poll
        // before the model has loaded.
        try {
            return global(name);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void cloudPersistenceOfTheStandaloneAppPagesFilteredModels() throws Exception {
        // Sets the secure ANDROID_ID to a fixed value before the app starts.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Three people aged 1 to 3 go to the shared namespace and two to the private one. The
        // filter age > 1 with a page size of 1 gives B on the first page and C on the next.
        Files.write(serve().resolve("sample.json"), model(new String[]{"l:Array:Person", "f:Filter", "pf:PageFetcher"},
                rule("save", save("cloudPersistence", "A", 1), save("cloudPersistence", "B", 2), save("cloudPersistence", "C", 3),
                        save("cloudPrivatePersistence", "D", 4), save("cloudPrivatePersistence", "E", 5)),
                rule("firstPage", set("f", constructor("FILTERCONSTRUCTOR", "modelName", str("Person"))),
                        method(ref("f"), "greaterThan", str("age"), integer(1)),
                        set("pf", constructor("PAGEFETCHERCONSTRUCTOR", "pageSize", integer(1), "filter", ref("f"))),
                        set("l", broker("cloudPersistence", "getNextPage", ref("pf")))),
                rule("nextPage", set("l", broker("cloudPersistence", "getNextPage", ref("pf")))),
                rule("private", set("l", broker("cloudPrivatePersistence", "get", str("Person")))),
                rule("missing", set("l", broker("cloudPersistence", "get", str("Pet"))))));
        launch();
        showsGreeting("Ann");

        run("save");
        run("firstPage");
        // names joins the names of the people in list l, in order.
        assertEquals("B", names("l"));
        run("nextPage");
        assertEquals("C", names("l"));
        run("private");
        // The private namespace returns only its own two people, D and E.
        assertEquals("DE", names("l"));
        // Getting a model that the data does not declare fails with the model-not-found exception
        // rather than returning an empty list.
        assertEquals("Model 'Pet' not found.", assertThrows(MatrException.MatrModelNotFoundException.class, () -> run("missing")).getMessage());
    }

    /**
     * A broker call that saves a new Person with the given name and age into the namespace.
     */
    private static String save(String namespace, String name, int age) {
        return broker(namespace, "save", construct("Person", "name", str(name), "age", integer(age)));
    }

    @Test
    public void theLocalKeychainOfTheStandaloneAppKeepsItsKeys() throws Exception {
        // Stores two keys, reads them back into globals, and reads a key that was never saved.
        Files.write(serve().resolve("sample.json"), model(new String[]{"pin:String", "token:String"},
                rule("keep", broker("localKeychain", "save", str("pin"), str("1234")), broker("localKeychain", "save", str("token"), str("t0k3n"))),
                rule("read", set("pin", broker("localKeychain", "get", str("pin"))), set("token", broker("localKeychain", "get", str("token")))),
                rule("missing", broker("localKeychain", "get", str("other")))));
        launch();
        showsGreeting("Ann");

        run("keep");
        run("read");
        assertEquals("1234", global("pin"));
        assertEquals("t0k3n", global("token"));
        // A missing key raises the keychain exception instead of returning null.
        assertEquals("Local keychain service has not found a value for key 'other'.",
                assertThrows(MatrException.MatrLocalKeychainException.class, () -> run("missing")).getMessage());
    }

    @Test
    public void pushRegistrationOfTheStandaloneAppReachesFirebase() throws Exception {
        // Uses the push test model, which shows Ready once it has loaded.
        Files.write(serve().resolve("sample.json"), push.getBytes(StandardCharsets.UTF_8));
        launch();
        runUntil(() -> AppHost.texts(host.current()).contains("Ready"));

        run("register");
        // The register rule asks for GetTokenService to start; Robolectric only records that
        // request, so the test builds the service and runs it itself.
        Intent getToken = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(GetTokenService.class, getToken).create().startCommand(0, 1);
        // Without Google Play services here, the registration fails.
        runUntil(() -> "MISSING_INSTANCEID_SERVICE".equals(loaded("failure")));
    }

    @Test
    public void aNotificationTappedWithNoScreenAliveOpensTheAppAndReachesItsRules() throws Exception {
        // Replaces the empty onInit with one that takes a Notification parameter and copies its
        // title and body into globals. The replaced text must match the push model verbatim.
        Files.write(serve().resolve("sample.json"), push.replace("\"onInit\": {\"params\": [], \"content\": []}",
                "\"onInit\": {\"params\": [{\"name\": \"n\", \"type\": {\"type\": \"Notification\"}}], \"content\": ["
                        + set("title", attr(ref("n"), "title")) + "," + set("body", attr(ref("n"), "body")) + "]}").getBytes(StandardCharsets.UTF_8));
        // Delivers a data message straight to the messaging service, before any activity exists,
        // carrying the notification_title and notification_body keys.
        Robolectric.buildService(MatrMessagingService.class, FirebaseMessagingService.newMessageIntent(RuntimeEnvironment.getApplication(),
                MatrMessagingService.class, new RemoteMessage.Builder("sender").addData("notification_title", "Sale")
                        .addData("notification_body", "Half price").build())).create().startCommand(0, 1);

        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Waits until the service has posted the notification.
        runUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());

        // Sending the content intent launches the app; runUntil picks the activity up from the
        // started intents.
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        runUntil(() -> AppHost.texts(host.current()).contains("Ready"));
        assertEquals("Sale", global("title"));
        assertEquals("Half price", global("body"));
    }

    @Test
    public void aModelThatFailsValidationOrIsNotJsonShowsTheErrorAlertWithTheReason() throws Exception {
        failing = new MockWebServer();
        failing.enqueue(new MockResponse().setBody("{\"lastCompatibleAppVersion\":\"1\"}"));
        // The second response binds a field to person.nickname, which validation rejects; the
        // third, served on retry, is not JSON at all.
        failing.enqueue(new MockResponse().setBody(sample.replace("\"bind\": \"person.name\", \"text\"", "\"bind\": \"person.nickname\", \"text\"")));
        failing.enqueue(new MockResponse().setBody("not a model"));
        listen(() -> failing.start(InetAddress.getByName("127.0.0.1"), 3335));
        launch();
        runUntil(() -> host.current() instanceof AlertActivityStandalone && alertShowing());
        // Passes the message as the assertion text, so a failure shows the actual reason.
        assertTrue(dialogMessage(), dialogMessage().contains("person.nickname"));

        // The retry downloads the model again.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The retry consumes the third queued response, and the alert now carries the parser's
        // error for non-JSON text.
        runUntil(() -> host.current() instanceof AlertActivityStandalone && alertShowing() && dialogMessage().contains("Unrecognized token 'not'"));
    }
}
