package com.zaldeto.reader.bookshelf.mapping;

import java.util.List;

/**
 * The chapter-foot links of a day, with how many were shown that day.
 */
public class FooterConfig {
    public List<FooterConfigItem> list;
    public int showedCount;
    public long lastUpdateData;
}
