/*
 * Application class that can ask every placed HomescreenWidget to refresh, and that lazily creates
 * one Google Analytics tracker per application instance.
 */
package info.galderix.winguweather;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class WinguApplication extends Application
{
	private static final String TRACKING_ID = "UA-XXXXXXX-X";
	
	private Tracker appTracker = null;
	
	/**
	 * Triggers Update of widget
	 */
	public void sendWidgetUpdateBroadcast()
	{
		Intent intent = new Intent(this, HomescreenWidget.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// Pass the ids of all widgets via EXTRA_APPWIDGET_IDS
		int[] ids = AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, HomescreenWidget.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);
		Log.i("Info", "sendWidgetUpdateBroadcast");
	}

	public Tracker getTracker()
	{
		// The tracker is created on the first call and reused on later calls.
		if (this.appTracker == null)
		{
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			this.appTracker = analytics.newTracker(TRACKING_ID);
		}
		return this.appTracker;
	}
}
