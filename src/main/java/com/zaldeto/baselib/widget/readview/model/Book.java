package com.zaldeto.baselib.widget.readview.model;

/**
 * A local text file opened for reading.
 */
public class Book implements Chapter2 {
    public String encoding;
    public String name;
    public String title;

    @Override
    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }
}
