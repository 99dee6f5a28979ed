/*
 * Drives the device home screen that the earphone's card opens. The first test checks the screen
 * against the connected earphone: its title and logo, the noise-mode buttons, the polled battery
 * levels, and the rows and title icon that ask for other screens. The second test starts the
 * screen directly, with none of the card's extras, and checks that the empty start keeps it open
 * and lets it close. Both rely on the login and connection that DeviceScreenTest sets up before
 * each test.
 */
package com.renrevia.renrevia.page.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.renrevia.host.Host;
import com.renrevia.renrevia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The device home, opened from the connected card. */
public class DeviceMainActivityTest extends DeviceScreenTest {

    @Test
    public void showsTheEarphoneAndSwitchesItsNoiseMode() throws Exception {
        DeviceMainActivity device = openDevice();
        // The title must match the name the main screen's card shows for the same earphone.
        assertEquals(text(card, R.id.tv_earphone_title), text(device, R.id.tv_title));
        assertEquals(R.mipmap.icon_device_main_earphone_default_logo,
                Shadows.shadowOf(((ImageView) device.findViewById(R.id.iv_earphone_logo)).getDrawable()).getCreatedFromResId());
        // The battery is changed only after the screen is open, so the new levels can only arrive
        // through the screen's own polling.
        earphone.setBattery(40, 15, 50);

        // Nothing is tapped yet, so "normal" can be selected only from the mode the screen read
        // from the earphone.
        Host.runUntil(() -> device.findViewById(R.id.tv_noise_normal).isSelected());
        assertTrue("the polled mode is marked", device.findViewById(R.id.tv_noise_normal).isSelected());
        // Each row pairs a button with the noise mode the earphone should report after it is
        // tapped. The order reduce, transparent, normal makes every tap a real change from the
        // mode before it.
        int[][] buttons = {{R.id.tv_noise_reduce, 1}, {R.id.tv_noise_transparent, 2}, {R.id.tv_noise_normal, 0}};
        for (int[] button : buttons) {
            pass(2600);   // taps closer together are dropped
            device.findViewById(button[0]).performClick();
            Host.runUntil(() -> earphone.getNoiseMode() == button[1]);
            assertEquals(button[1], earphone.getNoiseMode());
            // `other == button` compares row references, so exactly one button is selected after
            // each tap: the one just tapped.
            for (int[] other : buttons) {
                assertEquals(other == button, device.findViewById(other[0]).isSelected());
            }
        }

        // The levels were set before the mode taps, yet only 40 and 15 appear on screen, as "L
        // 40%" and "R 15%". The third value passed to setBattery is not shown here.
        Host.runUntil(() -> "L 40%".equals(text(device, R.id.tv_battery_left)));   // the main screen polls every 10 s
        assertEquals("L 40%", text(device, R.id.tv_battery_left));
        assertEquals("R 15%", text(device, R.id.tv_battery_right));

        // Each tap only asks for the next screen, and asked() reads that request without starting
        // it. The device screen therefore stays on top for all three taps.
        device.findViewById(R.id.ll_eq).performClick();
        assertEquals(EqListActivity.class, asked());
        device.findViewById(R.id.ll_key_custom).performClick();
        assertEquals(CustomKeyActivity.class, asked());
        device.findViewById(R.id.tv_title_right).performClick();
        assertEquals(DeviceSettingActivity.class, asked());
    }

    @Test
    public void opensWithoutEarphoneData() throws Exception {
        // The activity is built directly rather than from the card, so its intent carries no
        // earphone data.
        ActivityController<DeviceMainActivity> device = Robolectric.buildActivity(DeviceMainActivity.class).setup();
        pass(100);   // the poll's first tick comes at once
        // Checked after the first poll has run, because that poll is the first code to read
        // earphone data.
        assertFalse(device.get().isFinishing());
        // Takes the activity through pause, stop and destroy. A failure when leaving without data
        // then also fails the test.
        device.pause().stop().destroy();
    }
}
