package com.zaldeto.baselib.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Chapter text travels from the server gzip-compressed and Base64-encoded (UTF-8 text inside);
 * decode gives the plain text back. Text that is not in that form is returned unchanged.
 */
public class ContentDecoder {

    public static String decode(String content) {
        if (content == null || content.length() == 0) {
            return content;
        }
        try {
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(content, Base64.DEFAULT)));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            DebugLog.error("ContentDecoder", "decode: " + e.getMessage());
            return content;
        }
    }
}
