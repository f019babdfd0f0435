package com.zaldeto.reader.me.mapping.social;

import java.util.List;

/**
 * A named group of personal tags.
 */
public class GetTagList {
    public String name;
    public List<String> tags;
}
