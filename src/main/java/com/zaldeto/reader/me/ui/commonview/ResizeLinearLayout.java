/*
 * A LinearLayout that forwards each size change, with new and old width and height, to one
 * optional listener.
 */
package com.zaldeto.reader.me.ui.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeLinearLayout extends LinearLayout {
  private OnResizeListener resizeListener;

  public void setOnResizeListener(OnResizeListener l) {
    resizeListener = l;
  }

  public ResizeLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (resizeListener != null) {
      // Called after the superclass records the new size; on the first layout oldw and oldh are 0.
      resizeListener.onResize(w, h, oldw, oldh);
    }
  }

  public interface OnResizeListener {
    void onResize(int w, int h, int oldw, int oldh);
  }
}
