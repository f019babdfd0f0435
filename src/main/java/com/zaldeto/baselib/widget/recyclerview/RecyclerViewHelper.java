/*
 * Turns left swipes on a RecyclerView's rows into calls on a SwipeListener. Creating the helper is
 * enough, since the constructor attaches an ItemTouchHelper that uses this object as its callback.
 * Moves, finished swipes and the drawing done while a row is swiped all go to the listener.
 */
package com.zaldeto.baselib.widget.recyclerview;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Swipe-to-delete (and drag) for a list: attaches to the RecyclerView and reports to the
 * SwipeListener, which also draws what shows behind a row being swiped.
 */
public class RecyclerViewHelper extends ItemTouchHelper.SimpleCallback {
    private final SwipeListener listener;

    public RecyclerViewHelper(RecyclerView recyclerView, SwipeListener listener) {
        // No drag directions, and left as the only swipe direction.
        super(0, ItemTouchHelper.LEFT);
        this.listener = listener;
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        // Returning true tells ItemTouchHelper the move is done; the listener must move the item
        // in its adapter.
        listener.onMoved(from.getAdapterPosition(), to.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The listener must remove or restore the row; the position may be NO_POSITION (-1) if the
        // adapter changed meanwhile.
        listener.onSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // The listener draws first, on the same canvas, beneath the row; dX is negative as the
            // row slides left.
            listener.onChildDraw(c, viewHolder.itemView, dX);
        }
        // super moves the row by dX, which uncovers what the listener drew behind it.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    public interface SwipeListener {
        void onMoved(int fromPosition, int toPosition);

        void onChildDraw(Canvas c, android.view.View childView, float dX);

        void onSwiped(int position);
    }
}
