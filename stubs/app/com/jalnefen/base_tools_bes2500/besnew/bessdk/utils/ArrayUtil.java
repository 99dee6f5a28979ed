/* Stand-in for the chip vendor's SDK (bessdk.utils.ArrayUtil), which no registry serves: the
   text form of received bytes in message 668, e.g. {0x00, 0x27, 0xFF} <-> "00,27,FF". */
package com.jalnefen.base_tools_bes2500.besnew.bessdk.utils;

public class ArrayUtil {

    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] toBytes(String hex) {
        if (hex.isEmpty()) {
            return new byte[0];
        }
        String[] parts = hex.split(",");
        byte[] data = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            data[i] = (byte) Integer.parseInt(parts[i].trim(), 16);
        }
        return data;
    }
}
