package com.renrevia.renrevia;

import android.view.View;
import android.widget.TextView;

import com.renrevia.host.CloudServer;
import com.renrevia.host.Earphone;
import com.renrevia.host.EarphoneBluetooth;
import com.renrevia.host.Host;
import com.renrevia.renrevia.page.activity.MainActivity;
import com.renrevia.renrevia.util.UserController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part (the stand-in server with an account, the stand-in earphone
 * paired and connected to the phone) and starts the app as Android does, through the launcher
 * activity that the manifest declares, and saves the first-run privacy dialog to
 * target/screens/privacy.png. As a person would, it then agrees, logs in, grants the permissions
 * the app asks for and adds the earphone with the add button, and saves the main screen to
 * target/screens/start.png.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {EarphoneBluetooth.Device.class, EarphoneBluetooth.Socket.class, EarphoneBluetooth.Scanner.class})
public class StartApp {
    @Test
    public void start() throws Exception {
        CloudServer server = new CloudServer();
        server.start();
        server.addUser("ann@example.com", "secret12", "Ann");
        Earphone earphone = new Earphone("12:34:56:78:9A:BC", "P9 Plus", 1, 0, 3);
        EarphoneBluetooth.install(earphone);
        UserController.logout();   // a fresh install: the app keeps the user in a static, which outlives other tests

        System.out.println("screen: " + Host.screenshot(Host.launch(), "privacy").getAbsolutePath());
        MainActivity main = Host.logIn("ann@example.com", "secret12");
        Host.runUntil(() -> Shadows.shadowOf(main).getLastRequestedPermission() != null);
        Host.answerPermissions(main, true);
        View card = Host.connectEarphone(main, earphone);
        Host.runUntil(() -> !((TextView) card.findViewById(R.id.tv_battery_left)).getText().toString().contains("--"));

        System.out.println("screen: " + Host.screenshot(main, "start").getAbsolutePath());
        Host.end();
        server.stop();
    }
}
