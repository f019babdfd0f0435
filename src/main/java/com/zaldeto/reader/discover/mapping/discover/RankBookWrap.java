/*
 * One rank's books as a list, plus the rank's name and an int type.
 */
package com.zaldeto.reader.discover.mapping.discover;

import java.util.List;

public class RankBookWrap {
    public List<RankBook> list;
    public String name;
    public int type;
}
