package com.zaldeto.reader.me.mapping;

import java.io.Serializable;

/**
 * A city of a State, read from the LocList.xml asset.
 */
public class City implements Serializable {

    private String name;

    public String getName() {
        return name;
    }
}
