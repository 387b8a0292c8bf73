/*
 * Holds one forecast day as plain fields, filled through setters and read back by the list rows
 * and the day screen. It is Serializable so a whole day can travel in an Intent extra, which
 * ForecastActivity reads back with getSerializableExtra. The two icon methods turn the stored icon
 * name into a drawable id at call time, so the id always follows the resources of the Context
 * passed in.
 */
package info.galderix.winguweather;

import android.content.Context;

import java.io.Serializable;

/**
 * One day of the forecast list, as WeatherBuilder reads it.
 */
public class DayForecastSimple implements Serializable
{
	private String date;
	private String dayOfWeek;
	private double tempMax;
	private double tempMin;
	private double tempDay;
	private double tempNight;
	private String weatherIcon;
	private String weatherCode;
	private int clouds;
	private double snow;
	private double rain;
	private int pressure;
	private int humidity;
	private double windSpeed;
	private int windDirection;

	/**
	 * Looks the drawable up by "icon_" plus the stored icon, so an icon of "abc" asks for
	 * icon_abc. getIdentifier returns 0 when no such drawable exists, and an icon that was never
	 * set yields the name "icon_null".
	 */
	public int getWeatherIconResource(Context context)
	{
		return Utils.getImageIdentifier(context, "icon_" + weatherIcon);
	}

	/**
	 * Same lookup with "_i" appended, so "abc" asks for icon_abc_i; the widget test expects the
	 * widget to show this name.
	 */
	public int getInvertedWeatherIconResource(Context context)
	{
		return Utils.getImageIdentifier(context, "icon_" + weatherIcon + "_i");
	}

	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public String getDayOfWeek()
	{
		return dayOfWeek;
	}

	public void setDayOfWeek(String dayOfWeek)
	{
		this.dayOfWeek = dayOfWeek;
	}

	public double getTempMax()
	{
		return tempMax;
	}

	public void setTempMax(double tempMax)
	{
		this.tempMax = tempMax;
	}

	public double getTempMin()
	{
		return tempMin;
	}

	public void setTempMin(double tempMin)
	{
		this.tempMin = tempMin;
	}

	public double getTempDay()
	{
		return tempDay;
	}

	public void setTempDay(double tempDay)
	{
		this.tempDay = tempDay;
	}

	public double getTempNight()
	{
		return tempNight;
	}

	public void setTempNight(double tempNight)
	{
		this.tempNight = tempNight;
	}

	public void setWeatherIcon(String weatherIcon)
	{
		this.weatherIcon = weatherIcon;
	}

	public void setWeatherCode(String weatherCode)
	{
		this.weatherCode = weatherCode;
	}

	public int getClouds()
	{
		return clouds;
	}

	public void setClouds(int clouds)
	{
		this.clouds = clouds;
	}

	public double getSnow()
	{
		return snow;
	}

	public void setSnow(double snow)
	{
		this.snow = snow;
	}

	public double getRain()
	{
		return rain;
	}

	public void setRain(double rain)
	{
		this.rain = rain;
	}

	public int getPressure()
	{
		return pressure;
	}

	public void setPressure(int pressure)
	{
		this.pressure = pressure;
	}

	public int getHumidity()
	{
		return humidity;
	}

	public void setHumidity(int humidity)
	{
		this.humidity = humidity;
	}

	public double getWindSpeed()
	{
		return windSpeed;
	}

	public void setWindSpeed(double windSpeed)
	{
		this.windSpeed = windSpeed;
	}

	public int getWindDirection()
	{
		return windDirection;
	}

	public void setWindDirection(int windDirection)
	{
		this.windDirection = windDirection;
	}
}
