/*
 * Wraps a CurrentWeatherCondition with a Context to produce display values: a drawable resource id
 * built from the icon code, and a rounded temperature. The temperature unit is read from
 * DataProvider once, in the constructor, and appended to each temperature string.
 */
package info.galderix.winguweather;

import android.content.Context;

import info.galderix.winguweather.providers.DataProvider;

public class CurrentWeatherConditionDecorator
{

	CurrentWeatherCondition data;
	String temperatureUnit;
	Context context;

	public int getWeatherIcon()
	{
		return getWeatherIcon(false);
	}

	public int getWeatherIcon(Boolean bInverted)
	{
		// An icon code of 10n gives icon_10n, or icon_10n_i when inverted.
		String sRes = "icon_" + data.getWeatherIcon();
		if (bInverted)
		{
			sRes += "_i";
		}

		return Utils.getImageIdentifier(context, sRes);
	}

	public String getCurrentTemperature()
	{
		// Math.round gives a whole number, so 21.5 shows as 22 followed by the unit.
		return Math.round(data.getCurrentTemperature()) + temperatureUnit;
	}

	public CurrentWeatherConditionDecorator(CurrentWeatherCondition data, Context context)
	{
		DataProvider dataProvider = new DataProvider(context);
		this.context = context;
		this.data = data;
		this.temperatureUnit = dataProvider.getTemperatureUnit();
	}
}
