// Stand-in for Google Analytics' tracker: it sends nothing and logs each screen view under the tag
// "Analytics".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker
{
	private String screenName;

	public void setScreenName(String screenName)
	{
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit)
	{
		// Ignores the hit; real trackers send it.
		Log.i("Analytics", "Screen view: " + screenName);
	}
}
