/*
 * Declares two inflation callbacks that receive the context and XML attributes of a view.
 */
package com.talsanor.changeskin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public interface SkinInflaterHook {
    boolean createView(String name, Context context, AttributeSet attrs);
    void onViewCreated(Context context, View view, AttributeSet attrs);
}
