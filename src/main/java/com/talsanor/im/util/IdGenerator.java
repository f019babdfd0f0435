/*
 * Returns a random int, the hash code of a fresh UUID.
 */
package com.talsanor.im.util;

import java.util.UUID;

public class IdGenerator {
    public synchronized static int nextId() {
        return UUID.randomUUID().hashCode();
    }
}
