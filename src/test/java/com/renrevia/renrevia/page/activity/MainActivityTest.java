package com.renrevia.renrevia.page.activity;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.view.View;

import com.renrevia.host.CloudServer;
import com.renrevia.host.Earphone;
import com.renrevia.host.EarphoneBluetooth;
import com.renrevia.host.Host;
import com.renrevia.renrevia.bean.EarphoneData;
import com.renrevia.renrevia.page.activity.device.DeviceMainActivity;
import com.renrevia.renrevia.util.UserController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Jobs of the main screen: user header and list, drawer, battery, disconnect, delete, open a device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EarphoneBluetooth.Device.class, EarphoneBluetooth.Socket.class, EarphoneBluetooth.Scanner.class})
public class MainActivityTest {
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};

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
    public void tappingAConnectedCardOpensTheDevice() throws Exception {
        EarphoneBluetooth.install(earphone);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity main = Host.logIn("ann@example.com", "secret12");
        View card = Host.connectEarphone(main, earphone);

        card.performClick();
        DeviceMainActivity device = Host.next(DeviceMainActivity.class);
        assertEquals(earphone.getMac(), ((EarphoneData) device.getIntent().getSerializableExtra("earphoneData")).getMacAddress());
    }
}
