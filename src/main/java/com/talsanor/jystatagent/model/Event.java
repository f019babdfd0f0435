package com.talsanor.jystatagent.model;

import java.util.HashMap;
import java.util.List;

/**
 * One usage record as it is sent to the report server: an event with its parameters, or the time
 * spent on a page (name PAGE, params "name" and "type").
 */
public class Event {
    public static final String PAGE = "Page";

    public String name;
    public HashMap<String, String> params;
    /** the screens seen last, newest first, for tracked events */
    public List<String> pages;
    /** when it happened (ms); for pages, when the page started */
    public long time;
    /** ms, for pages and timed events */
    public long duration;
}
