/*
 * Loads a Typeface from a font file path and checks whether a path names an existing file,
 * treating null or empty paths as missing.
 */
package com.zaldeto.baselib.utils;

import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;

public class FontUtils {

	public static Typeface createTypeface(String fontPath) {
		return Typeface.createFromFile(fontPath);
	}

	public static boolean fileExists(String fontPath) {
		if(TextUtils.isEmpty(fontPath)) return false;
		File file = new File(fontPath);
		return file.exists();
	}
}
