/*
 * Test helpers shared by DataSideTest and ScreensTest. Each test starts a local WeatherServer and
 * points the app at it, clears the statics Robolectric carries between tests, and records
 * data.updated broadcasts. idleUntil waits on those records, draining the main looper while
 * GetDataThread works in the background. DeviceGeocoder replaces Geocoder lookups for every test
 * class that lists it as a shadow.
 */
package info.galderix.winguweather;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import info.galderix.winguweather.providers.LocationProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import weatherstub.WeatherServer;

/** What the tests and the start share: the weather stand-in, clean statics and waiting. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the weather stand-in on a free loopback port and points the app's API URL at it. */
    public static HttpServer startWeatherServer() throws IOException {
        // Port 0 lets the system choose a free port; the URL is then built from the address
        // actually bound.
        HttpServer server = WeatherServer.start(0);
        System.setProperty("winguweather.api_url",
                "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/");
        return server;
    }

    /** Robolectric keeps static fields from one test to the next, with the receivers of old screens. */
    public static void resetStatics() {
        ReflectionHelpers.setStaticField(LocationProvider.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // A flag left true by an unfinished fetch in an earlier test would keep
        // runForCurrentLocation from starting any fetch.
        GetDataThread.THREAD_RUNNING = false;
    }

    /** Collects the "success" extra of every data.updated broadcast. */
    public static List<Boolean> recordDataUpdates(Context context) {
        final List<Boolean> updates = new ArrayList<Boolean>();
        // Local broadcasts are delivered through the main looper, so the list grows only while the
        // looper is idled, as idleUntil does.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add(intent.getBooleanExtra("success", false));
            }
        }, new IntentFilter("info.galderix.winguweather.data.updated"));
        return updates;
    }

    /** The current temperature of a readout, as the screens and the widget show it. */
    public static String temperatureOf(String readout) throws JSONException {
        // Math.round rounds half up and the unit is fixed text, so a temp of 21.5 gives "22°C" and
        // -0.5 gives "0°C".
        return Math.round(new JSONObject(readout).getJSONObject("current").getJSONObject("main").getDouble("temp")) + "°C";
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        // One idle before the first check runs work already queued. Afterwards the loop sleeps 10
        // ms so background threads can progress, and it fails after 20 seconds.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The device's geocoder: every Geocoder answers with the addresses set here. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static and not cleared by resetStatics, so a list set in one test stays for later ones;
         * coordinates and maxResults are ignored.
         */
        public static List<Address> addresses = new ArrayList<Address>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }
}
