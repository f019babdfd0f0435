/*
 * Stores Serializable values as files named from two keys: k1, and an optional k2 that selects a
 * subdirectory. Entries keyed by k1 alone are mirrored in a SizeLimitedLruCache guarded by a
 * read-write lock. put writes memory first, then disk; loadFromDisk checks memory, falls back to
 * the file, and copies what it read into memory. Because memory is keyed by k1 only, it is used
 * only when k2 is null, which keeps entries from different subdirectories from colliding.
 */
package com.zaldeto.baselib.utils.cache;

import android.text.TextUtils;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.SdCardFileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 内存和Sdcard文件缓存
 */
public class MemoryDiskCache<K, V extends Serializable> {

    private static final String TAG = "FileCache";

    protected String cacheDir;
    int maxCount;
    protected ReadWriteLock lock;
    protected SizeLimitedLruCache<K, V> memoryCache;

    public MemoryDiskCache(String cacheDir, int maxCount) {
        this.cacheDir = cacheDir;
        this.maxCount = maxCount;
        this.memoryCache = new SizeLimitedLruCache<K, V>(this.maxCount, 1) {
            @Override
            protected int sizeOf(V value) {
                return MemoryDiskCache.this.sizeOf(value);
            }
        };
        this.lock = new ReentrantReadWriteLock();
    }

    /**
     * Size of the file for this key pair, as reported by SdCardFileUtils.
     */
    public long getDiskSize(K k1, K k2) {
        return SdCardFileUtils.getSdFileSize(buildPath(k1, k2));
    }

    public void remove(K k1, K k2) {
        String path = buildPath(k1, k2);
        SdCardFileUtils.deleteSdFile(path);
        // Memory is keyed by k1 only, so the k1 entry is dropped even when k2 names a
        // subdirectory.
        removeFromMemory(k1);
    }

    public void deleteByKey(K key) {
        // An empty key string is skipped; otherwise the path is cacheDir followed directly by the
        // key text.
        if (!TextUtils.isEmpty(key.toString())) {
            String path = this.cacheDir + key.toString();
            SdCardFileUtils.deleteSdPath(path);
        }
    }

    public V get(K k1, K k2) {
        String path = this.buildPath(k1, k2);
        // Goes straight to disk, bypassing memory, and returns null when no file exists or
        // deserialization fails.
        if (!SdCardFileUtils.sdFileExists(path))
            return null;
        return readFile(path);
    }

    /**
     * 先从内存读取，不存在时从本地读取并放入内存
     */
    public V loadFromDisk(K k1, K k2) {
        if (k1 == null)
            throw new NullPointerException("key == null");
        V value = null;
        // The read lock covers only the memory lookup; the disk read below runs outside it, and
        // the write lock is taken again only to store the result.
        lock.readLock().lock();
        try {
            if (k2 == null)
                value = memoryCache.get(k1);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.readLock().unlock();
        }
        DebugLog.info(TAG, "mMemCache.get:" + value);
        if (value == null) { // 内存中不存在
            value = get(k1, k2);
            DebugLog.info(TAG, "getFromDisk:" + value);
            if (value == null) {
                return null;
            } else {
                lock.writeLock().lock();
                try {
                    // 放入内存缓存
                    if (k2 == null)
                        putToMemory(k1, value);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    lock.writeLock().unlock();
                }
            }
        }
        return value;
    }

    /**
     * 存放数据到本地文件
     */
    public void putToDisk(K k1, K k2, V v) {
        final String path = buildPath(k1, k2);
        writeFile(path, v);
    }

    /**
     * 存放数据到内存和本地文件
     */
    public void put(K k1, K k2, V v) {
        if (k1 == null || v == null)
            throw new NullPointerException("key == null");
        this.lock.writeLock().lock();
        try {
            if (k2 == null)
                putToMemory(k1, v);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.lock.writeLock().unlock();
        }
        // The file is written after the lock is released, and writeFile's boolean result is
        // dropped here.
        putToDisk(k1, k2, v);
    }

    protected V readFile(String path) {
        byte[] data = SdCardFileUtils.readSdFileBytes(path);
        V v = null;
        try {
            // Any failure to read or deserialize is logged and yields null; the cast to V is
            // unchecked, so a value of another type passes through here.
            v = (V) new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
        } catch (Exception e) {
            DebugLog.error(TAG, "load file fail:" + path);
            e.printStackTrace();
        }
        return v;
    }

    protected boolean writeFile(String path, V v) {
        boolean writeSucc = false;
        // Serializes into a buffer that starts at 1 KB, then writes the bytes in one call; any
        // exception logs the path and returns false.
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream(1 << 10);
        try {
            new ObjectOutputStream(byteOut).writeObject(v);
            writeSucc = SdCardFileUtils.writeSdFileBytes(path, byteOut.toByteArray());
        } catch (Exception e) {
            DebugLog.error(TAG, "write file fail:" + path);
        }
        return writeSucc;
    }

    private void putToMemory(K k, V v) {
        memoryCache.put(k, v);
    }

    protected void removeFromMemory(K k) {
        memoryCache.remove(k);
    }

    public String buildPath(K k1, K k2) {
        if (k2 == null) {
            return this.cacheDir + "diskcache-" + k1.toString().replaceAll("[/:.]", "");
        } else {
            return this.cacheDir + k2 + "/diskcache-" + k1.toString().replaceAll("[/:.]", "");
        }
    }

    protected int sizeOf(V v) {
        // The character count of toString serves as the memory size of a value.
        return v.toString().length();
    }
}
