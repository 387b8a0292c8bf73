// Stand-in for Google Analytics (play-services-analytics, not served here): hands out trackers that
// send nothing anywhere. Only the members that Wingu Weather calls.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics
{
	private GoogleAnalytics()
	{
	}

	public static GoogleAnalytics getInstance(Context context)
	{
		// A new object on each call, unlike the real singleton.
		return new GoogleAnalytics();
	}

	public Tracker newTracker(String trackingId)
	{
		return new Tracker();
	}
}
