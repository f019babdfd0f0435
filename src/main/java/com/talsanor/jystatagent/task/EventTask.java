/*
 * Captures an event's fields when built and hands the event to EventReporter when run on the
 * report thread.
 */
package com.talsanor.jystatagent.task;

import com.talsanor.jystatagent.internal.EventReporter;
import com.talsanor.jystatagent.model.Event;

import java.util.HashMap;
import java.util.List;

/**
 * Records one event on the report thread; immediate sends it and everything pending at once.
 */
public class EventTask implements Runnable {
    private final Event event = new Event();
    private final boolean immediate;

    public EventTask(String name, HashMap<String, String> params, boolean immediate, long duration) {
        // The shorter form records no page trail, leaving pages null.
        this(name, params, immediate, null, duration);
    }

    public EventTask(String name, HashMap<String, String> params, boolean immediate, List<String> pages,
                     long duration) {
        event.name = name;
        event.params = params;
        event.pages = pages;
        event.duration = duration;
        // Time is taken when the task is built, not when it runs, so a task that waits in the
        // queue keeps the moment the event happened.
        event.time = System.currentTimeMillis();
        this.immediate = immediate;
    }

    @Override
    public void run() {
        // immediate is passed to addEvent unchanged.
        EventReporter.getInstance().addEvent(event, immediate);
    }
}
