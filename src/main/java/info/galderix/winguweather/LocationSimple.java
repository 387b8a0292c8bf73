/*
 * Holds a latitude and longitude pair and converts it to and from a JSON string with the keys
 * latitude and longitude. Parse and build errors are printed and give null instead of throwing.
 */
package info.galderix.winguweather;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationSimple
{

	private double latitude;
	private double longitude;

	public LocationSimple(double latitude, double longitude)
	{
		super();
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public double getLatitude()
	{
		return latitude;
	}

	/**
	 * Asks Utils.round for one decimal place and returns its string form.
	 */
	public String getSimplifiedLatitude() {
		return Utils.round(latitude, 1).toString();
	}

	public String getSimplifiedLongitude() {
		return Utils.round(longitude, 1).toString();
	}

	/**
	 * Returns null when data is not valid JSON or lacks either key.
	 */
	public static LocationSimple fromJSON(String data)
	{
		LocationSimple retVal = null;
		JSONObject dataJSONObject;
		try
		{
			dataJSONObject = new JSONObject(data);
			retVal = new LocationSimple(dataJSONObject.getDouble("latitude"), dataJSONObject.getDouble("longitude"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return retVal;
	}

	public String toJSON()
	{
		String retVal = null;

		JSONObject locJson = new JSONObject();
		try
		{
			locJson.put("longitude", longitude);
			locJson.put("latitude", latitude);
			retVal = locJson.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return retVal;
	}
}
