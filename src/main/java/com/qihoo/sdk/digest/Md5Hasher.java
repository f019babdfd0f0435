/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lowercase hexadecimal, or a
 * fixed marker string when hashing fails.
 */
package com.qihoo.sdk.digest;

import java.security.MessageDigest;

/**
 * MD5哈希计算
 */
class Md5Hasher {

    public static String md5(String data) {
        String resultString;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data.getBytes("UTF-8"));
            byte[] byteValue = md.digest();
            // MD5 yields 16 bytes, so the result is 32 hex characters and fits easily in this
            // capacity.
            StringBuffer buffer = new StringBuffer(64);
            int value;
            for (int i = 0; i < byteValue.length; ++i) {
                // Masking turns the signed byte into 0..255, so a byte of -1 becomes 255 and
                // prints as "ff" rather than a negative value.
                value = byteValue[i] & 0xff;
                // Values below 16 print as one hex digit, so a zero is prepended; for example 10
                // becomes "0a" and every byte keeps two characters.
                if (value < 16) {
                    buffer.append("0");
                }
                buffer.append(Integer.toHexString(value));
            }
            resultString = buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null argument, ends here and returns this marker instead of
            // throwing, so callers cannot tell it apart from a real hash without comparing.
            resultString = "md5error";
        }
        return resultString;
    }
}
