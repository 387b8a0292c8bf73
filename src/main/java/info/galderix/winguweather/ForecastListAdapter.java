/*
 * Turns each DayForecastSimple of the given list into one row of R.layout.forecast_list_item,
 * reusing rows the list hands back.
 */
package info.galderix.winguweather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import info.galderix.winguweather.providers.DataProvider;

import java.util.ArrayList;

/**
 * A row a day: weekday, date, icon and the maximum and minimum temperature.
 */
public class ForecastListAdapter extends ArrayAdapter<DayForecastSimple>
{
	/**
	 * Read once in the constructor, so a unit changed in the settings appears only in an adapter
	 * built afterwards.
	 */
	private final String temperatureUnit;

	public ForecastListAdapter(Context context, ArrayList<DayForecastSimple> forecast)
	{
		super(context, R.layout.forecast_list_item, forecast);
		temperatureUnit = new DataProvider(context).getTemperatureUnit();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		if (row == null)
		{
			row = LayoutInflater.from(getContext()).inflate(R.layout.forecast_list_item, parent, false);
		}
		// Every view below is set on each call, because a recycled row still shows the day it held
		// before. Each double is joined to the unit by string concatenation, so a maximum of 21.5
		// with "°C" reads "21.5°C", and a whole 21 reads "21.0°C".
		DayForecastSimple day = getItem(position);

		((TextView) row.findViewById(R.id.dayOfWeek)).setText(day.getDayOfWeek());
		((TextView) row.findViewById(R.id.date)).setText(day.getDate());
		((ImageView) row.findViewById(R.id.weatherIcon)).setImageResource(day.getWeatherIconResource(getContext()));
		((TextView) row.findViewById(R.id.temperatures)).setText(getContext().getString(R.string.forecast_max_min,
				day.getTempMax() + temperatureUnit, day.getTempMin() + temperatureUnit));
		return row;
	}
}
