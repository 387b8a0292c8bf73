/*
 * Drives the screens and the widget through Robolectric against a readout from the local
 * WeatherServer. setUp stores that readout so every screen paints at once. The fetch each main
 * screen starts on resume goes to the server started for the test. Tests check tiles and labels,
 * navigation through tiles, drawer and menu, the settings keys, the widget, and the screen views
 * found in the log under "Analytics".
 */
package info.galderix.winguweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.support.v4.widget.DrawerLayout;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import info.galderix.winguweather.activities.AboutActivity;
import info.galderix.winguweather.activities.ForecastActivity;
import info.galderix.winguweather.activities.ForecastListActivity;
import info.galderix.winguweather.activities.MainActivity;
import info.galderix.winguweather.activities.SettingsActivity;
import info.galderix.winguweather.providers.DataProvider;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import weatherstub.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DataProvider dataProvider = new DataProvider(app);
    /**
     * Built for the test's coordinates and the current time, so its first forecast day is today.
     */
    private final String readout = WeatherServer.document(-1.29, 36.82, Instant.now());
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetStatics();
        server = AppTestSupport.startWeatherServer();
        dataProvider.setLastReadout(readout);
    }

    @After
    public void tearDown() throws Exception {
        // Waits for any fetch started by an activity's resume, so the fetch neither hits a stopped
        // server nor leaves the flag set.
        AppTestSupport.idleUntil(() -> !GetDataThread.THREAD_RUNNING);
        server.stop(0);
    }

    @Test
    public void mainScreenShowsTheStoredReadoutAndRepaintsOnANewOne() throws Exception {
        JSONObject stale = new JSONObject(readout);
        // A temperature of 99 makes the stored readout distinguishable from the one the server
        // returns.
        stale.getJSONObject("current").getJSONObject("main").put("temp", 99.0);
        dataProvider.setLastReadout(stale.toString());
        dataProvider.setLastLocationName("Nairobi, Kenya");
        List<Boolean> updates = AppTestSupport.recordDataUpdates(app);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Nairobi, Kenya", text(main.findViewById(R.id.locationName)));
        // The first two tiles are labelled by relative day, the third by its date.
        assertEquals("Today", text(main.findViewById(R.id.forecast0).findViewById(R.id.top_text)));
        assertEquals("Tomorrow", text(main.findViewById(R.id.forecast1).findViewById(R.id.top_text)));
        int thirdDay = stale.getJSONObject("forecast").getJSONArray("list").getJSONObject(2).getInt("dt");
        assertEquals(Utils.timestampToDateString(thirdDay), text(main.findViewById(R.id.forecast2).findViewById(R.id.top_text)));
        // The fourth tile is shown, so four tiles are painted from the stored readout.
        assertTrue(main.findViewById(R.id.forecast3).findViewById(R.id.dayTemperature).isShown());
        assertTrue(screenViews().contains("Screen view: MainActivity"));

        // The screen's own fetch for the seed location stores a new readout and repaints.
        AppTestSupport.idleUntil(() -> !updates.isEmpty());
        // The new readout's rounded temperature replaces the stale 99.
        assertEquals(AppTestSupport.temperatureOf(dataProvider.getLastReadout()), text(main.findViewById(R.id.currentTemperature)));
        assertFalse(text(main.findViewById(R.id.currentTemperature)).startsWith("99"));

        // A location fix makes the screen fetch for the new place.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        // A location left at latitude and longitude 0 still counts; the location broadcast starts
        // a second fetch and so a second data.updated.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        AppTestSupport.idleUntil(() -> updates.size() >= 2);
    }

    @Test
    public void tappingATileOpensItsDayWhoseUpArrowFinishes() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the tile's layout starts ForecastActivity; the started Intent is reused below,
        // so its "forecast" extra is what the day screen shows.
        main.findViewById(R.id.forecast1).findViewById(R.id.layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ForecastActivity.class.getName(), intent.getComponent().getClassName());

        ForecastActivity forecast = Robolectric.buildActivity(ForecastActivity.class, intent).setup().get();
        int tomorrow = new JSONObject(readout).getJSONObject("forecast").getJSONArray("list").getJSONObject(1).getInt("dt");
        // Tile 1 holds list entry 1 of the readout, so both labels come from that entry's dt.
        assertEquals(Utils.timestampToDayOfWeek(tomorrow), text(forecast.findViewById(R.id.dayOfWeek)));
        assertEquals(Utils.timestampToDateString(tomorrow), text(forecast.findViewById(R.id.date)));
        assertTrue(screenViews().contains("Screen view: ForecastActivity"));

        // The day screen sets displayActionBarBack, so home finishes it rather than opening a
        // drawer.
        shadowOf(forecast).clickMenuItem(android.R.id.home);
        assertTrue(forecast.isFinishing());
    }

    @Test
    public void forecastListHasARowForEachDayFromToday() throws Exception {
        // The document starts a day back, and the test expects six rows with today first, so the
        // day before must be left out.
        dataProvider.setLastReadout(WeatherServer.document(-1.29, 36.82, Instant.now().minus(1, ChronoUnit.DAYS)));
        ListView list = Robolectric.buildActivity(ForecastListActivity.class).setup().get().findViewById(R.id.forecastList);
        // The adapter may be set after setup, so the test waits for it.
        AppTestSupport.idleUntil(() -> list.getAdapter() != null);

        assertEquals(6, list.getAdapter().getCount());
        // getView with no row to reuse inflates a fresh one.
        View firstRow = list.getAdapter().getView(0, null, list);
        assertEquals(Utils.timestampToDayOfWeek((int) Instant.now().getEpochSecond()), text(firstRow.findViewById(R.id.dayOfWeek)));
    }

    @Test
    public void drawerAndMenuOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.left_drawer);
        shadowOf(main).clickMenuItem(android.R.id.home);
        // The drawer slides as frames are drawn, and Robolectric draws none: one scroll step after the slide's time.
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawerLayout.computeScroll();
        assertTrue(drawerLayout.isDrawerVisible(drawer));

        // Row 0 opens ForecastListActivity and row 1 opens AboutActivity, since the main screen
        // leaves its current drawer row at -1.
        drawer.performItemClick(null, 0, 0);
        assertEquals(ForecastListActivity.class.getName(), nextScreen(main));
        drawer.performItemClick(null, 1, 1);
        assertEquals(AboutActivity.class.getName(), nextScreen(main));
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), nextScreen(main));

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(screenViews().contains("Screen view: AboutActivity"));
        assertNotNull(shadowOf(main).getOptionsMenu().findItem(R.id.action_settings));
        assertNull(shadowOf(about).getOptionsMenu().findItem(R.id.action_settings));
    }

    @Test
    public void settingsWriteTheKeysThatDataProviderReads() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBoxPreference autoUpdate = (CheckBoxPreference) settings.findPreference("pref_auto_update");
        ListPreference interval = (ListPreference) settings.findPreference("pref_update_interval");
        // The defaults come from the preference resource: auto update on, and an interval of "60".
        assertTrue(autoUpdate.isChecked());
        assertEquals("60", interval.getValue());

        interval.setValue("180");
        autoUpdate.setChecked(false);
        // Setting a preference writes it at once; 180 minutes reads back as 180 × 60 × 1000 =
        // 10,800,000 ms.
        assertEquals(180 * 60 * 1000, dataProvider.getRequestIntervalSetting());
        assertFalse(dataProvider.getAutoupdateSetting());
    }

    @Test
    public void widgetShowsTheStoredReadoutAndItsTapOpensTheMainScreen() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        View widget = shadowOf(widgets).getViewFor(shadowOf(widgets).createWidget(HomescreenWidget.class, R.layout.homescreen_widget));

        // The widget paints from the stored readout without waiting for a fetch.
        assertEquals(AppTestSupport.temperatureOf(readout), text(widget.findViewById(R.id.currentTemperature)));
        String icon = new JSONObject(readout).getJSONObject("current").getJSONArray("weather").getJSONObject(0).getString("icon");
        ImageView iconView = widget.findViewById(R.id.currentWeatherIcon);
        // The widget uses the inverted icon: "icon_" plus the readout's icon plus "_i", as
        // getInvertedWeatherIconResource builds it.
        assertEquals(Utils.getImageIdentifier(app, "icon_" + icon + "_i"), shadowOf(iconView.getDrawable()).getCreatedFromResId());

        widget.findViewById(R.id.widget).performClick();
        // The tap starts MainActivity through the application, so the start is read from the
        // application's shadow.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(View view) {
        // Throws ClassCastException for a view that is not a TextView.
        return ((TextView) view).getText().toString();
    }

    private static String nextScreen(Activity activity) {
        // Each call takes the next started Intent off the shadow's queue, so consecutive calls see
        // consecutive starts.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String screenViews() {
        // Screen views are found as text in the log entries under the tag "Analytics".
        return ShadowLog.getLogsForTag("Analytics").toString();
    }
}
