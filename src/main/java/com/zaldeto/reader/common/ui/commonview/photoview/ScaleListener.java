/*
 * Receives rotation steps in degrees plus the focus point between two pointers.
 */
package com.zaldeto.reader.common.ui.commonview.photoview;

interface ScaleListener {

	void onRotate(float angle, float focusX, float focusY);
}
