package com.zaldeto.reader.me.mapping.social;

import java.util.List;

/**
 * One page of my blacklist and its total.
 */
public class BlackListWrapper {
    public int total;
    public List<BlackListData> list;
}
