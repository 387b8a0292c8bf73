/*
 * Fetches the weather for a location over HTTP and, on a 200 answer, saves the body through
 * DataProvider and tells the widgets to repaint. execute refuses to start without an active,
 * connected network, throwing NoNetworkConnection; otherwise it returns the body or null.
 * runForCurrentLocation is the entry point for screens: it lets LocationProvider refresh the
 * location when due and starts a GetDataThread for the last saved location. The static
 * THREAD_RUNNING flag keeps a second thread from starting.
 */
package info.galderix.winguweather;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import info.galderix.winguweather.providers.DataProvider;
import info.galderix.winguweather.providers.LocationProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the weather document for a location and stores it as the last readout.
 */
public class WeatherPoller
{
	private final Context mContext;
	private final DataProvider dataProvider;

	public WeatherPoller(Context context)
	{
		this.mContext = context;
		this.dataProvider = new DataProvider(context);
	}

	/**
	 * Returns the body of a 200 answer, or null on another status or an I/O failure.
	 */
	public String execute(LocationSimple location) throws NoNetworkConnection
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Checked before any connection is opened, so without network nothing is sent and the
		// stored readout stays.
		if (networkInfo == null || !networkInfo.isConnected())
		{
			throw new NoNetworkConnection();
		}

		String sData = null;
		HttpURLConnection connection = null;
		try
		{
			URL url = new URL(LocationProvider.formatUrl(dataProvider.getApiUrl(), location));
			connection = (HttpURLConnection) url.openConnection();
			// The same setting bounds both the connect and each read; a value of 0 would mean
			// waiting without limit.
			connection.setConnectTimeout(dataProvider.getNetworkConnectionTimeout());
			connection.setReadTimeout(dataProvider.getNetworkConnectionTimeout());

			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				StringBuilder body = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null)
				{
					// readLine drops line endings, so each line gets a "\n" back, and a nonempty
					// body ends with one.
					body.append(line).append('\n');
				}
				reader.close();
				sData = body.toString();

				// The readout is stored before the broadcast so the widget repaints from the new
				// data; any other status or an IOException leaves the last readout untouched.
				dataProvider.setLastReadout(sData);
				dataProvider.setLastSyncTime();
				((WinguApplication) mContext.getApplicationContext()).sendWidgetUpdateBroadcast();
			}
			else
			{
				Log.e("Network", "Weather server answered " + connection.getResponseCode());
			}
		}
		catch (IOException e)
		{
			Log.e("Network", "Weather fetch failed", e);
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}

		return sData;
	}

	/**
	 * Refreshes the location when it is due and fetches for the last saved one, unless a fetch is
	 * already running.
	 */
	public static void runForCurrentLocation(Context context)
	{
		LocationProvider locationProvider = LocationProvider.getInstance(context.getApplicationContext());
		locationProvider.conditionalStartLocationListener();

		if (!GetDataThread.THREAD_RUNNING)
		{
			new GetDataThread(context, locationProvider.getLastSavedLocation()).execute();
		}
	}
}
