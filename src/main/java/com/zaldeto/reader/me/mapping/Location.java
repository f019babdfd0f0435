/*
 * Wraps a list of State entries; getStates returns the stored list itself, which is null if unset.
 */
package com.zaldeto.reader.me.mapping;

import java.util.List;

public class Location {

    private List<State> location;

    public List<State> getStates() {
        return location;
    }

    @Override
    public String toString() {
        return "Location{" +
                "location=" + location +
                '}';
    }
}
