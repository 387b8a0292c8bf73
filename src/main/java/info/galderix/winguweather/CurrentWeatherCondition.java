/*
 * Turns one current-conditions JSON object into plain fields that the getters return. The
 * constructor does all the parsing, so a missing main block, a missing main value, or a missing
 * first weather entry or its icon throws JSONException before the object exists. The clouds, wind,
 * rain and snow sections are optional, and each falls back to zero when absent.
 */
package info.galderix.winguweather;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentWeatherCondition
{
	private double currentTemperature;
	private double maxTemperature;
	private double minTemperature;
	private int humidity;
	private int pressure;
	private String weatherIcon;
	/**
	 * Stays 0 when either clouds or its all key is missing.
	 */
	private int cloudCoverage = 0;
	private double windSpeed;
	private int windDirection;
	private double rain;
	private double snow;

	public CurrentWeatherCondition(JSONObject data) throws JSONException {
		JSONObject main = data.getJSONObject("main");
		currentTemperature = main.getDouble("temp");
		maxTemperature = main.getDouble("temp_max");
		minTemperature = main.getDouble("temp_min");
		humidity = main.getInt("humidity");
		pressure = main.getInt("pressure");
		weatherIcon = data.getJSONArray("weather").getJSONObject(0).getString("icon");


		if (data.has("clouds") && data.getJSONObject("clouds").has("all"))
		{
			cloudCoverage = data.getJSONObject("clouds").getInt("all");
		}

		// If wind is present, both speed and deg are required; a missing one throws.
		if (data.has("wind"))
		{
			windSpeed = data.getJSONObject("wind").getDouble("speed");
			windDirection = data.getJSONObject("wind").getInt("deg");
		}
		else
		{
			windSpeed = 0f;
			windDirection = 0;
		}

		rain = 0;
		if (data.has("rain"))
		{
			// last 3h
			if (data.getJSONObject("rain").has("3h"))
			{
				rain = data.getJSONObject("rain").getDouble("3h");
			}
			// last 1h
			if (data.getJSONObject("rain").has("1h"))
			{
				rain = data.getJSONObject("rain").getDouble("1h");
			}
		}

		snow = 0;
		if (data.has("snow"))
		{
			//last 3h
			if (data.getJSONObject("snow").has("3h"))
			{
				snow = data.getJSONObject("snow").getDouble("3h");
			}
			//last 1h
			if (data.getJSONObject("snow").has("1h"))
			{
				snow = data.getJSONObject("snow").getDouble("1h");
			}
		}

	}

	public double getCurrentTemperature()
	{
		return currentTemperature;
	}

	public double getMaxTemperature()
	{
		return maxTemperature;
	}

	public double getMinTemperature()
	{
		return minTemperature;
	}

	public int getHumidity()
	{
		return humidity;
	}

	public int getPressure()
	{
		return pressure;
	}

	public String getWeatherIcon()
	{
		return weatherIcon;
	}

	public int getCloudCoverage()
	{
		return cloudCoverage;
	}

	public double getWindSpeed()
	{
		return windSpeed;
	}

	public int getWindDirection()
	{
		// Integer division truncates to a multiple of 10: 247 gives 240, 9 gives 0.
		return (windDirection / 10) * 10;
	}

	public double getRain()
	{
		return rain;
	}

	public double getSnow()
	{
		return snow;
	}
}
