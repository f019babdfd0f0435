/*
 * Wraps a value with its creation time in whole seconds, reports expiry against a timeout given in
 * seconds, and gives a rough byte estimate of the value.
 */
package com.zaldeto.baselib.utils.cache;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

public class ExpiringValue implements Serializable {
    private long createTime = System.currentTimeMillis() / 1000;
    public Object value;

    public ExpiringValue(Object value) {
        this.value = value;
    }

    // timeout 单位为秒，为 0 表示永不过期
    public boolean isExpired(long timeout) {
        // A value created at second 1000 with timeout 60 counts as expired from second 1060 on.
        return timeout != 0 && (System.currentTimeMillis() / 1000) - createTime >= timeout;
    }

    public int estimateSize() {
        // Null and other types count as 4 bytes and a String as 2 per char; a Map sums its values
        // at 2 per char for Strings and 16 for anything else, so an empty Map gives 0.
        int length = 4;
        if (value != null) {
            if (value instanceof String) {
                length = ((String) value).length() * 2;// 一个字符占2个字节
            } else if (value instanceof Map) {
                length = 0;
                Map<?, ?> map = (Map<?, ?>) value;
                Iterator<?> it = map.values().iterator();
                while (it.hasNext()) {
                    Object item = it.next();
                    if (item instanceof String) {
                        length += ((String) item).length() * 2;
                    } else {
                        length += 16;// 估算的对象引用大小
                    }
                }
            }
        }
        return length;
    }
}
