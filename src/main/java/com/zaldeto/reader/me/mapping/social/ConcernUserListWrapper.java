package com.zaldeto.reader.me.mapping.social;

import java.util.List;

/**
 * One page of the users I follow and their total.
 */
public class ConcernUserListWrapper {
    public int total;
    public List<ConcernUserData> list;
}
