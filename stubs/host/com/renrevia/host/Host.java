/*
 * The host's part of starting the app under Robolectric, which stands in for Android here: it
 * launches the launcher activity that the manifest declares, starts each activity that the app asks
 * for (pausing the one below, destroying finished ones and resuming the one that comes back on
 * top), answers permission requests as a person would, and saves what the screen shows as a PNG.
 */
package com.renrevia.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.library.BaseRecyclerAdapter;
import com.obririx.tools_base.util.ActivityManager;
import com.jalnefen.base_tools_bes2500.besnew.util.BESTools;
import com.obririx.tools_base_bluetooth.ConnectModel;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.bean.EarphoneData;
import com.renrevia.renrevia.page.activity.ConnectingActivity;
import com.renrevia.renrevia.page.activity.MainActivity;
import com.renrevia.renrevia.page.activity.user.LoginActivity;
import com.renrevia.renrevia.page.widget.view.MultiFunctionEditText;
import com.renrevia.renrevia.util.UserController;
import com.renrevia.renrevia.util.deviceControl.DeviceControlUtil;


import org.simple.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public final class Host {
    /** The activities started here and not yet destroyed, bottom first. */
    private static final List<ActivityController<? extends Activity>> running = new ArrayList<>();

    private Host() {
    }

    /** Starts the activity that the launcher intent of this package resolves to, in a fresh app. */
    public static Activity launch() throws ClassNotFoundException {
        end();
        PhoneKeyStore.install();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /**
     * Starts the next activity that the app has asked for, which must be of the given class; null
     * when the app asked for none.
     */
    public static <T extends Activity> T next(Class<T> expected) throws ClassNotFoundException {
        ShadowLooper.idleMainLooper();
        settle();
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
        }
        return expected.cast(start(intent));
    }

    /**
     * From the launcher, as a person would: agrees to the first-run dialog, logs in with the given
     * account on the login screen and returns the main screen.
     */
    public static MainActivity logIn(String email, String password) throws Exception {
        launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        LoginActivity login = next(LoginActivity.class);
        ((MultiFunctionEditText) login.findViewById(R.id.edit_text_account)).getInputBoxEd().setText(email);
        ((MultiFunctionEditText) login.findViewById(R.id.edit_text_password)).getInputBoxEd().setText(password);
        login.findViewById(R.id.ll_agree).performClick();
        login.findViewById(R.id.tv_login).performClick();
        waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(MainActivity.class);
    }

    /** Runs the main looper until done holds or 5 s pass: the app's network and device work runs on other threads. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            settle();
        }
    }

    /**
     * Lets time pass until done holds or 15 s pass: the main looper's clock runs along with real
     * time, so the app's delayed work and its timers' threads both go on.
     */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            settle();
        }
    }

    /**
     * As the person would on Android's permission dialog: grants or refuses all the permissions
     * that the activity asked for last. The activity pauses under the dialog, gets the result and
     * resumes.
     */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        ActivityController<? extends Activity> controller = controller(activity);
        controller.pause();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        controller.resume();
        ShadowLooper.idleMainLooper();
    }

    /**
     * From the main screen, as a person would: taps the add button, lets ConnectingActivity find
     * and connect the earphone (installed with EarphoneBluetooth.install, permissions granted) and
     * returns the earphone's card once the list shows it connected.
     */
    public static View connectEarphone(MainActivity main, Earphone earphone) throws Exception {
        View add = main.findViewById(R.id.iv_add_device);
        if (add.getVisibility() != View.VISIBLE) {
            add = ((BaseRecyclerAdapter<?>) ((RecyclerView) main.findViewById(R.id.rv_list)).getAdapter()).getFooterView();
        }
        add.performClick();
        ConnectingActivity connecting = next(ConnectingActivity.class);
        String connected = main.getString(R.string.device_connect);
        runUntil(() -> connecting.isDestroyed() && card(main, earphone.getMac()) != null
                && connected.contentEquals(((TextView) card(main, earphone.getMac()).findViewById(R.id.tv_connect_status)).getText()));
        View card = card(main, earphone.getMac());
        if (!connecting.isDestroyed() || card == null
                || !connected.contentEquals(((TextView) card.findViewById(R.id.tv_connect_status)).getText())) {
            throw new AssertionError("the earphone " + earphone.getMac() + " did not show as connected");
        }
        return card;
    }

    /** The main screen's card of the device with this MAC, or null when the list shows none. */
    public static View card(MainActivity main, String mac) {
        RecyclerView list = main.findViewById(R.id.rv_list);
        List<?> devices = ((BaseRecyclerAdapter<?>) list.getAdapter()).getData();
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getChildAdapterPosition(list.getChildAt(i));
            if (position >= 0 && position < devices.size() && mac.equals(((EarphoneData) devices.get(position)).getMacAddress())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Ends the app as Android ends its process: destroys the activities still running, top first.
     * The process's Bluetooth links and their threads end with it, and the next process starts
     * with the app's singletons unset (a scan that was going on, the device control, the SDK
     * tools, the cached user). Call it after each test that starts the app.
     */
    public static void end() {
        for (int i = running.size() - 1; i >= 0; i--) {
            Activity activity = running.get(i).get();
            if (activity.getApplication() == RuntimeEnvironment.getApplication()) {
                running.get(i).close();
            } else {
                // left by an earlier test that did not end its app: its environment is gone, so
                // the activity can only be taken off the app's static event bus and stack
                EventBus.getDefault().unregister(activity);
                ActivityManager.removeActivity(activity);
            }
        }
        running.clear();
        EarphoneBluetooth.dropAll();
        for (int i = 0; i < 300 && linkThreadsAlive(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        ShadowLooper.idleMainLooper();
        ConnectModel.isScanning = false;
        unset(DeviceControlUtil.class, "instance");
        unset(BESTools.class, "instance");
        unset(UserController.class, "userData");
        unset(UserController.class, "loaded");
    }

    /** Whether a thread of the SDK's Bluetooth links is still running. */
    private static boolean linkThreadsAlive() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.getName().startsWith("BesOta")) {
                return true;
            }
        }
        return false;
    }

    /** Sets a static field of the app back to its type's default, as in a new process. */
    private static void unset(Class<?> cls, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts an activity over the running ones, which pause under it. */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        settle();
        if (!running.isEmpty()) {
            running.get(running.size() - 1).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        running.add(controller);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Destroys the activities that have finished and resumes the one that comes back on top. */
    private static void settle() {
        boolean topGone = false;
        for (int i = running.size() - 1; i >= 0; i--) {
            if (running.get(i).get().isFinishing()) {
                topGone |= i == running.size() - 1;
                running.remove(i).close();
            }
        }
        if (topGone && !running.isEmpty()) {
            running.get(running.size() - 1).resume();
        }
    }

    private static ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> controller : running) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError(activity + " was not started by the host");
    }

    /** Saves the activity's window, with the dialog that shows over it, as target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dv = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
