/*
 * Checks the location screen opened from a device card's location icon, with Bluetooth shadowed
 * and the Geocoder replaced by OnePlaceGeocoder. When the earphone drops, the main screen saves
 * the phone's fix, and the location screen then shows that place as a marker, a camera target and
 * a street name. The first test opens the screen before any fix, to see that it asks GPS for
 * updates and shows nothing, then opens it again after leaveAt. The second checks a point with
 * negative latitude and longitude. Markers and camera are read from the map held in mGoogleMap.
 */
package com.renrevia.renrevia.page.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renrevia.host.CloudServer;
import com.renrevia.host.Earphone;
import com.renrevia.host.EarphoneBluetooth;
import com.renrevia.host.Host;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.page.activity.MainActivity;
import com.renrevia.renrevia.util.UserController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Device location (DeviceLocationActivity from a card's location icon). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EarphoneBluetooth.Device.class, EarphoneBluetooth.Socket.class, EarphoneBluetooth.Scanner.class,
        DeviceLocationTest.OnePlaceGeocoder.class})
public class DeviceLocationTest {
    // Location and Bluetooth permissions, granted before login in each test so the earphone can be
    // connected.
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
    /** Tiananmen Square in WGS-84, where the phone is when the earphone leaves it. */
    private static final double LAT = 39.9087, LNG = 116.3975;

    /** The geocoding service the phone asks, which knows one street. */
    @Implements(Geocoder.class)
    public static class OnePlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> found = new ArrayList<>();
            if (Math.abs(latitude - LAT) < 1e-3 && Math.abs(longitude - LNG) < 1e-3) {
                Address address = new Address(Locale.getDefault());
                address.setThoroughfare("East Chang'an Avenue");
                found.add(address);
            }
            return found;
        }
    }

    private final CloudServer server = new CloudServer();
    private final Earphone earphone = new Earphone("12:34:56:78:9A:BC", "Ann's buds", 1, 0, 3);

    @Before
    public void setUp() throws Exception {
        server.start();
        server.addUser("ann@example.com", "secret12", "Ann");
        UserController.logout();   // the app keeps the user in a static, which outlives a test
    }

    @After
    public void tearDown() {
        Host.end();
        server.stop();
    }

    @Test
    public void showsWhereTheEarphoneWasLeft() throws Exception {
        EarphoneBluetooth.install(earphone);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity main = Host.logIn("ann@example.com", "secret12");
        // connectEarphone returns the earphone's card, whose location icon opens the screen.
        Host.connectEarphone(main, earphone).findViewById(R.id.iv_earphone_gps).performClick();
        DeviceLocationActivity noFix = Host.next(DeviceLocationActivity.class);
        LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // With no fix kept yet, the screen must have asked the GPS provider for updates by the
        // time its map is ready.
        Host.waitFor(() -> noFix.mGoogleMap != null);
        assertFalse(Shadows.shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        // the earphone leaves the phone at Tiananmen: the main screen's disconnect job keeps the phone's position
        leaveAt(main, LAT, LNG);

        // The first screen is closed and awaited so that the next one is a new instance reading
        // the saved fix.
        noFix.onBackPressed();
        Host.waitFor(noFix::isDestroyed);
        Host.card(main, earphone.getMac()).findViewById(R.id.iv_earphone_gps).performClick();
        DeviceLocationActivity location = Host.next(DeviceLocationActivity.class);
        Host.waitFor(() -> text(location, R.id.tv_location_content).length() > 0);
        // The street comes from OnePlaceGeocoder, which answers only near LAT and LNG.
        assertEquals("East Chang'an Avenue", text(location, R.id.tv_location_content));
        List<MarkerOptions> markers = location.mGoogleMap.getMarkers();
        assertEquals(1, markers.size());
        // GCJ-02 moves a Beijing point about 0.0014 north and 0.0062 east
        assertNear(39.9101, 116.4037, markers.get(0).getPosition());
        CameraPosition camera = location.mGoogleMap.getCameraPosition();
        // The camera target stays at the unshifted fix while the marker is shifted, so each is
        // checked against its own point.
        assertNear(LAT, LNG, camera.target);
        assertEquals(13f, camera.zoom, 0f);
        // the first visit, before any fix was kept, showed no marker and no street
        assertTrue(noFix.mGoogleMap.getMarkers().isEmpty());
        // Empty text shows no street was looked up without a fix.
        assertEquals("", text(noFix, R.id.tv_location_content));
    }

    @Test
    public void aPlaceSouthAndWestIsShown() throws Exception {
        EarphoneBluetooth.install(earphone);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity main = Host.logIn("ann@example.com", "secret12");
        Host.connectEarphone(main, earphone);
        leaveAt(main, -23.5505, -46.6333);   // São Paulo

        Host.card(main, earphone.getMac()).findViewById(R.id.iv_earphone_gps).performClick();
        DeviceLocationActivity location = Host.next(DeviceLocationActivity.class);
        Host.runUntil(() -> location.mGoogleMap != null && !location.mGoogleMap.getMarkers().isEmpty());
        // Marker and camera both sit at the unshifted fix, keeping the minus signs.
        assertNear(-23.5505, -46.6333, location.mGoogleMap.getMarkers().get(0).getPosition());
        assertNear(-23.5505, -46.6333, location.mGoogleMap.getCameraPosition().target);
    }

    /** Takes the earphone away from the phone, then gives the phone a fix at this place. */
    private void leaveAt(MainActivity main, double lat, double lng) throws InterruptedException {
        // Dropping the link first starts the main screen's location job, which the fix below then
        // answers.
        EarphoneBluetooth.setConnected(earphone, false);
        String disconnected = main.getString(R.string.device_disconnect);
        // contentEquals compares the label with the string; status gives an empty label while the
        // card is missing, so the check never meets null.
        Host.runUntil(() -> disconnected.contentEquals(status(main)));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        Shadows.shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    private static void assertNear(double lat, double lng, LatLng point) {
        // A tolerance of 1e-4 degree, about 11 metres of latitude.
        assertEquals(lat, point.latitude, 1e-4);
        assertEquals(lng, point.longitude, 1e-4);
    }

    private static CharSequence status(MainActivity main) {
        View card = Host.card(main, "12:34:56:78:9A:BC");
        return card == null ? "" : ((TextView) card.findViewById(R.id.tv_connect_status)).getText();
    }

    private static String text(DeviceLocationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
