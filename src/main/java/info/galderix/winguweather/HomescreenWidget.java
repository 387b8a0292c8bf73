/*
 * Draws every home screen widget instance from the last readout stored by DataProvider. onUpdate
 * parses that readout once through WeatherBuilder into the currentWeatherCondition field, and
 * updateAppWidget reads that field for each widget id, so the parse must come before the loop.
 * Enabling the first widget starts a fetch for the current location, and each widget opens
 * MainActivity when tapped.
 */
package info.galderix.winguweather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import info.galderix.winguweather.activities.MainActivity;
import info.galderix.winguweather.providers.DataProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of App Widget functionality.
 */
public class HomescreenWidget extends AppWidgetProvider
{
	DataProvider dataProvider;
	WeatherBuilder weatherBuilder;
	CurrentWeatherCondition currentWeatherCondition;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{

		dataProvider = new DataProvider(context);
		String sLastReadout = dataProvider.getLastReadout();
		JSONObject jData;
		try
		{
			// With no stored readout the field keeps its previous value, which is null on a fresh
			// instance; the widgets are still updated, and the decorator's getters then throw
			// inside updateAppWidget's catch.
			if (sLastReadout != null)
			{
				jData = new JSONObject(sLastReadout);
				weatherBuilder = new WeatherBuilder(jData);
				currentWeatherCondition = weatherBuilder.getCurrentCondition();
			}

			// There may be multiple widgets active, so update all of them
			for (int appWidgetId : appWidgetIds)
			{
				updateAppWidget(context, appWidgetManager, appWidgetId);
			}
		}
		catch (JSONException e)
		{
			// A malformed readout skips every widget, since the loop sits inside the same try.
			Log.e("Error", "Failed to format widget", e);
		}
	}

	@Override
	public void onEnabled(Context context)
	{
		// Fetch weather data when the first widget is created
		WeatherPoller.runForCurrentLocation(context);
	}

	@Override
	public void onDisabled(Context context)
	{
	}

	private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
	{

		// Construct the RemoteViews object
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.homescreen_widget);

		// Any exception here is logged, and the widget is still pushed with its click handler but
		// without an icon or a temperature.
		try
		{
			// Get weather conditions
			CurrentWeatherConditionDecorator currentWeatherConditionDecorator = new CurrentWeatherConditionDecorator(currentWeatherCondition, context);

			// true selects the inverted icon variant with the _i suffix.
			views.setImageViewResource(R.id.currentWeatherIcon, currentWeatherConditionDecorator.getWeatherIcon(true));
			views.setTextViewText(R.id.currentTemperature, currentWeatherConditionDecorator.getCurrentTemperature());

		}
		catch (Exception e)
		{
			Log.e("Error", "Widget failed to populate", e);
			e.printStackTrace();
		}

		// Create an Intent to launch MainActivity
		Intent intent = new Intent(context, MainActivity.class);
		// Request code 0 and no flags, so every widget gets an equivalent PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		views.setOnClickPendingIntent(R.id.widget, pendingIntent);

		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
}
