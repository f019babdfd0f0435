/*
 * Callback with no arguments that answers a yes-or-no question when called.
 */
package com.zaldeto.reader.message.ui.childview;

public interface BooleanChecker {
    boolean check();
}
