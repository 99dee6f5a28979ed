/*
 * The host's part of starting the app under Robolectric, which stands in for Android here: it
 * launches the launcher activity that the manifest declares, starts each activity that the app asks
 * for, and saves what the screen shows as a PNG.
 */
package com.renrevia.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.renrevia.renrevia.R;
import com.renrevia.renrevia.page.activity.MainActivity;
import com.renrevia.renrevia.page.activity.user.LoginActivity;
import com.renrevia.renrevia.page.widget.view.MultiFunctionEditText;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

public final class Host {
    private Host() {
    }

    /** Starts the activity that the launcher intent of this package resolves to. */
    public static Activity launch() throws ClassNotFoundException {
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
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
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
