/*
 * The empty state for the bookmark list. It reuses the catalog empty layout with bookmark text,
 * and starts out showing the empty message. showLoading and showEmpty switch between that message
 * and a loading spinner. The spinner lives in a ViewStub that inflates the first time it is made
 * visible; onInflate then tints its progress bar.
 */
package com.zaldeto.reader.bookshelf.ui.childview.bookmark;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldeto.baselib.widget.materialprogressdrawable.IndeterminateProgressDrawable;
import com.zaldeto.reader.R;

/**
 * 书签空状态
 */
public class BookmarkEmptyView extends LinearLayout implements ViewStub.OnInflateListener {
    /**
     * After inflation, setVisibility on the stub still reaches the inflated view, so both show
     * methods can keep using it.
     */
    private ViewStub loadingStub;
    private View emptyLayout;

    public BookmarkEmptyView(Context context) {
        this(context, null);
    }

    public BookmarkEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookmarkEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this as the root adds the children to this layout, so findViewById on
        // this view finds them.
        View view = View.inflate(getContext(), R.layout.layout_catalog_empty, this);
        emptyLayout = findViewById(R.id.ll_empty);
        loadingStub = (ViewStub) findViewById(R.id.viewstub_loading);
        loadingStub.setOnInflateListener(this);
        View tipLayout = view.findViewById(R.id.tv_tip);
        ((TextView) tipLayout).setText(getContext().getString(R.string.tv_bookmark_nothing));
        // Starts in the empty state; the stub stays uninflated until showLoading is called.
        showEmpty();
    }

    public void showLoading() {
        // The first VISIBLE inflates the stub, which fires onInflate before the spinner is shown.
        loadingStub.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    public void showEmpty() {
        emptyLayout.setVisibility(View.VISIBLE);
        // Setting GONE on a stub that has not been inflated leaves it uninflated.
        loadingStub.setVisibility(View.GONE);
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        // Looked up from this whole view, since the inflated layout replaces the stub inside it.
        // The null checks skip tinting when the layout has no pb_loading.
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
