/*
 * Schedules and runs background weather polling: createAlarm reads the auto-update and interval
 * settings and registers a repeating wake-up alarm that starts this service, which then polls
 * weather for the current location.
 */
package info.galderix.winguweather.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import info.galderix.winguweather.WeatherPoller;
import info.galderix.winguweather.providers.DataProvider;

public class WeatherPollerService extends IntentService {
    public WeatherPollerService() {
        super("WeatherPollerService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // The intent's contents are ignored; every delivery triggers one poll.
        WeatherPoller.runForCurrentLocation(this);
    }

    /**
     * Creates precisely one alarm to start the callback service
     * @param context application context
     */
    public static void createAlarm(final Context context) {
        final DataProvider dp = new DataProvider(context);
        // The same value, in milliseconds, serves as both the first delay and the repeat period.
        final Long interval = dp.getRequestIntervalSetting();

        // With auto-update off, no alarm is registered.
        if (dp.getAutoupdateSetting()) {
            final AlarmManager alarmmanager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Intent alarmIntent = new Intent(context, WeatherPollerService.class);
            // A fixed request code with FLAG_UPDATE_CURRENT yields a matching PendingIntent on
            // each call, so AlarmManager replaces the earlier alarm instead of adding another.
            PendingIntent alarmWebService = PendingIntent.getService(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (alarmWebService != null) {
                // Example: an interval of 3600000 fires roughly an hour from now, then about
                // hourly, waking the device.
                alarmmanager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, alarmWebService);
            }
        }
    }
}
