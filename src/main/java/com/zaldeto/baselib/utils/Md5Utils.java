/*
 * Computes MD5 digests of a string or a file and renders them as lowercase hex, two characters per
 * byte, via bytesToHex and byteToHex. The string form returns null on empty input or error, while
 * the file form returns "" instead.
 */
package com.zaldeto.baselib.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Utils {

	private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5",
		"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	public static String md5Hex(String message) {
		String md5 = null;
		if(!TextUtils.isEmpty(message)) {
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				// getBytes uses the platform default charset, so non-ASCII text hashes according
				// to that charset.
				md5 = bytesToHex(digest.digest(message.getBytes()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return md5;
	}

	private static String bytesToHex(byte[] b) {
		if (b == null)
			return null;
		StringBuffer resultSb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			resultSb.append(byteToHex(b[i]));
		}
		return resultSb.toString();
	}

	private static String byteToHex(byte b) {

		// Maps the signed byte into 0..255 before splitting it into high and low nibbles. For
		// example, -1 becomes 255, giving d1 = 15 and d2 = 15, so the result is "ff".
		int n = b;
		if (n < 0)
			n += 256;
		int d1 = n / 16;
		int d2 = n % 16;
		return HEX_DIGITS[d1] + HEX_DIGITS[d2];
	}

	public static String fileMd5(File file) {  
		// Directories and missing paths give an empty string rather than null; a null file throws.
		if (!file.isFile()) {  
			return "";  
		}  
		try {  
			InputStream inputStream = new FileInputStream(file);  
			byte[] buffer = new byte[1024];  
			int len = 0;  
			MessageDigest digest = MessageDigest.getInstance("MD5");  
			// Reads in 1 KB chunks; read returns -1 at end of stream, which ends the loop.
			while ((len = inputStream.read(buffer)) > 0) {  
				digest.update(buffer, 0, len);  
			}  
			inputStream.close();  
			return bytesToHex(digest.digest());  
		} catch (Exception e) {  
			e.printStackTrace();  
			return "";  
		}
	}
}
