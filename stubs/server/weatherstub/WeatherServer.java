// Stand-in for the weather API server that Wingu Weather's API_URL names. It answers
// GET /?lat=..&lon=.. with a document of current conditions and a seven-day forecast, every value
// computed from the latitude, the longitude and the date. Run alone: java WeatherServer.java <port>
package weatherstub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Serves a JSON weather document built only from the request's lat and lon and the current time,
 * so the same place and moment always give the same numbers. The handler splits the raw query into
 * a map and passes both coordinates to document. Document builds one Day for today's current block
 * and seven Days, starting with today, for the forecast list, and the handler writes that text as
 * UTF-8. A missing or non-numeric coordinate gets a 400 answer instead.
 */
public class WeatherServer
{
	/** Starts the server on the loopback address; port 0 takes a free one. */
	public static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			int status = 200;
			String body;
			try
			{
				Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
				body = document(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")), Instant.now());
			}
			catch (NullPointerException | NumberFormatException e)
			{
				status = 400;
				body = "{\"message\":\"lat and lon must be numbers\"}";
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException
	{
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("Weather stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	private static Map<String, String> query(String rawQuery)
	{
		Map<String, String> values = new HashMap<>();
		if (rawQuery != null)
		{
			for (String pair : rawQuery.split("&"))
			{
				String[] keyValue = pair.split("=", 2);
				values.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
			}
		}
		return values;
	}

	/** The whole answer for a place at a moment: "current" and "forecast" with its "list". */
	public static String document(double lat, double lon, Instant now)
	{
		long today = LocalDate.ofInstant(now, ZoneOffset.UTC).toEpochDay();
		double utcHours = (now.getEpochSecond() % 86400) / 3600.0;
		double localHours = ((utcHours + lon / 15) % 24 + 24) % 24;
		boolean night = localHours < 6 || localHours >= 18;
		Day current = new Day(lat, lon, today);
		double temperature = current.mean + 4 * Math.sin(2 * Math.PI * (localHours - 9) / 24);

		StringBuilder json = new StringBuilder("{\"current\":{");
		json.append(format("\"main\":{\"temp\":%.1f,\"temp_max\":%.1f,\"temp_min\":%.1f,\"humidity\":%d,\"pressure\":%d},",
				temperature, current.mean + 4, current.mean - 4, current.humidity, current.pressure));
		json.append(format("\"weather\":[{\"id\":%d,\"icon\":\"%s%s\"}],", current.id, current.icon, night ? "n" : "d"));
		json.append(format("\"clouds\":{\"all\":%d},\"wind\":{\"speed\":%.1f,\"deg\":%d}", current.clouds, current.windSpeed, current.windDirection));
		if (current.precipitation > 0)
		{
			json.append(format(",\"%s\":{\"1h\":%.1f,\"3h\":%.1f}", current.precipitationKind(), current.precipitation / 8, current.precipitation / 3));
		}
		json.append("},\"forecast\":{\"list\":[");
		for (int i = 0; i < 7; i++)
		{
			Day day = new Day(lat, lon, today + i);
			json.append(i > 0 ? "," : "");
			json.append(format("{\"dt\":%d,\"temp\":{\"max\":%.1f,\"min\":%.1f,\"day\":%.1f,\"night\":%.1f},",
					(today + i) * 86400 + 43200, day.mean + 4, day.mean - 5, day.mean + 3, day.mean - 4));
			json.append(format("\"weather\":[{\"id\":%d,\"icon\":\"%sd\"}],\"clouds\":%d,\"pressure\":%d,\"humidity\":%d,\"speed\":%.1f,\"deg\":%d",
					day.id, day.icon, day.clouds, day.pressure, day.humidity, day.windSpeed, day.windDirection));
			if (day.precipitation > 0)
			{
				json.append(format(",\"%s\":%.1f", day.precipitationKind(), day.precipitation));
			}
			json.append("}");
		}
		return json.append("]}}").toString();
	}

	private static String format(String pattern, Object... args)
	{
		return String.format(Locale.ROOT, pattern, args);
	}

	/** The weather of one place on one day (an epoch day, UTC). */
	private static class Day
	{
		final double mean;
		final int clouds;
		final double precipitation;
		final int humidity;
		final int pressure;
		final double windSpeed;
		final int windDirection;
		final String icon;
		final int id;

		Day(double lat, double lon, long epochDay)
		{
			int dayOfYear = LocalDate.ofEpochDay(epochDay).getDayOfYear();
			// Summer peaks in July in the north and in January in the south, stronger away from the equator.
			double season = Math.cos(2 * Math.PI * (dayOfYear - 196) / 365.25) * Math.signum(lat);
			mean = 27 - 0.45 * Math.abs(lat) + 0.2 * Math.abs(lat) * season + 3 * Math.sin(lon * 0.1 + epochDay * 0.9);
			clouds = (int) Math.round(50 + 50 * Math.sin(lat * 0.37 + lon * 0.21 + epochDay * 1.7));
			precipitation = clouds > 75 ? (clouds - 75) / 4.0 : 0;
			humidity = Math.min(100, 40 + clouds / 2 + (int) precipitation);
			pressure = 1028 - clouds / 4;
			windSpeed = 1 + 9 * Math.abs(Math.sin(lat * 0.13 + lon * 0.07 + epochDay * 0.5));
			windDirection = (int) Math.floorMod(Math.round(lon * 5 + lat * 3) + epochDay * 47, 360);

			if (precipitation > 0)
			{
				icon = mean <= 0 ? "13" : precipitation > 4 ? (mean > 20 ? "11" : "09") : "10";
			}
			else if (clouds >= 60 && mean < 5)
			{
				icon = "50";
			}
			else
			{
				icon = clouds < 11 ? "01" : clouds < 25 ? "02" : clouds < 50 ? "03" : "04";
			}
			id = Map.of("01", 800, "02", 801, "03", 802, "04", 804, "09", 521, "10", 500, "11", 211, "13", 600, "50", 741).get(icon);
		}

		String precipitationKind()
		{
			return mean <= 0 ? "snow" : "rain";
		}
	}
}
