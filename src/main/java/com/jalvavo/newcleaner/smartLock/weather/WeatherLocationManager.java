/*
 * requestLocation checks the coarse-location permission and takes the newest last-known fix of any
 * enabled provider. Failing that, it asks the network provider for one update with an optional
 * timeout, then passes the position to WeatherApi.searchByPosition. That answer arrives on an
 * OkHttp worker, so every outcome is posted through mainHandler to all registered listeners.
 * pendingUpdate and mainHandler are the shared state: stop() cancels both the awaited update and
 * anything still queued, so only one fresh-fix request is ever outstanding.
 */
package com.jalvavo.newcleaner.smartLock.weather;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.jalvavo.newcleaner.smartLock.weather.bean.SearchCityEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Finds the city the device is in: the coarse location (the last known one, or one fresh network
 * fix), then the weather service's city for that position. Listeners hear back on the main
 * thread.
 */
public class WeatherLocationManager {

    /**
     * Kept apart from WeatherApi's -1 and -2 and from HTTP statuses, since all of them reach the
     * same onFailure.
     */
    public static final int ERROR_PERMISSION = -10;
    public static final int ERROR_NO_LOCATION = -11;

    public interface LocationListener {
        void onSuccess(SearchCityEntity city);

        void onFailure(int code);
    }

    private final Context context;
    private final LocationManager locationManager;
    /**
     * Copy-on-write, so listeners can be added or removed, even from inside a callback, while the
     * main thread walks the list.
     */
    private final List<LocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while a single network update is awaited.
     */
    private android.location.LocationListener pendingUpdate;

    public WeatherLocationManager(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void addListener(LocationListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Looks the city up; timeoutMillis above 0 gives up waiting for a fresh fix after that long.
     */
    @SuppressLint("MissingPermission")
    public void requestLocation(int timeoutMillis) {
        // A missing LocationManager is also reported as ERROR_PERMISSION.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || locationManager == null) {
            notifyFailure(ERROR_PERMISSION);
            return;
        }
        Location last = null;
        // Keeps the fix with the largest getTime, whatever its age: with a GPS fix at 1000 and a
        // network fix at 2000, the network one wins.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        if (last != null) {
            lookUpCity(last);
            return;
        }
        // Only the network provider is asked for a fresh fix; when it is off, the request fails at
        // once.
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            notifyFailure(ERROR_NO_LOCATION);
            return;
        }
        // Cancels an earlier pending update and its timeout before starting a new one.
        stop();
        pendingUpdate = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Stopping first removes the timeout, so a fix and a timeout failure cannot both
                // be reported.
                stop();
                lookUpCity(location);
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
        };
        locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, pendingUpdate, Looper.getMainLooper());
        // A timeout of 0 or less waits for the fix with no limit.
        if (timeoutMillis > 0) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stop();
                    notifyFailure(ERROR_NO_LOCATION);
                }
            }, timeoutMillis);
        }
    }

    public void stop() {
        if (pendingUpdate != null && locationManager != null) {
            locationManager.removeUpdates(pendingUpdate);
        }
        pendingUpdate = null;
        // Removes every pending post of mainHandler, the timeout and queued listener notifications
        // alike.
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void lookUpCity(Location location) {
        Map<String, String> params = new HashMap<>();
        // The search takes "latitude,longitude", e.g. "48.85,2.35".
        params.put("q", location.getLatitude() + "," + location.getLongitude());
        // Locale.toString gives forms such as en_US.
        params.put("language", context.getResources().getConfiguration().locale.toString());
        WeatherApi.getInstance().searchByPosition(params, new WeatherApi.WeatherCallback<SearchCityEntity>() {
            @Override
            public void onSuccess(final SearchCityEntity city) {
                // A body that parsed to nothing, or to a city without Key, counts as ERROR_DATA.
                if (city == null || city.Key == null) {
                    notifyFailure(WeatherApi.ERROR_DATA);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (LocationListener listener : listeners) {
                            listener.onSuccess(city);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code) {
                // code is an HTTP status, ERROR_NETWORK or ERROR_DATA from WeatherApi.
                notifyFailure(code);
            }
        }, true);
    }

    private void notifyFailure(final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (LocationListener listener : listeners) {
                    listener.onFailure(code);
                }
            }
        });
    }
}
