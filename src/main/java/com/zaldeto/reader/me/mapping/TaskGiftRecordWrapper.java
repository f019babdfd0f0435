/*
 * Holds the gift records as a plain list of strings.
 */
package com.zaldeto.reader.me.mapping;

import java.util.List;

public class TaskGiftRecordWrapper {
    public List<String> list;
}
