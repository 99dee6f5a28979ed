/*
 * Follows the first-run consent on the launcher screen over three launches. The dialog's links
 * open the terms and privacy pages for the current locale. Disagreeing finishes the app and stores
 * nothing, while agreeing stores the choice and opens login. A later launch with a saved user
 * skips the dialog and opens the main screen. restore puts back the JVM-wide locale and logs out,
 * since both outlive the test.
 */
package com.renrevia.renrevia.page.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.renrevia.host.Host;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.bean.UserData;
import com.renrevia.renrevia.page.activity.user.LoginActivity;
import com.renrevia.renrevia.util.UserController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    /**
     * Captured when the test instance is built, before the test changes the default locale.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        Host.end();
        Locale.setDefault(locale);
        UserController.logout();
    }

    /** Clicks each link of the dialog's text and returns the page it opened in the browser, by link text. */
    private static Map<String, String> openLinks(Dialog dialog, ShadowApplication app) {
        TextView content = dialog.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        Map<String, String> opened = new HashMap<>();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            span.onClick(content);
            // Each span click must start an ACTION_VIEW intent at once. getNextStartedActivity
            // takes intents in start order, so each read belongs to the click just made, and a
            // span that starts nothing fails here with a null intent.
            Intent intent = app.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            // Keyed by the span's own text, so the result maps each link label to the page it
            // opens.
            opened.put(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString(), intent.getDataString());
        }
        return opened;
    }

    @Test
    public void firstStartAsksForConsentUntilAgreed() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ShadowApplication app = Shadows.shadowOf(application);
        // The preferences file where the first-start flag lives, read directly to check what the
        // app stored.
        SharedPreferences prefs = application.getSharedPreferences("RenreVia", Context.MODE_PRIVATE);
        String terms = application.getString(R.string.login_service_term);
        String privacy = application.getString(R.string.login_privacy_policy);
        UserController.logout();

        Activity first = Host.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Map.of(terms, "https://www.app-vendor.example/web/usage-en.html",
                privacy, "https://www.app-vendor.example/web/privacy-en.html"), openLinks(dialog, app));
        // Changing the locale with the dialog still open changes the pages, so each link picks its
        // page when clicked, not when the dialog is built.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals(Map.of(terms, "https://www.app-vendor.example/web/usage.html",
                privacy, "https://www.app-vendor.example/web/privacy.html"), openLinks(dialog, app));

        // Disagree closes the app and stores nothing.
        dialog.findViewById(R.id.btn1).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(first.isFinishing());
        assertFalse(prefs.contains("is_first_time_start"));
        // Null means disagreeing started no other activity.
        assertNull(app.getNextStartedActivity());

        // So the next start asks again; agreeing stores the choice and opens the login screen.
        Activity second = Host.launch();
        Dialog again = ShadowDialog.getLatestDialog();
        // A new launch shows a new dialog object.
        assertNotSame(dialog, again);
        again.findViewById(R.id.btn2).performClick();
        // The default of true makes this fail unless false was actually stored.
        assertFalse(prefs.getBoolean("is_first_time_start", true));
        assertTrue(second.isFinishing());
        assertEquals(LoginActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

        // A later start skips the dialog; a logged-in user goes to the main screen.
        UserData user = new UserData();
        user.setId("1");
        // A saved user with just an id counts as logged in for the launcher.
        UserController.save(user);
        Host.launch();
        // The latest dialog is still the one from the second launch, so this launch showed none.
        assertSame(again, ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }
}
