/*
 * Holds one public constant whose value is null.
 */
package com.qihoo.sdk.report;

public final class Defaults {
    public static final String DEFAULT_VALUE = null;
}
