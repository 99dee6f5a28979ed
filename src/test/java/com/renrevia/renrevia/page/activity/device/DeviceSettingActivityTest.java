/*
 * Tests the device settings screen, which opens from the device home's title icon. The first test
 * checks the firmware row against a newer published version, checks that each row asks for its
 * screen or web page, and then runs a factory reset. The reset must send the earphone a frame,
 * restore the stored EQ choice and bring back the default name on the main screen's card. The
 * second test deletes the device and expects both device screens to close and the card to be
 * removed. dialogText reads the message of the topmost dialog.
 */
package com.renrevia.renrevia.page.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obririx.tools_base.util.SpUtil;
import com.renrevia.host.Host;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.bean.EarphoneData;
import com.renrevia.renrevia.bean.UserData;
import com.renrevia.renrevia.bean.net.UserDevice;
import com.renrevia.renrevia.util.UserController;
import com.renrevia.renrevia.util.net.RetrofitFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The device settings, opened from the device home. */
public class DeviceSettingActivityTest extends DeviceScreenTest {

    @Test
    public void showsTheFirmwareOpensTheRowsAndResetsTheEarphone() throws Exception {
        // The earphone reports 1.0.3, so publishing 1.0.4 for its type "50392B" is what makes the
        // update hint show.
        server.publishFirmware("50392B", "1.0.4", "Clearer calls");
        DeviceMainActivity device = openDevice();
        // The id sent to the server comes from the intent extra the card passed to the device
        // home.
        EarphoneData data = (EarphoneData) device.getIntent().getSerializableExtra("earphoneData");
        UserData ann = UserController.getUserData();   // named on another phone
        UserDevice.Device named = new UserDevice.Device();
        named.setId(data.getDeviceId());
        named.setDeviceName("Ann's buds");
        // The rename goes straight to the server API, as another phone would send it. The factory
        // reset later has to undo a name the app did not set itself.
        RetrofitFactory.getUserApi().updateDeviceName(Map.of("obririxId", ann.getId(), "corelinktoken", ann.getObririxToken()), named).blockingFirst();

        device.findViewById(R.id.tv_title_right).performClick();
        DeviceSettingActivity settings = Host.next(DeviceSettingActivity.class);
        // The update check runs in the background, so the test waits for the hint before asserting
        // the version text.
        Host.runUntil(() -> settings.findViewById(R.id.iv_firmware_update_hint).getVisibility() == View.VISIBLE);
        assertEquals("1.0.3", text(settings, R.id.tv_firmware_version));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_firmware_update_hint).getVisibility());

        settings.findViewById(R.id.ll_anc_mode).performClick();
        assertEquals(AncModeActivity.class, asked());
        settings.findViewById(R.id.ll_eq).performClick();
        assertEquals(EqListActivity.class, asked());
        settings.findViewById(R.id.ll_custom_key).performClick();
        assertEquals(CustomKeyActivity.class, asked());
        settings.findViewById(R.id.ll_firmware_version).performClick();
        assertEquals(FirmwareUpdateActivity.class, asked());
        settings.findViewById(R.id.ll_product_descriptor).performClick();
        // The product descriptor is an ACTION_VIEW intent for a web page, not an activity class,
        // so asked() cannot read it.
        Intent web = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(EarphoneData.WEAR_INSTRUCT_P9_PLUS_EN, web.getDataString());

        settings.findViewById(R.id.ll_factory_reset).performClick();
        assertEquals(settings.getString(R.string.device_set_factory_reset_hint), dialogText());
        // btn2 confirms the reset.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        // While the reset is in progress the latest dialog may be the loading dialog. dialogText
        // returns null for it, so the wait goes on until the disconnect message is on top.
        Host.runUntil(() -> settings.getString(R.string.device_disconnect_hint).equals(dialogText()));   // the earphone restarts
        // Frame byte 1 is read as the command code. At least one frame with code 0x24 must have
        // reached the earphone.
        assertTrue(earphone.getReceivedFrames().stream().anyMatch(frame -> frame[1] == 0x24));
        // The reset brings the stored EQ choice back to "preset01", the key for preset 0.
        assertEquals("preset01", SpUtil.getString("DEVICE_" + earphone.getMac() + "_LAST_EQ_ID"));
        // btn1 dismisses the disconnect dialog. Both device screens then close, and the card comes
        // back on the main screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        // Host.card can return null while the card is rebuilt, so the wait checks for null before
        // reading the card's title.
        Host.runUntil(() -> device.isDestroyed() && Host.card(main, earphone.getMac()) != null
                && "P9 Plus".equals(text(Host.card(main, earphone.getMac()), R.id.tv_earphone_title)));
        assertTrue(settings.isDestroyed() && device.isDestroyed());
        assertEquals("P9 Plus", text(Host.card(main, earphone.getMac()), R.id.tv_earphone_title));   // the default name again
    }

    @Test
    public void deletesTheDevice() throws Exception {
        // The delete test only opens the screens. It uses no server rename or firmware.
        DeviceMainActivity device = openDevice();
        device.findViewById(R.id.tv_title_right).performClick();
        DeviceSettingActivity settings = Host.next(DeviceSettingActivity.class);
        settings.findViewById(R.id.tv_delete_device).performClick();
        assertEquals(settings.getString(R.string.device_set_delete_device_hint), dialogText());
        // btn2 confirms the delete. The card's absence shows that the main screen dropped the
        // device.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        Host.runUntil(() -> device.isDestroyed() && Host.card(main, earphone.getMac()) == null);
        assertTrue(settings.isDestroyed() && device.isDestroyed());
        assertNull(Host.card(main, earphone.getMac()));
    }

    /** The message of the dialog on top, or null when it has none (the loading dialog). */
    private static String dialogText() {
        // The loading dialog has no tv_content view. The null check keeps callers that poll from
        // failing while that dialog is on top.
        View message = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.tv_content);
        return message == null ? null : ((TextView) message).getText().toString();
    }
}
