/*
 * Gets and sets the progress of a scroll operation as a float.
 */
package com.zaldeto.baselib.widget.readview.pageturn;

/**
 * 滑动操作的进度设置接口
 */
interface ScrollProgress {
    float getProgress();

    void setProgress(float percent);
}
