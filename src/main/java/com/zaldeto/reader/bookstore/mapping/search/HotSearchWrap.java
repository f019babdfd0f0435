/*
 * Hot search payload: keyword is a list of groups, each a HotSearch list.
 */
package com.zaldeto.reader.bookstore.mapping.search;

import java.util.List;

public class HotSearchWrap {

    public List<List<HotSearch>> keyword;
}
