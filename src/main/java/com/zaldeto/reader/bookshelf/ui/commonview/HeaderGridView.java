/*
 * Any adapter that is set is wrapped in an inner adapter that puts the headers ahead of the items.
 * The first cell of each header row is stretched to the grid's inner width, and the remaining
 * cells are invisible fillers that copy the header's height. The grid and the wrapper share the
 * header list, so adding or removing a header notifies the wrapper. The wrapper also passes on the
 * wrapped adapter's own change events. Setting a new adapter first unregisters the old wrapper
 * from its adapter.
 */
package com.zaldeto.reader.bookshelf.ui.commonview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以添加头部的GridView。每个头部占满一整行：它占用一行的第一格，其余格子是与它同高的空白。
 * 头部所在位置的 getItem 返回 null，书籍的位置从头部之后开始。
 */
public class HeaderGridView extends GridView {
    /**
     * List order sets the header rows from top to bottom, and a view added twice is counted as two
     * rows.
     */
    private final List<View> headers = new ArrayList<>();
    private HeaderAdapter headerAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addHeaderView(View view) {
        headers.add(view);
        // With no adapter yet, headers are only stored, and they are counted once an adapter is
        // set.
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    public boolean removeHeaderView(View view) {
        boolean removed = headers.remove(view);
        if (removed && headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
        return removed;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (headerAdapter != null) {
            headerAdapter.release();
        }
        // A null adapter removes the wrapper entirely, so nothing is shown, headers included.
        headerAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(headerAdapter);
    }

    private int columns() {
        int columns = getNumColumns();
        // Keeps the division and modulo below working when the column count is zero or negative,
        // by treating it as one column.
        return columns > 0 ? columns : 1;
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter wrapped;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeaderAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
            wrapped.registerDataSetObserver(observer);
        }

        void release() {
            wrapped.unregisterDataSetObserver(observer);
        }

        private int headerCells() {
            // Each header reserves one full row. For example, 2 headers in 3 columns take
            // positions 0 to 5, and the first item sits at 6.
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + wrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : wrapped.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : wrapped.getItemId(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return wrapped.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Header cells get the ignore type, so the grid does not recycle them as item views.
            // The type count stays the wrapped adapter's.
            return position < headerCells() ? ITEM_VIEW_TYPE_IGNORE : wrapped.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return wrapped.getView(position - headerCells(), convertView, parent);
            }
            // The header index is position divided by columns. For example, with 3 columns,
            // position 4 is header 1, and since 4 % 3 is 1 it gets a filler.
            final View header = headers.get(position / columns());
            if (position % columns() != 0) {
                // 同一行其余的格子：与头部同高的空白
                View filler = new View(getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        // Uses the header's most recent measured height, so the filler matches the
                        // header sharing its row.
                        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
                    }
                };
                filler.setVisibility(View.INVISIBLE);
                return filler;
            }
            // An already wrapped header returns its existing container instead of being wrapped
            // again on each getView.
            if (header.getParent() instanceof FullWidthLayout) {
                return (View) header.getParent();
            }
            // A view can have only one parent, so the header is detached from any other parent
            // before it is wrapped.
            if (header.getParent() != null) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            FullWidthLayout container = new FullWidthLayout(getContext());
            container.addView(header);
            return container;
        }
    }

    /** 宽度取整个GridView的宽度 */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores the cell width passed in. For example, a grid 1080 wide with 24 padding on
            // each side forces an exact width of 1032.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }
}
