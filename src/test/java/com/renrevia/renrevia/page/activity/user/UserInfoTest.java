/*
 * Tests the user info screen, opened from the main screen's drawer after logging in as Ann:
 * changing the nickname, changing the avatar from the camera and from the gallery, opening the
 * password flow, logging out and deleting the account. Each test drives dialogs through
 * ShadowDialog, starts and results through ShadowActivity, and checks the toast that answers. The
 * avatar test plays the outside apps itself. It writes bytes where the camera intent asked and
 * serves the crop output through ShadowContentResolver. It then downloads the uploaded avatar's
 * URL to check that exactly the cropped bytes arrived.
 */
package com.renrevia.renrevia.page.activity.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** User info (from the main screen's drawer, against the stand-in server). */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
    private final CloudServer server = new CloudServer();
    /**
     * Kept so tests can check that the drawer's name updates and that the main screen finishes on
     * log out.
     */
    private MainActivity main;
    private UserInfoActivity userInfo;

    @Before
    public void setUp() throws Exception {
        server.start();
        server.addUser("ann@example.com", "secret12", "Ann");
        UserController.logout();
        // Logs Ann in with the password registered above and returns the main screen.
        main = Host.logIn("ann@example.com", "secret12");
        main.findViewById(R.id.iv_menu).performClick();
        main.findViewById(R.id.ll_user_info).performClick();
        userInfo = Host.next(UserInfoActivity.class);
    }

    @After
    public void tearDown() {
        Host.end();
        server.stop();
    }

    @Test
    public void changesNickname() throws Exception {
        userInfo.findViewById(R.id.ll_username).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(com.obririx.widget.R.id.edit_content)).setText("Annie");
        // btn2 confirms the edit dialog, which sends the new nickname to the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(userInfo.getString(R.string.user_info_change_user_data_success), ShadowToast.getTextOfLatestToast());
        // The new name shows on the info screen, in the main screen's drawer and in the stored
        // user data.
        assertEquals("Annie", text(userInfo, R.id.tv_username));
        assertEquals("Annie", text(main, R.id.tv_user_name));
        assertEquals("Annie", UserController.getUserData().getNickName());
    }

    @Test
    public void changesAvatarFromCameraAndFromGallery() throws Exception {
        // With the permission granted, choosing the camera starts the capture intent directly.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity shadow = Shadows.shadowOf(userInfo);

        // Camera: it writes the photo where the app asked, then the crop app crops it.
        Intent camera = chooseAvatarSource(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);   // FileProvider root "external_files"
        // The file is found by stripping the "/external_files/" prefix from the Uri path. For
        // example, "/external_files/a.jpg" becomes a.jpg inside getExternalFilesDir(null).
        try (OutputStream out = new FileOutputStream(new File(userInfo.getExternalFilesDir(null), photo.getPath().substring("/external_files/".length())))) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        // The camera result carries no data, because the photo is the file at the Uri the app
        // gave.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The crop app receives the same Uri the camera wrote.
        assertEquals(photo, crop.getData());
        byte[] cropped = {(byte) 0xFF, (byte) 0xD8, 4, 5, 6, 7};
        // The downloaded avatar equals the crop's bytes, so the app uploads the crop output
        // unchanged.
        assertArrayEquals(cropped, uploadCrop(crop, cropped));

        // Gallery: the picked image goes to the crop app.
        Intent pick = chooseAvatarSource(1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/42");
        // The gallery result carries the picked image as its data.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(picked, crop.getData());
        byte[] cropped2 = {(byte) 0xFF, (byte) 0xD8, 8, 9};
        assertArrayEquals(cropped2, uploadCrop(crop, cropped2));
    }

    @Test
    public void changePasswordOpensThePasswordFlow() throws Exception {
        userInfo.findViewById(R.id.ll_change_password).performClick();
        InputPasswordActivity password = Host.next(InputPasswordActivity.class);
        // The password flow starts at the password page in forget-password mode, with the
        // logged-in email, skipping the email page.
        assertEquals(InputEmailActivity.TYPE_FORGET_PASSWORD, password.getIntent().getStringExtra("type"));
        assertEquals("ann@example.com", password.getIntent().getStringExtra("email"));
    }

    @Test
    public void logsOut() throws Exception {
        userInfo.findViewById(R.id.tv_logout).performClick();
        // btn2 confirms the log out dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();

        assertNull(UserController.getUserData());
        assertTrue(main.isFinishing() && userInfo.isFinishing());
        assertNotNull(Host.next(LoginActivity.class));
    }

    @Test
    public void deletesAccountAndLogsOut() throws Exception {
        userInfo.findViewById(R.id.tv_log_off).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        // Deletion answers asynchronously, so the test waits until the login screen is started.
        Host.waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        assertEquals(userInfo.getString(R.string.user_info_log_off_success), ShadowToast.getTextOfLatestToast());
        assertNull(UserController.getUserData());
        // The remembered last-login email is cleared to an empty string.
        assertEquals("", SpUtil.getString("LAST_LOGIN_EMAIL"));
        assertTrue(main.isFinishing() && userInfo.isFinishing());

        // The server no longer knows the account.
        LoginActivity login = Host.next(LoginActivity.class);
        ((MultiFunctionEditText) login.findViewById(R.id.edit_text_account)).getInputBoxEd().setText("ann@example.com");
        ((MultiFunctionEditText) login.findViewById(R.id.edit_text_password)).getInputBoxEd().setText("secret12");
        login.findViewById(R.id.ll_agree).performClick();
        // Cleared so the toast checked next is the login's answer, not the deletion's success
        // toast.
        ShadowToast.reset();
        login.findViewById(R.id.tv_login).performClick();
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The server now answers that the account does not exist.
        assertEquals(login.getString(R.string.input_account_account_not_exist_hint), ShadowToast.getTextOfLatestToast());
    }

    /** Taps the avatar and the action sheet's item (0 camera, 1 gallery); returns the intent the app starts. */
    private Intent chooseAvatarSource(int item) {
        userInfo.findViewById(R.id.iv_avatar).performClick();
        // The sheet's list is found by walking the dialog's decor view, not by id.
        ListView items = findListView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The position and the id are both the item index, as the sheet's listener reads them.
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        return Shadows.shadowOf(userInfo).getNextStartedActivityForResult().intent;
    }

    /**
     * Hands back the crop app's result (these bytes written at the Uri the app gave it) and
     * returns the bytes of the avatar the app then saved for the user.
     */
    private byte[] uploadCrop(Intent crop, byte[] cropped) throws Exception {
        // The crop intent's EXTRA_OUTPUT is where the app will read the cropped image. Registering
        // a stream for it makes that read return these bytes.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Shadows.shadowOf(userInfo.getContentResolver()).registerInputStreamSupplier(output, () -> new ByteArrayInputStream(cropped));
        // Kept to check that the upload replaced the avatar URL.
        String before = UserController.getUserData().getAvatarUrl();
        ShadowToast.reset();
        Shadows.shadowOf(userInfo).receiveResult(crop, Activity.RESULT_OK, null);
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(userInfo.getString(R.string.user_info_change_user_data_success), ShadowToast.getTextOfLatestToast());
        String url = UserController.getUserData().getAvatarUrl();
        assertTrue(url != null && !url.equals(before));
        try (InputStream in = new URL(url).openStream()) {
            // readAllBytes returns the whole body of the avatar the server holds, which the caller
            // compares with the bytes it supplied.
            return in.readAllBytes();
        }
    }

    /**
     * Depth-first search that returns the first ListView found under the view, or null when there
     * is none.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
