/*
 * Main screen: paints the current conditions and up to four forecast tiles from the readout stored
 * by DataProvider, and repaints when a fetch reports back. onCreate schedules the polling alarm,
 * registers two local receivers and paints whatever is stored; onResume starts a fetch through
 * WeatherPoller. A data.updated broadcast repaints on success or shows a toast otherwise. A
 * location broadcast starts a new GetDataThread for the stored location, whose own broadcast then
 * repaints. The receivers live from onCreate to onDestroy, so they also act while the screen is in
 * the background.
 */
package info.galderix.winguweather.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import info.galderix.winguweather.CurrentWeatherCondition;
import info.galderix.winguweather.CurrentWeatherConditionDecorator;
import info.galderix.winguweather.DayForecastSimple;
import info.galderix.winguweather.GetDataThread;
import info.galderix.winguweather.R;
import info.galderix.winguweather.WeatherBuilder;
import info.galderix.winguweather.WeatherConditionsFormatter;
import info.galderix.winguweather.WeatherPoller;
import info.galderix.winguweather.WinguApplication;
import info.galderix.winguweather.fragments.ForecastFragment;
import info.galderix.winguweather.providers.DataProvider;
import info.galderix.winguweather.services.WeatherPollerService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends MyActionBarActivity implements ForecastFragment.OnFragmentInteractionListener {
    /**
     * One container per tile; the tile count from getWidgetsOnMainScreen must stay at or below
     * these four, since populateUI indexes this array by tile number.
     */
    private static final int[] FORECAST_CONTAINERS = {R.id.forecast0, R.id.forecast1, R.id.forecast2, R.id.forecast3};

    protected DataProvider dataProvider;

    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts a fetch for the newly stored location without checking THREAD_RUNNING, unlike
            // WeatherPoller.runForCurrentLocation.
            new GetDataThread(MainActivity.this, dataProvider.getLocation()).execute();
        }
    };

    private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the "success" extra counts as a failure and shows the toast.
            if (intent.getBooleanExtra("success", false)) {
                populateUI();
            } else {
                Toast.makeText(MainActivity.this, R.string.update_failed, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because the base class looks up the drawer
        // there; the other way round, the drawer would not be wired.
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        dataProvider = new DataProvider(this);

        WeatherPollerService.createAlarm(this);

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(locationReceiver, new IntentFilter("com.example.winguweather.location.updated"));
        broadcastManager.registerReceiver(dataReceiver, new IntentFilter("info.galderix.winguweather.data.updated"));

        // Paints the stored readout at once, before any fetch of this screen finishes.
        populateUI();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.unregisterReceiver(locationReceiver);
        broadcastManager.unregisterReceiver(dataReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker t = ((WinguApplication) getApplication()).getTracker();
        t.setScreenName("MainActivity");
        t.send(new HitBuilders.AppViewBuilder().build());

        // Each resume starts a fetch unless one is already running; its result arrives through
        // dataReceiver.
        WeatherPoller.runForCurrentLocation(this);
    }

    /**
     * Paints the stored readout; nothing is painted until one is stored.
     */
    private void populateUI() {
        String sLastReadout = dataProvider.getLastReadout();
        if (sLastReadout == null) {
            return;
        }

        try {
            WeatherBuilder builder = new WeatherBuilder(new JSONObject(sLastReadout));
            CurrentWeatherCondition condition = builder.getCurrentCondition();
            CurrentWeatherConditionDecorator decorator = new CurrentWeatherConditionDecorator(condition, this);

            ((TextView) findViewById(R.id.locationName)).setText(dataProvider.getLastLocationName());
            ((ImageView) findViewById(R.id.currentWeatherIcon)).setImageResource(decorator.getWeatherIcon());
            ((TextView) findViewById(R.id.currentTemperature)).setText(decorator.getCurrentTemperature());
            ((TextView) findViewById(R.id.cloudLevel)).setText(
                    new WeatherConditionsFormatter(this).getCloudlevelName(condition.getCloudCoverage()));
            ((TextView) findViewById(R.id.currentDetails)).setText(getString(R.string.current_details,
                    condition.getWindSpeed(), dataProvider.getSpeedUnit(), condition.getWindDirection(),
                    condition.getHumidity(), condition.getPressure(), dataProvider.getPressureUnit(),
                    condition.getRain(), dataProvider.getRainUnit()));

            ArrayList<DayForecastSimple> forecast = builder.getForecastList();
            // The count is the smaller of the setting and the number of forecast days. With a
            // setting of 4 and six days, tiles 0 to 3 are filled; with two days only 0 and 1 are,
            // and the other containers keep what they held.
            for (int i = 0; i < dataProvider.getWidgetsOnMainScreen() && i < forecast.size(); i++) {
                // commitAllowingStateLoss lets a repaint from a broadcast that arrives after the
                // state is saved go through instead of throwing.
                getSupportFragmentManager().beginTransaction()
                        .replace(FORECAST_CONTAINERS[i], ForecastFragment.newInstance(forecast.get(i), i))
                        .commitAllowingStateLoss();
            }
        } catch (JSONException e) {
            // Views set before the failing read keep their new values; the rest still show the
            // previous paint.
            Log.e("Error", "Failed to show the last readout", e);
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
