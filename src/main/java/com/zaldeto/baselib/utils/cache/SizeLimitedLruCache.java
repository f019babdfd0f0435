/*
 * Keeps values in an insertion-ordered LinkedHashMap with a running size total, capped both in
 * sizeOf bytes, as a percentage of the maximum heap, and in entry count. put first removes the
 * key, so a re-put value moves to the newest position. It then evicts the oldest entries until the
 * new value fits, plus one more oldest entry if the count is reached. The map itself is
 * unsynchronized; MemoryCache and MemoryDiskCache take their own locks around it.
 */
package com.zaldeto.baselib.utils.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 带内存大小和数量限制的缓存，超出限制时优先淘汰最早加入的数据
 */
public abstract class SizeLimitedLruCache<K, V> {

    private static final float LOAD_FACTOR = 1.1F;

    private final int maxSize;
    private final int maxCount;
    private final AtomicInteger currentSize;

    protected LinkedHashMap<K, V> map;

    public SizeLimitedLruCache(int maxCount, int availableMemoryPercent) {
        if (availableMemoryPercent <= 0 || availableMemoryPercent >= 100) {
            throw new IllegalArgumentException("availableMemoryPercent must be in range (0 < % < 100)");
        }
        Runtime mRuntime = Runtime.getRuntime();
        long MaxMemorySize = mRuntime.maxMemory();// 虚拟机会尽力分配达到的最大内存量Xmx
        maxSize = (int) (MaxMemorySize * (availableMemoryPercent / 100f));
        this.maxCount = maxCount;
        currentSize = new AtomicInteger();
        // The two-argument constructor leaves access order off, so iteration follows insertion
        // order and get does not reorder entries.
        map = new LinkedHashMap<K, V>(0, LOAD_FACTOR);
    }

    public void put(K k, V v) {
        remove(k);
        // After remove(k) the key is absent, so this branch runs on every call.
        if (map.get(k) == null) {
            int valueSize = sizeOf(v);
            int currentSize = this.currentSize.get();
            if (valueSize >= maxSize) {
                //缓存数据大于最大空间
                return;
            }
            //如果本次添加新元素后计算出的总内存大小大于最大体积，就需要把一些缓存清理掉，以空出地方给新元素
            Entry<K, V> entry;
            // Walks from the oldest entry, removing entries until the total plus valueSize is
            // within maxSize or the map is empty.
            for (Iterator<Entry<K, V>> iterator = map.entrySet().iterator();
                 currentSize + valueSize > maxSize && iterator.hasNext(); ) {
                entry = iterator.next();
                iterator.remove();
                if (entry.getValue() != null) {
                    currentSize = this.currentSize.addAndGet(-sizeOf(entry.getValue()));
                }
            }

            int mapSize = map.size();
            Iterator<Entry<K, V>> iterator = map.entrySet().iterator();

            // With maxCount 3 and entries A, B and C, putting D evicts A, leaving B, C and D.
            if (mapSize >= maxCount && !map.isEmpty() && iterator.hasNext()) {
                entry = iterator.next();
                if (entry != null) {
                    iterator.remove();
                    if (entry.getValue() != null) {
                        this.currentSize.addAndGet(-sizeOf(entry.getValue()));
                    }
                }
            }
            this.currentSize.addAndGet(valueSize);
        }
        this.map.put(k, v);
    }

    public V remove(K k) {
        V v = this.map.remove(k);
        if (v != null) {
            this.currentSize.addAndGet(-sizeOf(v));
        }
        return v;
    }

    public void clear() {
        for (Entry<K, V> entry : this.map.entrySet()) {
            V value = entry.getValue();
            if (value != null) {
                this.currentSize.addAndGet(-sizeOf(value));
            }
        }
        this.map.clear();
    }

    /**
     * Returns the live map rather than a copy; changes made through it bypass the size total.
     */
    public LinkedHashMap<K, V> getMap() {
        return map;
    }


    public V get(K k) {
        return this.map.get(k);
    }

    /**
     * 获取数据占用的内存字节
     */
    protected abstract int sizeOf(V value);
}
