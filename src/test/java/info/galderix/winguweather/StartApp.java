/*
 * Launches the main screen once under Robolectric and prints what it shows, with no assertions. It
 * starts a local HTTP server, grants location permissions, gives the geocoder shadow one address
 * taken from system properties, builds MainActivity from a launcher intent, then feeds a simulated
 * network fix. Once two data updates are recorded it stops the server, reads the text views and
 * draws the whole window to a PNG.
 */
package info.galderix.winguweather;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import info.galderix.winguweather.activities.MainActivity;

import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts Wingu Weather as the launcher does, against the weather stand-in, with Robolectric as the
 * device: mvn -q test -Dtest=StartApp [-Dlat=.. -Dlon=.. -Dcity=.. -Dcountry=..]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.DeviceGeocoder.class, qualifiers = "w360dp-h720dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpServer server = AppTestSupport.startWeatherServer();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so any permission check during setup already
        // passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Address address = new Address(Locale.getDefault());
        address.setLocality(System.getProperty("city", "Berlin"));
        address.setCountryName(System.getProperty("country", "Germany"));
        AppTestSupport.DeviceGeocoder.addresses = Collections.singletonList(address);
        // Registered before launch, so the update from the app's default seed is counted as well.
        List<Boolean> updates = AppTestSupport.recordDataUpdates(app);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start, postCreate, resume and visible, so the activity is attached
        // to a window afterwards.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        // The defaults are 52.52 and 13.40. A non-numeric -Dlat or -Dlon throws
        // NumberFormatException before any fix is sent.
        fix.setLatitude(Double.parseDouble(System.getProperty("lat", "52.52")));
        fix.setLongitude(Double.parseDouble(System.getProperty("lon", "13.40")));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The first fetch is for the app's default seed, the second for the fix.
        AppTestSupport.idleUntil(() -> updates.size() >= 2);
        // stop(0) waits for no exchange still in progress, so this must come only after both
        // updates have arrived.
        server.stop(0);

        View screen = main.getWindow().getDecorView();
        System.out.println("Place:       " + text(screen, R.id.locationName));
        System.out.println("Temperature: " + text(screen, R.id.currentTemperature));
        System.out.println("Conditions:  " + text(screen, R.id.cloudLevel) + "\n" + text(screen, R.id.currentDetails));
        // Every tile repeats the same child ids, so each lookup is scoped to its tile rather than
        // to the whole screen.
        for (int id : new int[] {R.id.forecast0, R.id.forecast1, R.id.forecast2, R.id.forecast3}) {
            View tile = screen.findViewById(id);
            System.out.println("Tile:        " + text(tile, R.id.top_text) + "  " + text(tile, R.id.dayTemperature));
        }

        // The size comes from the laid-out window, which the w360dp-h720dp qualifiers fix. A zero
        // width or height would make createBitmap throw. NATIVE graphics mode is what makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream creates no folders, so target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot:  target/main-screen.png");
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if no view
     * under parent has the id.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
