/*
 * Tests the firmware update page with its own setup instead of DeviceScreenTest. That setup uses
 * the default screen size and a published version "V1.0.4" for an earphone that reports 1.0.3. The
 * first test runs a full upgrade and checks that the page, the settings row and the earphone
 * agree, and that "Done" brings the link back to the command UUID. The second test checks that
 * both a cancel and a link dropped mid-upgrade return the page to "update now". The third test
 * watches the link through BESTools' callback while it moves from the command UUID to the upgrade
 * UUID.
 */
package com.renrevia.renrevia.page.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.TextView;

import com.jalnefen.base_tools_bes2500.besnew.bessdk.BesSdkConstants;
import com.jalnefen.base_tools_bes2500.besnew.callback.BesCallback;
import com.jalnefen.base_tools_bes2500.besnew.util.BESTools;
import com.obririx.widget.utils.DialogUtil;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** Firmware update (FirmwareUpdateActivity from the device settings' firmware row). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EarphoneBluetooth.Device.class, EarphoneBluetooth.Socket.class, EarphoneBluetooth.Scanner.class})
public class FirmwareUpdateTest {
    // These are the location and Bluetooth permissions that setUp grants before the app scans for
    // and connects to the earphone.
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};

    private final CloudServer server = new CloudServer();
    private final Earphone earphone = new Earphone("12:34:56:78:9A:BC", "Ann's buds", 1, 0, 3);

    @Before
    public void setUp() throws Exception {
        server.start();
        server.addUser("ann@example.com", "secret12", "Ann");
        // Unlike the call in DeviceSettingActivityTest, this one passes extra arguments, including
        // "en".
        server.publishFirmware("50392B", "V1.0.4", "Better sound", "en", "Better sound");
        UserController.logout();   // the app keeps the user in a static, which outlives a test
        EarphoneBluetooth.install(earphone);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    @After
    public void tearDown() {
        Host.end();
        server.stop();
    }

    @Test
    public void updatesTheEarphoneAndReconnects() throws Exception {
        DeviceSettingActivity settings = openSettings();
        FirmwareUpdateActivity update = openFirmware(settings);
        // The latest version shows exactly as published, with its "V", while the current version
        // is the earphone's own "1.0.3".
        assertEquals("Current version: 1.0.3", text(update, R.id.tv_current_version));
        assertEquals("Latest version: V1.0.4", text(update, R.id.tv_newest_version));

        update.findViewById(R.id.tv_update).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();   // confirm
        // The button text turns to "complete" only when the upgrade has ended, so the test waits
        // on it before checking the results.
        Host.runUntil(() -> update.getString(R.string.firmware_version_update_complete).equals(text(update, R.id.tv_update)));
        assertEquals(update.getString(R.string.firmware_version_update_success), text(update, R.id.tv_progress_hint));
        assertEquals("100%", text(update, R.id.tv_progress));
        assertEquals("1.0.4", earphone.getFirmwareVersion());
        // The settings row already shows the published string "V1.0.4", while the earphone reports
        // "1.0.4".
        assertEquals("V1.0.4", text(settings, R.id.tv_firmware_version));

        // "Done" leaves the page: the link goes back to the command UUID, where the earphone reports its new version
        update.findViewById(R.id.tv_update).performClick();
        Host.runUntil(() -> update.isDestroyed() && linkUp(BesSdkConstants.BES_OTA_SERVICE_OTA_UUID_OLD) && !DialogUtil.isLoadingShowing());
        // The earphone now runs the latest version, so the reopened page hides the update button.
        FirmwareUpdateActivity again = openFirmware(settings);
        assertEquals("Current version: 1.0.4", text(again, R.id.tv_current_version));
        assertEquals(View.GONE, again.findViewById(R.id.tv_update).getVisibility());
    }

    @Test
    public void cancelAndADroppedLinkResetThePage() throws Exception {
        FirmwareUpdateActivity update = openFirmware(openSettings());
        String updateNow = update.getString(R.string.firmware_version_update_now);

        update.findViewById(R.id.tv_update).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        // Right after the confirm, the page shows that the download has started.
        assertEquals(update.getString(R.string.firmware_version_downloading), text(update, R.id.tv_progress_hint));
        // The same button now cancels. It shows a toast and brings back "update now".
        update.findViewById(R.id.tv_update).performClick();   // cancel
        assertEquals(update.getString(R.string.firmware_version_stop_download), ShadowToast.getTextOfLatestToast());
        assertEquals(updateNow, text(update, R.id.tv_update));

        // while the test holds the earphone (its lock) it takes no frames, so the link drops mid-upgrade
        synchronized (earphone) {
            update.findViewById(R.id.tv_update).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
            // The earphone is locked, so the upgrade stays at the "updating" step.
            Host.runUntil(() -> update.getString(R.string.firmware_version_updating).equals(text(update, R.id.tv_progress_hint)));
            assertEquals(update.getString(R.string.firmware_version_updating), text(update, R.id.tv_progress_hint));
            EarphoneBluetooth.setConnected(earphone, false);
            // The page has to reset within this block, because the earphone takes no frames until
            // the lock is released.
            Host.waitFor(() -> updateNow.equals(text(update, R.id.tv_update)));
        }
        // The dropped link shows the disconnect dialog, and the progress bar is hidden again.
        assertEquals(update.getString(R.string.device_disconnect_hint),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        assertEquals(updateNow, text(update, R.id.tv_update));
        assertEquals(View.INVISIBLE, update.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void switchingToTheUpgradeUuidClosesTheCommandLink() throws Exception {
        // Each change of the link state is recorded, in the order it happens.
        List<Boolean> connected = new ArrayList<>();
        // This callback replaces whatever callback BESTools held, so only the connects made in
        // this test are recorded.
        BESTools.getInstance().setBesCallback(new BesCallback() {
            @Override
            public void onConnectionStateChanged(boolean connect) {
                connected.add(connect);
            }

            @Override
            public void onConnecting() {
            }

            @Override
            public void onReceive(byte[] val) {
            }

            @Override
            public void onOtherMessage(int messageId, String messageInfo) {
            }

            @Override
            public void onOtaSuccess() {
            }

            @Override
            public void onOtaFail(int errorCode) {
            }

            @Override
            public void onOtaProgressChange(int progress) {
            }
        });
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(earphone.getMac());
        // The normal SPP link reports a single true.
        BESTools.getInstance().connectNormalSPPDevice(RuntimeEnvironment.getApplication(), device);
        Host.runUntil(() -> connected.size() == 1);
        BESTools.getInstance().connectOTASPPDevice(RuntimeEnvironment.getApplication(), device);
        // Switching to the upgrade UUID must report two more states, so the test waits for three
        // in all.
        Host.runUntil(() -> connected.size() == 3);
        // the command link reports its end before the upgrade link comes up
        assertEquals(Arrays.asList(true, false, true), connected);
        // At the end the link is up on the upgrade UUID.
        assertTrue(linkUp(BesSdkConstants.BES_OTA_SERVICE_OTA_UUID));
    }

    /** From the launcher: log in, connect the earphone, open its card and the settings icon. */
    private DeviceSettingActivity openSettings() throws Exception {
        // Uses the real login and the real card tap, as DeviceScreenTest does, with this class's
        // own earphone.
        MainActivity main = Host.logIn("ann@example.com", "secret12");
        Host.connectEarphone(main, earphone).performClick();
        Host.next(DeviceMainActivity.class).findViewById(R.id.tv_title_right).performClick();
        return Host.next(DeviceSettingActivity.class);
    }

    /** Opens the firmware row and waits until both versions show and the upgrade link is up. */
    private static FirmwareUpdateActivity openFirmware(DeviceSettingActivity settings) throws Exception {
        settings.findViewById(R.id.ll_firmware_version).performClick();
        FirmwareUpdateActivity update = Host.next(FirmwareUpdateActivity.class);
        // The page loads the latest version and opens the upgrade link in the background. Waiting
        // for both, with no loading dialog left, keeps the first tap from landing too early.
        Host.runUntil(() -> text(update, R.id.tv_newest_version).contains("V")
                && linkUp(BesSdkConstants.BES_OTA_SERVICE_OTA_UUID) && !DialogUtil.isLoadingShowing());
        return update;
    }

    /** Whether the app's link to the earphone is up on this service UUID. */
    private static boolean linkUp(UUID uuid) {
        // The link counts as up only when BESTools is connected and its current service is this
        // UUID.
        return BESTools.getInstance().isConnected() && uuid.equals(BESTools.getInstance().getServiceUUID());
    }

    private static String text(Activity activity, int id) {
        // Plain TextView text. The activity's own findViewById is enough here, with no decor view
        // needed.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
