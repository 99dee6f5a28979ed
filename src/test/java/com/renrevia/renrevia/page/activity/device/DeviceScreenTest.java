package com.renrevia.renrevia.page.activity.device;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrevia.host.CloudServer;
import com.renrevia.host.Earphone;
import com.renrevia.host.EarphoneBluetooth;
import com.renrevia.host.Host;
import com.renrevia.renrevia.page.activity.MainActivity;
import com.renrevia.renrevia.util.UserController;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the device screens' tests share: the stand-in server with Ann logged in, and her earphone
 * found and connected from the main screen, whose card opens the device. The screen is a phone's
 * (Robolectric's default one is too short to show the EQ list's tiles).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp", shadows = {EarphoneBluetooth.Device.class, EarphoneBluetooth.Socket.class, EarphoneBluetooth.Scanner.class})
public abstract class DeviceScreenTest {
    protected final CloudServer server = new CloudServer();
    protected final Earphone earphone = new Earphone("12:34:56:78:9A:BC", "P9 Plus", 1, 0, 3);
    protected MainActivity main;
    protected View card;

    @Before
    public void connect() throws Exception {
        server.start();
        server.addUser("ann@example.com", "secret12", "Ann");
        UserController.logout();   // the app keeps the user in a static, which outlives a test
        EarphoneBluetooth.install(earphone);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        main = Host.logIn("ann@example.com", "secret12");
        card = Host.connectEarphone(main, earphone);
    }

    @After
    public void tearDown() {
        Host.end();
        server.stop();
    }

    /** Taps the earphone's card on the main screen. */
    protected DeviceMainActivity openDevice() throws Exception {
        card.performClick();
        return Host.next(DeviceMainActivity.class);
    }

    /** The row of a list that shows this text, or null. */
    protected static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lets the app run for this long (its clocks and timers go on). */
    protected static void pass(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        Host.runUntil(() -> System.currentTimeMillis() >= end);
    }

    /** The class of the next activity the app asked for, which is not started. */
    protected static Class<?> asked() throws ClassNotFoundException {
        ShadowLooper.idleMainLooper();
        return Class.forName(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The text a view shows. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
