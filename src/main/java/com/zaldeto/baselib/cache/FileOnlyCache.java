/*
 * Keeps downloaded files in one app directory, each named by the MD5 hex of its URL plus a fixed
 * suffix, and limits how many entries it holds. getCachedFile and saveFile both derive the path
 * through buildFilePath. saveFile moves a finished temporary file into place and then asks
 * findOldestFile for one entry to evict, so at most one file is removed per save.
 */
package com.zaldeto.baselib.cache;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.utils.Md5Utils;
import com.zaldeto.baselib.utils.SdCardFileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class FileOnlyCache {

    private static final String TAG = "FileOnlyCache";

    /**
     * Eviction starts only when the directory holds more than this many entries.
     */
    private int maxFileCount;
    /**
     * Appended directly to the app directory path and to the file name, so it needs its own
     * leading and trailing separators, as in "/voices/files/".
     */
    private String dirName;
    private String suffix;

    public FileOnlyCache(String dirName, int maxCount, String suffix) {
        this.maxFileCount = maxCount;
        this.dirName = dirName;
        this.suffix = suffix;
    }


    /**
     * Returns the absolute path only when a regular file exists at the derived path, otherwise
     * null.
     */
    public String getCachedFile(String url) {
        String filePath = buildFilePath(url);
        File file = new File(filePath);
        if (file != null && file.exists() && file.isFile()) {
            return file.getAbsolutePath();
        }

        return null;
    }

    public File saveFile(String url, String tmpFilePath) {
        String filePath = buildFilePath(url);
        File destFile = new File(filePath);

        File srcFile = new File(tmpFilePath);
        srcFile.renameTo(destFile);

        File deleteFile = findOldestFile();
        if (deleteFile != null && deleteFile.isFile()) {
            deleteFile.delete();
        }

        return destFile;
    }

    private String buildFilePath(String url) {
        String fileName = Md5Utils.md5Hex(url);
        return SdCardFileUtils.getAppDirPath(BaseApplication.getContext()) + dirName + fileName + suffix;
    }

    /**
     * Lists the whole cache directory, so every entry in it counts toward the limit. With a limit
     * of 100 and 101 entries, the entries are sorted by last-modified time, oldest first, and the
     * first one is returned; with 100 or fewer entries, or no directory, the result is null.
     */
    private File findOldestFile() {
        File dirFile = new File(SdCardFileUtils.getAppDirPath(BaseApplication.getContext()) + dirName);
        if (dirFile != null && dirFile.exists() && dirFile.isDirectory()) {
            File[] files = dirFile.listFiles();
            if (files != null && files.length > maxFileCount) {
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File lhs, File rhs) {
                        return Long.compare(lhs.lastModified(), rhs.lastModified());
                    }
                });

                return files[0];
            }
        }

        return null;
    }
}
