package com.zaldeto.reader.me.mapping;

import java.io.Serializable;
import java.util.List;

/**
 * A province with its cities, read from the LocList.xml asset; a region without cities has an
 * empty list.
 */
public class State implements Serializable {

    private String name;
    private List<City> cities;

    public String getName() {
        return name;
    }

    public List<City> getCities() {
        return cities;
    }
}
