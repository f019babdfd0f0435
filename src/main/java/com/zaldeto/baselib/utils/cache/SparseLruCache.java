/*
 * Pairs a HashMap of values with a SparseArray that maps an int position to each key, and caps the
 * number of positions at maxSize. Every method, including get, runs under the write lock of a
 * single ReadWriteLock. When a put pushes the count over maxSize, the entry at whichever end of
 * the sorted positions lies farther from the new one is dropped from both structures.
 */
package com.zaldeto.baselib.utils.cache;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SparseLruCache<K, V> {

    private static final float LOAD_FACTOR = 1.1F;

    private ReadWriteLock lock = new ReentrantReadWriteLock();

    private final int maxSize;
    private HashMap<K, V> map;
    private SparseArray<K> keyIndex;

    public SparseLruCache(int maxSize) {
        this.maxSize = maxSize;
        map = new HashMap<K, V>(0, LOAD_FACTOR);
        keyIndex = new SparseArray<K>();
    }

    public void put(int key, K k, V v) {

        lock.writeLock().lock();
        try {
            // SparseArray keeps its int keys sorted, so indexes run from the lowest position to
            // the highest.
            keyIndex.put(key, k);
            if (keyIndex.size() > maxSize) {

                int index = keyIndex.indexOfKey(key);

                // 超出数量时，淘汰离新插入位置较远一端的数据
                if (index + 1 >= keyIndex.size() - index) {
                    map.remove(keyIndex.valueAt(0));
                    keyIndex.removeAt(0);
                } else if (index + 1 < keyIndex.size() - index) {
                    map.remove(keyIndex.valueAt(keyIndex.size() - 1));
                    keyIndex.removeAt(keyIndex.size() - 1);
                }
            }
            this.map.put(k, v);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public V remove(K k) {
        lock.writeLock().lock();
        V v = null;
        try {
            v = this.map.remove(k);
            // Finds the position holding k so that both structures drop it; a key with no position
            // leaves keyIndex unchanged.
            int index = keyIndex.indexOfValue(k);
            if (index >= 0) {
                keyIndex.removeAt(index);
            }
        } finally {
            lock.writeLock().unlock();
        }
        return v;
    }

    public void clear() {
        lock.writeLock().lock();
        try {
            keyIndex.clear();
            this.map.clear();
        } finally {
            lock.writeLock().unlock();
        }

    }


    public V get(K k) {
        lock.writeLock().lock();
        try {
            return this.map.get(k);
        } finally {
            lock.writeLock().unlock();
        }
    }


}
