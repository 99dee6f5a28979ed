package com.renrevia.renrevia.util.deviceControl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Reading the values of a device reply, as the device info parser does. */
public class BaseCustomCommandTest {

    @Test
    public void aCountOf128OrMoreIsReadUnsigned() {
        byte[] reply = new byte[5 + 200];
        reply[4] = (byte) 200;
        reply[204] = 9;
        byte[] values = BaseCustomCommand.getTLVData(reply);
        assertEquals(200, values.length);
        assertEquals(9, values[199]);
    }
}
