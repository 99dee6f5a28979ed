package com.jalnefen.base_tools_bes2500.besold.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Byte helpers of the upgrade model. Hex text (toHex, toBytes) is the SDK's: two-digit hex per
 * byte joined by commas, e.g. "8C,42,0A".
 */
public class ArrayUtil extends com.jalnefen.base_tools_bes2500.besnew.bessdk.utils.ArrayUtil {

    /**
     * Plain hex digits, two per byte: "0400" gives {0x04, 0x00}, "" gives {}.
     */
    public static byte[] hexStringToByte(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    public static long crc32(byte[] data, int offset, int length) {
        CRC32 crc = new CRC32();
        crc.update(data, offset, length);
        return crc.getValue();
    }

    /**
     * Sum of the first length bytes, each unsigned.
     */
    public static int checkSum(byte[] data, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += data[i] & 0xFF;
        }
        return sum;
    }

    public static String toASCII(byte[] data) {
        return new String(data, StandardCharsets.US_ASCII);
    }

    public static boolean isEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean startsWith(byte[] data, byte[] prefix) {
        if (data.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    public static byte[] extractBytes(byte[] data, int start, int length) {
        byte[] result = new byte[length];
        System.arraycopy(data, start, result, 0, length);
        return result;
    }

    public static int bytesToIntLittle(byte[] data) {
        return (data[0] & 0xFF) | (data[1] & 0xFF) << 8 | (data[2] & 0xFF) << 16 | (data[3] & 0xFF) << 24;
    }

    /**
     * Four version bytes as "a.b.c.d", or null if fewer than four are given.
     */
    public static String bytesToVersion(byte[] data) {
        if (data == null || data.length < 4) {
            return null;
        }
        return (data[0] & 0xFF) + "." + (data[1] & 0xFF) + "." + (data[2] & 0xFF) + "." + (data[3] & 0xFF);
    }
}
