/*
 * Tests the EQ list that the device home opens. The test first saves a user EQ straight to the
 * server. It then checks the four preset tiles, applies a preset and the user's EQ, and compares
 * what reaches the earphone and the stored last choice. The add tile and the trim row must both
 * ask for the editor. Reopening the list must send the chosen EQ's bands again, which resent looks
 * for among the frames received after the reopen.
 */
package com.renrevia.renrevia.page.activity.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.obririx.tools_base.util.SpUtil;
import com.renrevia.host.Host;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.bean.EqData;
import com.renrevia.renrevia.util.UserController;
import com.renrevia.renrevia.util.net.RetrofitFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The EQ list, opened from the device home. */
public class EqListActivityTest extends DeviceScreenTest {

    @Test
    public void appliesPresetsAndTheUsersEqsAndKeepsTheChoice() throws Exception {
        // The gains, frequencies and Qs each hold ten values, one per band. Band 0 is 31 Hz with
        // +6 dB and Q 1.0.
        EqData deep = new EqData();   // saved on the server from another phone
        deep.setEqName("Deep");
        deep.setEqJsonString("[6.0,4.0,2.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0]");
        deep.setFreqJsonString("[31.0,62.0,125.0,250.0,500.0,1000.0,2000.0,4000.0,8000.0,16000.0]");
        deep.setQsJsonString("[1.0,1.0,1.0,1.0,1.0,1.0,1.0,1.0,1.0,1.0]");
        // The server lists user EQs per user and per device type, and "50392B" is the type used
        // throughout these tests. Without both, the EQ would not appear under the custom tab.
        deep.setUserKeyid(UserController.getUserData().getId());
        deep.setDevicetypeKeyid("50392B");
        // The server assigns the id. It is kept so the test can check later that choosing Deep
        // stores that id as the last EQ.
        String deepId = RetrofitFactory.getUserApi().addEqData(deep).blockingFirst().getData().getId();
        String lastEq = "DEVICE_" + earphone.getMac() + "_LAST_EQ_ID";

        DeviceMainActivity device = openDevice();
        device.findViewById(R.id.ll_eq).performClick();
        EqListActivity eqs = Host.next(EqListActivity.class);
        RecyclerView list = eqs.findViewById(R.id.rv_eq_list);
        // The preset tab has four tiles, and the loop checks that each preset name is shown.
        Host.runUntil(() -> list.getChildCount() == 4);
        for (String preset : new String[]{"Default", "Vocal boost", "Bass boost", "Bass cut"}) {
            assertNotNull(preset, row(list, preset));
        }
        // No tile has been chosen yet, so the trim row only shows the "no current EQ" toast.
        eqs.findViewById(R.id.ll_eq_trim).performClick();
        assertEquals(eqs.getString(R.string.eq_list_current_eq_null), ShadowToast.getTextOfLatestToast());

        // Bass boost is the third tile, so the earphone reports preset 2, stored as "preset03".
        // The stored number is the preset index plus one: Default gives 0 and "preset01".
        row(list, "Bass boost").performClick();
        Host.runUntil(() -> earphone.getEqPreset() == 2);
        assertEquals(2, earphone.getEqPreset());
        assertEquals("preset03", SpUtil.getString(lastEq));

        // The custom tab shows the add tile first, then the user's EQs from the server.
        eqs.findViewById(R.id.tv_eq_custom).performClick();
        Host.runUntil(() -> row(list, "Deep") != null);
        assertEquals(2, list.getChildCount());   // the add tile and Deep
        row(list, "Deep").performClick();
        Host.runUntil(() -> earphone.getEqBands() != null);
        byte[] bands = earphone.getEqBands();
        // Band 0 of the earphone's bands: bytes 2 and 3 give 0,31, which is 31 Hz. Bytes 4 and 5
        // give 0,180, and 180/10−12 is +6 dB. Bytes 6 and 7 give 0,100.
        assertArrayEquals(new byte[]{10, -14, 0, 31, 0, (byte) 180, 0, 100}, Arrays.copyOf(bands, 8));   // 31 Hz at +6 dB, Q 1
        assertEquals(deepId, SpUtil.getString(lastEq));

        // Child 0 is the add tile. Once a user EQ is chosen, the trim row also asks for the
        // editor.
        list.getChildAt(0).performClick();
        assertEquals(EqSettingActivity.class, asked());
        eqs.findViewById(R.id.ll_eq_trim).performClick();
        assertEquals(EqSettingActivity.class, asked());

        eqs.findViewById(R.id.ll_title_left).performClick();   // back, and open the list again
        Host.runUntil(eqs::isDestroyed);
        // Frames already received are skipped, so only frames sent after the reopen count as
        // resending the EQ.
        int sent = earphone.getReceivedFrames().size();
        device.findViewById(R.id.ll_eq).performClick();
        Host.next(EqListActivity.class);
        Host.runUntil(() -> resent(earphone.getReceivedFrames(), sent, bands));
        assertTrue("the chosen EQ is applied again", resent(earphone.getReceivedFrames(), sent, bands));
    }

    /**
     * Matches a frame whose byte 1 is 0x20 and whose bytes from index 5 onward equal the expected
     * bands exactly.
     */
    private static boolean resent(List<byte[]> frames, int from, byte[] bands) {
        for (byte[] frame : frames.subList(from, frames.size())) {
            if (frame[1] == 0x20 && Arrays.equals(bands, Arrays.copyOfRange(frame, 5, frame.length))) {
                return true;
            }
        }
        return false;
    }
}
