/*
 * getInstance keeps one shared handler and gives it the crash directory. init stores the
 * application context and installs the handler as the process default, remembering the default it
 * replaces. On an uncaught exception the handler writes a report with the time, app version,
 * device, thread name and stack trace, then passes the throwable on. init has to run before a
 * crash, so that the context is set and the handler is in place.
 */
package com.obririx.tools_base.util.crashlog;

import android.content.Context;
import android.os.Build;

import com.obririx.tools_base.util.DeviceTools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default uncaught-exception handler: writes each crash to "crash-&lt;time&gt;.log" in the crash
 * directory, then hands the exception on to the handler that was installed before.
 */
public class CrashApphandler implements Thread.UncaughtExceptionHandler {

    private static CrashApphandler instance;

    private String crashDirPath;
    private Context context;
    private Thread.UncaughtExceptionHandler previousHandler;

    private CrashApphandler() {
    }

    public static synchronized CrashApphandler getInstance(String crashDirPath) {
        if (instance == null) {
            instance = new CrashApphandler();
        }
        // Each call overwrites the directory of the shared instance, so the path from the latest
        // call is where crash files go.
        instance.crashDirPath = crashDirPath;
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Installing twice must not make this handler its own previous one.
        if (current != this) {
            previousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            writeCrashFile(thread, throwable);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Passing the throwable on lets the earlier handler do its usual work; with no earlier
        // handler, the stack trace is only printed.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        } else {
            throwable.printStackTrace();
        }
    }

    private void writeCrashFile(Thread thread, Throwable throwable) throws IOException {
        File dir = new File(crashDirPath);
        // If the directory cannot be created, the IOException is caught in uncaughtException, so
        // the throwable is still passed on.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + crashDirPath);
        }
        // One Date is used for both the file name and the header so they agree; the milliseconds
        // in the name keep crashes in the same second in separate files.
        Date now = new Date();
        String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(now) + ".log";
        // try-with-resources closes and flushes the file before the earlier handler runs, which
        // may end the process.
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, name)))) {
            writer.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now));
            writer.println("app version: " + DeviceTools.getVerName(context));
            writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                    + " (SDK " + Build.VERSION.SDK_INT + ")");
            writer.println("thread: " + thread.getName());
            writer.println();
            throwable.printStackTrace(writer);
        }
    }
}
