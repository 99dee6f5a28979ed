/*
 * Drives the main screen under Robolectric, with Bluetooth classes shadowed by the host's earphone
 * shadows and a CloudServer started for each test with one user. Each test logs in through Host,
 * which returns the MainActivity. It then waits with Host.runUntil for asynchronous work, such as
 * the device list, battery polling or disconnect handling, to show on a device card looked up by
 * MAC. The disconnect tests feed the shadow LocationManager a fix and read the result back from
 * SpUtil keys built from the MAC and from the server's device API. Setup clears the static user so
 * that no login carries over between tests.
 */
package com.renrevia.renrevia.page.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.obririx.tools_base.util.SpUtil;
import com.renrevia.host.CloudServer;
import com.renrevia.host.Earphone;
import com.renrevia.host.EarphoneBluetooth;
import com.renrevia.host.Host;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.bean.EarphoneData;
import com.renrevia.renrevia.bean.device.BatteryData;
import com.renrevia.renrevia.bean.net.AddDevice;
import com.renrevia.renrevia.page.activity.device.DeviceMainActivity;
import com.renrevia.renrevia.page.activity.user.UserInfoActivity;
import com.renrevia.renrevia.util.UserController;
import com.renrevia.renrevia.util.net.RetrofitFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;

import java.util.concurrent.TimeUnit;

/** Jobs of the main screen: user and device list, drawer, battery, disconnect, delete, open a device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EarphoneBluetooth.Device.class, EarphoneBluetooth.Socket.class, EarphoneBluetooth.Scanner.class})
public class MainActivityTest {
    // Granted only in connectedMain before login; tests that never connect an earphone leave them
    // ungranted.
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};

    private final CloudServer server = new CloudServer();
    // The earphone the Bluetooth shadows report once installed; its MAC also forms the SpUtil keys
    // and the server lookup used by the disconnect tests.
    private final Earphone earphone = new Earphone("12:34:56:78:9A:BC", "Ann's buds", 1, 0, 3);
    // Shadow of the application, which queues started activities; getNextStartedActivity removes
    // and returns one per call, so each assertion reads the intent from the click just before it,
    // or null if that click started nothing.
    private final ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        // The server must be running before addUser and before any login in a test.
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
    public void showsTheUserTheirDevicesAndTheDrawer() throws Exception {
        // This device is registered on the server but never installed as a Bluetooth earphone, so
        // its card shows the disconnected label.
        server.addDevice("ann@example.com", "AA:BB:CC:DD:EE:01", "Office buds");
        MainActivity main = Host.logIn("ann@example.com", "secret12");
        assertEquals("Ann", text(main.findViewById(R.id.tv_user_name)));
        assertEquals("ann@example.com", text(main.findViewById(R.id.tv_email)));
        assertNotNull(((ImageView) main.findViewById(R.id.iv_avatar)).getDrawable());
        assertEquals("1.0.0", text(main.findViewById(R.id.tv_test_version)));

        // The device list comes from the server asynchronously, so the test polls until the card
        // for that MAC exists before reading it.
        Host.runUntil(() -> Host.card(main, "AA:BB:CC:DD:EE:01") != null);
        View card = Host.card(main, "AA:BB:CC:DD:EE:01");
        assertEquals("Office buds", text(card.findViewById(R.id.tv_earphone_title)));
        assertEquals(main.getString(R.string.device_disconnect), text(card.findViewById(R.id.tv_connect_status)));
        card.performClick();   // a card that is not connected opens nothing
        assertNull(app.getNextStartedActivity());

        main.findViewById(R.id.iv_menu).performClick();
        // A second of main-looper time lets the open request run; the frame drawn next moves the
        // drawer, and the final idle runs what that frame posted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        drawFrame(main);   // Robolectric draws no frames by itself; the drawer slides as they are drawn
        ShadowLooper.idleMainLooper();
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        main.findViewById(R.id.ll_user_info).performClick();
        // Each drawer row starts one activity; if a click started none, getNextStartedActivity
        // would give null and getComponent would throw.
        assertEquals(UserInfoActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.ll_message).performClick();
        assertEquals(MessageListActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.ll_use_illustrate).performClick();
        // The two web rows start a VIEW intent on a fixed English page, checked by action and data
        // in assertBrowser.
        assertBrowser("https://www.vendor.example/web/usage-en.html", app.getNextStartedActivity());
        main.findViewById(R.id.ll_legal_notice).performClick();
        assertBrowser("https://www.vendor.example/web/privacy-en.html", app.getNextStartedActivity());
    }

    @Test
    public void pollsTheBatteryEveryTenSeconds() throws Exception {
        // The first reading must reach the card before the earphone's values change, so the later
        // wait can pass only after a new poll.
        MainActivity main = connectedMain();
        View card = Host.card(main, earphone.getMac());
        // Labels are the side letter, a space and the percent, e.g. L 90% for a left reading of
        // 90.
        Host.runUntil(() -> "L 90%".equals(text(card.findViewById(R.id.tv_battery_left))));
        assertEquals("R 85%", text(card.findViewById(R.id.tv_battery_right)));

        earphone.setBattery(255, 0, 50);   // no reading from either earphone
        // The card is looked up again on each check so that a view rebound by the list is not read
        // stale.
        Host.runUntil(() -> "L --%".equals(text(Host.card(main, earphone.getMac()).findViewById(R.id.tv_battery_left))));
        assertEquals("L --%", text(Host.card(main, earphone.getMac()).findViewById(R.id.tv_battery_left)));
        assertEquals("R --%", text(Host.card(main, earphone.getMac()).findViewById(R.id.tv_battery_right)));
    }

    @Test
    public void aDisconnectRecordsWhereThePhoneWas() throws Exception {
        MainActivity main = connectedMain();
        ShadowLocationManager locations = Shadows.shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        // GPS is enabled because the fixes built by location() name that provider.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // Dropping the link starts the location lookup; the card switching to the disconnect label
        // shows the screen has seen the drop.
        EarphoneBluetooth.setConnected(earphone, false);
        Host.runUntil(() -> main.getString(R.string.device_disconnect).equals(status(main)));
        assertEquals(main.getString(R.string.device_disconnect), status(main));
        EventBus.getDefault().post(new BatteryData(), "ON_BATTERY_RESULT");   // a reply read before the link dropped
        // No fix existed before the drop, so the values saved below can come only from this
        // update.
        locations.simulateLocation(location(22.5431f, 114.0579f));
        ShadowLooper.idleMainLooper();

        // Keys are DEVICE_, the MAC, then _LAST_LATITUDE or _LAST_LONGITUDE; a delta of zero
        // demands the exact float.
        assertEquals(22.5431f, SpUtil.getFloat("DEVICE_12:34:56:78:9A:BC_LAST_LATITUDE"), 0f);
        assertEquals(114.0579f, SpUtil.getFloat("DEVICE_12:34:56:78:9A:BC_LAST_LONGITUDE"), 0f);
        // The upload is asynchronous, so the test polls the server's device API until it returns a
        // location.
        Host.runUntil(() -> serverLocation() != null);
        // The server gives coordinates as text, matching the printed form of the floats saved
        // above.
        assertEquals("22.5431", serverLocation().getLat());
        assertEquals("114.0579", serverLocation().getLng());
    }

    @Test
    public void withoutAFixTheFusedClientGivesTheLastLocation() throws Exception {
        MainActivity main = connectedMain();
        ShadowLocationManager locations = Shadows.shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        // Only the network provider is enabled here, and the only fix is set before the drop, so
        // whatever is saved must be that last known position.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.simulateLocation(location(31.2304f, 121.4737f));   // known before, no new fix comes

        EarphoneBluetooth.setConnected(earphone, false);
        Host.runUntil(() -> main.getString(R.string.device_disconnect).equals(status(main)));
        // Nothing is saved at the moment the label changes; the lookup finishes later, which the
        // wait below covers.
        assertEquals(0f, SpUtil.getFloat("DEVICE_12:34:56:78:9A:BC_LAST_LATITUDE"), 0f);
        Host.runUntil(() -> SpUtil.getFloat("DEVICE_12:34:56:78:9A:BC_LAST_LATITUDE") != 0f);
        assertEquals(31.2304f, SpUtil.getFloat("DEVICE_12:34:56:78:9A:BC_LAST_LATITUDE"), 0f);
        assertEquals(121.4737f, SpUtil.getFloat("DEVICE_12:34:56:78:9A:BC_LAST_LONGITUDE"), 0f);
    }

    @Test
    public void aLongPressDeletesTheDevice() throws Exception {
        // Deletion is tried on a card that was never connected.
        server.addDevice("ann@example.com", "AA:BB:CC:DD:EE:01", "Office buds");
        MainActivity main = Host.logIn("ann@example.com", "secret12");
        Host.runUntil(() -> Host.card(main, "AA:BB:CC:DD:EE:01") != null);

        Host.card(main, "AA:BB:CC:DD:EE:01").performLongClick();
        // The long press opens a confirm dialog whose content is the delete hint; btn2 is the
        // button that confirms it.
        assertEquals(main.getString(R.string.device_set_delete_device_hint), text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        // The delete goes through the server, so the test waits for the card to leave the list.
        Host.runUntil(() -> Host.card(main, "AA:BB:CC:DD:EE:01") == null);
        assertNull(Host.card(main, "AA:BB:CC:DD:EE:01"));
        assertEquals(main.getString(R.string.device_main_delete_device_success), ShadowToast.getTextOfLatestToast());
        // The main screen stays open after the delete.
        assertFalse(main.isFinishing());
    }

    @Test
    public void tappingAConnectedCardOpensTheDevice() throws Exception {
        // Only a connected card opens the device screen; its intent carries an EarphoneData extra
        // whose MAC must be the card's.
        MainActivity main = connectedMain();
        Host.card(main, earphone.getMac()).performClick();
        DeviceMainActivity device = Host.next(DeviceMainActivity.class);
        assertEquals(earphone.getMac(), ((EarphoneData) device.getIntent().getSerializableExtra("earphoneData")).getMacAddress());
    }

    /** Logs in with the permissions granted and adds the earphone through the add button. */
    private MainActivity connectedMain() throws Exception {
        // The earphone and the permissions are in place before login, so the screen has both from
        // its start.
        EarphoneBluetooth.install(earphone);
        app.grantPermissions(PERMISSIONS);
        MainActivity main = Host.logIn("ann@example.com", "secret12");
        Host.connectEarphone(main, earphone);
        return main;
    }

    private String status(MainActivity main) {
        // Null while the card is not in the list, which keeps a runUntil wait polling.
        View card = Host.card(main, earphone.getMac());
        return card == null ? null : text(card.findViewById(R.id.tv_connect_status));
    }

    private AddDevice.DeviceData serverLocation() {
        // Reads the saved position back through the app's own Retrofit device API, blocking for
        // the first response; getData is null until an upload has happened, which the wait above
        // relies on.
        return RetrofitFactory.getDeviceApi().getDeviceLatLng(earphone.getMac()).blockingFirst().getData();
    }

    private static Location location(float lat, float lng) {
        // A GPS fix at the given point stamped with the current time; the floats widen to doubles
        // here, while the tests compare the stored floats exactly.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static void assertBrowser(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private static void drawFrame(MainActivity main) {
        View root = main.getWindow().getDecorView();
        // Draws the window into an off-screen bitmap the size of the decor view; createBitmap
        // rejects a width or height of zero, so the window must already be laid out.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static String text(View view) {
        // Throws ClassCastException for a view that is not a TextView and NullPointerException
        // when the id was not found.
        return ((TextView) view).getText().toString();
    }
}
