/*
 * Static helpers for looking up resources by name, rounding half up, and turning Unix seconds into
 * localized date text.
 */
package info.galderix.winguweather;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils
{
	public static int getImageIdentifier(Context context, String name)
	{
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static int getStringIdentifier(Context context, String name)
	{
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	/**
	 * Rounds half up, so 52.55 gives 52.6 at one place.
	 */
	public static BigDecimal round(double value, int places)
	{
		// Going through Double.toString rounds the printed digits; new BigDecimal(value) would use
		// the exact binary value, which for many such decimals lies just below the half.
		return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP);
	}

	public static String timestampToDateString(int timestamp)
	{
		// Seconds are widened to milliseconds with a long factor; an int product would overflow
		// for any timestamp above 2,147,483.
		return DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(timestamp * 1000L));
	}

	public static String timestampToDayOfWeek(int timestamp)
	{
		return new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date(timestamp * 1000L));
	}
}
