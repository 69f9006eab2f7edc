/*
 * Runs rules of a hosted model against the location service while Robolectric's location manager
 * supplies fixes. The model declares a Location type with latitude and longitude attributes, plus
 * globals the rules write; results are read back as maps, or as an SCDate for the fix time.
 * gpsDevice turns on the GPS feature and provider, and start succeeds only after that and with
 * location permission, whether granted beforehand or given in answer to the permission request.
 * After stop, getLocation reports an error, and the last fix is read from the GPS singleton
 * directly.
 */
package com.calsavio.matrcore;

import static com.calsavio.matrcore.HostedApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDate;
import com.calsavio.matrutil.GPS;
import com.company.app.FreshAppRunner;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshAppRunner.class)
public class LocationTest {

    /**
     * JSON definition of the Location model; both attributes are Double and default to 0.
     */
    private static final String LOCATION_MODEL = "{\"id\":\"loc\",\"name\":\"Location\",\"transition\":false,\"attributes\":["
            + "{\"id\":\"la\",\"name\":\"latitude\",\"type\":\"Double\",\"value\":{\"type\":\"Double\",\"value\":0}},"
            + "{\"id\":\"lo\",\"name\":\"longitude\",\"type\":\"Double\",\"value\":{\"type\":\"Double\",\"value\":0}}]}";

    /**
     * Builds a CONSTRUCTOR expression creating a Location from two Double literals; it is used for
     * the calculateDistance arguments.
     */
    private static String at(double latitude, double longitude) {
        return "{\"type\":\"CONSTRUCTOR\",\"model\":\"Location\",\"attributes\":{\"latitude\":" + literal("Double", latitude)
                + ",\"longitude\":" + literal("Double", longitude) + "}}";
    }

    /**
     * Each global has the type its rule assigns: Bool for the checks, Location for fixes, Date for
     * getTime and Double for the distance. Each rule is a separate entry point run by name, so
     * tests can change the device between steps.
     */
    private final String model = model(LOCATION_MODEL,
            var("has", "Bool") + "," + var("access", "Bool") + "," + var("here", "Location") + "," + var("there", "Location") + ","
                    + var("when", "Date") + "," + var("distance", "Double"),
            rule("check", set("has", call("location", "hasGPS")), set("access", call("location", "hasGPSAccess"))),
            rule("start", call("location", "start")),
            rule("where", set("here", call("location", "getLocation")), set("when", call("location", "getTime"))),
            rule("distance", set("distance", call("location", "calculateDistance", at(40, -3), at(40.001, -3)))),
            rule("there", set("there", call("location", "getLocation"))),
            rule("stop", call("location", "stop")));

    /**
     * Enables the GPS feature and provider only; each test settles permission for itself.
     */
    private LocationManager gpsDevice(HostedApp app) {
        shadowOf(app.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        LocationManager manager = app.app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return manager;
    }

    @Test
    public void rulesStartTheGpsReadTheFixAndStopIt() throws Exception {
        HostedApp app = new HostedApp().load(model);
        LocationManager manager = gpsDevice(app);
        // Granting fine location up front lets start proceed without a permission request.
        shadowOf(app.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.4);
        fix.setLongitude(-3.7);
        fix.setTime(1700000000000L);
        // Simulated before any rule runs; the where rule later still reads these coordinates and
        // this time.
        shadowOf(manager).simulateLocation(fix);

        assertNull(app.run("check"));
        assertEquals(true, app.global("has"));
        assertEquals(true, app.global("access"));

        assertNull(app.run("start"));
        assertNull(app.run("where"));
        Map<?, ?> here = (Map<?, ?>) app.global("here");
        assertEquals(40.4, here.get("latitude"));
        assertEquals(-3.7, here.get("longitude"));
        // getTime is stored as an SCDate whose Date carries the fix's millisecond time unchanged.
        assertEquals(1700000000000L, ((SCDate) app.variable("when")).getDate().getTime());

        assertNull(app.run("distance"));
        // The two points differ by 0.001 degrees of latitude at the same longitude, and one degree
        // of latitude is about 111 km, so the result is about 111 metres, checked within 0.5.
        assertEquals(111.0, (Double) app.global("distance"), 0.5);

        // A later fix is a value of its own: the first one keeps its coordinates.
        Location next = new Location(LocationManager.GPS_PROVIDER);
        next.setLatitude(40.5);
        next.setLongitude(-3.7);
        shadowOf(manager).simulateLocation(next);
        assertNull(app.run("there"));
        assertEquals(40.5, ((Map<?, ?>) app.global("there")).get("latitude"));
        assertEquals(40.4, ((Map<?, ?>) app.global("here")).get("latitude"));

        assertNull(app.run("stop"));
        // After stop, getLocation raises an error instead of returning the last fix, and run
        // returns that error.
        assertEquals("The service location is stopped.", app.run("where").getMessage());

        // GPS turned off in the settings: the fix a map screen reads is the network's.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(41.0);
        network.setLongitude(-3.7);
        shadowOf(manager).simulateLocation(network);
        // Read from the GPS singleton rather than through a rule, because the where rule fails
        // once the service is stopped.
        assertEquals(41.0, GPS.getInstance().getLocation().getLatitude(), 0);
    }

    @Test
    public void startNeedsAnEnabledGpsAndAsksForAccess() throws Exception {
        HostedApp app = new HostedApp().load(model);
        // With no GPS feature set up, start fails at once rather than asking for permission.
        assertEquals("The device has no GPS enabled.", app.run("start").getMessage());

        gpsDevice(app);
        shadowOf(app.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // check still completes without permission; hasGPSAccess just yields false.
        assertNull(app.run("check"));
        assertEquals(false, app.global("access"));

        // Started rather than run, so the rule can wait on the permission prompt while the test
        // answers request code 100; run.end then returns the rule's outcome.
        HostedApp.Run run = app.start("start");
        app.answerPermission(Manifest.permission.ACCESS_FINE_LOCATION, 100, false);
        assertEquals("Error trying to access GPS without permission.", run.end().getMessage());

        // Both providers on, and only the network has a fix: that fix is read.
        LocationManager manager = app.app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(41.0);
        network.setLongitude(-3.7);
        shadowOf(manager).simulateLocation(network);
        run = app.start("start");
        // A grant this time lets start complete, and where then stores the network fix.
        app.answerPermission(Manifest.permission.ACCESS_FINE_LOCATION, 100, true);
        assertNull(run.end());
        assertNull(app.run("where"));
        assertEquals(41.0, ((Map<?, ?>) app.global("here")).get("latitude"));
    }
}
