// Stand-in for Google Play services' FusedLocationProviderApi: feeds each listener from the host's
// own LocationManager GPS provider, on the main looper, with the request's interval and smallest
// displacement.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> hostListeners = new HashMap<>();

    FusedLocationProviderApi() {
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        // A new request for the same listener replaces the previous one.
        removeLocationUpdates(client, listener);
        android.location.LocationListener hostListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, request.smallestDisplacement, hostListener, Looper.getMainLooper());
        hostListeners.put(listener, hostListener);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener hostListener = hostListeners.remove(listener);
        if (hostListener != null)
            locationManager(client).removeUpdates(hostListener);
    }
}
