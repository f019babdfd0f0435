/*
 * Turns one page visit into a PAGE event and hands it to EventReporter when run.
 */
package com.talsanor.jystatagent.task;

import android.text.TextUtils;

import com.talsanor.jystatagent.internal.EventReporter;
import com.talsanor.jystatagent.model.Event;

import java.util.HashMap;

/**
 * Records the time spent on a screen or page on the report thread.
 */
public class PageDurationTask implements Runnable {
    private final Event event = new Event();

    public PageDurationTask(String page, long startTime, long endTime, String type) {
        event.name = Event.PAGE;
        event.params = new HashMap<>();
        event.params.put("name", page);
        // type is left out when null or empty, so the params then hold only name.
        if (!TextUtils.isEmpty(type)) {
            event.params.put("type", type);
        }
        event.time = startTime;
        // Start 1000 and end 4500 give 3500 ms; an end before the start yields a negative
        // duration.
        event.duration = endTime - startTime;
    }

    @Override
    public void run() {
        EventReporter.getInstance().addEvent(event);
    }
}
