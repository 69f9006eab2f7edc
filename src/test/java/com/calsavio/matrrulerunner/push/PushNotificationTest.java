package com.calsavio.matrrulerunner.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.calsavio.matrcore.Core;
import com.calsavio.matrcore.StandaloneManager;
import com.calsavio.matrrulerunner.RuleHelper;
import com.calsavio.matrrulerunner.model.custom.Serialization;
import com.calsavio.matrui.SCUIMain;
import com.calsavio.matrui.activities.SCUIActivity;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrNavigationStack;
import com.company.app.AppHost;
import com.company.app.FreshAppRunner;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The app model push/app.json (a "Notification" model, the PushNotificationModule events and rules
 * calling BROKERSERVICE.pn) started as the standalone launcher does. The host's part is done here:
 * it starts the services the app asks for, delivers push messages and tokens to MatrMessagingService
 * as Firebase Cloud Messaging would, and taps the notifications shown.
 */
@RunWith(FreshAppRunner.class)
public class PushNotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    @Before
    public void launch() throws Exception {
        new MatrApp(app);
        Core core = new Core(app);
        Configuration.configurationAsStandalone(core);
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("push/app.json")) {
            new StandaloneManager(core).parseJsonString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Opens the main screen from a worker thread, as StandaloneManager does once the model is loaded. */
    private void openScreen() throws Exception {
        new Thread(() -> {
            try {
                new SCUIMain().initUi(app, null, Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).start();
        host.runUntil(MatrNavigationStack::hasActivityInStack, 10000);
    }

    /** Firebase Cloud Messaging delivers the message to the app's messaging service. */
    private void deliver(RemoteMessage message) {
        startService(FirebaseMessagingService.newMessageIntent(app, MatrMessagingService.class, message));
    }

    private void startService(Intent intent) {
        Robolectric.buildService(MatrMessagingService.class, intent).create().startCommand(0, 1);
    }

    /** The plain value of a global variable of the model. */
    private static Object global(String name) {
        try {
            return Serialization.getValueAsRaw(RuleHelper.globalScope.getVariable(name));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void run(String rule) throws Exception {
        RuleHelper.getInstance().runRule("Main", rule);
    }

    private List<android.app.Notification> shown() {
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The Intent a tap on the notification starts. */
    private Intent tap(android.app.Notification notification) throws Exception {
        notification.contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The system reports the app's process as no longer visible to the user. */
    private void toBackground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void messageReceivedWhileAScreenIsOpenRunsTheEvent() throws Exception {
        openScreen();

        deliver(new RemoteMessage.Builder("sender").setNotification("Sale", null)
                .addData("notification_body", "Half price").addData("order", "7").build());
        host.runUntil(() -> "Sale".equals(global("title")), 10000);
        // The body missing from the notification section is taken from the data.
        assertEquals("Half price", global("body"));
        assertEquals(Map.of("notification_body", "Half price", "order", "7"), global("metadata"));

        // A data-only message with a title and a body, while the app is in the foreground.
        deliver(new RemoteMessage.Builder("sender").addData("notification_title", "Ship")
                .addData("notification_body", "On its way").build());
        host.runUntil(() -> "Ship".equals(global("title")), 10000);
        assertEquals("On its way", global("body"));
        assertTrue(shown().isEmpty());
    }

    @Test
    public void withNoScreenAliveTheMessageIsShownAsANotification() throws Exception {
        deliver(new RemoteMessage.Builder("sender").addData("notification_title", "Sale")
                .addData("notification_body", "Half price").addData("otra_key", "7").build());
        host.runUntil(() -> !shown().isEmpty(), 10000);

        android.app.Notification notification = shown().get(0);
        assertEquals("Sale", notification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
        assertEquals("Half price", notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        // A second message before any tap: each notification opens its own data.
        deliver(new RemoteMessage.Builder("sender").addData("notification_title", "Ship")
                .addData("notification_body", "On its way").addData("otra_key", "8").build());
        host.runUntil(() -> shown().size() == 2, 10000);
        android.app.Notification second = shown().stream()
                .filter(n -> "Ship".equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)))).findFirst().get();
        Intent opened = tap(notification);
        assertEquals(SCUIActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("7", opened.getStringExtra("otra_key"));
        assertEquals("Sale", opened.getStringExtra("notification_title"));
        assertEquals("8", tap(second).getStringExtra("otra_key"));
        // The event did not run.
        assertNull(global("title"));
    }

    @Test
    public void notificationTappedInTheBackgroundReachesTheOnResumeRule() throws Exception {
        openScreen();
        ActivityController<?> screen = host.started.get(host.started.size() - 1);
        screen.pause().stop();
        toBackground();

        // Without a body there is nothing to show: the screen still alive gets the event.
        deliver(new RemoteMessage.Builder("sender").addData("notification_title", "Ping").build());
        host.runUntil(() -> "Ping".equals(global("title")), 10000);
        assertTrue(shown().isEmpty());

        deliver(new RemoteMessage.Builder("sender").addData("notification_title", "Sale")
                .addData("notification_body", "Half price").addData("otra_key", "7").build());
        host.runUntil(() -> !shown().isEmpty(), 10000);
        assertEquals("Ping", global("title"));

        // The tap brings the screen on top back (CLEAR_TOP | SINGLE_TOP) with the new Intent.
        Intent opened = tap(shown().get(0));
        assertEquals(SCUIActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        screen.newIntent(opened).start().resume();
        StandaloneManager.onResume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        host.runUntil(() -> "Sale".equals(global("opened")), 10000);
    }

    @Test
    public void registerFailsWithoutPlayServicesAndTheTokenComesFromOnNewToken() throws Exception {
        run("check");
        assertEquals(true, global("enabled"));
        assertEquals(false, global("registered"));

        run("register");
        Intent getToken = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GetTokenService.class, getToken).create().startCommand(0, 1);
        host.runUntil(() -> global("failure") != null, 20000);
        assertEquals("MISSING_INSTANCEID_SERVICE", global("failure"));

        startService(FirebaseMessagingService.newTokenIntent(app, MatrMessagingService.class, "t0k3n"));
        host.runUntil(() -> new TokenPreferences().getTokenFromPrefs() != null, 10000);
        run("check");
        assertEquals(true, global("registered"));

        run("unregister");
        Intent deleteToken = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DeleteTokenService.class, deleteToken).create().startCommand(0, 1);
        host.runUntil(() -> new TokenPreferences().getTokenFromPrefs() == null, 20000);
        run("check");
        assertEquals(false, global("registered"));

        // The user turns the app's notifications off.
        shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        run("check");
        assertEquals(false, global("enabled"));
    }
}
