package com.obririx.tools_base.util;

import java.util.regex.Pattern;

public class ConstantsUtil {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /**
     * 6 to 16 characters, letters and digits only, with at least one of each.
     */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,16}$");

    /**
     * Comma-separated values without brackets, for example "1.5,-2.0,0.0"; stringToFloatArray
     * reads it back. Only radix 10 has a float form; any other radix writes whole numbers.
     */
    public static String arrayToString(float[] array, int radix) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(radix == 10 ? Float.toString(array[i]) : Integer.toString((int) array[i], radix));
        }
        return builder.toString();
    }

    /**
     * Comma-separated unsigned byte values in the given radix, for example "a1,0,ff" for radix 16.
     */
    public static String arrayToString(byte[] array, int radix) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(Integer.toString(array[i] & 0xFF, radix));
        }
        return builder.toString();
    }

    /**
     * Parses a comma-separated list, for example "1.5,-2,0". Throws NumberFormatException on bad
     * input, including an empty string.
     */
    public static float[] stringToFloatArray(String src, int radix) {
        String[] items = src.split(",");
        float[] result = new float[items.length];
        for (int i = 0; i < items.length; i++) {
            String item = items[i].trim();
            result[i] = radix == 10 ? Float.parseFloat(item) : Integer.parseInt(item, radix);
        }
        return result;
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean isPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
