/*
 * Tests the EQ editor. openList stores the EQ list and its RecyclerView in fields, which the tests
 * then use between screens. The first test creates a user EQ from the add tile, then edits it,
 * then deletes it, each time comparing the earphone's bands and the server's saved gains. The
 * second test checks that reset, and back with unsaved changes, both restore the EQ the editor was
 * opened with. drag taps a band's slider at a fraction of its height, and gain decodes a band's dB
 * from the earphone's bytes.
 */
package com.renrevia.renrevia.page.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obririx.tools_base.util.SpUtil;
import com.renrevia.host.Host;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.bean.EqData;
import com.renrevia.renrevia.util.UserController;
import com.renrevia.renrevia.util.net.RetrofitFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The EQ editor, opened from the EQ list. */
public class EqSettingActivityTest extends DeviceScreenTest {
    /**
     * Filled in by openList, so each test must call openList before using these fields.
     */
    private EqListActivity eqs;
    private RecyclerView list;

    @Test
    public void savesAsNewUpdatesAndDeletesTheUsersEq() throws Exception {
        openList();
        eqs.findViewById(R.id.tv_eq_custom).performClick();
        // This user has no saved EQs yet, so the custom tab holds only the add tile.
        Host.runUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();   // the add tile
        EqSettingActivity editor = Host.next(EqSettingActivity.class);
        // A tap at a quarter of the way down band 2's slider gives +6 dB.
        drag(editor, 2, 0.25f);
        Host.runUntil(() -> earphone.getEqBands() != null);
        assertEquals(6f, gain(2), 0);
        ((TextView) editor.findViewById(R.id.edit_text_name)).setText("Warm");
        editor.findViewById(R.id.tv_save).performClick();
        confirm();
        // The new EQ has to come back from the server before its tile can exist and be selected,
        // so the test waits for the editor to close and for the selected tile.
        Host.runUntil(() -> editor.isDestroyed() && row(list, "Warm") != null && row(list, "Warm").isSelected());
        assertTrue("the new EQ is the chosen one, under the server's id", row(list, "Warm").isSelected());
        assertEquals("[0.0,0.0,6.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0]", savedGains("Warm"));

        // The trim row reopens the editor on the chosen EQ, which now is Warm, so its name is
        // filled in.
        eqs.findViewById(R.id.ll_eq_trim).performClick();
        EqSettingActivity edit = Host.next(EqSettingActivity.class);
        assertEquals("Warm", text(edit, R.id.edit_text_name));
        // Three quarters of the way down gives −6 dB, the mirror of the +6 dB at a quarter.
        drag(edit, 2, 0.75f);
        Host.runUntil(() -> gain(2) == -6f);
        edit.findViewById(R.id.tv_save).performClick();
        confirm();
        Host.runUntil(edit::isDestroyed);
        // savedGains allows at most one EQ named Warm, so the save updated the existing record
        // rather than adding a second one.
        assertEquals("[0.0,0.0,-6.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0]", savedGains("Warm"));

        eqs.findViewById(R.id.ll_eq_trim).performClick();
        EqSettingActivity delete = Host.next(EqSettingActivity.class);
        delete.findViewById(R.id.cl_delete).performClick();
        confirm();
        // After the delete, the list is back to the add tile alone.
        Host.runUntil(() -> delete.isDestroyed() && list.getChildCount() == 1);
        assertNull(row(list, "Warm"));
        assertNull(savedGains("Warm"));
        // Deleting the chosen EQ leaves the earphone on preset 0, stored as "preset01".
        assertEquals(0, earphone.getEqPreset());
        assertEquals("preset01", SpUtil.getString("DEVICE_" + earphone.getMac() + "_LAST_EQ_ID"));
    }

    @Test
    public void resetAndBackRestoreTheEntryEq() throws Exception {
        openList();
        // Bass cut is preset 3, the EQ the editor is entered with.
        row(list, "Bass cut").performClick();
        eqs.findViewById(R.id.ll_eq_trim).performClick();
        EqSettingActivity editor = Host.next(EqSettingActivity.class);
        drag(editor, 0, 0.25f);
        // A dragged band is no longer a preset, so the earphone reports −1.
        Host.runUntil(() -> earphone.getEqPreset() == -1);
        editor.findViewById(R.id.ll_reset).performClick();
        confirm();
        Host.runUntil(() -> earphone.getEqPreset() == 3);
        assertEquals(3, earphone.getEqPreset());

        drag(editor, 0, 0.25f);
        Host.runUntil(() -> earphone.getEqPreset() == -1);
        editor.getOnBackPressedDispatcher().onBackPressed();
        // Backing out with unsaved changes asks first, and confirming closes the editor and puts
        // preset 3 back.
        assertEquals(editor.getString(R.string.eq_setting_save_tips), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content));
        confirm();
        Host.runUntil(() -> editor.isDestroyed() && earphone.getEqPreset() == 3);
        assertTrue(editor.isDestroyed());
        assertEquals(3, earphone.getEqPreset());
    }

    private void openList() throws Exception {
        openDevice().findViewById(R.id.ll_eq).performClick();
        eqs = Host.next(EqListActivity.class);
        list = eqs.findViewById(R.id.rv_eq_list);
        Host.runUntil(() -> list.getChildCount() == 4);
    }

    /** Drags the band's slider to this height, from the top, and lets go. */
    private static void drag(EqSettingActivity editor, int band, float fromTop) {
        // Each child of ll_content is one band's column, and child 1 of that column is the slider.
        View bar = ((ViewGroup) ((ViewGroup) editor.findViewById(R.id.ll_content)).getChildAt(band)).getChildAt(1);
        long now = SystemClock.uptimeMillis();
        // x is the slider's centre, and y is the given fraction of its height measured from the
        // top.
        float x = bar.getWidth() / 2f, y = bar.getHeight() * fromTop;
        // Down and up arrive at the same point and time, so the slider sees a single tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The gain of a band (dB) in the earphone's EQ. */
    private float gain(int band) {
        byte[] bands = earphone.getEqBands();
        // After a 2-byte header each band takes 6 bytes, and the gain is at offset 2 within its
        // band. Band 2 gives 2 + 12 + 2 = 16.
        int at = 2 + 6 * band + 2;
        // The gain is an unsigned big-endian value in tenths of a dB, offset by 12. For example,
        // 180 gives +6 dB and 60 gives −6 dB. NaN when no bands have been sent keeps equality
        // waits false.
        return bands == null ? Float.NaN : (((bands[at] & 0xFF) << 8 | bands[at + 1] & 0xFF) / 10f - 12);
    }

    /** The gains of the user's EQs on the server under this name (there must be at most one), or null. */
    private static String savedGains(String name) {
        // Reads the user's EQs for device type "50392B" straight from the server, not from the
        // app's list.
        List<EqData> saved = RetrofitFactory.getUserApi().getEqList(UserController.getUserData().getId(), "50392B")
                .blockingFirst().getData().getRecords();
        assertTrue(saved.stream().filter(eq -> name.equals(eq.getEqName())).count() <= 1);
        return saved.stream().filter(eq -> name.equals(eq.getEqName())).map(EqData::getEqJsonString).findFirst().orElse(null);
    }

    private static void confirm() {
        // btn2 is the confirm button in each dialog the editor shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
    }
}
