/*
 * Runs one rule that copies five system broker results into global variables. It checks them
 * against the Robolectric Build values and a forced default time zone, then puts the JVM default
 * zone back.
 */
package com.calsavio.matrcore;

import static com.calsavio.matrcore.HostedApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Build;

import com.company.app.FreshAppRunner;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshAppRunner.class)
public class SystemInfoTest {

    @Test
    public void rulesReadPlatformOsVersionDeviceModelAndTimeZoneOffset() throws Exception {
        // Saved so the finally block can restore the JVM-wide default, which later tests in the
        // same JVM would otherwise inherit.
        TimeZone zone = TimeZone.getDefault();
        // A half-hour zone gives a fractional offset: 5 hours 30 minutes is 5.5 hours, the Double
        // both offset globals receive.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        try {
        HostedApp app = new HostedApp().load(model("",
                var("platform", "String") + "," + var("os", "String") + "," + var("device", "String") + "," + var("offset", "Double") + "," + var("user", "Double"),
                rule("info", set("platform", call("system", "platform")), set("os", call("system", "osVersion")),
                        set("device", call("system", "deviceModelName")), set("offset", call("system", "systemTimeZoneUTCOffset")),
                        set("user", call("system", "userTimeZoneUTCOffset")))));

        // The rule only assigns globals, and run gives null for it.
        assertNull(app.run("info"));
        assertEquals("Android", app.global("platform"));
        assertEquals(Build.VERSION.RELEASE, app.global("os"));
        // The device name joins three Build fields with hyphens, in the order device, brand,
        // model.
        assertEquals(Build.DEVICE + "-" + Build.BRAND + "-" + Build.MODEL, app.global("device"));
        assertEquals(5.5, app.global("offset"));
        // The user's time zone is the device's.
        assertEquals(5.5, app.global("user"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
