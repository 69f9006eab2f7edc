/*
 * Location literal exposed to rules as a broker service under the location namespace, backed by
 * the GPS singleton. The constructor registers script-callable methods by name. start, stop and
 * isReady gate the service on the device having GPS, GPS being enabled and permission being
 * granted. getLocation and getTime perform the same checks, then refuse to read while the GPS
 * status is OFF. Fixes are returned as a model literal built from the "Location" data source
 * template, and calculateDistance reads two such models back to measure the distance between them
 * with Android's Location class.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.location;

import android.location.Location;

import com.calsavio.matrdatasource.ISCDataSource;
import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.model.ISCBrokerServiceLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDate;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDouble;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleCallableLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.GPS;
import com.calsavio.matrutil.MatrException;

import java.util.Date;

public class SCLocation extends SCSimpleCallableLiteral implements ISCBrokerServiceLiteral {
    private GPS gps;
    /**
     * The flag is only read and written through its accessor pair in this class, and starts false.
     */
    private boolean didChange = false;


    /**
     * Obtaining the singleton may throw MatrException, so construction fails rather than leaving
     * gps unset.
     */
    public SCLocation() throws MatrException {
        gps = GPS.getInstance();
        registerMethods();
    }

    /**
     * Every method except calculateDistance takes no parameters. calculateDistance takes two
     * SCModelLiteral arguments, each tagged with a false flag and the Location literal type, so
     * both arguments are expected to be models shaped like the ones getLocation returns.
     */
    public void registerMethods() {
        Class[] parameters = new Class[0];
        Object[] hasGPS = new Object[]{Enums.Location.hasGPS.toString(), parameters};
        registerMethodToSignatureName(hasGPS, Enums.Location.hasGPS.toString());
        Object[] hasGPSAccess = new Object[]{Enums.Location.hasGPSAccess.toString(), parameters};
        registerMethodToSignatureName(hasGPSAccess, Enums.Location.hasGPSAccess.toString());
        Object[] start = new Object[]{Enums.Location.start.toString(), parameters};
        registerMethodToSignatureName(start, Enums.Location.start.toString());
        Object[] stop = new Object[]{Enums.Location.stop.toString(), parameters};
        registerMethodToSignatureName(stop, Enums.Location.stop.toString());
        Object[] isReady = new Object[]{Enums.Location.isReady.toString(), parameters};
        registerMethodToSignatureName(isReady, Enums.Location.isReady.toString());
        Object[] getLocation = new Object[]{Enums.Location.getLocation.toString(), parameters};
        registerMethodToSignatureName(getLocation, Enums.Location.getLocation.toString());
        Object[] getTime = new Object[]{Enums.Location.getTime.toString(), parameters};
        registerMethodToSignatureName(getTime, Enums.Location.getTime.toString());
        Class[] calculateDistanceParam = new Class[]{SCModelLiteral.class, SCModelLiteral.class};
        Object[] calculateDistance = new Object[]{Enums.Location.calculateDistance.toString(), calculateDistanceParam
                , new boolean[]{false, false}, new String[]{
                Enums.LiteralType.Location.toString(), Enums.LiteralType.Location.toString()}};
        registerMethodToSignatureName(calculateDistance, Enums.Location.calculateDistance.toString());
    }


    /**
     * Service methods
     **/

    public SCBoolean hasGPS() throws MatrException {
        // A missing GPS instance reports false instead of throwing.
        if (gps != null) {
            boolean result = gps.hasGPS();
            return new SCBoolean(result);
        } else {
            return new SCBoolean(false);
        }
    }

    public SCBoolean hasGPSAccess() throws MatrException {
        if (gps != null) {
            boolean result = gps.hasPermission();
            return new SCBoolean(result);
        } else {
            return new SCBoolean(false);
        }

    }

    /**
     * The GPS instance is fetched again if it is null. Permission is requested at most once: if it
     * is still missing after the prompt, the call throws. The service is started only after the
     * hardware, enabled and permission checks have all passed.
     */
    public void start() throws MatrException {
        if (gps == null) {
            gps = GPS.getInstance();
        }
        if (gps.hasGPS() && gps.isGPSEnabled()) {
            if (!gps.hasPermission()) {
                gps.askPermission();
                if (!gps.hasPermission()) {
                    throw new MatrException.MatrLocationException("Error trying to access GPS without permission.");
                }
            }
        } else {
            throw new MatrException.MatrLocationException("The device has no GPS enabled.");
        }
        gps.start();
    }

    /**
     * With no GPS instance this does nothing. Otherwise it applies the same hardware and enabled
     * checks as start, but it does not prompt: without permission it throws instead of stopping.
     */
    public void stop() throws MatrException {
        if (gps != null) {
            if (gps.hasGPS() && gps.isGPSEnabled()) {
                if (gps.hasPermission()) {
                    gps.stopUsingGPS();
                    return;
                } else {
                    throw new MatrException.MatrLocationException("Error trying to access GPS without permission.");
                }
            } else {
                throw new MatrException.MatrLocationException("The device has no GPS enabled.");
            }
        }
    }

    /**
     * Three outcomes: false when gps is null; an exception when GPS is absent, disabled or lacks
     * permission; otherwise whether the GPS reports that it can get a location.
     */
    public SCBoolean isReady() throws MatrException {
        if (gps != null) {
            if (gps.hasGPS() && gps.isGPSEnabled()) {
                if (gps.hasPermission()) {
                    boolean result = gps.canGetLocation();
                    return new SCBoolean(result);
                } else {
                    throw new MatrException.MatrLocationException("Error trying to access GPS without permission.");
                }
            } else {
                throw new MatrException.MatrLocationException("The device has no GPS enabled.");
            }
        } else {
            return new SCBoolean(false);
        }
    }

    /**
     * The gate repeats start's checks, including the single permission prompt. Unlike start, it
     * does not refetch a null GPS instance.
     */
    public SCModelLiteral getLocation() throws MatrException, InterruptedException {
        if (gps.hasGPS() && gps.isGPSEnabled()) {
            if (!gps.hasPermission()) {
                gps.askPermission();
                if (!gps.hasPermission()) {
                    throw new MatrException.MatrLocationException("Error trying to access GPS without permission.");
                }
            }
        } else {
            throw new MatrException.MatrLocationException("The device has no GPS enabled.");
        }
        // Reading while the status is OFF is rejected, so the service must have left the OFF state
        // before a fix is requested.
        if (gps.getGpsStatus() == GPS.GpsStatus.OFF) {

            throw new MatrException.MatrLocationException("The service location is stopped.");
        }
        Location loc = gps.getLocation();
        // The result is built from a copy of the "Location" data source template with only latitude
        // and longitude set, then wrapped as a model literal.
        ISCDataSource dsLocation = SCDataSourceRepository.getInstance().getDataSourceTemplateCopy("Location");
        // Only latitude and longitude are set; every other attribute keeps whatever value the
        // template copy already has.
        dsLocation.setValueForAttribute("latitude", loc.getLatitude());
        dsLocation.setValueForAttribute("longitude", loc.getLongitude());

        return new SCModelLiteral((Model) dsLocation);
    }

    /**
     * Time of the current fix, with the same checks as getLocation; the fix's UTC time in
     * milliseconds becomes a Date.
     */
    public SCDate getTime() throws MatrException, InterruptedException {
        if (gps.hasGPS() && gps.isGPSEnabled()) {
            if (!gps.hasPermission()) {
                gps.askPermission();
                if (!gps.hasPermission()) {
                    throw new MatrException.MatrLocationException("Error trying to access GPS without permission.");
                }
            }
        } else {
            throw new MatrException.MatrLocationException("The device has no GPS enabled.");
        }
        if (gps.getGpsStatus() == GPS.GpsStatus.OFF) {

            throw new MatrException.MatrLocationException("The service location is stopped.");
        }
        Location loc = gps.getLocation();

        return new SCDate(new Date(loc.getTime()));
    }


    /**
     * Each model must hold SCDouble values under "latitude" and "longitude", or the casts fail.
     * Two Android Location objects are built with an empty provider name, and distanceTo gives the
     * distance in meters as a float, which is widened to double. For example, two points one
     * degree of latitude apart on the same meridian give roughly 111,000 meters.
     */
    public SCDouble calculateDistance(SCModelLiteral location1, SCModelLiteral location2) throws MatrException, InterruptedException {

        SCDouble latitudeLocation1 = (SCDouble) location1.getValue().getValueForAttribute("latitude");
        SCDouble longitudeLocation1 = (SCDouble) location1.getValue().getValueForAttribute("longitude");
        SCDouble latitudeLocation2 = (SCDouble) location2.getValue().getValueForAttribute("latitude");
        SCDouble longitudeLocation2 = (SCDouble) location2.getValue().getValueForAttribute("longitude");

        Location loc1 = new Location("");
        loc1.setLatitude(latitudeLocation1.getNumber());
        loc1.setLongitude(longitudeLocation1.getNumber());

        Location loc2 = new Location("");
        loc2.setLatitude(latitudeLocation2.getNumber());
        loc2.setLongitude(longitudeLocation2.getNumber());

        double distanceInMeters = loc1.distanceTo(loc2);

        SCDouble response = new SCDouble(distanceInMeters);
        return response;
    }

    public boolean isDidChange() {
        return didChange;
    }

    public void setDidChange(boolean didChange) {
        this.didChange = didChange;
    }

    @Override
    public String getType() {
        return Enums.LiteralType.Location.toString();
    }

    @Override
    public boolean compareGreaterThan(SCSimpleLiteral other) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.",
                new String[]{">", this.getType(), other.getType()});
    }

    @Override
    public boolean compareLessThan(SCSimpleLiteral other) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.",
                new String[]{"<", this.getType(), other.getType()});
    }

    @Override
    public boolean compareGreaterThanOrEqual(SCSimpleLiteral other) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.",
                new String[]{">=", this.getType(), other.getType()});
    }

    @Override
    public boolean compareLessThanOrEqual(SCSimpleLiteral other) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.",
                new String[]{"<=", this.getType(), other.getType()});
    }

    @Override
    public boolean asBoolean() {
        return super.asBoolean();
    }

    @Override
    public boolean isNull() {
        return false;
    }

    @Override
    public String getNameSpace() {
        return Enums.NamespaceService.location.toString();
    }
}
