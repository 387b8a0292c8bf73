/*
 * Plain JUnit tests, run without a device, of how JSON turns into forecast days, the current
 * condition and a stored location. Each test builds a small document by hand, passes it to the
 * class under test and checks the parsed values, including the defaults for absent fields.
 */
package info.galderix.winguweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import info.galderix.winguweather.providers.LocationProvider;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class WeatherRulesTest {

    /**
     * One complete forecast entry with no rain or snow, so each test adds only the field it is
     * about. dt is in seconds since the epoch.
     */
    private static JSONObject day(long dt) throws JSONException {
        return new JSONObject("{\"temp\":{\"max\":20,\"min\":10,\"day\":18,\"night\":12},"
                + "\"weather\":[{\"id\":800,\"icon\":\"01d\"}],\"clouds\":5,\"pressure\":1015,\"humidity\":60,\"speed\":3.5,\"deg\":200}")
                .put("dt", dt);
    }

    @Test
    public void forecastStartsTodayAndReadsAbsentRainAndSnowAsZero() throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        // The entries fall yesterday, today and tomorrow. Expecting two results means the entry a
        // day back is dropped and the list starts at today.
        JSONArray list = new JSONArray().put(day(now - 86400)).put(day(now).put("rain", 2.5)).put(day(now + 86400).put("snow", 1));
        List<DayForecastSimple> days =
                new WeatherBuilder(new JSONObject().put("forecast", new JSONObject().put("list", list))).getForecastList();

        assertEquals(2, days.size());
        assertEquals(Utils.timestampToDayOfWeek((int) now), days.get(0).getDayOfWeek());
        assertEquals(2.5, days.get(0).getRain(), 0);
        assertEquals(0, days.get(0).getSnow(), 0);
        assertEquals(0, days.get(1).getRain(), 0);
        assertEquals(1, days.get(1).getSnow(), 0);
    }

    @Test
    public void currentConditionNeedsMainAndWeatherAndPrefersOneHourTotals() throws JSONException {
        // Rain has both 1h and 3h totals, while snow has only 3h. The expected 1 and 6 therefore
        // show that 1h is preferred and 3h is the fallback. Clouds and wind are absent and read as
        // zero.
        JSONObject data = new JSONObject("{\"main\":{\"temp\":1.5,\"temp_max\":2,\"temp_min\":1,\"humidity\":80,\"pressure\":990},"
                + "\"weather\":[{\"icon\":\"13n\"}],\"rain\":{\"3h\":3,\"1h\":1},\"snow\":{\"3h\":6}}");
        CurrentWeatherCondition condition = new CurrentWeatherCondition(data);
        assertEquals(1, condition.getRain(), 0);
        assertEquals(6, condition.getSnow(), 0);
        assertEquals(0, condition.getCloudCoverage());
        assertEquals(0, condition.getWindSpeed(), 0);

        // Each check mutates the same object: first weather is emptied, then main is removed as
        // well.
        data.put("weather", new JSONArray());
        assertThrows(JSONException.class, () -> new CurrentWeatherCondition(data));
        data.remove("main");
        assertThrows(JSONException.class, () -> new CurrentWeatherCondition(data));
    }

    @Test
    public void locationSurvivesJsonAndIsRoundedHalfUpInTheUrl() {
        LocationSimple location = LocationSimple.fromJSON(new LocationSimple(52.55, -0.05).toJSON());
        // The expected URL shows each coordinate cut to one decimal, with halves going away from
        // zero: 52.55 becomes 52.6 and -0.05 becomes -0.1.
        assertEquals("http://api/?lat=52.6&lon=-0.1", LocationProvider.formatUrl("http://api/", location));

        // An empty string, or an object lacking longitude, gives null rather than throwing.
        assertNull(LocationSimple.fromJSON(""));
        assertNull(LocationSimple.fromJSON("{\"latitude\":1}"));
    }
}
