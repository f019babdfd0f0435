/*
 * Gzip-compresses a string into text and restores it. compress gzips the string's bytes in the
 * platform default charset. It then maps each compressed byte to one character with ISO-8859-1,
 * and decompress reverses that byte for byte before gunzipping. Null or empty input comes back
 * unchanged. On failure, both methods print the stack trace and return their input as given.
 */
package com.zaldeto.baselib.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

    /**
     * 压缩结果使用ISO-8859-1编码
     */
    public static String compress(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes());
            gzip.close();
            // ISO-8859-1 maps all 256 byte values to distinct characters, so the binary gzip
            // output survives the trip through a String.
            str = out.toString("ISO-8859-1");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String decompress(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayInputStream in = new ByteArrayInputStream(
                    str.getBytes("ISO-8859-1"));
            GZIPInputStream gzip = new GZIPInputStream(in);
            byte[] buffers = new byte[1024];
            int offset;
            while ((offset = gzip.read(buffers)) >= 0) {
                out.write(buffers, 0, offset);
            }
            // The gunzipped bytes are decoded with the default charset, matching the getBytes()
            // call in compress.
            str = out.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }
}
