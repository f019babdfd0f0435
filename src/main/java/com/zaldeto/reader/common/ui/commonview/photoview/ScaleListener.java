package com.zaldeto.reader.common.ui.commonview.photoview;

interface ScaleListener {

	void onScale(float scaleFactor, float focusX, float focusY);
}
