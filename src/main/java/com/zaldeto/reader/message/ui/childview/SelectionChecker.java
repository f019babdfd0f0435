/*
 * Callback with no arguments that returns a yes-or-no answer when called.
 */
package com.zaldeto.reader.message.ui.childview;

public interface SelectionChecker {
    boolean check();
}
