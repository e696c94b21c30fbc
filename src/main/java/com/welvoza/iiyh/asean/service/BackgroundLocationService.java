/*
 * Listens to every enabled location provider and writes each fix to the "IIYH" preferences, where
 * NearMeScreen and ArView read it. It is a started service and cannot be bound.
 */
package com.welvoza.iiyh.asean.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

/** Keeps the device's last location in the "IIYH" preferences (keys "lat" and "lng") for the screens that need it. */
public class BackgroundLocationService extends Service implements LocationListener {
    /**
     * Passed as the minimum time in milliseconds and distance in metres between updates for each
     * provider.
     */
    private static final long MIN_TIME = 60000;
    private static final float MIN_DISTANCE = 20;
    LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
                // Seeds the preferences at once with each provider's cached fix. Providers are
                // handled in order, so the last one that has a fix wins.
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    onLocationChanged(last);
                }
            }
        } catch (SecurityException e) {
            // Without location permission the request throws SecurityException and the service
            // stops itself.
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Coordinates are stored as floats, which keep about seven significant digits, roughly a
        // metre at these magnitudes.
        getSharedPreferences("IIYH", MODE_PRIVATE).edit()
                .putFloat("lat", (float) location.getLatitude())
                .putFloat("lng", (float) location.getLongitude())
                .apply();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
