/*
 * The state view shown in place of the catalog list. It can show a loading spinner, a no-chapters
 * message or an error message. The spinner sits in a ViewStub that inflates on the first
 * showLoading, and onInflate then tints its progress bar. The two message states share one
 * TextView and also set this view's top margin. Both cast the layout params to
 * FrameLayout.LayoutParams, so they need the view attached in a FrameLayout with params already
 * set.
 */
package com.zaldeto.reader.bookshelf.ui.childview.catalog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldeto.baselib.widget.materialprogressdrawable.IndeterminateProgressDrawable;
import com.zaldeto.reader.R;

/**
 * 目录空状态
 */
public class CatalogEmptyView extends LinearLayout implements ViewStub.OnInflateListener {
    private ViewStub loadingStub;
    private View emptyLayout;
    /**
     * Shared by both message states; each state sets its own text before showing the layout.
     */
    private TextView messageText;

    public CatalogEmptyView(Context context) {
        this(context, null);
    }

    public CatalogEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CatalogEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this as the root adds the children directly, so findViewById on this view
        // finds them.
        View.inflate(getContext(), R.layout.layout_catalog_empty, this);
        emptyLayout = findViewById(R.id.ll_empty);
        messageText = (TextView) findViewById(R.id.tv_tip);
        loadingStub = (ViewStub) findViewById(R.id.viewstub_loading);
        // Registered before any showLoading, so the tint is applied on the stub's first inflation.
        loadingStub.setOnInflateListener(this);
    }

    public void showLoading() {
        // The first VISIBLE inflates the stub and fires onInflate.
        loadingStub.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    public void showNoChapters() {
        messageText.setText(R.string.tv_catalog_nothing);
        emptyLayout.setVisibility(View.VISIBLE);
        loadingStub.setVisibility(View.GONE);
        // The params are changed in place and set again so the new margins take effect.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        setLayoutParams(layoutParams);
    }

    public void showError() {
        messageText.setText(R.string.tv_catalog_error);
        emptyLayout.setVisibility(View.VISIBLE);
        loadingStub.setVisibility(View.GONE);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        // The error state moves the view down by height_catalog_list_header, while no-chapters
        // uses no top margin.
        layoutParams.setMargins(0, getContext().getResources().getDimensionPixelOffset(R.dimen.height_catalog_list_header), 0, 0);
        setLayoutParams(layoutParams);
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        // Looked up from this whole view, because the inflated layout replaces the stub inside it.
        ProgressBar pbLoading = (ProgressBar) findViewById(R.id.pb_loading);
        // API 21 及以上直接着色，否则使用自绘进度条
        if (pbLoading != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pbLoading.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
            pbLoading.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.dialog_loading_color)));
        } else if (pbLoading != null) {
            // Below API 21 the bar gets a new drawable carrying the same color and mode as the
            // tint used on newer versions.
            IndeterminateProgressDrawable drawable = new IndeterminateProgressDrawable(getContext());
            drawable.setTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.dialog_loading_color)));
            drawable.setTintMode(PorterDuff.Mode.SRC_ATOP);
            pbLoading.setIndeterminateDrawable(drawable);
        }
    }
}
