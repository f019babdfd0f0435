/*
 * Guards a SizeLimitedLruCache, capped at 1 percent of the maximum heap and at capacity entries,
 * with a read-write lock. get runs under the shared lock, while put and clear run under the
 * exclusive one. Sizes come from the overridable sizeOf, which the anonymous subclass forwards to.
 * Exceptions inside get and put are printed and swallowed, so a failed get returns null.
 */
package com.zaldeto.baselib.utils.cache;

import com.zaldeto.baselib.utils.DebugLog;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 内存缓存
 */
public class MemoryCache<K, V> {

    private static final String TAG = "MemoryCache";

    protected SizeLimitedLruCache<K, V> cache;
    protected ReadWriteLock lock;

    int capacity;

    public MemoryCache(int capacity) {
        this.capacity = capacity;
        // The second argument is the heap percentage, so the byte cap is 1 percent of
        // Runtime.maxMemory.
        this.cache = new SizeLimitedLruCache<K, V>(capacity, 1) {

            @Override
            protected int sizeOf(V value) {
                return MemoryCache.this.sizeOf(value);
            }
        };
        this.lock = new ReentrantReadWriteLock();
    }

    public void remove(K k) {
        removeInternal(k);
    }

    public V get(K key) {
        if (key == null)
            throw new NullPointerException("key == null");
        V value = null;
        lock.readLock().lock();
        try {
            value = cache.get(key);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.readLock().unlock();
        }
        DebugLog.info(TAG, "mMemCache.get:" + value);
        return value;
    }

    public void put(K key, V value) {

        if (key == null || value == null)
            throw new NullPointerException("key == null");

        lock.writeLock().lock();
        try {
            putInternal(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.writeLock().unlock();
        }

    }

    private void putInternal(K key, V value) {
        cache.put(key, value);
    }

    protected void removeInternal(K key) {
        cache.remove(key);
    }

    public void clear() {
        lock.writeLock().lock();
        try {
            cache.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    protected int sizeOf(V value) {
        // The default size is the length of toString, a character count rather than bytes;
        // subclasses can override it.
        return value.toString().length();
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Lists entries in the inner map's insertion order, oldest first.
        Set<Map.Entry<K, V>> set = cache.map.entrySet();
        for (Map.Entry<K, V> entry : set) {
            stringBuilder.append("key= ").append(entry.getKey())
                    .append(" and value= ").append(entry.getValue()).append(",");
        }
        return stringBuilder.toString();
    }
}
