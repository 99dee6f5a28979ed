/*
 * Opens the custom keys from the device home with the left earbud out of use, and checks that only
 * the right earbud can be chosen and that its key map is listed. A gesture row opens a nested list
 * of functions. Choosing one must reach both the earphone and the row, and the title's right
 * button resets the map. function and list find rows by gesture title, so they work only while
 * that row is attached to the list.
 */
package com.renrevia.renrevia.page.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renrevia.host.Host;
import com.renrevia.renrevia.R;

import org.junit.Test;

/** The custom keys, opened from the device home. */
public class CustomKeyActivityTest extends DeviceScreenTest {

    @Test
    public void setsAndResetsTheKeysOfTheEarbudInUse() throws Exception {
        earphone.setBattery(0, 80, 60);   // the left earbud is out of use
        openDevice().findViewById(R.id.ll_key_custom).performClick();
        CustomKeyActivity keys = Host.next(CustomKeyActivity.class);
        RecyclerView list = keys.findViewById(R.id.rv_function);
        // Waits until the key map has been read from the earphone and listed.
        Host.runUntil(() -> row(list, "Game mode") != null);
        // The left side is disabled because of the left earbud's zero set above.
        assertFalse(keys.findViewById(R.id.fl_left_earphone).isEnabled());
        assertTrue(keys.findViewById(R.id.fl_right_earphone).isEnabled());
        assertEquals(View.VISIBLE, keys.findViewById(R.id.ll_right_earphone_s).getVisibility());
        assertEquals("Play / pause", function(list, "Single tap"));   // the right earbud's key map
        assertEquals("Next track", function(list, "Double tap"));
        assertEquals("Game mode", function(list, "Triple tap"));
        assertEquals("Noise control", function(list, "Long press"));

        // Tapping the gesture's title opens its nested list of function choices.
        row(list, "Double tap").findViewById(R.id.ll_title).performClick();
        Host.runUntil(() -> row(list("Double tap", list), "Volume up") != null);
        row(list("Double tap", list), "Volume up").findViewById(R.id.cl_parent).performClick();
        // Slot 4 of the earphone's key map takes the value 5 once the choice is sent; the test
        // waits for it and for the row label together.
        Host.runUntil(() -> earphone.getKeyFunction(4) == 5 && "Volume up".equals(function(list, "Double tap")));
        assertEquals(5, (int) earphone.getKeyFunction(4));   // right double tap
        assertEquals("Volume up", function(list, "Double tap"));

        keys.findViewById(R.id.tv_title_right).performClick();
        // The reset brings slot 4 back to 4, shown again as Next track, the label listed at the
        // start.
        Host.runUntil(() -> earphone.getKeyFunction(4) == 4 && "Next track".equals(function(list, "Double tap")));
        assertEquals(4, (int) earphone.getKeyFunction(4));
        assertEquals("Next track", function(list, "Double tap"));
    }

    /** The function a gesture's row shows. */
    private static String function(RecyclerView list, String gesture) {
        View row = row(list, gesture);
        // Null while the gesture row is not attached, so a wait on it keeps polling.
        return row == null ? null : text(row, R.id.tv_custom_content);
    }

    /** The functions listed under a gesture's row. */
    private static RecyclerView list(String gesture, RecyclerView list) {
        // Throws NullPointerException when the gesture row is not attached.
        return row(list, gesture).findViewById(R.id.rv_custom_function_content);
    }
}
