/*
 * Gives access to stored app state, user settings and fixed app constants. Runtime state is kept
 * in a private preference file named "userData": last sync time, last weather readout, last
 * location and its name, and last fix time. User options are read from the default shared
 * preferences. Each setter opens a fresh editor and calls apply, so the write is queued
 * asynchronously rather than finished before the method returns. The unit getters read metric
 * string resources through the context given at construction.
 */
package info.galderix.winguweather.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import info.galderix.winguweather.LocationSimple;
import info.galderix.winguweather.R;

public class DataProvider {
    private static final String SHARED_PREFERENCE_NAME = "userData";

    private static final String SETTING_AUTO_UPDATE = "pref_auto_update";
    private static final String SETTING_REQUEST_INTERVAL = "pref_update_interval";
    private static final String SETTING_NOTIFICATIONS = "pref_notifications";

    private static final String KEY_LAST_SYNC_TIME = "LAST_SYNC_TIME";
    private static final String KEY_LAST_READOUT = "LAST_READOUT";
    private static final String KEY_LAST_LOCATION = "LAST_LOCATION";
    private static final String KEY_LAST_LOCATION_NAME = "LAST_LOCATION_NAME";
    private static final String KEY_LAST_FIX_TIME = "LAST_FIX_TIME";

    private final Context mContext;

    /**
     * 15 minutes in milliseconds (900,000). LocationProvider treats a fix older than this as
     * stale.
     */
    private static final long LOCATION_THRESHOLD = 15 * 60 * 1000;
    /**
     * 10 seconds in milliseconds, handed out through getNetworkConnectionTimeout.
     */
    private static final int NETWORK_CONNECTION_TIMEOUT = 10 * 1000;
    private static final int NOTIFICATION_SYNC_TIME_MULTIPLIER = 2;
    private static final int WIDGETS_ON_MAIN_SCREEN = 4;
    private static final String API_URL = "http://w.weather-api.example/";

    public int getWidgetsOnMainScreen() {
        return WIDGETS_ON_MAIN_SCREEN;
    }
    public int getNotificationSyncTimeMultiplier() {
        return NOTIFICATION_SYNC_TIME_MULTIPLIER;
    }
    public int getNetworkConnectionTimeout() { return NETWORK_CONNECTION_TIMEOUT; }

    /**
     * There are two separate stores: userSettings holds the pref_* options, and applicationData
     * holds the LAST_* values written by this class.
     */
    private SharedPreferences userSettings;
    private SharedPreferences applicationData;

    /**
     * Every setter overwrites this with a new editor before writing, so it carries no state from
     * one call to the next.
     */
    private SharedPreferences.Editor editor;

    public DataProvider(Context context) {
        this.mContext = context;

        // Private file for state that the app writes itself; the user settings on the next line
        // come from the default preferences file instead.
        applicationData = mContext.getApplicationContext().getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        userSettings = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public long getLocationThreshold() {
        return LOCATION_THRESHOLD;
    }
    public String getApiUrl() {
        // The system property points the app at another server, such as one on this machine.
        return System.getProperty("winguweather.api_url", API_URL);
    }

    /**
     * Returns 0 when no fix has been stored, so an age check against the current time treats the
     * location as stale.
     */
    public long getLastFixTime() {
        return applicationData.getLong(KEY_LAST_FIX_TIME, 0);
    }
    public void setLastFixTime() {
        editor = applicationData.edit();

        editor.putLong(KEY_LAST_FIX_TIME, System.currentTimeMillis());
        editor.apply();
    }

    public void setLocation(LocationSimple gpsLocation) {
        editor = applicationData.edit();

        editor.putString(KEY_LAST_LOCATION, gpsLocation.toJSON());
        editor.apply();
    }
    /**
     * The location is stored as the JSON text produced by LocationSimple.toJSON; the default is
     * used when nothing has been saved.
     */
    public LocationSimple getLocation() {
        return LocationSimple.fromJSON(
                applicationData.getString(KEY_LAST_LOCATION, "")
        );
    }

    public String getLastLocationName() {
        return applicationData.getString(KEY_LAST_LOCATION_NAME, null);
    }
    public void setLastLocationName(String locationName) {
        editor = applicationData.edit();

        editor.putString(KEY_LAST_LOCATION_NAME, locationName);
        editor.apply();
    }

    public void setLastSyncTime() {
        editor = applicationData.edit();

        editor.putLong(KEY_LAST_SYNC_TIME, System.currentTimeMillis());
        editor.apply();
    }
    public void setLastSyncTime(long millis) {
        editor = applicationData.edit();

        editor.putLong(KEY_LAST_SYNC_TIME, millis);
        editor.apply();
    }
    public long getLastSyncTime() {
        return applicationData.getLong(KEY_LAST_SYNC_TIME, 0);
    }

    public void setLastReadout(String weatherData) {
        editor = applicationData.edit();

        editor.putString(KEY_LAST_READOUT, weatherData);
        editor.apply();
    }
    public String getLastReadout() {
        return applicationData.getString(KEY_LAST_READOUT, null);
    }

    public String getTemperatureUnit() {
        return mContext.getString(R.string.metric_temperature_unit);
    }
    public String getPressureUnit() {
        return mContext.getString(R.string.metric_pressure_unit);
    }
    public String getSpeedUnit() {
        return mContext.getString(R.string.metric_speed_unit);
    }
    public String getRainUnit() {
        return mContext.getString(R.string.metric_rain_unit);
    }

    /**
     * Read as a string because the value is stored as text; the default is "60".
     */
    public String getRequestIntervalSettingString() {
        return userSettings.getString(SETTING_REQUEST_INTERVAL, "60");
    }
    // Setting is stored in minutes, returned in milliseconds
    public long getRequestIntervalSetting() {
        // With the default "60" this gives 60 * 1000 * 60 = 3,600,000 ms. A value that is not a
        // base-10 number makes Long.parseLong throw NumberFormatException.
        return Long.parseLong(getRequestIntervalSettingString(), 10) * 1000 * 60;
    }
    /**
     * Both switches default to true when the user has never changed them.
     */
    public Boolean getAutoupdateSetting() {
        return userSettings.getBoolean(SETTING_AUTO_UPDATE, true);
    }
    public Boolean getNotificationsEnabledSetting() {
        return userSettings.getBoolean(SETTING_NOTIFICATIONS, true);
    }
}
