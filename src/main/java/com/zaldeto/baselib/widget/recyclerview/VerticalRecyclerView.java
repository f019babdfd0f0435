/*
 * Fixes a RecyclerView to a vertical LinearLayoutManager and to HeaderFooterAdapter.
 * setLayoutManager ignores its argument, and the untyped setAdapter only reports through DebugLog.
 * Header and footer calls are forwarded to the adapter and need setAdapter(HeaderFooterAdapter)
 * first. Clicks and long-presses come from a GestureDetector that watches touches without
 * intercepting them. It reports the child under the finger with its adapter position, and only
 * while the list is idle.
 */
package com.zaldeto.baselib.widget.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zaldeto.baselib.utils.DebugLog;

public class VerticalRecyclerView extends RecyclerView{

    private LinearLayoutManager linearLayoutManager;
    protected OnItemClickListener itemClickListener;
    protected OnItemLongClickListener itemLongClickListener;
    protected HeaderFooterAdapter adapter;

    public VerticalRecyclerView(Context context) {
        this(context, null);
    }

    public VerticalRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Must exist before the setLayoutManager call below, which installs this field whatever it
        // is passed. LinearLayoutManager defaults to vertical.
        linearLayoutManager = new LinearLayoutManager(context);
        this.addOnItemTouchListener(new GestureTouchListener());
        this.setLayoutManager(null);

    }

    // 强制垂直布局
    @Override
    public void setLayoutManager(LayoutManager layout) {
        // The argument is ignored, so no other layout can be set.
        super.setLayoutManager(linearLayoutManager);
    }

    @Override
    public LinearLayoutManager getLayoutManager() {
        return linearLayoutManager;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    public OnItemLongClickListener getOnItemLongClickListener() {
        return itemLongClickListener;
    }

    /**
     * 不再允许使用
     * @param adapter 被忽略
     */
    @Override
    @Deprecated
    public void setAdapter(Adapter adapter) {
        // Does not attach the adapter; it only reports through DebugLog.throwIfDebug, so the typed
        // overload below is the way in.
        DebugLog.throwIfDebug("this method cannot to be used anymore");
    }

   public void setAdapter(HeaderFooterAdapter adapter){
        super.setAdapter(adapter);
        // Keeps the typed reference that the header, footer and count methods forward to.
        this.adapter = adapter;
   }


    @Override
    public HeaderFooterAdapter getAdapter() {
        return adapter;
    }

    /**
     * Add a view to the header list
     */
    public void addHeaderView(View v) {
        if (adapter == null) {
            DebugLog.throwIfDebug("please addHeaderView after setAdapter()");
        }
        // A view without layout params gets full width and wrap-content height, so a header fills
        // the row.
        if (v.getLayoutParams() == null) {
            v.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        adapter.addHeaderView(v);
    }

    /**
     * if  this HeaderView has exist after adapter call addHeaderView()
     * just removeIt from the HeaderViews
     */
    public void removeHeaderView(View view){
        if (adapter == null) {
            DebugLog.throwIfDebug("please addHeaderView after setAdapter()");
        }
        adapter.removeHeaderView(view);
    }

    public boolean containsHeaderView(View view){
        if (adapter == null){
            // Without an adapter this answers false rather than reporting.
            return false;
        }
        return adapter.containsHeaderView(view);
    }

    /**
     * Add a view to the footer list
     */
    public void addFootView(View v) {
        if (adapter == null) {
            DebugLog.throwIfDebug("please addFootView after setAdapter()");
        }
        if (v.getLayoutParams() == null) {
            // Footers get the same default layout params as headers.
            v.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        adapter.addFooterView(v);
    }

    public void removeFootView(View view){
        if (adapter == null) {
            DebugLog.throwIfDebug("please addFootView after setAdapter()");
        }
        adapter.removeFooterView(view);
    }

    @SuppressWarnings("unused")
    public int getHeadersCount() {
        if (adapter == null) {
            DebugLog.throwIfDebug("please getHeadersCount after setAdapter()");
        }
        return adapter.getHeaderCount();
    }

    @SuppressWarnings("unused")
    public int getFootersCount() {
        if (adapter == null) {
            DebugLog.throwIfDebug("please getFootersCount after setAdapter()");
        }
        return adapter.getFooterCount();
    }

    private class GestureTouchListener extends SimpleOnItemTouchListener {
        private GestureDetectorCompat gestureDetector;

        GestureTouchListener() {
            gestureDetector = new GestureDetectorCompat(VerticalRecyclerView.this.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    View view = findChildViewUnder(e.getX(), e.getY());
                    // Reported only while the list is idle, so a tap during a scroll is not a
                    // click. The position is the adapter position, which counts header views, not
                    // the real-item index.
                    if (view != null && itemClickListener != null && getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        itemClickListener.onItemClick(view, getChildAdapterPosition(view));
                    }
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View view = findChildViewUnder(e.getX(), e.getY());
                    if (view != null && itemLongClickListener != null && getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        // Same idle test and same position meaning as for clicks.
                        itemLongClickListener.onItemLongClick(view, getChildAdapterPosition(view));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Every event is fed to the detector, and returning false leaves scrolling and child
            // touch handling to the normal path.
            gestureDetector.onTouchEvent(e);
            return false;
        }

    }

    /** 单击监听 */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /** 长按监听 */
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
