/*
 * Checked exception that WeatherPoller.execute can throw and that GetDataThread catches.
 */
package info.galderix.winguweather;

public class NoNetworkConnection extends Exception
{
}
