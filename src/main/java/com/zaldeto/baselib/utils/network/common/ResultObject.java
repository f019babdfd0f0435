package com.zaldeto.baselib.utils.network.common;

/**
 * A parsed result handed to a ResultListener.
 */
public interface ResultObject {
}
