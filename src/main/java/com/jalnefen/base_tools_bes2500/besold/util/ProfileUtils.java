package com.jalnefen.base_tools_bes2500.besold.util;

/**
 * Packet sizes of the new-profile image transfer.
 */
public class ProfileUtils {

    /**
     * Image bytes per 0x85 data packet: one MTU less the opcode byte.
     */
    public static int calculateBLESinglePacketLen(int imageLen, int mtu, boolean isBle, int stereoFlag) {
        return Math.max(1, mtu - 1);
    }

    /**
     * Image bytes per segment (one CRC check each): a hundredth of the image, rounded up.
     */
    public static int calculateBLEOnePercentBytes(int imageLen, boolean isBle, int stereoFlag) {
        return Math.max(1, (imageLen + 99) / 100);
    }
}
