package com.renrevia.renrevia.util.deviceControl;

/**
 * 自定义的指令方法
 */
public class BaseCustomCommand {

    //公用
    public static final byte CMD_TYPE_REQUEST = 0x01;

    /**
     * Returns {tag, count, values...}. Null or no values gives {tag, 0}. For example,
     * putTLVPayload(5, 1, 2) gives {5, 2, 1, 2}.
     */
    public static int[] putTLVPayload(int tag, int... values) {
        int[] data = new int[(values == null ? 0 : values.length) + 2];
        data[0] = tag;
        data[1] = (values == null ? 0 : values.length);
        if (values != null) {
            for (int i = 0; i < values.length; ++i) {
                data[2 + i] = values[i];
            }
        }
        return data;
    }

    /**
     * Byte 4 holds the value count (0 to 255) and values start at byte 5. Input shorter than 5 bytes returns
     * null. If the count is larger than the bytes present, the rest stay zero.
     */
    public static byte[] getTLVData(byte[] data) {
        if (data.length < 5) {
            return null;
        }
        byte[] values = new byte[data[4] & 0xFF];
        for (int i = 0; i < values.length; ++i) {
            if (data.length > i + 5) {
                values[i] = data[5 + i];
            }
        }
        return values;
    }

    /**
     * Odd-length input is padded with a leading "0", so "abc" gives {0x0a, 0xbc}. The cast keeps
     * the low 8 bits, so "ff" gives -1.
     */
    public static byte[] hexToByteArray(String hex) {
        int m = 0;
        int byteLen = hex.length() / 2; // 每两个字符描述一个字节
        if (hex.length() % 2 == 1) {
            byteLen = (hex.length() + 1) / 2; // 补零后，每两个字符描述一个字节
            hex = "0" + hex;
        }
        byte[] ret = new byte[byteLen];
        for (int i = 0; i < byteLen; i++) {
            int endIndex = m + 2;
            int subInt = Integer.decode("0x" + hex.substring(m, endIndex));
            ret[i] = (byte) subInt;
            m = m + 2;
        }
        return ret;
    }
}
