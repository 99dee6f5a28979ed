/*
 * Drives the add-device page end to end. A logged-in main screen opens ConnectingActivity from its
 * list footer; the page scans for the earphone, connects, saves it to the local CloudServer and
 * closes, and the main list then shows the earphone's card. Other tests take the failure paths:
 * Bluetooth off, no earphone, refused permissions, a malformed advertisement, and an earphone the
 * scan never reports. Each test starts the server with one account before logging in, then ends
 * the host and stops the server afterwards.
 */
package com.renrevia.renrevia.page.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.DialogInterface;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.library.BaseRecyclerAdapter;
import com.obririx.tools_base_bluetooth.ConnectModel;
import com.renrevia.host.CloudServer;
import com.renrevia.host.Earphone;
import com.renrevia.host.EarphoneBluetooth;
import com.renrevia.host.Host;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.util.UserController;
import com.renrevia.renrevia.util.pvm.model.RenreViaConnectModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Add a device (ConnectingActivity from the main list's add button). The earphone's
 * advertisement is seen only where a test adds the stand-in scanner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EarphoneBluetooth.Device.class, EarphoneBluetooth.Socket.class})
public class ConnectingActivityTest {
    // Both location permissions plus Bluetooth scan and connect; tests that grant them up front
    // skip the permission request, and refusedPermissionsGiveTheirHint grants none.
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};

    private final CloudServer server = new CloudServer();
    // The apostrophe and percent sign in the name must come out unchanged in the hint and in the
    // coloured span checked below.
    private final Earphone earphone = new Earphone("12:34:56:78:9A:BC", "Ann's 100% buds", 1, 0, 3);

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
    @Config(shadows = EarphoneBluetooth.Scanner.class)
    public void findsConnectsAndSavesTheEarphone() throws Exception {
        EarphoneBluetooth.install(earphone);
        // Granted before login, so no permission request has to be answered.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity main = Host.logIn("ann@example.com", "secret12");

        ConnectingActivity connecting = add(main);
        TextView hint = connecting.findViewById(R.id.tv_connecting_hint);
        // Before any device is seen, the hint shows the scan text.
        assertEquals(connecting.getString(R.string.connecting_scan_device_hint), hint.getText().toString());

        // The hint switches to the connect text once the scan reports the earphone by name.
        Host.runUntil(() -> hint.getText().toString().contains(earphone.getName()));
        Spanned text = (Spanned) hint.getText();
        assertEquals(connecting.getString(R.string.connecting_connect_device_hint, earphone.getName()), text.toString());
        // The first coloured span must cover exactly the name, so the name itself is the coloured
        // part of the sentence.
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(earphone.getName(), text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());

        // The page finishes on its own once the earphone is connected and saved.
        Host.runUntil(connecting::isDestroyed);
        assertTrue(connecting.isDestroyed());
        // the list comes from the server, so the card shows that addDevice saved the earphone
        Host.runUntil(() -> Host.card(main, earphone.getMac()) != null);
        TextView status = Host.card(main, earphone.getMac()).findViewById(R.id.tv_connect_status);
        // A saved, connected earphone shows the device_connect status text on its card.
        assertEquals(main.getString(R.string.device_connect), status.getText().toString());
    }

    @Test
    @Config(shadows = EarphoneBluetooth.Scanner.class)
    public void anAdvertisementCutShortNearbyIsPassedOver() throws Exception {
        EarphoneBluetooth.install(earphone);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity main = Host.logIn("ann@example.com", "secret12");
        ConnectingActivity connecting = add(main);

        // a speaker nearby whose name segment claims more bytes than its advertisement holds
        BluetoothDevice speaker = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        Shadows.shadowOf(speaker).setName("Speaker");
        byte[] adv = {2, 0x01, 0x06, 8, 0x09, 'S', 'p', 'e', 'a', 'k'};
        // Built by hand with a signal of -60 and a timestamp of 0, then handed to the page as the
        // scanner would hand it.
        ScanResult result = new ScanResult(speaker, ScanRecord.parseFromBytes(adv), -60, 0);
        ShadowBluetoothLeScanner scanner = Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        // Waits until the page has registered its scan callback, since results can only be
        // delivered to a registered one.
        Host.runUntil(() -> !scanner.getScanCallbacks().isEmpty());
        // Every registered callback gets the result, as the platform scanner would deliver it.
        for (ScanCallback scan : scanner.getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }

        // The bad result must not stop the flow: the page still closes and the earphone's card
        // still appears.
        Host.runUntil(connecting::isDestroyed);
        Host.runUntil(() -> Host.card(main, earphone.getMac()) != null);
        assertNotNull(Host.card(main, earphone.getMac()));
    }

    @Test
    public void aConnectStartedWithBluetoothOffEndsAsNotFound() {
        // off, and with Bluetooth scanning off in the location settings: no scanner is to be had
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
        boolean[] notFound = {false};
        // An anonymous subclass records connectFail, so the model runs with no page around it.
        ConnectModel model = new RenreViaConnectModel(RuntimeEnvironment.getApplication()) {
            @Override
            protected void connectFail() {
                notFound[0] = true;
            }
        };
        model.startConnect();
        // Advances the main looper by ConnectModel.CLOSE_SCAN_SECOND seconds, the wait the test
        // allows before connectFail must have been called.
        ShadowLooper.idleMainLooper(ConnectModel.CLOSE_SCAN_SECOND, TimeUnit.SECONDS);
        assertTrue(notFound[0]);
    }

    @Test
    public void anEarphoneTheScanMissesIsFoundByTheDeviceCheck() throws Exception {
        EarphoneBluetooth.install(earphone);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity main = Host.logIn("ann@example.com", "secret12");
        ConnectingActivity connecting = add(main);

        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);   // the scan ends unanswered
        Host.runUntil(connecting::isDestroyed);
        // The first frame the earphone receives must be exactly these four bytes, written during
        // the check that finds it without a scan.
        assertArrayEquals(new byte[]{(byte) 0xA9, 0x10, 0, (byte) 0x9A}, earphone.getReceivedFrames().get(0));
        Host.runUntil(() -> Host.card(main, earphone.getMac()) != null);
        assertNotNull(Host.card(main, earphone.getMac()));
    }

    @Test
    public void anEarphoneListedAfterAWatchIsFoundByTheDeviceCheck() throws Exception {
        // A separate earphone with its own address, so the bonded set holds both it and the watch.
        Earphone buds = new Earphone("66:55:44:33:22:11", "Bo's buds", 1, 0, 3);
        EarphoneBluetooth.install(buds);
        // a connected watch, which offers no serial port, comes first in the phone's list
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice watch = adapter.getRemoteDevice("00:11:22:33:44:55");
        Shadows.shadowOf(watch).setBondState(BluetoothDevice.BOND_BONDED);
        Shadows.shadowOf(watch).setConnected(true);
        // Copies the bonded set into a HashSet, adds the watch, then sets that set back on the
        // adapter.
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(watch);
        Shadows.shadowOf(adapter).setBondedDevices(bonded);
        // The test depends on the watch coming first in the set's iteration order; this assertion
        // stops the test from passing for the wrong reason if that order differs.
        assertEquals(watch, adapter.getBondedDevices().iterator().next());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity main = Host.logIn("ann@example.com", "secret12");
        ConnectingActivity connecting = add(main);

        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);   // the scan ends unanswered
        Host.runUntil(connecting::isDestroyed);
        Host.runUntil(() -> Host.card(main, buds.getMac()) != null);
        // The check must step past the watch and still find the earphone behind it.
        assertNotNull(Host.card(main, buds.getMac()));
    }

    @Test
    public void bluetoothOffSendsTheUserToTheSettings() throws Exception {
        // Bluetooth is off while permissions are granted, so the page's first obstacle is the
        // adapter state.
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity main = Host.logIn("ann@example.com", "secret12");
        add(main);

        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.main_bt_unable), Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Tapping the positive button must start the system Bluetooth settings screen.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void withNoEarphoneConnectedItSaysSo() throws Exception {
        // Bluetooth is on but no earphone is installed, so nothing can be found.
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity main = Host.logIn("ann@example.com", "secret12");
        ConnectingActivity connecting = add(main);

        String empty = connecting.getString(R.string.connecting_connect_device_empty);
        TextView hint = connecting.findViewById(R.id.tv_connecting_hint);
        Host.runUntil(() -> empty.equals(hint.getText().toString()));
        assertEquals(empty, hint.getText().toString());
        // With nothing found, the page hides the status icon as well as showing the empty text.
        assertEquals(View.GONE, connecting.findViewById(R.id.iv_connecting_status).getVisibility());
    }

    @Test
    public void refusedPermissionsGiveTheirHint() throws Exception {
        EarphoneBluetooth.install(earphone);
        // No permissions are granted in this test, so the page has to ask for them.
        MainActivity main = Host.logIn("ann@example.com", "secret12");
        ConnectingActivity connecting = add(main);

        // Refusing the request must put the permission failure text in the hint.
        Host.answerPermissions(connecting, false);
        assertEquals(connecting.getString(R.string.connecting_permission_request_fail),
                ((TextView) connecting.findViewById(R.id.tv_connecting_hint)).getText().toString());
    }

    /** Taps the add button under the list and returns the page it opens. */
    private static ConnectingActivity add(MainActivity main) throws Exception {
        ((BaseRecyclerAdapter<?>) ((RecyclerView) main.findViewById(R.id.rv_list)).getAdapter()).getFooterView().performClick();
        return Host.next(ConnectingActivity.class);
    }
}
