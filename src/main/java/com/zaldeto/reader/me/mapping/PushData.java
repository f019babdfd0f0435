/*
 * Holds a single pushType integer from the server.
 */
package com.zaldeto.reader.me.mapping;

public class PushData {
    public int pushType;

    @Override
    public String toString() {
        return "PushData{" +
                "pushType=" + pushType +
                '}';
    }
}
