package com.renrevia.renrevia.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;

/**
 * Asks the platform LocationManager (GPS and network providers) for the phone's position and
 * reports each fix on the main thread. With singleUpdate, each startGetLocation reports once and
 * then stops the updates; otherwise updates run until removeListener.
 */
public class LocationHelper {

    private static final long MIN_TIME_MS = 2000;
    private static final float MIN_DISTANCE_M = 0;

    private final Activity activity;
    private final boolean singleUpdate;
    private final OnLocationListener onLocationListener;
    private final LocationManager locationManager;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (singleUpdate) {
                removeListener();
            }
            onLocationListener.onLocationUpdate(location);
        }

        // Abstract before API 29, so they are implemented here.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationHelper(Activity activity, boolean singleUpdate, OnLocationListener onLocationListener) {
        this.activity = activity;
        this.singleUpdate = singleUpdate;
        this.onLocationListener = onLocationListener;
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Registers for updates from the enabled GPS and network providers. Without a location
     * permission nothing is registered, and the caller's fallback timer reports instead.
     */
    public void startGetLocation() {
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, locationListener, Looper.getMainLooper());
            }
        }
    }

    public void removeListener() {
        locationManager.removeUpdates(locationListener);
    }

    /**
     * Reports the fused provider's last known location, or null when there is none or it fails.
     * Safe to call from any thread: the result arrives on the activity's main thread.
     */
    public void getGoogleLocation(Activity activity, FusedLocationProviderClient client) {
        client.getLastLocation().addOnCompleteListener(activity, task -> {
            if (singleUpdate) {
                removeListener();
            }
            onLocationListener.onLocationUpdate(task.isSuccessful() ? task.getResult() : null);
        });
    }

    public interface OnLocationListener {
        void onLocationUpdate(Location location);
    }
}
