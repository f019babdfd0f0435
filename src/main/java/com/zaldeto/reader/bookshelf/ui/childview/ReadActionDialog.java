/*
 * Dialog in its own style that turns on cancel-on-outside-touch and forwards every touch and key
 * event to the Activity passed in, so the screen behind it keeps handling input while the dialog
 * is open. Content setup goes through setupContent, which does nothing here, so no layout is ever
 * set.
 */
package com.zaldeto.reader.bookshelf.ui.childview;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.utils.statusbar.StatusBarUtil;
import com.zaldeto.reader.R;

public class ReadActionDialog extends Dialog {

    private final Activity ownerActivity;

    public ReadActionDialog(Activity activity) {
        super(activity, R.style.ReadActionDialogStyle);
        this.ownerActivity = activity;

        setCanceledOnTouchOutside(true);

        // The overrides below ignore their arguments, so 0 is never used as a layout id; this call
        // only reaches setupContent.
        setContentView(0);

        StatusBarUtil.setupDialog(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        setupContent();
    }

    @Override
    public void setContentView(@NonNull View view, ViewGroup.LayoutParams params) {
        setupContent();
    }

    @Override
    public void setContentView(@NonNull View view) {
        setupContent();
    }

    public void setupContent() {

    }

    // 触摸与按键事件交给所在的Activity处理
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return ownerActivity.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent (KeyEvent  event) {
        return ownerActivity.dispatchKeyEvent(event);
    }
}
