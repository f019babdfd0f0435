package com.zaldeto.reader.me.callback;

/**
 * Notified separately for each stage of a two-stage operation.
 */
public interface TwoStepCallback {
    void onFirstStep();
    void onSecondStep();
}
