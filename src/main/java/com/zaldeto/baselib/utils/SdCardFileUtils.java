/*
 * Helpers for files on external storage, mostly under an app directory resolved through
 * getAppDirPath and BaseApplication.getContext(). deleteRecursively, getFileSize and
 * writeStreamToFile work on any File or path, and getSdPath is relative to the storage root.
 * Covers recursive delete and size, copying an asset out, whole-file read and write, temp-file
 * locations for images and voice, free-space checks, and size and extension formatting. The app
 * directory path is computed once and cached in the static appDirPath.
 */
package com.zaldeto.baselib.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.zaldeto.baselib.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class SdCardFileUtils {

	public final static String APP_DIR_NAME = "jingyu";
	/**
	 * Filled lazily by getAppDirPath. Because it is public and non-final, assigning another value
	 * changes where every app-relative method below resolves.
	 */
	public static String appDirPath;

	public static String getAppDirPath(Context context) {
		// The path depends only on the external storage root and APP_DIR_NAME, and is computed
		// only while the cache is empty.
		if(TextUtils.isEmpty(appDirPath)) appDirPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator  + APP_DIR_NAME;
		return appDirPath;
	}

	/**
	 * 获取SD路径
	 * @param type
	 * @return
	 */
	public static String getSdPath(String type){
		// Relative to the storage root, not the app directory; type is appended after one
		// separator with no normalization.
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator  + type;
	}

	public static boolean clearAppDir(Context context) {
		return deleteRecursively(getAppDirPath(context));
	}

	/**
	 * Deletes depth first: children first, then the directory if it ended up empty. Because result
	 * && ... short-circuits, children after the first failed one are not visited. A null listFiles
	 * result throws NullPointerException, which is caught below and yields false.
	 */
	public static boolean deleteRecursively(String fileOrDirPath) {
		if (!TextUtils.isEmpty(fileOrDirPath)) {
			try {
				boolean result = true;
				File file = new File(fileOrDirPath);
				if (file.isDirectory()) {
					for (File child : file.listFiles()) {
						result = result
								&& deleteRecursively(child.getAbsolutePath());
					}
				}
				// A directory that still has entries is kept, and result is returned. An empty
				// directory is deleted and its delete outcome returned. A plain file or missing
				// path returns file.delete(), which is false when nothing exists.
				if (file.isDirectory()) {
					if (file.listFiles().length == 0) {
						return file.delete();
					}
				} else {
					return file.delete();
				}
				return result;
			} catch (Exception e) {
				DebugLog.printStackTraceIfDebug(e);
			}
		}
		return false;
	}

	public static long getAppDirSize(Context context){
		File dir = new File(getAppDirPath(context));
		return getFileSize(dir);

	}

	/**
	 * Missing or null gives 0 and a plain file its length. Directories add up their files' lengths
	 * recursively; a null listing counts as empty.
	 */
	public static long getFileSize(File file){
		long size = 0;
		if(null != file && file.exists()){
			if(file.isFile()){
				size = file.length();
			}else{
				try {
					File files[] = file.listFiles();
					for (int i=0; null != files && i < files.length; i++){
						if(files[i].isDirectory()){
							size += getFileSize(files[i]);
						}else{
							size += files[i].length();
						}
					}
				} catch (Exception e) {
					DebugLog.printStackTraceIfDebug(e);
				}
			}
		}
		return size;
	}


	/**
	 * Scans only the top level of assets for an exact name match and writes it to storage root +
	 * path + fileName. path is prefixed directly, so "fonts/" with "a.ttf" gives root/fonts/a.ttf.
	 * The destination directory is not created here.
	 */
	public static void copyAssetToSdCard(Context context, String fileName,
			String path) {
		boolean isCopyed = false;
		if (path == null) {
			path = "";// 存储根目录
		}
		AssetManager assetManager = context.getAssets();
		String[] files = null;
		try {
			files = assetManager.list("");
		} catch (IOException e) {
			// With tracing off, files stays null, so nothing is copied and the check below decides
			// the outcome.
			DebugLog.throwIfDebug("Failed to get asset file list.");
		}
		if (null != files) {
			for (String filename : files) {
				if (filename.equals(fileName)) {
					InputStream in = null;
					OutputStream out = null;
					try {
						in = assetManager.open(filename);
						File outFile = new File(getSdPath(path + fileName));
						out = new FileOutputStream(outFile);
						byte[] buffer = new byte[1024];
						int read;
						while ((read = in.read(buffer)) != -1) {
							out.write(buffer, 0, read);
						}
						in.close();
						in = null;
						out.flush();
						out.close();
						out = null;
						isCopyed = true;
					} catch (IOException e) {
						DebugLog.printStackTraceIfDebug(e);
					}
				}
			}
		}
		// A missing asset or failed copy throws only when tracing is on; otherwise the method
		// returns silently.
		if (!isCopyed) {
			DebugLog.throwIfDebug("cannot find file: " + fileName);
		}
	}

	/**
	 * Returns -1 for an empty path, a missing file or a directory, which keeps absence distinct
	 * from a zero-length file.
	 */
	public static long getSdFileSize(String filePath) {
		long size = -1;
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(getAppDirPath(BaseApplication.getContext()) + File.separator + filePath);
			if (file.exists() && file.isFile()) {
				size = file.length();
			}
		}
		return size;
	}

	public static boolean sdFileExists(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return false;
		}
		File file = new File(getAppDirPath(BaseApplication.getContext()) + File.separator + filePath);
		return file.exists();
	}

	public static boolean deleteSdFile(String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(getAppDirPath(BaseApplication.getContext()) + File.separator + filePath);
			// Refuses directories; deleteSdPath handles those.
			if (file != null && file.exists() && !file.isDirectory()) {
				return file.delete();
			}
		}
		return false;
	}

	/**
	 * The buffer is sized from available() and filled by one read call. Any failure, such as a
	 * missing file, is logged as a warning and yields null.
	 */
	public static byte[] readSdFileBytes(String filePath) {
		if (filePath == null) {
			return null;
		}
		byte[] array = null;
		try {
			File file = new File(getAppDirPath(BaseApplication.getContext())
					+ File.separator + filePath);
			FileInputStream fi = new FileInputStream(file);
			array = null;
			int available = fi.available();
			array = new byte[available];
			fi.read(array);
			fi.close();
		} catch (Exception e) {
			DebugLog.warn("read sdf file fail", e.getMessage());
		}
		return array;
	}

	/**
	 * 
	 * @param filePath
	 * @param contents
	 * @return
	 * @pre contents != null
	 */
	public static boolean writeSdFileBytes(String filePath,
			byte[] contents) {

		// Null or empty content is rejected with an exception rather than a false return.
		if (null == filePath || null == contents || contents.length == 0) {
			throw new NullPointerException("write empty");
		}
		if (!createSdFileParentDirs(filePath)) {
			DebugLog.error("create sdf file fail", filePath);
			return false;
		}
		try {
			// Data goes to a temp file beside the target, named with a "-temp-" marker and the
			// current millis, and is then renamed onto filePath. The boolean from renameTo is not
			// checked, so true means only that the temp file was written.
			final File temp = new File(getAppDirPath(BaseApplication.getContext())
					+ File.separator + filePath + "-temp-"
					+ System.currentTimeMillis());
			final boolean append = false;
			FileOutputStream fos = new FileOutputStream(temp,
					append);
			fos.write(contents);
			fos.close();
			File file = new File(getAppDirPath(BaseApplication.getContext())
					+ File.separator + filePath);
			temp.renameTo(file);
		} catch (Exception e) {
			DebugLog.error("SDFile", e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * The path is relative to the app directory and null is ignored. An empty path resolves to the
	 * app directory itself.
	 */
	public static void deleteSdPath(String path){
		if(null != path){
			deleteRecursively(getAppDirPath(BaseApplication.getContext()) + File.separator + path);
		}
	}

	private static boolean createSdFileParentDirs(String filePath) {
		String parentPath = getParentPath(filePath);
		return createSdDir(parentPath);
	}

	/**
	 * 父目录路径
	 * 
	 * @param filePath
	 * @return
	 */
	private static String getParentPath(String filePath) {
		// Splits at the last separator: "a/b/c.txt" gives "a/b", and a name with no separator
		// gives null.
		int index = filePath.lastIndexOf(File.separator);
		if (-1 == index) {
			return null;
		}
		return filePath.substring(0, index);
	}

	/**
	 * Returns false only when exists or mkdirs throws; a false result from mkdirs does not change
	 * the return value.
	 */
	private static boolean createSdDir(String dirPath) {
		File dir = new File(getAppDirPath(BaseApplication.getContext()) + File.separator + dirPath);
		try {
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} catch (Exception e) {
			DebugLog.warn("create dir fail", e.getMessage());
			return false;
		}
		return true;
	}
	

	/**
	 * The pattern "#" prints no decimals and DecimalFormat rounds half-even by default. For
	 * example, 2.5 MB prints as "2MB".
	 */
	private static DecimalFormat sizeFormat =  new DecimalFormat("#");

	/**
	 * Negative sizes print "0Byte", and below 1024 the raw count gets a byte-unit suffix. The KB
	 * branch divides as longs, so 1536 gives 1 before formatting, while the larger units divide as
	 * doubles and then round.
	 */
	public static String formatFileSize(long size) {
		if (size < 0) {
			return "0Byte";
		} else if (size < 1024) {
			return size + "字节";
		} else if (size < Math.pow(1024, 2)) {
			return sizeFormat.format(size / 1024) + "KB";
		} else if (size < Math.pow(1024, 3)) {
			return sizeFormat.format(size / Math.pow(1024, 2)) + "MB";
		} else if (size < Math.pow(1024, 4)) {
			return sizeFormat.format(size / Math.pow(1024, 3)) + "GB";
		}

		return sizeFormat.format(size / Math.pow(1024, 4)) + "TB";
	}

	public static String getFileNameWithoutExtension(File file) {
		int index = file.getName().lastIndexOf(".");
		// index > 0 keeps a leading-dot name such as ".nomedia" whole; "a.tar.gz" gives "a.tar".
		if (index > 0) {
			return file.getName().substring(0, index);
		} else {
			return file.getName();
		}
	}

	/**
	 * Makes sure the app directory exists so StatFs gets a real path. Free bytes are available
	 * blocks times block size, widened to long before multiplying, and a value equal to spaceLimit
	 * counts as enough.
	 */
	public static boolean hasEnoughSpace(Context context, long spaceLimit) {
		boolean hasEnoughSpace = false;
		String tempDir = getAppDirPath(context);
		File dir = new File(tempDir);
		try {
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} catch (Exception e) {
			DebugLog.warn("dir is not exist", e.getMessage());
			return hasEnoughSpace;
		}
		StatFs sf = new StatFs(getAppDirPath(context));
		long spaceSize = (long) sf.getAvailableBlocks() * sf.getBlockSize();
		hasEnoughSpace = spaceSize >= spaceLimit ? true : false;
		return hasEnoughSpace;
	}

	/**
	 * Creates the app directory, then its imageTmp child, one level at a time with mkdir, so the
	 * parent step must come first. Only the File object is returned; nothing is created at
	 * fileName.
	 */
	public static File getImageTmpFile(Context context, String fileName) {
		File imageTmpDir = new File(getAppDirPath(context));
		if (imageTmpDir.isFile() || !imageTmpDir.exists()) {
			imageTmpDir.mkdir();
		}
		String absPath = getAppDirPath(context) + File.separator + "imageTmp";
		imageTmpDir = new File(absPath);
		if (imageTmpDir.isFile() || !imageTmpDir.exists()) {
			imageTmpDir.mkdir();
		}
		File file = new File(absPath + File.separator + fileName);
		return file;
	}

	public static File getVoiceTmpFile(Context context, String fileName) {
		File voiceTmpDir = new File(getAppDirPath(context));
		if (voiceTmpDir.isFile() || !voiceTmpDir.exists()) {
			voiceTmpDir.mkdir();
		}
		String absPath = getAppDirPath(context) + File.separator + "voiceTmp";
		voiceTmpDir = new File(absPath);
		if (voiceTmpDir.isFile() || !voiceTmpDir.exists()) {
			voiceTmpDir.mkdir();
		}
		// Works like getImageTmpFile but uses voiceTmp and appends ".acc", so "rec1" maps to
		// voiceTmp/rec1.acc.
		String voiceFileName = fileName + ".acc";
		File file = new File(absPath + File.separator + voiceFileName);
		return file;
	}

	/**
	 * Overwrites targetFile with the stream's bytes and closes both streams on success. On
	 * IOException the trace prints only when tracing is on.
	 */
	public static void writeStreamToFile(Context context, InputStream is,
			File targetFile) {
		try {
			OutputStream out = new FileOutputStream(targetFile);
			byte[] buffer = new byte[1024];
			int read;
			while ((read = is.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			is.close();
			is = null;
			out.flush();
			out.close();
			out = null;
		} catch (IOException e) {
			DebugLog.printStackTraceIfDebug(e);
		}
	}

	public static String getFileExtension(String fullName) {
		if(TextUtils.isEmpty(fullName)) return "";
		int dotIndex = fullName.lastIndexOf(".");
		// Takes the text after the last dot, or "" when there is no dot or the dot is last:
		// "a.b.png" gives "png" and "file." gives "". Unlike getFileNameWithoutExtension, a
		// leading dot counts, so ".nomedia" gives "nomedia".
		return (dotIndex < 0 || (dotIndex+1 >= fullName.length())) ? "" : fullName.substring(dotIndex+1);
	}

}
