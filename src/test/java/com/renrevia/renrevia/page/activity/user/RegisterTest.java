/*
 * Drives the register and forgotten-password flows through the real screens under Robolectric,
 * against a local CloudServer that is started with one account (Ann's) before each test, with no
 * user logged in. Each test goes from the launch dialog to the login screen, then through the
 * email page, the password page and the verification code page. Host.next returns each activity as
 * it starts, and Host.waitFor blocks until asynchronous work shows a toast or a dialog or starts
 * an activity. The helpers type into the inner box of each MultiFunctionEditText and read back the
 * latest toast or dialog text, so a test's assertions always concern the answer to its most recent
 * tap.
 */
package com.renrevia.renrevia.page.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obririx.tools_base.util.SpUtil;
import com.obririx.widget.utils.DialogUtil;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Register and forgotten password (from the login screen's links, against the stand-in server). */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server.
     */
    private final CloudServer server = new CloudServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // Ann already exists, so registering her email is refused in emailAndPasswordRulesAreKept,
        // while the forgotten-password test resets her password.
        server.addUser("ann@example.com", "secret12", "Ann");
        // Clears any session left by an earlier test, so the launch leads to the login screen.
        UserController.logout();
    }

    @After
    public void tearDown() {
        Host.end();
        server.stop();
    }

    @Test
    public void registersNewAccountWhichLogsIn() throws Exception {
        LoginActivity login = launchToLogin();
        login.findViewById(R.id.tv_register).performClick();
        InputEmailActivity emailPage = Host.next(InputEmailActivity.class);
        InputPasswordActivity passwordPage = toPasswordPage(emailPage, "bob@example.com");
        InputVerifiedCodeActivity codePage = toCodePage(passwordPage, "bobpass1");

        TextView resend = codePage.findViewById(R.id.tv_resend);
        // "59 S" means the countdown has ticked once since the code was sent, and the resend label
        // stays disabled while it counts.
        Host.waitFor(() -> "59 S".equals(resend.getText().toString()));
        assertEquals("59 S", resend.getText().toString());
        assertFalse(resend.isEnabled());

        String code = server.lastCode("bob@example.com");
        // The wrong code is picked so that it always differs from the real one: if the server sent
        // "000000", "111111" is typed, otherwise "000000". Either way, the failure toast answers
        // and the page stays open.
        assertEquals(codePage.getString(R.string.register_fail), typeCode(codePage, code.equals("000000") ? "111111" : "000000"));
        assertFalse(codePage.isFinishing());

        // The right code answers with a dialog rather than a toast, so typeCode returns null.
        assertNull(typeCode(codePage, code));
        assertEquals(codePage.getString(R.string.register_success), dialogText(R.id.tv_content));
        // The success dialog's btn1 closes all three pages and returns to login, with the new
        // email filled into the account field.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        assertTrue(codePage.isFinishing() && passwordPage.isFinishing() && emailPage.isFinishing());
        assertEquals("bob@example.com", ((MultiFunctionEditText) login.findViewById(R.id.edit_text_account)).getText());

        assertNotNull(logIn(login, "bobpass1"));
        assertEquals("bob@example.com", UserController.getUserData().getEmail());
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
        LoginActivity login = launchToLogin();
        // A stored password for Ann, which the reset must replace.
        SpUtil.putSecret("ann@example.com_password", "secret12");   // remembered at an earlier log in
        login.findViewById(R.id.tv_forget_password).performClick();
        InputEmailActivity emailPage = Host.next(InputEmailActivity.class);
        InputPasswordActivity passwordPage = toPasswordPage(emailPage, "ann@example.com");
        assertFalse(DialogUtil.isLoadingShowing());   // going back shows the email page, not a loading dialog
        InputVerifiedCodeActivity codePage = toCodePage(passwordPage, "newpass9");

        // Typing waits until the server has issued a code for Ann, because lastCode is null before
        // then.
        Host.waitFor(() -> server.lastCode("ann@example.com") != null);
        assertNull(typeCode(codePage, server.lastCode("ann@example.com")));
        assertEquals(codePage.getString(R.string.change_password_success), dialogText(R.id.tv_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        assertTrue(codePage.isFinishing() && passwordPage.isFinishing() && emailPage.isFinishing());
        assertFalse(SpUtil.getString("ann@example.com_password").contains("newpass9"));   // kept encrypted
        // getSecret reads the value back in plain form, so the stored entry is the new password.
        assertEquals("newpass9", SpUtil.getSecret("ann@example.com_password"));

        assertNotNull(logIn(login, "newpass9"));
        assertEquals("Ann", UserController.getUserData().getNickName());
    }

    @Test
    public void emailAndPasswordRulesAreKept() throws Exception {
        LoginActivity login = launchToLogin();
        login.findViewById(R.id.tv_register).performClick();
        InputEmailActivity emailPage = Host.next(InputEmailActivity.class);
        // An email that already has an account is refused on the register path with the "account
        // active" toast.
        type(emailPage, R.id.edit_text_account, "ann@example.com");
        emailPage.findViewById(R.id.tv_next_step).performClick();
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(emailPage.getString(R.string.input_account_email_activite), ShadowToast.getTextOfLatestToast());
        // No activity was started, so the flow stays on the email page.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        InputPasswordActivity passwordPage = toPasswordPage(emailPage, "bob@example.com");
        // Mismatched entries are refused before any request is made.
        assertEquals(passwordPage.getString(R.string.input_password_twice_password_different), next(passwordPage, "bobpass1", "bobpass2"));
        // "bobpass" is refused with the password hint. It differs from the accepted "bobpass1"
        // only by its missing final digit.
        assertEquals(passwordPage.getString(R.string.input_password_hint), next(passwordPage, "bobpass", "bobpass"));
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /**
     * Launches the app and taps btn2 of the dialog shown first, which leads to the login screen.
     */
    private static LoginActivity launchToLogin() throws Exception {
        Host.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        return Host.next(LoginActivity.class);
    }

    private static InputPasswordActivity toPasswordPage(InputEmailActivity emailPage, String email) throws Exception {
        type(emailPage, R.id.edit_text_account, email);
        emailPage.findViewById(R.id.tv_next_step).performClick();
        // The password page starts only after the email check answers, so the helper waits for the
        // start before asking Host.next for it.
        Host.waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return Host.next(InputPasswordActivity.class);
    }

    private static InputVerifiedCodeActivity toCodePage(InputPasswordActivity passwordPage, String password) throws Exception {
        type(passwordPage, R.id.edit_text_password, password);
        type(passwordPage, R.id.edit_text_confirm_password, password);
        passwordPage.findViewById(R.id.tv_next_step).performClick();
        return Host.next(InputVerifiedCodeActivity.class);
    }

    /** Taps next on the password page with these entries and returns the toast that answers. */
    private static String next(InputPasswordActivity passwordPage, String password, String confirm) {
        type(passwordPage, R.id.edit_text_password, password);
        type(passwordPage, R.id.edit_text_confirm_password, confirm);
        passwordPage.findViewById(R.id.tv_next_step).performClick();
        // Runs the work posted to the main looper, so that the toast answering the tap exists
        // before it is read.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types the code into the code boxes (one input field under them) and returns the toast that answers, if any. */
    private static String typeCode(Activity codePage, String code) throws InterruptedException {
        // The loop keeps the last EditText child of the code view. The other children are the
        // boxes that show the digits.
        ViewGroup boxes = codePage.findViewById(R.id.verified_code);
        EditText input = null;
        for (int i = 0; i < boxes.getChildCount(); i++) {
            if (boxes.getChildAt(i) instanceof EditText) {
                input = (EditText) boxes.getChildAt(i);
            }
        }
        // Cleared so that a toast from an earlier attempt is not taken as this one's answer. A
        // null result then means a dialog answered.
        ShadowToast.reset();
        // Empties the field first, so the new code is entered from scratch rather than after a
        // code left by an earlier try.
        input.setText("");
        input.setText(code);
        // Ends the wait on either kind of answer: a toast for failure, or a dialog with btn1 for
        // success.
        Host.waitFor(() -> ShadowToast.getLatestToast() != null || isShowing(ShadowDialog.getLatestDialog()));
        return ShadowToast.getTextOfLatestToast();
    }

    private static boolean isShowing(Dialog dialog) {
        // Requiring btn1 means that a shown dialog without that button does not end the wait.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn1) != null;
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Sets the text of the inner box of the MultiFunctionEditText, the field the screens read
     * from.
     */
    private static void type(Activity activity, int id, String text) {
        ((MultiFunctionEditText) activity.findViewById(id)).getInputBoxEd().setText(text);
    }

    /** Logs in on the login screen (email already filled in) and returns the main screen. */
    private static MainActivity logIn(LoginActivity login, String password) throws Exception {
        type(login, R.id.edit_text_password, password);
        // The agreement row is tapped before login, as the login screen expects.
        login.findViewById(R.id.ll_agree).performClick();
        login.findViewById(R.id.tv_login).performClick();
        Host.waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return Host.next(MainActivity.class);
    }
}
