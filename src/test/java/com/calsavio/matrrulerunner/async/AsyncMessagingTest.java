package com.calsavio.matrrulerunner.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 16: MQTT messaging from the rules of src/test/resources/async/app.json (channels "news" and
 * "alerts" of model Person, handler Handlers.onPerson) through the broker of scripts/mqtt-broker.sh.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncMessagingTest {

    private final AsyncApp app = new AsyncApp();

    @Before
    public void setUp() throws Exception {
        app.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void initializeCreatesTheDeviceAndStoresItsCredentials() throws Exception {
        app.runOk("initialize");

        assertEquals(AsyncApp.DEVICE_ID, ((SCModelLiteral) AsyncApp.variable("me")).getValue().deviceId);
        assertTrue(AsyncApp.databoard("/devices?applicationId=" + AsyncApp.APP_ID)
                .contains("{\"name\":\"" + AsyncApp.DEVICE_ID + "\",\"metadata\":{\"role\":\"phone\"}}"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app.app);
        assertTrue(prefs.getString("keyCertificate" + AsyncApp.APP_ID, "").startsWith("-----BEGIN CERTIFICATE-----"));
        assertTrue(prefs.getString("keyPrivateKey" + AsyncApp.APP_ID, "").startsWith("-----BEGIN RSA PRIVATE KEY-----"));
    }

    @Test
    public void afterTheAppIsOpenedAgainInitializeKeepsTheStoredCredentialsAndConnectsWithThem() throws Exception {
        app.runOk("initialize");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app.app);
        String certificate = prefs.getString("keyCertificate" + AsyncApp.APP_ID, null);

        app.close();
        app.launch();
        app.runOk("initialize");
        app.runOk("connect");

        assertEquals(certificate, prefs.getString("keyCertificate" + AsyncApp.APP_ID, null));
        assertEquals(AsyncApp.DEVICE_ID, ((SCModelLiteral) AsyncApp.variable("me")).getValue().deviceId);
    }

    @Test
    public void aPublishedModelReachesTheSubscribeHandler() throws Exception {
        app.runOk("initialize");
        app.runOk("connect");
        app.runOk("subscribe");
        app.runOk("publish");

        app.host.runUntil(() -> AsyncApp.received() == 1, 10000);
        assertEquals("Ann", AsyncApp.attribute("received", "name"));
        assertEquals(30, AsyncApp.attribute("received", "age"));
    }

    @Test
    public void afterUnsubscribeTheChannelDeliversNothingMore() throws Exception {
        app.runOk("initialize");
        app.runOk("connect");
        app.runOk("subscribe");
        app.runOk("unsubscribe");
        // Bob on "news", then Cid on "alerts": Cid comes after Bob would have
        app.runOk("publishNewsThenAlerts");

        app.host.runUntil(() -> AsyncApp.received() == 1, 10000);
        assertEquals("Cid", AsyncApp.attribute("received", "name"));
    }

    @Test
    public void afterDisconnectPublishIsRefused() throws Exception {
        app.runOk("initialize");
        app.runOk("connect");
        app.runOk("disconnect");

        assertEquals("Trying to run 'publish' without connection.", app.failure("publish"));
    }

    @Test
    public void refusesAChannelTheModelDoesNotDeclareAndASecondSubscribe() throws Exception {
        assertEquals("The channel 'gossip' does not exist or you are not allowed to 'subscribe'.",
                app.failure("subscribeToUnknownChannel"));

        app.runOk("initialize");
        app.runOk("connect");
        app.runOk("subscribe");
        assertEquals("The device is already subscribed to channel 'news'", app.failure("subscribe"));
    }
}
