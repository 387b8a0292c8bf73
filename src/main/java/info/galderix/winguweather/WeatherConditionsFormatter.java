/*
 * Maps a cloud-coverage percentage to one of ten levels and loads the localized name from the
 * string resource named cloudlevel_ followed by that level.
 */
package info.galderix.winguweather;

import android.content.Context;

public class WeatherConditionsFormatter
{
	private Context mContext;
	
	public WeatherConditionsFormatter(Context context)
	{
		super();
		this.mContext = context;
	}
	
	public String getCloudlevelName(int percentage)
	{
		// A coverage of 57 loads cloudlevel_5.
		return this.mContext.getString(Utils.getStringIdentifier(this.mContext, "cloudlevel_" + Integer.toString(getCloudLevelIndex(percentage))));
	}

	public int getCloudLevelIndex(int percentage)
	{
		// Integer division gives the tens, so 57 gives 5. The clamp keeps 100 at 9.
		int in = percentage / 10;
		// Only the top end is clamped, so -15 gives -1.
		if (in > 9) in = 9;
		return in;
	}
}
