package com.obririx.tools_base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpUtilTest {
    @Test
    public void missingKeysGiveDefaultsAndStoredValuesComeBack() {
        SpUtil.init(RuntimeEnvironment.getApplication(), "sp_util_test");
        assertEquals("", SpUtil.getString("s"));
        assertEquals("d", SpUtil.getString("s", "d"));
        assertFalse(SpUtil.getBoolean("b", false));
        assertEquals(0f, SpUtil.getFloat("f"), 0f);

        SpUtil.putString("s", "v");
        SpUtil.putBoolean("b", true);
        SpUtil.putFloat("f", 1.5f);
        SpUtil.init(RuntimeEnvironment.getApplication(), "sp_util_test");
        assertEquals("v", SpUtil.getString("s"));
        assertTrue(SpUtil.getBoolean("b", false));
        assertEquals(1.5f, SpUtil.getFloat("f"), 0f);
    }
}
