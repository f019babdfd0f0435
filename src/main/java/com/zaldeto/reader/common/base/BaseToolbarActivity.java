/*
 * Adds an optional title bar to BaseActivity. After the parent sets the layout, onCreate looks up
 * a TopView, wires or hides its back button, and then calls the subclass hooks initView and
 * initData in that order. The title and subtitle setters write through the TopView and do nothing
 * when the layout has none.
 */
package com.zaldeto.reader.common.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.baselib.utils.AppUtils;
import com.zaldeto.baselib.utils.DialogUtils;
import com.zaldeto.baselib.utils.LogUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ui.commonview.TopView;

/**
 * 带标题栏的Activity基类。
 */
public abstract class BaseToolbarActivity extends BaseActivity {
    protected static final String TAG = BaseToolbarActivity.class.getSimpleName();

    private TopView topView;

    private TextView titleView;
    private TextView subTitleView;

    protected Dialog loadingDialog;

    protected int defaultTextSize = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looked up after super.onCreate has set the layout; a null result means the layout has no
        // title bar, and all title setup is skipped.
        topView = (TopView) findViewById(R.id.topView);
        if (topView != null) {
            titleView = topView.getTvTitle();
            subTitleView = topView.getTvSubTitle();

            if (!isBackButtonShown()) {
                topView.setBackShown(false);
            } else {
                topView.getBackBtn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Fast repeated taps are ignored, so a double tap triggers back only once.
                        if (!AppUtils.isFastDoubleClick())
                            onBackPressed();
                    }
                });
            }
        }

        initView();
        initData();
    }

    /**
     * Unlike setTitleText, this method and getSubTitleView do not check topView, so they need a
     * layout that contains R.id.topView.
     */
    public void setSubTitleListener(View.OnClickListener listener) {
        topView.setTvSubTitleListener(listener);
    }

    public TextView getTitleView() {
        return topView == null ? null : topView.getTvTitle();
    }

    public TextView getSubTitleView() {
        return topView.getTvSubTitle();
    }

    public void setTitleText(CharSequence sequence) {
        if (topView != null) {
            topView.getTvTitle().setText(sequence);
        }
    }

    public void setSubTitle(CharSequence tvSubTitle) {
        if (topView != null) {
            topView.getTvSubTitle().setText(tvSubTitle);
        }
    }

    /**
     * Looks the view up again on each call instead of returning the field cached in onCreate.
     */
    public TopView getTopView() {
        return (TopView) findViewById(R.id.topView);
    }

    protected boolean isBackButtonShown() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed before the activity is torn down.
        DialogUtils.dismiss(loadingDialog);
        LogUtils.d(TAG, "onDestroy...");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public abstract void initView();

    public abstract void initData();
}
