/*
 * Sets the earphone to transparent mode on the device home, opens the mode list through device
 * settings and checks that the tick follows the earphone. The tick is first awaited to show the
 * mode read back. A tap on the noise reduction row must then change both the earphone's mode and
 * the ticked row. ticked scans only the list's attached children, so it sees just the rows on
 * screen.
 */
package com.renrevia.renrevia.page.activity.device;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renrevia.host.Host;
import com.renrevia.renrevia.R;

import org.junit.Test;

/** The noise mode list, opened from the device settings. */
public class AncModeActivityTest extends DeviceScreenTest {

    @Test
    public void ticksTheEarphonesModeAndSetsTheTappedOne() throws Exception {
        DeviceMainActivity device = openDevice();
        device.findViewById(R.id.tv_noise_transparent).performClick();
        device.findViewById(R.id.tv_title_right).performClick();
        Host.next(DeviceSettingActivity.class).findViewById(R.id.ll_anc_mode).performClick();
        AncModeActivity anc = Host.next(AncModeActivity.class);
        RecyclerView list = anc.findViewById(R.id.rv_anc_mode);

        Host.runUntil(() -> ticked(list) != null);
        assertEquals(anc.getString(R.string.device_main_anc_transparent), ticked(list));

        String reduce = anc.getString(R.string.device_main_anc_denoise);
        row(list, reduce).findViewById(R.id.ll_parent).performClick();
        // The earphone's value and the tick are awaited together, as either can change before the
        // other.
        Host.runUntil(() -> earphone.getNoiseMode() == 1 && reduce.equals(ticked(list)));
        assertEquals(1, earphone.getNoiseMode());
        assertEquals(reduce, ticked(list));
    }

    /** The title of the row with the tick, or null. */
    private static String ticked(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.iv_tick).getVisibility() == View.VISIBLE) {
                return text(list.getChildAt(i), R.id.tv_title);
            }
        }
        // Null when no visible row has its tick shown, which keeps runUntil polling.
        return null;
    }
}
