package com.zaldeto.reader.common.base;

/**
 * Marker interface.
 */

public interface BaseMarker {

}
