/*
 * Converts between bytes and Base64 text with Android's Base64 class, and moves the bytes to and
 * from files and in-memory streams. Encoding a file runs readFileBytes and then encodeBase64.
 * Writing Base64 to a file runs decodeBase64 and then writeBytesToFile, which creates missing
 * parent directories. Null or empty string input gives null or does nothing instead of throwing,
 * and a missing file reads as zero bytes. The stream helpers close the stream they read, so
 * callers cannot reuse it.
 */
package com.zaldeto.baselib.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * base64文件转码
 */
public class Base64FileUtil {
    /**
     * 缓冲区大小
     */
    private static final int BUFFER_SIZE = 1024;

    /**
     * Charset used only by decodeBase64ToString to turn decoded bytes into text.
     */
    private static final String CHARSET = "UTF-8";

    /**
     * base64解码
     */
    public static byte[] decodeBase64(String source) throws Exception {
        // Base64.DEFAULT accepts input that contains line breaks, and input with bad padding makes
        // Base64.decode throw IllegalArgumentException.
        return !TextUtils.isEmpty(source) ? Base64.decode(source.getBytes(), Base64.DEFAULT) : null;
    }

    /**
     * base64解码转UTF8
     */
    public static String decodeBase64ToString(String source) throws Exception {
        String result = null;
        if (!TextUtils.isEmpty(source)) {
            byte[] b = Base64.decode(source.getBytes(), Base64.DEFAULT);
            // A source that decodes to zero bytes still returns null, not an empty string.
            if (b.length > 0) {
                result = new String(b, CHARSET);
            }
        }
        return result;
    }

    /**
     * base64编码
     */
    public static String encodeBase64(byte[] b) throws Exception {
        // Base64.DEFAULT wraps the output with line breaks; encodeBase64WithFlags lets the caller
        // pass other flags such as Base64.NO_WRAP.
        return b != null ? new String(Base64.encode(b, Base64.DEFAULT)) : null;
    }

    /**
     * base64编码
     */
    public static String encodeBase64WithFlags(byte[] b, int flags) throws Exception {
        return b != null ? new String(Base64.encode(b, flags)) : null;

    }

    /**
     * 文件转base64
     *
     * @param path 文件路径
     */
    public static String encodeFileBase64(String path) throws Exception {
        // A path to a missing file does not give null: readFileBytes returns zero bytes, and those
        // zero bytes are encoded.
        return !TextUtils.isEmpty(path) ? encodeBase64(readFileBytes(path)) : null;
    }

    /**
     * 输入流转base64
     *
     * @param inputStream 输入流
     */
    public static String encodeStreamBase64(ByteArrayInputStream inputStream) throws Exception {
        // readStreamBytes closes the given stream once it has read all of it.
        return inputStream != null ? encodeBase64(readStreamBytes(inputStream)) : null;
    }

    /**
     * base64转文件
     *
     * @param path   文件路径
     * @param base64 base64码信息
     */
    public static void decodeBase64ToFile(String path, String base64) throws Exception {

        // If either argument is null or empty, nothing is written and no file is created.
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(base64)) {
            writeBytesToFile(decodeBase64(base64), path);
        }
    }

    /**
     * 读取文件字节信息
     *
     * @param path 文件路径
     */
    public static byte[] readFileBytes(String path) throws Exception {

        byte[] tmpValue = new byte[0];

        File file = new File(path);
        // A missing file is not an error here; the zero-length array set above is returned.
        if (file.exists()) {
            FileInputStream inputStream = new FileInputStream(file);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(BUFFER_SIZE * 2);
            byte[] b = new byte[BUFFER_SIZE];
            int n;
            // Reads in BUFFER_SIZE chunks, so a 2500-byte file arrives as 1024, 1024 and 452
            // bytes, and only the n bytes actually read are copied.
            while ((n = inputStream.read(b)) != -1) {
                outputStream.write(b, 0, n);
                outputStream.flush();
            }
            outputStream.close();
            inputStream.close();
            // Calling toByteArray after close still works, because closing a ByteArrayOutputStream
            // has no effect.
            tmpValue = outputStream.toByteArray();
        }

        return tmpValue;
    }

    /**
     * 读取流字节信息
     *
     * @param inputStream 输入流
     */
    public static byte[] readStreamBytes(ByteArrayInputStream inputStream) throws Exception {

        byte[] tmpValue = new byte[0];

        if (inputStream != null) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(BUFFER_SIZE * 2);
            byte[] b = new byte[BUFFER_SIZE];
            int n;
            while ((n = inputStream.read(b)) != -1) {
                outputStream.write(b, 0, n);
                outputStream.flush();
            }
            outputStream.close();
            // This closes the caller's stream, so it cannot be read again after this method
            // returns.
            inputStream.close();
            tmpValue = outputStream.toByteArray();
        }

        return tmpValue;
    }

    /**
     * 根据byte数组，生成文件
     */
    public static void writeBytesToFile(byte[] bfile, String filePath) throws Exception {
        InputStream in = new ByteArrayInputStream(bfile);
        File file = new File(filePath);

        // Missing parent directories are created first so that the file can be opened for writing.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        // createNewFile only acts when the file is absent, and the FileOutputStream below
        // truncates an existing file, so old contents are replaced.
        file.createNewFile();
        OutputStream out = new FileOutputStream(file);
        byte[] b = new byte[BUFFER_SIZE];
        int n;
        while ((n = in.read(b)) != -1) {
            out.write(b, 0, n);
            out.flush();
        }
        out.close();
        in.close();
    }

}
