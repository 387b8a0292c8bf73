/*
 * Shows a list of daily forecasts parsed from the last stored readout. onCreate reads the readout
 * string from DataProvider and, when one exists, hands it to a PopulateUI task. The task's
 * background step parses the JSON into a WeatherBuilder. Its UI-thread step takes the forecast
 * list from that builder and attaches a ForecastListAdapter to the ListView. A parse failure in
 * either step leaves the list without an adapter. onResume reports the screen view to analytics.
 */
package info.galderix.winguweather.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import info.galderix.winguweather.DayForecastSimple;
import info.galderix.winguweather.ForecastListAdapter;
import info.galderix.winguweather.R;
import info.galderix.winguweather.WeatherBuilder;
import info.galderix.winguweather.WinguApplication;
import info.galderix.winguweather.providers.DataProvider;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ForecastListActivity extends MyActionBarActivity{
    private ListView listView;
    protected DataProvider dataProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The drawer position and back flag are set, and the content view inflated, before
        // super.onCreate so the base setup sees them.
        this.currentNavigationDrawerPosition = 0;
        this.displayActionBarBack = true;
        setContentView(R.layout.activity_forecast_list);
        super.onCreate(savedInstanceState);

        listView = (ListView) findViewById(R.id.forecastList);
        dataProvider = new DataProvider(this);

        String sLastReadout = dataProvider.getLastReadout();
        // With no stored readout nothing is parsed and the list stays empty.
        if (sLastReadout != null) {
            PopulateUI task = new PopulateUI();
            task.execute(sLastReadout);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        Tracker t = ((WinguApplication) getApplication()).getTracker();
        t.setScreenName("ForecastListActivity");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    private class PopulateUI extends AsyncTask<String,Void,WeatherBuilder> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(WeatherBuilder result) {
            ArrayList<DayForecastSimple> forecast = null;


            // A null result means parsing failed in doInBackground; forecast then stays null and
            // no adapter is set.
            if ( result != null ) {
                try {
                    forecast  = result.getForecastList();
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (forecast != null){
                ForecastListAdapter adapter = new ForecastListAdapter(ForecastListActivity.this,forecast);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }

        @Override
        protected WeatherBuilder doInBackground(String... params) {
            WeatherBuilder builder = null;
            try {
                // params[0] is the single readout string passed to execute; malformed JSON is
                // logged and null is returned.
                JSONObject json = new JSONObject(params[0]);
                builder = new WeatherBuilder(json);
            }catch (JSONException e){
                Log.e("Error","failed to build",e);
                e.printStackTrace();
            }
            return builder;
        }
    }
}
