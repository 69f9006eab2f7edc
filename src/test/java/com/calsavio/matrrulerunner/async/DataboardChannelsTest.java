package com.calsavio.matrrulerunner.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCList;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 17: Databoard devices and channels from the rules of src/test/resources/async/app.json, against the
 * Databoard stand-in; a second device, "sensor-1", is registered there as its own app would.
 */
@RunWith(RobolectricTestRunner.class)
public class DataboardChannelsTest {

    private static final String OWNER_CHANNELS = "/channels?applicationId=" + AsyncApp.APP_ID + "&deviceName=" + AsyncApp.DEVICE_ID;
    private static final String SENSOR_CHANNELS = "/channels?applicationId=" + AsyncApp.APP_ID + "&deviceName=sensor-1";

    private final AsyncApp app = new AsyncApp();

    @Before
    public void setUp() throws Exception {
        app.start();
        AsyncApp.registerDevice("sensor-1", "{\"role\":\"sensor\"}");
        app.runOk("initialize");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void createsListsAndDeletesAChannel() throws Exception {
        app.runOk("createRoom");
        assertTrue(AsyncApp.databoard(OWNER_CHANNELS).matches("\\[\\{\"channelId\":\"\\w+\",\"name\":\"room\",.*"
                + "\"messageType\":\"Person\",\"metadata\":\\{\"topic\":\"weather\"},\"owner\":\"" + AsyncApp.DEVICE_ID + "\".*"));
        assertEquals(true, AsyncApp.attribute("room", "isCurrentDeviceOwner"));

        app.runOk("listChannels");
        SCList channels = (SCList) AsyncApp.variable("channels");
        assertEquals(1, channels.getList().size());
        assertEquals("room", ((SCModelLiteral) channels.getList().get(0)).getValue().getAttribute("name").getValue());

        app.runOk("deleteRoom");
        assertEquals("[]", AsyncApp.databoard(OWNER_CHANNELS));
        app.runOk("listChannels");
        assertEquals(0, ((SCList) AsyncApp.variable("channels")).getList().size());
    }

    @Test
    public void theOwnerAddsUpdatesReplacesAndRemovesDevices() throws Exception {
        app.runOk("createRoom");
        assertEquals("sensor-1", ((SCModelLiteral) AsyncApp.variable("sensor")).getValue().deviceId);

        app.runOk("addSensor");
        assertTrue(AsyncApp.databoard(SENSOR_CHANNELS).endsWith("\"devices\":[{\"name\":\"sensor-1\",\"actions\":[\"publish\"]}]}]"));
        app.runOk("updateSensor");
        assertTrue(AsyncApp.databoard(SENSOR_CHANNELS).endsWith("\"devices\":[{\"name\":\"sensor-1\",\"actions\":[\"subscribe\"]}]}]"));
        app.runOk("replaceDevices");
        assertTrue(AsyncApp.databoard(SENSOR_CHANNELS).endsWith("\"devices\":[{\"name\":\"sensor-1\",\"actions\":[\"subscribe\",\"publish\"]}]}]"));
        app.runOk("removeSensor");
        assertEquals("[]", AsyncApp.databoard(SENSOR_CHANNELS));
    }

    @Test
    public void aCreatedChannelCarriesMessages() throws Exception {
        app.runOk("connect");
        app.runOk("createRoom");
        app.runOk("subscribeRoom");
        app.runOk("publishRoom");

        app.host.runUntil(() -> AsyncApp.received() == 1, 10000);
        assertEquals("Dan", AsyncApp.attribute("received", "name"));
    }

    @Test
    public void refusesAChannelThatDoesNotExistAndADeviceTwice() throws Exception {
        assertEquals("The channel 'room' does not exist or you are not allowed to 'deleteChannel'.",
                app.failure("deleteRoom"));

        app.runOk("createRoom");
        app.runOk("addSensor");
        assertEquals("Device already exist in channel.", app.failure("addSensor"));
    }
}
