/*
 * Keeps one shared holder of the device location, combining the stored copy from DataProvider with
 * one-shot fixes from the Android LocationManager. getInstance creates the instance once, with the
 * first context it receives, and the constructor loads the last saved location.
 * conditionalStartLocationListener seeds a location when none is saved, then starts a listener if
 * the seeded or saved fix is stale. The listener takes the first fix and unregisters itself. It
 * then saves the coordinates, fix time and geocoded place name, and announces the update with a
 * local broadcast. The other methods read the cached location, build a request URL from it or look
 * up a place name.
 */
package info.galderix.winguweather.providers;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import info.galderix.winguweather.LocationSimple;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationProvider {

    private static LocationProvider instance = null;
    private LocationListener locationListener = null;
    private Context mContext;

    private LocationManager locationManager;
    private LocationSimple lastSavedLocation;

    private DataProvider setting;

    private LocationProvider(Context context) {
        this.mContext = context;
        this.setting = new DataProvider(context);

        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        lastSavedLocation = setting.getLocation();
    }

    /**
     * With the 900,000 ms threshold, a fix from 20 minutes ago (1,200,000 ms) counts as too old. A
     * stored fix time of 0 means no fix was recorded, and it always counts as too old.
     */
    private boolean isStoredLocationTooOld () {
        return (System.currentTimeMillis() - setting.getLastFixTime()) > setting.getLocationThreshold();
    }

    /**
     * Prefers the network provider over GPS, judged by which providers the LocationManager lists,
     * and returns null when neither is listed.
     */
    private String getBestLocationProvider() {
        if(locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        } else if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        } else {
            return null;
        }
    }

    /**
     * Removing any previous listener first means at most one is registered at a time.
     */
    public void startLocationListener() {
        if(locationListener != null) {
            stopLocationListener();
        }

        // Handles a single fix: it unregisters itself before saving, so later updates do not
        // repeat the save, the geocoding and the broadcast.
        locationListener = new LocationListener() {
            public void onLocationChanged(Location gpsLocation) {
                lastSavedLocation = new LocationSimple(gpsLocation.getLatitude(), gpsLocation.getLongitude());

                stopLocationListener();

                setting.setLastFixTime();
                setting.setLocation(lastSavedLocation);

                // Geocoding runs inside the callback and stores null when the lookup fails.
                setting.setLastLocationName(getLocationName(lastSavedLocation));

                Log.i("LocationProvider", "We have a fix");

                // Sent through LocalBroadcastManager, so only receivers registered with it inside
                // this app see the update.
                Intent intent = new Intent("com.example.winguweather.location.updated");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                Log.i("Broadcast", "Sent");
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {}
            public void onProviderEnabled(String provider) {}
            public void onProviderDisabled(String provider) {}
        };

        if(getBestLocationProvider() != null) {
            // A minimum time and distance of zero ask for updates as soon as possible; the
            // listener stops them after the first one.
            locationManager.requestLocationUpdates(getBestLocationProvider(), 0, 0, locationListener);
        }
    }

    /**
     * The field stays set after removal, so a second call just asks the LocationManager to remove
     * the same listener again.
     */
    public void stopLocationListener() {
        if(locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    public void conditionalStartLocationListener () {
        Boolean forceReload = false;

        // When no location is saved, the network provider's cached fix or the fixed default takes
        // its place, so getLatitude and getLongitude have coordinates right away.
        if (lastSavedLocation == null) {
            Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            // No known location yet: fall back to a fixed default position
            if(gpsLocation == null) {
                gpsLocation = new Location("myProvider");
                gpsLocation.setLatitude(52.5);
                gpsLocation.setLongitude(13.4);
            }

            lastSavedLocation = new LocationSimple(gpsLocation.getLatitude(), gpsLocation.getLongitude());
            setting.setLastFixTime();
            setting.setLocation(lastSavedLocation);

            // Required because setLastFixTime has just marked the seeded value as fresh, so
            // isStoredLocationTooOld alone would not start a real fix.
            forceReload = true;
        }

        if(
                isStoredLocationTooOld()
                || forceReload
        ) {
            Log.i("LocationProvider", "Starting to get a fix");
            startLocationListener();
        }
    }

    /**
     * Later calls ignore their context argument and return the instance built with the first one.
     */
    public static LocationProvider getInstance(Context context) {
        if(instance == null) {
            instance = new LocationProvider(context);
        }

        return instance;
    }

    /**
     * Unlike getLastSavedLocation, this asks the LocationManager directly and saves nothing. It
     * returns null when no provider is listed or the provider has no cached fix.
     */
    public LocationSimple getLastKnownLocation() {
        Location result = null;
        String provider = getBestLocationProvider();

        if(locationManager != null && provider != null) {
            result = locationManager.getLastKnownLocation(provider);
        }

        if(result != null) {
            return new LocationSimple(result.getLatitude(), result.getLongitude());
        } else {
            return null;
        }
    }

    public LocationSimple getLastSavedLocation() {
        return lastSavedLocation;
    }

    public String getLatitude() {
        return lastSavedLocation.getSimplifiedLatitude();
    }
    public String getLongitude() {
        return lastSavedLocation.getSimplifiedLongitude();
    }

    /**
     * Appends the simplified coordinates as the lat and lon query parameters to the given base
     * URL.
     */
    public static String formatUrl(String sApiUrl, LocationSimple location) {
        return sApiUrl + "?lat=" + location.getSimplifiedLatitude() + "&lon=" + location.getSimplifiedLongitude();
    }

    public String getLocationName(LocationSimple locationSimple) {
        String outputLocationName;

        try {
            Log.i("LocationProvider", "getLocationName start");
            Geocoder gcd = new Geocoder(mContext, Locale.getDefault());
            List<Address> addresses =
                    gcd.getFromLocation(
                            locationSimple.getLatitude(),
                            locationSimple.getLongitude(),
                            1
                    );

            // An empty result list throws IndexOutOfBoundsException here, and the catch below
            // turns it into a null name.
            Address currentAddress = addresses.get(0);

            String city = currentAddress.getLocality();
            String country = currentAddress.getCountryName();

            // Produces "city, country", or just one part when the other is missing, or an empty
            // string when both are missing. Null comes back only when the lookup fails.
            outputLocationName = "";

            if (city != null && country != null) {
                outputLocationName = city + ", " + country;
            } else if (city != null) {
                outputLocationName = city;
            } else if (country != null) {
                outputLocationName = country;
            }

            Log.i("LocationProvider", "getLocationName finish");
        } catch(IOException e) {
            Log.e("WeatherStation", "Exception", e);
            outputLocationName = null;
        } catch(IndexOutOfBoundsException e) {
            Log.e("WeatherStation", "Exception", e);
            outputLocationName = null;
        }

        return outputLocationName;
    }
}
