/*
 * Shows every field of a single forecast day in R.layout.activity_forecast. The day arrives whole
 * in the starting Intent when a tile on the main screen is tapped, and units come from
 * DataProvider at creation. Each resume reports a screen view to the analytics tracker.
 */
package info.galderix.winguweather.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import info.galderix.winguweather.DayForecastSimple;
import info.galderix.winguweather.R;
import info.galderix.winguweather.WeatherConditionsFormatter;
import info.galderix.winguweather.WinguApplication;
import info.galderix.winguweather.providers.DataProvider;

/**
 * One day of the forecast, handed in under "forecast".
 */
public class ForecastActivity extends MyActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which reads it to show the up arrow. The layout is set only
        // afterwards, so the base class finds no drawer here and the up arrow finishes the screen.
        this.displayActionBarBack = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forecast);

        // The Intent must carry a DayForecastSimple under "forecast"; without it this is null and
        // the first setText below throws.
        DayForecastSimple forecast = (DayForecastSimple) getIntent().getSerializableExtra("forecast");
        DataProvider dataProvider = new DataProvider(this);
        String temperatureUnit = dataProvider.getTemperatureUnit();

        ((TextView) findViewById(R.id.dayOfWeek)).setText(forecast.getDayOfWeek());
        ((TextView) findViewById(R.id.date)).setText(forecast.getDate());
        ((ImageView) findViewById(R.id.weatherIcon)).setImageResource(forecast.getWeatherIconResource(this));
        ((TextView) findViewById(R.id.temperatures)).setText(getString(R.string.forecast_temperatures,
                forecast.getTempDay() + temperatureUnit, forecast.getTempNight() + temperatureUnit,
                forecast.getTempMax() + temperatureUnit, forecast.getTempMin() + temperatureUnit));
        ((TextView) findViewById(R.id.cloudLevel)).setText(
                new WeatherConditionsFormatter(this).getCloudlevelName(forecast.getClouds()));
        ((TextView) findViewById(R.id.details)).setText(getString(R.string.forecast_details,
                forecast.getRain(), dataProvider.getRainUnit(), forecast.getSnow(), dataProvider.getRainUnit(),
                forecast.getPressure(), dataProvider.getPressureUnit(), forecast.getHumidity(),
                forecast.getWindSpeed(), dataProvider.getSpeedUnit(), forecast.getWindDirection()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen sends another screen view.
        Tracker t = ((WinguApplication) getApplication()).getTracker();
        t.setScreenName("ForecastActivity");
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
