package com.calsavio.matrutil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

/**
 * This class is responsible for managing the {@link GPS Location} set by gps provider.
 */
public class GPS extends Service implements LocationListener, IPermission {
    /**
     *  Flag to know if GPS is available or not.
     */
    private static boolean hasGPS = false;
    /**
     *  Flag to know if the GPS service is enabled.
     */
    private static boolean isGPSEnabled = false;
    /**
     *  Flag to know if the Network service is enabled.
     */
    private static boolean isNetworkEnabled = false;
    /**
     *  Flag to know if can get location or not.
     */
    private static boolean canGetLocation = false;
    /**
     *  The current location.
     */
    private static Location location;
    /**
     *  The current latitude.
     */
    private static double latitude;
    /**
     *  The current longitude.
     */
    private static double longitude;
    /**
     *  The minimum distance to change Updates in meters.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    /**
     *  The minimum time between updates in milliseconds.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60; // 1 minute.
    /**
     *  Declaring a Location Manager.
     */
    private static LocationManager locationManager;
    /**
     *  Declaring GPS instance.
     */
    private static GPS instance;
    /**
     * Monitor that askPermission waits on and the permission callbacks notify, so the caller
     * blocks until the user answers.
     */
    private static final Object lock = new Object();
    private static boolean answered = true;
    /**
     * Becomes READY only after start() registers for updates, and goes back to OFF in
     * stopUsingGPS().
     */
    private static GpsStatus gpsStatus = GpsStatus.OFF;

    /**
     * The GPS Status.
     */
    public enum GpsStatus {OFF, READY}

    /**
     * Private so the only instance is the one that getInstance() creates.
     */
    private GPS() {

    }

    /**
     * Gets a singleton of the GPS and gets the current location.
     *
     * @return The {@link GPS GPS instance}
     */
    public static GPS getInstance() {
        // No synchronization here, so two threads calling it at once can each build an instance.
        if (instance == null) {
            instance = new GPS();
        }

        try {
            if (locationManager == null) {
                locationManager = (LocationManager) MatrApp.getContext().getSystemService(Context.LOCATION_SERVICE);
            }

            // Reads the provider flags on every call, so a GPS enabled or disabled in the settings
            // after the first use is seen by the next caller's checks.
            instance.checkGPSStatus();
        } catch (Exception ex) {
            // Errors are logged only outside standalone mode; the instance is returned either
            // way, so the provider flags may still be false.
            if (!Configuration.isStandaLoneMode()) {
                Log.e(instance.getClass().getName(), ex.getMessage(), ex);
            }
        }

        return instance;
    }

    /**
     * The app can check if the GPS is available in the Android device.
     *
     * @return if the device has GPS available.
     */
    public boolean hasGPS() {
        return hasGPS;
    }

    /**
     * The app can check if the GPS is enabled.
     *
     * @return if the GPS is enabled.
     */
    public boolean isGPSEnabled() {
        return isGPSEnabled;
    }

    /**
     * The app can check if the Location available, WiFi or mobile (LTE / 3G).
     *
     * @return if the network is enabled.
     */
    public boolean isNetworkEnabled() {
        return isNetworkEnabled;
    }

    /**
     * App can check if can Get the Location available.
     *
     * @return {@code true} if  can get location.
     * @return {@code false} if  can't get location.
     */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    /**
     * The app can check the status of the GPS.
     *
     * @return the {@code gpsStatus}.
     */
    public GpsStatus getGpsStatus() {
        return gpsStatus;
    }

    /**
     * Method to start the GPS and set all available properties.
     *
     * @throws MatrException Error when trying to access GPS without permission or
     *                       the device doesn't have the GPS service enabled.
     */
    @SuppressLint("MissingPermission")
    public void start() throws MatrException {
        try {
            checkGPSStatus();

            // Both the hardware feature and an enabled GPS provider are required; having only the
            // network provider is not enough to start.
            if (!hasGPS() || !isGPSEnabled()) {
                throw new MatrException.MatrLocationException("The device has no GPS enabled.");
            }

            // Below API 23 permissions are granted at install time, so this runtime check applies
            // only from M onward. Either fine or coarse permission passes it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    ActivityCompat.checkSelfPermission(MatrApp.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(MatrApp.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {
                throw new MatrException.MatrLocationException("Error trying to access GPS without permission.");
            }

            // First get location from Network Provider.
            if (isNetworkEnabled) {
                // Callbacks are delivered on the main looper, so start() can be called from any
                // thread. Updates arrive at most once a minute and only after a move of 10 m or
                // more.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
            }

            // If GPS Enabled get lat/long using GPS Services.
            if (isGPSEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
            }

            // Set only when every earlier check passed; any exception leaves the flags as they
            // were.
            canGetLocation = true;
            gpsStatus = GpsStatus.READY;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Gets the {@link Location} data.
     *
     * @return the location.
     * @throws MatrException Error when trying to access GPS without permission.
     */
    @SuppressLint("MissingPermission")
    public Location getLocation() throws MatrException, InterruptedException {
        try {
            MatrLoadingIndicator.getInstance().show();
            // Polls for up to 10 s, checking every 2 s, so there are about five attempts before it
            // gives up.
            long timeout = System.currentTimeMillis() + 10000;//10 sec
            while (System.currentTimeMillis() < timeout) {
                // Permission is checked again on each pass because the user can revoke it while
                // this method is waiting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        ActivityCompat.checkSelfPermission(MatrApp.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                                PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(MatrApp.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                                PackageManager.PERMISSION_GRANTED) {
                    throw new MatrException.MatrLocationException("Error trying to access GPS without permission.");
                }

                if (locationManager != null) {
                    if (isNetworkEnabled) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        // Gets location if Network is enabled.
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }

                    if (isGPSEnabled) {
                        Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        // Gets location if GPS is enabled.
                        if (gpsLocation != null) {
                            location = gpsLocation;
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }

                // Stops at the first non-null fix. It can be a stale cached fix, because the last
                // known location is never checked for age.
                if (location != null) {
                    break;
                }

                // Sleeps the calling thread, so calling this on the main thread freezes the UI for
                // up to 10 s.
                Thread.sleep(2000);
            }

            // Only the timeout reaches this; a fix that was cached before the call returns on the
            // first pass.
            if (location == null) {
                throw new MatrException.MatrLocationException("Timeout when executing broker service '%s'.",
                        Enums.BrokerService.getLocation.toString());
            }

            MatrLoadingIndicator.getInstance().hide();

            return location;
        } catch (Exception ex) {
            // Hides the indicator on every failure so the show/hide counter stays balanced.
            MatrLoadingIndicator.getInstance().hide();
            throw ex;
        }
    }

    /**
     * Stops using GPS.
     */
    public void stopUsingGPS() {
        if (locationManager != null) {
            // Removes both the network and the GPS listener, because this one object was
            // registered for both providers.
            locationManager.removeUpdates(GPS.this);
        }

        canGetLocation = false;
        gpsStatus = GpsStatus.OFF;
    }

    /**
     * Gets the Latitude.
     *
     * @return the latitude.
     */
    public double getLatitude() {
        // Refreshes from the cached fix when there is one; otherwise returns the last value, which
        // is 0.0 before any fix.
        if (location != null) {
            latitude = location.getLatitude();
        }

        // Returns latitude.
        return latitude;
    }

    /**
     * Gets the Longitude.
     *
     * @return the longitude.
     */
    public double getLongitude() {
        if (location != null) {
            longitude = location.getLongitude();
        }

        // Returns longitude.
        return longitude;
    }

    /**
     * Checks if the device has GPS permission.
     *
     * @return whether the device has permission or not.
     */
    public boolean hasPermission() {
        // Returns true if either fine or coarse permission is granted, and always true below API
        // 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ActivityCompat.checkSelfPermission(MatrApp.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(MatrApp.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Sets {@link PermissionActivity} to ask if the user wants to grant permission.
     */
    public void askPermission() {
        // Blocks the calling thread until permissionGranted or permissionDenied notifies the lock.
        // Calling this on the main thread can deadlock if PermissionActivity needs that thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// if the OS is >= Android 6.0 (API 23) we must check if the app has permission.
            synchronized (lock) {
                answered = false;
            }
            PermissionActivity.setIPermission(this);

            Intent intent = new Intent(MatrApp.getContext(), PermissionActivity.class);
            ArrayList<Integer> permissions = new ArrayList<>();
            permissions.add(PermissionActivity.REQUEST_PERMISSION_LOCATION);
            intent.putIntegerArrayListExtra("permissions", permissions);
            // NEW_TASK lets the intent start from a context that may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            MatrCurrentActivity.getActivity().startActivity(intent);

            synchronized (lock) {
                try {
                    while (!answered) {
                        lock.wait();
                    }
                } catch (InterruptedException ex) {
                    if (!Configuration.isStandaLoneMode()) {
                        Log.e(getClass().getName(), ex.getMessage(), ex);
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * This method gets the Location by GPS or by the Network.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            // Stores the location passed in, without polling the providers or blocking the
            // callback thread.
            if (location != null) {
                GPS.location = location;
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (Exception ex) {
            if (!Configuration.isStandaLoneMode() && !Configuration.isStandaLoneMode()) {
                Log.e(getClass().getName(), ex.getMessage(), ex);
            }

            // A failed refresh marks location as unavailable until start() runs again.
            canGetLocation = false;
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Needs locationManager set first; getInstance() assigns it before this is called.
     */
    private void checkGPSStatus() {
        // Getting GPS hardware availability.
        hasGPS = MatrApp.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);

        // Getting GPS status.
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // Getting network status.
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void permissionGranted() {
        // notify() wakes only a single waiter, so only one askPermission call is released for each
        // answer.
        synchronized (lock) {
            answered = true;
            lock.notify();
        }
    }

    @Override
    public void permissionDenied() {
        synchronized (lock) {
            answered = true;
            lock.notify();
        }
    }
}
