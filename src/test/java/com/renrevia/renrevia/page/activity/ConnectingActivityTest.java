package com.renrevia.renrevia.page.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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

/** Job: add a device (ConnectingActivity from the main list's add button). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EarphoneBluetooth.Device.class, EarphoneBluetooth.Socket.class, EarphoneBluetooth.Scanner.class})
public class ConnectingActivityTest {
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
    public void findsConnectsAndSavesTheEarphone() throws Exception {
        EarphoneBluetooth.install(earphone);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity main = Host.logIn("ann@example.com", "secret12");

        addButton(main).performClick();
        ConnectingActivity connecting = Host.next(ConnectingActivity.class);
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

    private static android.view.View addButton(MainActivity main) {
        return ((BaseRecyclerAdapter<?>) ((RecyclerView) main.findViewById(R.id.rv_list)).getAdapter()).getFooterView();
    }
}
