package com.renrevia.renrevia.page.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.library.BaseRecyclerAdapter;
import com.renrevia.host.CloudServer;
import com.renrevia.host.Earphone;
import com.renrevia.host.EarphoneBluetooth;
import com.renrevia.host.Host;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.util.UserController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Job: add a device (ConnectingActivity from the main list's add button). The earphone's
 * advertisement is seen only where a test adds the stand-in scanner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EarphoneBluetooth.Device.class, EarphoneBluetooth.Socket.class})
public class ConnectingActivityTest {
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};

    private final CloudServer server = new CloudServer();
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
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity main = Host.logIn("ann@example.com", "secret12");

        ConnectingActivity connecting = add(main);
        TextView hint = connecting.findViewById(R.id.tv_connecting_hint);
        assertEquals(connecting.getString(R.string.connecting_scan_device_hint), hint.getText().toString());

        Host.runUntil(() -> hint.getText().toString().contains(earphone.getName()));
        Spanned text = (Spanned) hint.getText();
        assertEquals(connecting.getString(R.string.connecting_connect_device_hint, earphone.getName()), text.toString());
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(earphone.getName(), text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());

        Host.runUntil(connecting::isDestroyed);
        assertTrue(connecting.isDestroyed());
        // the list comes from the server, so the card shows that addDevice saved the earphone
        Host.runUntil(() -> Host.card(main, earphone.getMac()) != null);
        TextView status = Host.card(main, earphone.getMac()).findViewById(R.id.tv_connect_status);
        assertEquals(main.getString(R.string.device_connect), status.getText().toString());
    }

    @Test
    public void anEarphoneTheScanMissesIsFoundByTheDeviceCheck() throws Exception {
        EarphoneBluetooth.install(earphone);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity main = Host.logIn("ann@example.com", "secret12");
        ConnectingActivity connecting = add(main);

        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);   // the scan ends unanswered
        Host.runUntil(connecting::isDestroyed);
        assertArrayEquals(new byte[]{(byte) 0xA9, 0x10, 0, (byte) 0x9A}, earphone.getReceivedFrames().get(0));
        Host.runUntil(() -> Host.card(main, earphone.getMac()) != null);
        assertNotNull(Host.card(main, earphone.getMac()));
    }

    @Test
    public void bluetoothOffSendsTheUserToTheSettings() throws Exception {
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity main = Host.logIn("ann@example.com", "secret12");
        add(main);

        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.main_bt_unable), Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void withNoEarphoneConnectedItSaysSo() throws Exception {
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity main = Host.logIn("ann@example.com", "secret12");
        ConnectingActivity connecting = add(main);

        String empty = connecting.getString(R.string.connecting_connect_device_empty);
        TextView hint = connecting.findViewById(R.id.tv_connecting_hint);
        Host.runUntil(() -> empty.equals(hint.getText().toString()));
        assertEquals(empty, hint.getText().toString());
        assertEquals(View.GONE, connecting.findViewById(R.id.iv_connecting_status).getVisibility());
    }

    @Test
    public void refusedPermissionsGiveTheirHint() throws Exception {
        EarphoneBluetooth.install(earphone);
        MainActivity main = Host.logIn("ann@example.com", "secret12");
        ConnectingActivity connecting = add(main);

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
