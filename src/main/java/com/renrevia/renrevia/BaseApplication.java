/*
 * Runs once when the app process starts. It sets up the device helpers and shared preferences
 * under a fixed name, then registers a crash handler that writes logs into a "logs" folder under
 * the app directory.
 */
package com.renrevia.renrevia;

import android.app.Application;

import com.obririx.tools_base.util.DeviceTools;
import com.obririx.tools_base.util.SpUtil;
import com.obririx.tools_base.util.crashlog.CrashApphandler;

import java.io.File;

public class BaseApplication extends Application {
    /**
     * you can setup your initialization here
     */
    @Override
    public void onCreate() {
        super.onCreate();

        DeviceTools.init(this);
        SpUtil.init(this, "RenreVia");

        String crashFilePath = DeviceTools.getAppDirectory(getApplicationContext())
                + File.separator + "logs";
        CrashApphandler.getInstance(crashFilePath).init(getApplicationContext());
    }
}
