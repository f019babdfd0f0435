/*
 * One rank entry: a display name, an int icon value and a list of string ids.
 */
package com.zaldeto.reader.discover.mapping.discover;

import java.util.List;

public class DiscoverRank {
    public String name;
    public int icon;
    public List<String> ids;
}
