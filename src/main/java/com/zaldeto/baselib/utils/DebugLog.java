/*
 * Thin wrappers around android.util.Log that act only while Flags.traceEnabled is true; with it
 * false, each public method returns without doing anything. Besides the console levels,
 * throwIfDebug turns a message into a RuntimeException and printStackTraceIfDebug prints a
 * throwable. writeDebugLog and writeDebugLogTo append timestamped lines to a file on external
 * storage through the shared synchronized appendToLogFile.
 */
package com.zaldeto.baselib.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DebugLog {

	public static void verbose(String tag, String msg) {
		if (Flags.traceEnabled) {
			Log.v(tag, msg);
		}
	}

	public static void debug(String tag, String msg) {
		if (Flags.traceEnabled) {
			Log.d(tag, msg);
		}
	}


	public static void info(String tag, String msg) {
		if (Flags.traceEnabled) {
			Log.i(tag, msg);
		}
	}


	public static void warn(String tag, String msg) {
		if (Flags.traceEnabled) {
			Log.w(tag, msg);
		}
	}


	public static void error(String tag, String msg) {
		if (Flags.traceEnabled) {
			// A null msg is replaced by an empty string before it reaches Log.e; the other levels
			// pass msg through unchanged.
			Log.e(tag, null != msg ? msg : "");
		}
	}


	public static void throwIfDebug(String msg) {
		if (Flags.traceEnabled) {
			// Fails only when tracing is on; otherwise the call returns and the caller carries on,
			// so callers must cope with both outcomes.
			throw new RuntimeException(msg);
		}
	}


	public static void printStackTraceIfDebug(Throwable throwable) {
		if (Flags.traceEnabled) {
			throwable.printStackTrace();
		}
	}

	public static void writeDebugLog(String msg) {
		if (Flags.traceEnabled) {
			appendToLogFile(msg, null);
		}
	}

	public static void writeDebugLogTo(String msg, String fileName) {
		if (Flags.traceEnabled) {
			appendToLogFile(msg, fileName);
		}
	}

	/**
	 * Synchronized on the class so concurrent callers append whole lines one after another. Writes
	 * nothing unless external storage is mounted, and any IO failure is printed and swallowed.
	 */
	private synchronized static void appendToLogFile(String msg, String fileName) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			BufferedWriter writer = null;
			try {
				File jmpappDir = new File(
						Environment.getExternalStorageDirectory()
								+ File.separator + "jingyu");
				if (!jmpappDir.exists()) {
					jmpappDir.mkdir();
				}
				// mkdir creates one level only, so the parent directory above must be made before
				// this log directory.
				File logDir = new File(jmpappDir + File.separator + "log");
				if (!logDir.exists()) {
					logDir.mkdir();
				}
				String file = logDir + File.separator + "debuglog.log";
				// A null or empty fileName falls back to debuglog.log in the same log directory.
				if (!TextUtils.isEmpty(fileName)) {
					file = logDir + File.separator + fileName;
				}
				// The true flag opens the file in append mode, so earlier lines are kept.
				writer = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(file, true)));
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());

				// The pattern ends in a space so the message follows the stamp directly; each line
				// ends with CRLF.
				SimpleDateFormat myFmt = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss:SSS ");
				writer.write(myFmt.format(calendar.getTime()));
				writer.write(msg);
				writer.write("\r\n");
				writer.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (writer != null){
					try {
						writer.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
