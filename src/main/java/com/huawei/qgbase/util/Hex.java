package com.huawei.qgbase.util;

/**
 * Hex.
 *
 */
public class Hex {
    /**
     * Lookup tables indexed by a nibble value from 0 to 15.
     */
    private static final char[] DIGITS_LOWER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private static final char[] DIGITS_UPPER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private Hex() { }

    /**
     * 将二进制数组转换为16进制
     * @param bytes 输入的二进制数据
     * @param upper 大小写控制 true-大写 false-小写
     * @return 16进制字符数组
     */
    public static char[] encode(byte[] bytes, boolean upper) {
        return encode(bytes, upper ? DIGITS_UPPER : DIGITS_LOWER);
    }

    /**
     * Null gives an empty array. Otherwise each byte becomes two characters, high nibble first:
     * 0x3F gives "3f" or "3F".
     */
    private static char[] encode(byte[] bytes, char[] toDigits) {
        if (bytes == null) {
            return new char[0];
        }

        int size = bytes.length;
        char[] result = new char[size << 1];
        int i = 0;
        int j = 0;

        while (i < size) {
            // Masking with 240 before the unsigned shift drops the sign extension of negative
            // bytes: (byte) 0xF0 gives index 15, not a negative index.
            result[j++] = toDigits[(bytes[i] & 240) >>> 4];
            result[j++] = toDigits[bytes[i] & 15];
            ++i;
        }

        return result;
    }

    /**
     * 将二进制数组转换为小写16进制
     * @param bytes 输入的二进制数据
     * @return 16进制字符数组
     */
    public static char[] encodeHex(byte[] bytes) {
        return encodeHex(bytes, false);
    }

    /**
     * 将二进制数组转换为16进制
     * @param bytes 输入的二进制数据
     * @param upper 大小写控制 true-大写 false-小写
     * @return 16进制字符数组
     */
    public static char[] encodeHex(byte[] bytes, boolean upper) {
        return encodeHex(bytes, upper ? DIGITS_UPPER : DIGITS_LOWER);
    }

    /**
     * Unlike encode, this reads bytes.length without a null check, so null input throws.
     * encodeHexString inherits this.
     */
    private static char[] encodeHex(byte[] bytes, char[] toDigits) {
        int size = bytes.length;
        char[] result = new char[size << 1];
        int i = 0;

        for (int j = 0; i < size; ++i) {
            result[j++] = toDigits[(bytes[i] & 240) >>> 4];
            result[j++] = toDigits[bytes[i] & 15];
        }

        return result;
    }

    /**
     * 将二进制数组转换为16进制字符串
     * @param bytes 输入的二进制数据
     * @param upper 大小写控制 true-大写 false-小写
     * @return 16进制字符串
     */
    public static String encodeHexString(byte[] bytes, boolean upper) {
        return new String(encodeHex(bytes, upper));
    }

    /**
     * 将二进制数组转换为小写16进制字符串
     * @param bytes 输入的二进制数据
     * @return 16进制字符串
     */
    public static String encodeString(byte[] bytes) {
        return encodeString(bytes, false);
    }

    /**
     * 将二进制数组转换为16进制字符串
     * @param bytes 输入的二进制数据
     * @param upper 大小写控制 true-大写 false-小写
     * @return 16进制字符串
     */
    public static String encodeString(byte[] bytes, boolean upper) {
        return bytes == null ? "" : new String(encode(bytes, upper));
    }
}
