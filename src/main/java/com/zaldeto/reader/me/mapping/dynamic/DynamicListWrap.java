/*
 * Payload of DynamicListResult: the entries in list and the count in total.
 */
package com.zaldeto.reader.me.mapping.dynamic;

import java.util.ArrayList;

public class DynamicListWrap {

    public ArrayList<DynamicData> list;
    public int total;
}
