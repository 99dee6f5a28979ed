package com.renrevia.renrevia;

import android.app.Activity;

import com.renrevia.host.CloudServer;
import com.renrevia.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part and starts the app as Android does, through the launcher
 * activity that the manifest declares, then saves the screen to target/screens/start.png.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        CloudServer server = new CloudServer();
        server.start();
        Activity launcher = Host.launch();
        System.out.println("screen: " + Host.screenshot(launcher, "start").getAbsolutePath());
        server.stop();
    }
}
