/*
 * Vertical list in which, once a remove listener is set, a horizontal swipe drags the touched item
 * sideways, and letting go past half the width slides it off and reports its adapter position.
 * onTouchEvent sends each event to a handler. handleSlideTouch shifts the item's own scroll
 * offset, freezes layout while dragging, and starts a Scroller on release. computeScroll then
 * applies the scroller and calls onSlideFinished, which reports the removal and unfreezes layout.
 * A wrapping recycler listener resets the offset of recycled rows.
 */
package com.zaldeto.baselib.widget.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.zaldeto.baselib.R;

public class ItemRemoveRecyclerView extends VerticalRecyclerView {

	public static final int DIRECTION_LEFT  = 0;
	public static final int DIRECTION_RIGHT = 1;

	/**
	 * Touch states are reset at the end of each gesture; STATE_NONE and STATE_IDLE share the value
	 * 0, so the initial state counts as idle.
	 */
	private static final int STATE_NONE             = 0;
	private static final int STATE_IDLE             = 0;
	private static final int STATE_VERTICAL_SCROLL  = 1;
	private static final int STATE_HORIZONTAL_SCROLL= 2;

	/**
	 * Fraction of the list width the item must be scrolled by at release to be removed instead of
	 * snapped back.
	 */
	private static final double HALF_WIDTH_RATIO = 0.5;

	private View            sideslipView;
	private View            slidingView;
	private int             slideRemoveOrientation = DIRECTION_LEFT; // 向左或向右滑动删除, 默认向左滑动删除
	/**
	 * Adapter position of the item under the last ACTION_DOWN, later reported by onSlideFinished.
	 */
	private int             selectedPosition;
	private PointF          lastTouchPoint = new PointF();
	private PointF          downTouchPoint = new PointF();
	/**
	 * True from release until computeScroll sees the scroller finish; vertical scrolling is
	 * blocked meanwhile.
	 */
	private boolean         animating      = false;
	/**
	 * Set only when the release passed the half-width threshold, so onSlideFinished knows to
	 * report a removal.
	 */
	private boolean         removePending  = false;
	private int             touchState     = STATE_NONE; //标识当前触摸状态

	/**
	 * Installed as the real RecyclerListener in the constructor; setRecyclerListener only swaps
	 * its delegate.
	 */
	private ItemRemoveRecyclerView.ScrollResetRecyclerListener recyclerListenerWrapper = new ItemRemoveRecyclerView.ScrollResetRecyclerListener();
	private OnItemRemoveListener onItemRemoveListener;
	private final Scroller scroller;

	public ItemRemoveRecyclerView(Context context) {
		this(context, null);
	}

	public ItemRemoveRecyclerView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ItemRemoveRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ItemRemoveRecyclerView);
		slideRemoveOrientation = array.getInt(R.styleable.ItemRemoveRecyclerView_slideRemoveOrientation, DIRECTION_LEFT);
		array.recycle();

		scroller = new Scroller(context, new LinearInterpolator());
		super.setRecyclerListener(recyclerListenerWrapper);
	}

	private void setSideslipView(int sideslipView) {
		this.sideslipView = LayoutInflater.from(getContext()).inflate(sideslipView, null);
	}

	public void setSlideRemoveOrientation(int slideRemoveOrientation) {
		this.slideRemoveOrientation = slideRemoveOrientation;
	}

	public void setOnItemRemoveListener(OnItemRemoveListener onItemRemoveListener) {
		this.onItemRemoveListener = onItemRemoveListener;
	}

	@Override
	public boolean canScrollVertically(int direction) {
		if (animating)
			return false;

		return super.canScrollVertically(direction);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Requested on every event so an enclosing scrolling parent cannot intercept the
		// horizontal drag.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final boolean handled;
		if (onItemRemoveListener == null) {
			handled = super.onTouchEvent(event);
		} else if (sideslipView == null) {
			handled = handleSlideTouch(event);
		} else {
			handled = handleSideslipTouch(event);
		}

		// Stored after handling, so on the next event lastTouchPoint holds the previous position
		// and gives per-event steps.
		lastTouchPoint.x = event.getX();
		lastTouchPoint.y = event.getY();
		return handled;
	}

	private boolean handleSideslipTouch(MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();

		final boolean handled;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!findSlidingViewAt(x, y)) {
					handled = false;
					break;
				}

			// When a child is found, ACTION_DOWN falls through to here and reaches
			// super.onTouchEvent like every other action.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			default:
				handled = super.onTouchEvent(event);
		}
		return handled;
	}

	private boolean handleSlideTouch(MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downTouchPoint.x = event.getX();
				downTouchPoint.y = event.getY();
				if (!findSlidingViewAt(x, y)) {
					return false;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (slidingView != null) {
					// odx is the step since the previous event and drives the drag; dx and dy are
					// measured from the down point and decide the direction.
					final float odx = lastTouchPoint.x - x;
					final float dx = downTouchPoint.x - x;
					final float dy = downTouchPoint.y - y;
					if ((Math.abs(dx) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) &&
							(Math.abs(dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop())){
						//移动距离未超过触摸阈值时不处理
						break;
					}
					final int scrollX = slidingView.getScrollX();
					final double tan = Math.abs(Math.tan(dy / dx));
					//判断是否为水平滑动
					if (((Math.abs(dx) > Math.abs(dy)) && tan < 0.7 && touchState == STATE_IDLE)
							|| touchState == STATE_HORIZONTAL_SCROLL) {
						// Example with a 1000 px list in left mode: at scrollX 980 a step of odx
						// 30 would pass the width, so the item is not moved but the event is still
						// consumed.
						final boolean removeToLeftEdge   = DIRECTION_LEFT  == slideRemoveOrientation && scrollX + odx > getWidth() ;
						final boolean removeToRightEdge  = DIRECTION_RIGHT == slideRemoveOrientation && Math.abs(scrollX) + Math.abs(odx) >= getWidth();
						if (!(removeToLeftEdge || removeToRightEdge)) {
							//移动列表项
							if ((DIRECTION_LEFT == slideRemoveOrientation && (odx > 0 || Math.abs(scrollX) - Math.abs(odx) >= 0)) ||
									DIRECTION_RIGHT == slideRemoveOrientation && (odx <= 0 || Math.abs(scrollX) - Math.abs(odx) >= 0)) {
								slidingView.scrollBy((int) odx, 0);
							} else if (Math.abs(scrollX) - Math.abs(odx) < 0) {
								slidingView.scrollTo( 0, 0);
							}
							//冻结列表布局, 禁止列表滚动
							setLayoutFrozen(true);
							touchState = STATE_HORIZONTAL_SCROLL;
						}
						return true;
					}
					// A move past the slop that fails the horizontal test locks the gesture as
					// vertical until touchState is reset on up or cancel.
					touchState = STATE_VERTICAL_SCROLL;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (slidingView != null) {
					final int scrollX = slidingView.getScrollX();
					// Example with width 1000: scrollX 600 gives endScrollX 400, so the item
					// scrolls on to 1000 (or -1000 in right mode) with removal pending; scrollX
					// 400 scrolls back to 0.
					if (Math.abs(scrollX) >= getWidth() * HALF_WIDTH_RATIO) {
						final int endScrollX = getWidth() - Math.abs(scrollX);
						// A zero duration makes the scroller land on its end on the next
						// computeScroll, which then runs onSlideFinished in the same call.
						scroller.startScroll(scrollX, 0, slideRemoveOrientation == DIRECTION_LEFT ? endScrollX : -endScrollX, 0, 0);
						animating = true;
						removePending = true;
					} else {
						scroller.startScroll(scrollX, 0, -scrollX, 0, 0);
						animating = true;
					}
					invalidate();
					touchState = STATE_IDLE;
				}
				break;

			case MotionEvent.ACTION_CANCEL:
				if (slidingView != null) {
					final int scrollX = slidingView.getScrollX();
					scroller.startScroll(scrollX, 0, -scrollX, 0, 0);
					animating = true;
					invalidate();
					touchState = STATE_IDLE;
				}
				break;
			default:
				break;
		}

		// Apart from a DOWN on empty space and a horizontal drag, every event also gets normal
		// RecyclerView handling.
		return super.onTouchEvent(event);
	}

	private boolean findSlidingViewAt(float x, float y) {
		// Over empty space this is null, and the null slidingView makes the move, up and cancel
		// branches skip the gesture.
		slidingView = findChildViewUnder(x, y);
		if (slidingView == null) {
			return false;
		} else {
			ViewHolder viewHolder = getChildViewHolder(slidingView);
			selectedPosition = viewHolder.getAdapterPosition();
			return true;
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// The scroller is only started from branches that checked slidingView, so it is set
			// here.
			slidingView.scrollTo(scroller.getCurrX(), scroller.getCurrY());

			invalidate();
		}

		if (scroller.isFinished() && animating) {
			onSlideFinished();
		}
	}

	private void onSlideFinished() {
		if (removePending) {
			if (onItemRemoveListener != null) {
				// The callback is skipped for an out-of-range position, such as -1 from
				// getAdapterPosition or an index past a shrunken adapter.
				if (selectedPosition >= 0 && selectedPosition < getAdapter().getItemCount()) {
					onItemRemoveListener.onItemRemoved(selectedPosition);
				}
			}

			removePending = false;
		}

		animating = false;
		// Undoes the freeze applied during the horizontal drag.
		setLayoutFrozen(false);
	}

	@Override
	public void setRecyclerListener(RecyclerListener listener) {
		// The wrapper stays installed, so recycled rows are reset before the caller's listener
		// runs.
		recyclerListenerWrapper.setDelegate(listener);
	}

	public interface OnItemRemoveListener {
		void onItemRemoved(int position);
	}

	private class ScrollResetRecyclerListener implements RecyclerListener {

		private RecyclerListener delegate;

		public void setDelegate(RecyclerListener delegate) {
			this.delegate = delegate;
		}

		@Override
		public void onViewRecycled(ViewHolder holder) {
			// A row recycled while swiped would otherwise keep its old offset when reused.
			if (holder.itemView.getScrollX() != 0 || holder.itemView.getScrollY() != 0) {
				holder.itemView.scrollTo( 0, 0);
			}

			if (delegate != null) {
				delegate.onViewRecycled(holder);
			}
		}
	}
}
