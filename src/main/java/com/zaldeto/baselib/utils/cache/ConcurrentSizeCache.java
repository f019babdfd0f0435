/*
 * Caches values in a ConcurrentHashMap under two limits: a byte cap, taken as a percentage of the
 * JVM's maximum heap and measured by the subclass's sizeOf, and an entry count. put enforces both
 * limits. It first evicts the largest entries through removeLargest until the new value fits, then
 * evicts one entry if the count is reached. A running total is adjusted on every add, replace,
 * remove and clear so that it matches the map's contents.
 */
package com.zaldeto.baselib.utils.cache;

import java.util.AbstractMap;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 带内存大小限制的缓存，超出时优先淘汰占用最大的数据
 */
public abstract class ConcurrentSizeCache<K, V> {

    private static final float LOAD_FACTOR = 1.1F;

    private final int maxSize;
    private final int maxCount;
    private final AtomicInteger currentSize;

    protected ConcurrentHashMap<K, V> map;

    public ConcurrentSizeCache(int maxCount, int availableMemoryPercent) {
        if (availableMemoryPercent <= 0 || availableMemoryPercent >= 100) {
            throw new IllegalArgumentException("availableMemoryPercent must be in range (0 < % < 100)");
        }
        Runtime mRuntime = Runtime.getRuntime();
        long MaxMemorySize = mRuntime.maxMemory();// 虚拟机会尽力分配达到的最大内存量Xmx
        // For example, a 200,000,000-byte heap at 1 percent gives a cap of about 2,000,000.
        maxSize = (int) (MaxMemorySize * (availableMemoryPercent / 100f));
        this.maxCount = maxCount;
        currentSize = new AtomicInteger();
        map = new ConcurrentHashMap<K, V>(0, LOAD_FACTOR);
    }

    public void put(K k, V v) {
        // A missing key means a new entry, so both limits are applied; an existing key gets its
        // new size added here and its old size subtracted after the put.
        if (map.get(k) == null) {
            int valueSize = sizeOf(v);
            int currentSize = this.currentSize.get();
            if (valueSize >= maxSize) {
                //缓存数据大于最大空间
                return;
            }
            //如果本次添加新元素后计算出的总内存大小大于最大体积，就需要把一些缓存清理掉，以空出地方给新元素
            while ((currentSize + valueSize) > maxSize) {
                // removeLargest does not touch the total, so this loop subtracts the evicted
                // value's size itself.
                V v2 = removeLargest();
                if (v2 != null) {
                    currentSize = this.currentSize.addAndGet(-sizeOf(v2));
                }
            }

            int mapSize = map.size();
            if (mapSize >= maxCount && !map.isEmpty()) {
                // Drops whichever key the hash map's iterator yields first, which does not follow
                // insertion order, and subtracts its size before removing it.
                K thetKey = ((AbstractMap<K, V>) map).keySet().iterator().next();
                this.currentSize.addAndGet(-sizeOf(map.get(thetKey)));
                this.map.remove(thetKey);
            }
            this.currentSize.addAndGet(valueSize);
        } else {
            this.currentSize.addAndGet(sizeOf(v));
        }
        // Replacing a 6-byte value with a 10-byte one nets +4: +10 in the else branch, -6 here.
        V old = this.map.put(k, v);
        if (old != null) {
            this.currentSize.addAndGet(-sizeOf(old));
        }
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

    public V get(K k) {
        return this.map.get(k);
    }

    /**
     * 删除最大的元素
     */
    protected V removeLargest() {
        // hitValue only marks that the first entry was seen; after that, maxKey and maxCont track
        // the largest size, and ties keep the earlier entry.
        K maxKey = null;
        V hitValue = null;
        Integer maxCont = null;
        Set<Entry<K, V>> entrys = map.entrySet();
        synchronized (map) {
            for (Entry<K, V> entry : entrys) {

                if (hitValue == null) {
                    hitValue = entry.getValue();
                    maxKey = entry.getKey();
                    maxCont = sizeOf(hitValue);
                } else {
                    int size = sizeOf(entry.getValue());
                    if (size > maxCont) {
                        maxKey = entry.getKey();
                        maxCont = size;
                    }
                }
            }
        }

        return map.remove(maxKey);
    }

    /**
     * 获取数据占用的内存字节
     */
    protected abstract int sizeOf(V value);
}
