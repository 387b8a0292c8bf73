/*
 * Runs WeatherPoller.execute for one location off the UI thread, then sends a local broadcast of
 * info.galderix.winguweather.data.updated carrying a success flag. The static THREAD_RUNNING flag
 * is set in onPreExecute and cleared at the end of onPostExecute, so other code can tell whether a
 * fetch is in flight.
 */
package info.galderix.winguweather;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

// Asynch task wrapper for thread loading weather data
public class GetDataThread extends AsyncTask<String, Void, String>
{

	private final Context mContext;
	private LocationSimple location;

	/**
	 * Shared by all instances; true from onPreExecute until onPostExecute finishes.
	 */
	public static Boolean THREAD_RUNNING = false;

	public GetDataThread(Context context, LocationSimple location)
	{
		this.mContext = context;
		this.location = location;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		THREAD_RUNNING = true;
	}

	@Override
	protected void onPostExecute(String data)
	{
		super.onPostExecute(data);

		// report to UI that data has changed
		Intent intent = new Intent("info.galderix.winguweather.data.updated");
		// Only a result longer than five characters counts as success; null from a missing
		// connection reports false.
		if (data != null && data.length() > 5)
		{
			intent.putExtra("success", true);
		}
		else
		{
			intent.putExtra("success", false);
		}
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		Log.i("Broadcast", "DataUpdated Sent");

		THREAD_RUNNING = false;
	}

	/**
	 * args is ignored because the location comes from the constructor. NoNetworkConnection leaves
	 * sData null.
	 */
	protected String doInBackground(String... args)
	{
		String sData = null;
		WeatherPoller weatherPoller = new WeatherPoller(mContext);

		try
		{
			sData = weatherPoller.execute(location);
		}
		catch (NoNetworkConnection e)
		{
			Log.i("Network", "No network connection");
		}

		return sData;
	}
}
