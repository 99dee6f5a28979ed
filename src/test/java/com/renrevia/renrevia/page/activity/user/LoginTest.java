package com.renrevia.renrevia.page.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.obririx.tools_base.util.SpUtil;
import com.renrevia.host.CloudServer;
import com.renrevia.host.Host;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.page.activity.MainActivity;
import com.renrevia.renrevia.page.widget.view.MultiFunctionEditText;
import com.renrevia.renrevia.util.UserController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Log in (from the launcher, through LoginActivity's views, against the stand-in server). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * One server per test. setUp starts it with Ann's account and tearDown stops it.
     */
    private final CloudServer server = new CloudServer();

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
    public void logsInAndOpensMain() throws Exception {
        // Host.logIn takes the full path to the main screen, and the logged-in user then carries
        // the server's email and nickname.
        assertNotNull(Host.logIn("ann@example.com", "secret12"));
        assertEquals("ann@example.com", UserController.getUserData().getEmail());
        assertEquals("Ann", UserController.getUserData().getNickName());
    }

    @Test
    public void wrongPasswordIsTold() throws Exception {
        LoginActivity login = launchToLogin();
        assertEquals(login.getString(R.string.login_input_password_fail), logIn(login, "ann@example.com", "wrong"));
        // A rejected login leaves no user stored.
        assertNull(UserController.getUserData());
    }

    @Test
    public void unknownAccountIsTold() throws Exception {
        LoginActivity login = launchToLogin();
        assertEquals(login.getString(R.string.input_account_account_not_exist_hint), logIn(login, "bob@example.com", "secret12"));
    }

    @Test
    public void rememberedPasswordIsFilledIn() throws Exception {
        LoginActivity login = launchToLogin();
        // The remember row is ticked before login, so the password is saved only if that login
        // succeeds.
        login.findViewById(R.id.ll_remember_password).performClick();
        type(login, "ann@example.com", "secret12");
        login.findViewById(R.id.ll_agree).performClick();
        login.findViewById(R.id.tv_login).performClick();
        // The app asks for a next activity only after the server has accepted the login.
        Host.waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        // A fresh LoginActivity reads the saved account and password when it is created.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("ann@example.com", text(again, R.id.edit_text_account));
        assertEquals("secret12", text(again, R.id.edit_text_password));
        // The stored value under "<email>_password" must not contain the plain password.
        assertFalse(SpUtil.getString("ann@example.com_password").contains("secret12"));   // kept encrypted
    }

    @Test
    public void agreeToggleGatesLogin() throws Exception {
        LoginActivity login = launchToLogin();
        type(login, "ann@example.com", "secret12");
        login.findViewById(R.id.tv_login).performClick();
        // The toast is posted on the main looper, so the looper is run before the toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals(login.getString(R.string.login_agree_hint_first_hint, login.getString(R.string.login_service_term),
                login.getString(R.string.login_privacy_policy)), ShadowToast.getTextOfLatestToast());
        // With the toggle unticked, no activity is requested.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        login.findViewById(R.id.ll_agree).performClick();
        // One tap ticks the toggle, and login then goes through to the main screen.
        login.findViewById(R.id.tv_login).performClick();
        Host.waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertNotNull(Host.next(MainActivity.class));
    }

    /** Launches the app, agrees to the first-run privacy dialog and returns the login screen. */
    private static LoginActivity launchToLogin() throws Exception {
        Host.launch();
        // btn2 accepts the privacy dialog, and the app then moves on to the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        return Host.next(LoginActivity.class);
    }

    /**
     * The text goes into the edit box inside each MultiFunctionEditText, where the activity reads
     * the account and password.
     */
    private static void type(Activity login, String email, String password) {
        ((MultiFunctionEditText) login.findViewById(R.id.edit_text_account)).getInputBoxEd().setText(email);
        ((MultiFunctionEditText) login.findViewById(R.id.edit_text_password)).getInputBoxEd().setText(password);
    }

    /** Logs in with the agree toggle ticked and returns the toast that answers. */
    private static String logIn(Activity login, String email, String password) throws InterruptedException {
        type(login, email, password);
        // Each login test starts with the toggle unticked, so this single tap ticks it.
        login.findViewById(R.id.ll_agree).performClick();
        login.findViewById(R.id.tv_login).performClick();
        // Any toast ends the wait, and the latest toast is the server's answer.
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Activity activity, int id) {
        // MultiFunctionEditText returns its text as a String, unlike a plain TextView.
        return ((MultiFunctionEditText) activity.findViewById(id)).getText();
    }
}
