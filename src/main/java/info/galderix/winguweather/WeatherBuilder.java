/*
 * Reads a JSON document that holds a current object and a forecast object with a list array. It
 * turns them into a CurrentWeatherCondition and a list of DayForecastSimple. Forecast entries
 * whose dt lies before the start of today, in the device's default time zone, are dropped. The
 * kept entries keep their order in the list.
 */
package info.galderix.winguweather;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherBuilder
{
	private JSONObject jsonObject;

	public WeatherBuilder(JSONObject jsonObject)
	{
		this.jsonObject = jsonObject;
	}

	public CurrentWeatherCondition getCurrentCondition() throws JSONException
	{
		return new CurrentWeatherCondition(jsonObject.getJSONObject("current"));
	}

	public ArrayList<DayForecastSimple> getForecastList() throws JSONException
	{
		ArrayList<DayForecastSimple> retVal = new ArrayList<DayForecastSimple>();

		JSONArray jForecastList = jsonObject.getJSONObject("forecast").getJSONArray("list");

		// filter out previous day forecasts
		JSONObject jForecast;
		for (int i = 0; i < jForecastList.length(); i++)
		{
			jForecast = (JSONObject) jForecastList.get(i);
			// Built again on each pass as today at 00:00:30; the milliseconds stay as they were
			// when it was built. An entry at 00:00:00 today is dropped, and one at 12:00 today is
			// kept.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 30);

			// dt is in seconds and is widened to long before multiplying by 1000, because the int
			// product would overflow for present-day timestamps.
			if (c.getTimeInMillis() <= ((long) jForecast.getInt("dt")) * 1000)
			{
				DayForecastSimple forecast = new DayForecastSimple();
				JSONObject forecastTemp = jForecast.getJSONObject("temp");
				JSONObject forecastWeather = jForecast.getJSONArray("weather").getJSONObject(0);

				forecast.setDate(Utils.timestampToDateString(jForecast.getInt("dt")));
				forecast.setDayOfWeek(Utils.timestampToDayOfWeek(jForecast.getInt("dt")));
				forecast.setTempMax(forecastTemp.getDouble("max"));
				forecast.setTempMin(forecastTemp.getDouble("min"));
				forecast.setTempDay(forecastTemp.getDouble("day"));
				forecast.setTempNight(forecastTemp.getDouble("night"));
				forecast.setWeatherIcon(forecastWeather.getString("icon"));
				forecast.setWeatherCode(forecastWeather.getString("id"));
				forecast.setClouds(jForecast.getInt("clouds"));
				// Only snow and rain are optional and default to 0. Every other key read here
				// throws JSONException if missing, which aborts the whole list.
				if (jForecast.has("snow"))
				{
					forecast.setSnow(jForecast.getDouble("snow"));
				}
				else
				{
					forecast.setSnow(0);
				}
				if (jForecast.has("rain"))
				{
					forecast.setRain(jForecast.getDouble("rain"));
				}
				else
				{
					forecast.setRain(0);
				}
				forecast.setPressure(jForecast.getInt("pressure"));
				forecast.setHumidity(jForecast.getInt("humidity"));
				forecast.setWindSpeed(jForecast.getDouble("speed"));
				forecast.setWindDirection(jForecast.getInt("deg"));

				retVal.add(forecast);
			}
		}

		return retVal;
	}
}
