package com.zaldeto.baselib.utils.network;

/**
 * How a request's answer text is turned into its result object.
 */
public interface RequestPolicy {
    /**
     * @return the parsed object, or null when the text can't be read as one
     */
    Object parse(String text);
}
