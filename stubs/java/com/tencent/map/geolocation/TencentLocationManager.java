/*
 * Stand-in for Tencent's location SDK (stubs/): the served SDK can't run on the JVM, so this hands on
 * to android.location.LocationManager (GPS), on the looper that the caller gives. Fixes are passed on
 * as the system gives them; the coordinate type is not converted.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {
    private static final int ERROR_PROVIDER_DISABLED = 2;
    private static TencentLocationManager instance;

    private final Context context;
    private final LocationManager system;
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context;
        system = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new TencentLocationManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setCoordinateType(int coordinateType) {
    }

    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener,
                                      Looper looper) {
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {
                listener.onLocationChanged(new TencentLocation() {
                    public double getLatitude() {
                        return location.getLatitude();
                    }

                    public double getLongitude() {
                        return location.getLongitude();
                    }
                }, TencentLocation.ERROR_OK, "OK");
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onLocationChanged(null, ERROR_PROVIDER_DISABLED, provider + " disabled");
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onStatusUpdate(provider, 1, "enabled");
            }
        };
        removeUpdates(listener);
        synchronized (listeners) {
            listeners.put(listener, forward);
        }
        system.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, forward, looper);
        // This stub always returns 0, whatever happens to the registration, while Tencent's SDK
        // returns a nonzero error code when it cannot start location updates.
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener forward;
        synchronized (listeners) {
            forward = listeners.remove(listener);
        }
        if (forward != null) {
            system.removeUpdates(forward);
        }
    }
}
