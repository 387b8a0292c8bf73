/*
 * Tests the data path with no screen open: the widget's first fetch, a fetch without network, a
 * server error, a location update turned into a stored place, and the polling alarm and its
 * service. Each test starts from cleared statics and a fresh local WeatherServer. It counts
 * data.updated broadcasts, whose "success" extra shows how a GetDataThread ended. Waiting goes
 * through AppTestSupport.idleUntil, since the fetch runs off the main thread.
 */
package info.galderix.winguweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import info.galderix.winguweather.providers.DataProvider;
import info.galderix.winguweather.providers.LocationProvider;
import info.galderix.winguweather.services.WeatherPollerService;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.DeviceGeocoder.class)
public class DataSideTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DataProvider dataProvider = new DataProvider(app);
    private HttpServer server;
    private List<Boolean> updates;

    @Before
    public void setUp() throws Exception {
        // Statics are cleared first, since the recorder below registers on the
        // LocalBroadcastManager that the reset replaces.
        AppTestSupport.resetStatics();
        server = AppTestSupport.startWeatherServer();
        updates = AppTestSupport.recordDataUpdates(app);
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the server at once.
        server.stop(0);
    }

    @Test
    public void placingTheFirstWidgetFetchesStoresTheReadoutAndRepaintsTheWidget() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widgetId = shadowOf(widgets).createWidget(HomescreenWidget.class, R.layout.homescreen_widget);
        // Creating the widget runs its provider's update, which this test expects to start the
        // fetch.
        AppTestSupport.idleUntil(() -> !updates.isEmpty());

        // A singleton list fails on a failed fetch and on a second broadcast alike.
        assertEquals(Collections.singletonList(true), updates);
        TextView widgetTemperature = shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.currentTemperature);
        assertEquals(AppTestSupport.temperatureOf(dataProvider.getLastReadout()), widgetTemperature.getText().toString());
        // A positive sync time shows setLastSyncTime ran after the readout was stored.
        assertTrue(dataProvider.getLastSyncTime() > 0);
    }

    @Test
    public void withoutNetworkTheFetchFailsAndKeepsTheStoredReadout() throws Exception {
        // Any non-null marker works; it must come back unchanged after the failed fetch.
        dataProvider.setLastReadout("{\"kept\":true}");
        // With no active network, execute throws before any request, so no server is contacted.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        new GetDataThread(app, new LocationSimple(52.52, 13.40)).execute();
        AppTestSupport.idleUntil(() -> !updates.isEmpty());

        assertEquals(Collections.singletonList(false), updates);
        assertEquals("{\"kept\":true}", dataProvider.getLastReadout());
    }

    @Test
    public void aServerErrorIsReportedAsAFailure() throws Exception {
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            // A length of -1 sends the 500 with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        // Overrides the URL that setUp set, so this test's fetch reaches the failing server.
        System.setProperty("winguweather.api_url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        try {
            new GetDataThread(app, new LocationSimple(52.52, 13.40)).execute();
            AppTestSupport.idleUntil(() -> !updates.isEmpty());
        } finally {
            // The failing server stops even when idleUntil times out.
            failing.stop(0);
        }

        assertEquals(Collections.singletonList(false), updates);
        // Nothing was stored before, and a non-200 answer stores nothing.
        assertNull(dataProvider.getLastReadout());
    }

    @Test
    public void aLocationFixIsStoredWithItsPlaceNameAndBroadcast() {
        Address address = new Address(Locale.getDefault());
        address.setLocality("Nairobi");
        address.setCountryName("Kenya");
        // Every Geocoder now answers with this one address, whatever the coordinates.
        AppTestSupport.DeviceGeocoder.addresses = Collections.singletonList(address);
        final List<Intent> locationUpdates = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                locationUpdates.add(intent);
            }
        }, new IntentFilter("com.example.winguweather.location.updated"));

        // Nothing is stored yet: the default seed stands until the fix comes.
        LocationProvider.getInstance(app).conditionalStartLocationListener();
        assertEquals(52.5, dataProvider.getLocation().getLatitude(), 0);

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(-1.29);
        fix.setLongitude(36.82);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling runs the listener on the main looper, which stores the position and sends the
        // location broadcast.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, locationUpdates.size());
        assertEquals(-1.29, dataProvider.getLocation().getLatitude(), 0);
        assertEquals(36.82, dataProvider.getLocation().getLongitude(), 0);
        // Exactly one broadcast per location update, and the stored name joins locality and
        // country with a comma.
        assertEquals("Nairobi, Kenya", dataProvider.getLastLocationName());
    }

    @Test
    public void theAlarmFollowsTheSettingsAndStartsTheServiceWhichPolls() throws Exception {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The interval is kept as a string of minutes, as a list preference writes it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_update_interval", "15").commit();
        WeatherPollerService.createAlarm(app);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        // 15 minutes is 15 × 60 × 1000 = 900,000 ms.
        assertEquals(15 * 60 * 1000, alarm.getIntervalMs());

        Intent serviceIntent = shadowOf(alarm.operation).getSavedIntent();
        // The alarm's own Intent starts the service, so the test runs exactly what the alarm
        // would, with flags 0 and start id 1.
        Robolectric.buildService(WeatherPollerService.class, serviceIntent).create().startCommand(0, 1);
        AppTestSupport.idleUntil(() -> !updates.isEmpty());
        assertEquals(Collections.singletonList(true), updates);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_auto_update", false).commit();
        WeatherPollerService.createAlarm(app);
        // With auto update off, createAlarm leaves no alarm scheduled.
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
    }
}
