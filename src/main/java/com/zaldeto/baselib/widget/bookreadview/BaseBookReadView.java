/*
 * Renders book pages on a custom View and routes touches between page turning, long-press text
 * selection and an optional external touch listener. The draw helper comes from the subclass and
 * is shared with a page drawer built for the current turn mode. Changing modes replaces the drawer
 * and copies the view, helper, listener and single-tap setting onto the new one. Auto scroll is a
 * temporary mode: startAutoScroll saves the previous mode and holds a wake lock, and
 * stopAutoScroll restores both. Redraws and auto scroll are refused until the first layout pass.
 */
package com.zaldeto.baselib.widget.bookreadview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zaldeto.baselib.R;
import com.zaldeto.baselib.utils.DensityUtil;
import com.zaldeto.baselib.utils.LogUtil;
import com.zaldeto.baselib.widget.HighlightDrawer;
import com.zaldeto.baselib.widget.bookreadview.drawhelper.DrawHelper;
import com.zaldeto.baselib.widget.bookreadview.pagedrawer.AutoScrollPageDrawer;
import com.zaldeto.baselib.widget.bookreadview.pagedrawer.PageDrawer;
import com.zaldeto.baselib.widget.bookreadview.pagedrawer.TurnPageListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class BaseBookReadView<TDrawHelper extends DrawHelper> extends View {
	private static final String TAG = "BaseBookReadView";

	/**
	 * Set through setTurnPageListener and copied onto every new page drawer by updateDrawer.
	 */
	protected TurnPageListener turnPageListener;// 回调

	private static final int DEFAULT_FONT = 0;
	private static final int DEFAULT_TURN_MODE = TurnMode.COVER;
	private static final float DEFAULT_TEXT_SIZE = 14.0f;// 原始字号
	private static final int DEFAULT_BG_RES = android.R.color.white;// 原始背景图
	private static final int DEFAULT_TEXT_COLOR = Color.BLACK;

	private PageDrawerFactory pageFactory;// 翻页模式工厂类
	protected PageDrawer pageDrawer;// 阅读界面的管理器
	/**
	 * Holds AUTO_SCROLL_MODE while auto scroll runs; the user's mode is kept in savedTurnMode
	 * meanwhile.
	 */
	protected int turnMode = TurnMode.COVER;// 翻页模式
	private int font = DEFAULT_FONT;// 字体
	/**
	 * Stored in pixels; getTextSize converts it back to sp. Stays 0 when the view is built without
	 * attributes, since no setter runs then.
	 */
	private float textSize;// 字号
	private int textColor;// 字色
	private int textLineSpacing = 1;

	// 手指滑动
	private GestureDetector gestureDetector;
	private View.OnTouchListener touchListener;

	// 屏幕常亮相关
	private Drawable backgroundDrawable;// 背景图
	/**
	 * Keeps the screen bright during auto scroll; ON_AFTER_RELEASE keeps the screen on a little
	 * longer after release.
	 */
	private PowerManager.WakeLock wakeLock;

	// 自动滚屏相关
	private boolean autoScrolling = false;// 自动滚屏已经开启
	private boolean autoScrollPaused = false;// 自动滚屏已经暂停
	/**
	 * Set by a long press so the rest of that gesture is swallowed; cleared on the next ACTION_UP.
	 */
	private boolean touchIgnored = false;// 屏蔽所有点击
	/**
	 * Becomes true after the first onLayout; redrawView and startAutoScroll do nothing before
	 * that.
	 */
	protected boolean layouted = false;// 已经layout了
	/**
	 * -1 means no mode is waiting to be restored.
	 */
	private int savedTurnMode = -1;// 之前翻页模式

	private HighlightDrawer<TDrawHelper> highlighter;// 高亮
	// 长按
	private TextSelector<TDrawHelper> selectionController;
	/**
	 * Each handle flag lasts from the ACTION_DOWN that grabbed the handle until the first
	 * ACTION_MOVE, which tells the selector which handle to drag.
	 */
	private boolean draggingStart = false;// 拖动的是 开始
	private boolean draggingEnd = false;// 拖动的是 结束
	private boolean draggingMiddle = false;// 拖动的是 中间
	/**
	 * After a tap outside cancels the selection, this keeps the remaining events of that gesture
	 * in the selection branch of onTouchEvent, so the tap does not also turn the page.
	 */
	private boolean selectionCancelled = false;// 选择取消了
	private SelectTextPopup selectTextPopup;// 弹出

	protected Handler handler = new Handler();
	// 绘图帮助
	private TDrawHelper drawHelper = createDrawHelper();
	/**
	 * Kept here so each replacement drawer from updateDrawer gets the same setting.
	 */
	private boolean singleTapReverse;

	public BaseBookReadView(Context context) {
		this(context, null);
	}

	public BaseBookReadView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseBookReadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// drawHelper already exists here because field initializers run right after super().
		drawHelper.setView(this);

		if (attrs != null) {
			TypedArray ta = getResources().obtainAttributes(attrs,
					R.styleable.BaseBookReadView);
			turnMode = ta.getInt(R.styleable.BaseBookReadView_turnMode,
					DEFAULT_TURN_MODE);
			font = ta.getInt(R.styleable.BaseBookReadView_font, DEFAULT_FONT);
			textColor = ta.getColor(R.styleable.BaseBookReadView_textColor,
					DEFAULT_TEXT_COLOR);
			// getDimension returns pixels as a float; the cast truncates, e.g. 2.75 becomes 2.
			textLineSpacing = (int) ta.getDimension(
					R.styleable.BaseBookReadView_textLineSpacing, 1f);
			// The fallback is 14sp converted to pixels, matching the pixel unit getDimension
			// returns.
			int spTextSize = DensityUtil.sp2px(getContext(), DEFAULT_TEXT_SIZE);
			textSize = ta.getDimension(R.styleable.BaseBookReadView_textSize,
					spTextSize);
			int readBg = ta.getResourceId(R.styleable.BaseBookReadView_readBg,
					DEFAULT_BG_RES);
			ta.recycle();
			// Values are pushed through the public setters so the draw helper receives them too.
			setBackgroundResource(readBg);
			setFont(font);
			setTextColor(textColor);
			setTextLineSpacing(textLineSpacing);
			setTextSize(textSize);
		}

		pageFactory = new PageDrawerFactory(getContext());
		// Created after the attributes are read, since turnMode may come from them.
		pageDrawer = pageFactory.create(turnMode);// 创建具体的翻页模式管理器
		pageDrawer.setView(this);
		pageDrawer.setDrawHelper(drawHelper);

		highlighter = new HighlightDrawer<TDrawHelper>(drawHelper);
		selectionController = new TextSelector<TDrawHelper>(this);
		// GestureListener overrides only onLongPress.
		gestureDetector = new GestureDetector(context, new GestureListener());

		PowerManager pm = (PowerManager) getContext().getSystemService(
				Context.POWER_SERVICE);
		// Only startAutoScroll acquires this lock.
		wakeLock = pm.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE, "BaseBookReadView");
	}

	/** 字体 */
	private Typeface getTypeface(int font) {
		Typeface typeface;
		// Codes 0, 1 and 2 map to the default, serif and sans-serif system faces; any other code
		// falls back to the default.
		switch (font) {
		case 0:
			typeface = Typeface.DEFAULT;// 默认
			break;
		case 1:
			typeface = Typeface.SERIF;// 宋体
			break;
		case 2:
			typeface = Typeface.SANS_SERIF;// 无衬线
			break;
		default:
			typeface = Typeface.DEFAULT;
			break;
		}
		return typeface;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Only the first layout pass can trigger a redraw, and only when the helper's onViewLayout
		// reports true; layouted is set after every pass, so later layouts never redraw here.
		if (drawHelper != null
				&& drawHelper.onViewLayout(BaseBookReadView.this)
				&& pageDrawer != null && !layouted) {// 第一次加载
			pageDrawer.redraw();
		}
		layouted = true;
	}

	/** 设置翻页模式 */
	public void setTurnMode(@TurnMode int mode) {
		// Passing true also ends any auto scroll state and drops the wake lock, since the new mode
		// replaces the auto-scroll drawer.
		changeTurnMode(mode, true);
	}

	/** 切换翻页模式 */
	private void changeTurnMode(@TurnMode int mode, boolean resetScroll) {
		// The same mode is a no-op, so the drawer and its state are kept.
		if (mode != turnMode) {
			// startAutoScroll and stopAutoScroll pass false because they manage the auto-scroll
			// flags and wake lock themselves.
			if (resetScroll) {
				resetAutoScroll();
				if (wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
				}
			}
			turnMode = mode;
			updateDrawer();
		}
	}

	/** 更新翻页模式 */
	protected void updateDrawer() {
		// Each call builds a fresh drawer; the settings below are reapplied because the new
		// instance starts without them.
		pageDrawer = pageFactory.create(turnMode);
		pageDrawer.setSingleTapReverse(this.singleTapReverse);
		if (pageDrawer != null && drawHelper != null) {
			pageDrawer.setView(BaseBookReadView.this);
			pageDrawer.setDrawHelper(drawHelper);
			pageDrawer.setTurnPageListener(turnPageListener);
		}
	}

	/** 设置字体 */
	public void setFont(int font) {
		this.font = font;
		drawHelper.setTypeface(getTypeface(this.font));
	}

	/** 设置间距 */
	public void setTextLineSpacing(int textLineSpacing) {
		this.textLineSpacing = textLineSpacing;
		drawHelper.setLineSpacing(this.textLineSpacing);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(background);
		// A null background is not stored, so backgroundDrawable keeps the previous one.
		if (background != null) {
			this.backgroundDrawable = background;
		}
	}

	/** 设置字体大小 */
	public void setTextSize(float textSize) {
		this.textSize = textSize;
		drawHelper.setTextSize(this.textSize);
	}

	/**
	 * 重新绘制
	 */
	public void redrawView() {
		if (!layouted) {
			LogUtil.warn("cannot redrawView before mReadView onLayouted");
			return;
		}
		if (drawHelper != null && pageDrawer != null) {
			// The setters for font, size, color and spacing only update the helper and do not
			// redraw, so this clear-then-redraw step is what makes their changes visible.
			drawHelper.clearLayout();
			pageDrawer.redraw();
		}
	}

	/** 获取文本当前的字体大小 */
	public float getTextSize() {
		// textSize is stored in pixels, so it is converted back to sp for callers.
		return DensityUtil.px2sp(getContext(), textSize);
	}

	/** 设置文本颜色 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
		drawHelper.setTextColor(this.textColor);
	}

	/** 自动滚屏 */
	public boolean isAutoScrolling() {
		return autoScrolling;
	}

	/**
	 * 开始滚屏
	 * 
	 * @param pixelPerSecond
	 *            : 滚动速度
	 */
	public void startAutoScroll(long pixelPerSecond) {
		if (!layouted) {
			LogUtil.warn("cannot startAutoScroll before mReadView onLayouted");
			return;
		}
		if (autoScrolling || drawHelper == null) {
			LogUtil.warn("please donot repeat startAutoScroll");
			return;
		}
		// The user's mode is saved before switching so stopAutoScroll can restore it.
		// autoScrolling is set first, and changeTurnMode gets false so these flags are not reset.
		savedTurnMode = turnMode;
		autoScrolling = true;
		// The cast that follows requires the factory to return an AutoScrollPageDrawer for
		// AUTO_SCROLL_MODE.
		changeTurnMode(AUTO_SCROLL_MODE, false);
		((AutoScrollPageDrawer) pageDrawer).startScroll(pixelPerSecond);
		// Acquired without a timeout, so every path that ends auto scroll has to release it.
		if (wakeLock != null && !wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	/** 恢复滚屏 */
	public void resumeAutoScroll(long pixelPerSecond) {
		// Needs a prior pauseAutoScroll; when the drawer is still the auto-scroll one, it restarts
		// at the given speed.
		if (!autoScrollPaused) {
			LogUtil.warn("cannot resumeAutoScroll before pauseAutoScroll");
			return;
		}
		if (autoScrolling && drawHelper != null) {
			if (pageDrawer instanceof AutoScrollPageDrawer) {
				((AutoScrollPageDrawer) pageDrawer).startScroll(pixelPerSecond);
			} else {
				startAutoScroll(pixelPerSecond);
			}
		}
	}

	/** 停止滚屏 */
	public void stopAutoScroll() {
		if (autoScrolling && drawHelper != null) {
			// Order matters. The drawer is stopped while pageDrawer is still the auto-scroll one,
			// then the saved mode replaces it. Only afterwards are the flags reset, because
			// resetAutoScroll clears savedTurnMode.
			onStopAutoScroll((AutoScrollPageDrawer) pageDrawer);
			changeTurnMode(savedTurnMode, false);
			resetAutoScroll();
			if (turnPageListener != null) {
				turnPageListener.onPageUpdated();
			}
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		} else {
			LogUtil.warn("please startAutoScroll before stopAutoScroll");
		}
	}

	/**
	 * Hook for subclasses to end the scroll differently; it is called while pageDrawer is still
	 * the auto-scroll drawer.
	 */
	protected void onStopAutoScroll(AutoScrollPageDrawer autoScrollDrawer) {
		autoScrollDrawer.stopScroll();
	}

	/** 暂停滚屏 */
	public void pauseAutoScroll() {
		// Only pauses the drawer and sets the flag; the mode stays auto scroll until
		// stopAutoScroll.
		if (autoScrolling && drawHelper != null) {
			((AutoScrollPageDrawer) pageDrawer).pauseScroll();
			autoScrollPaused = true;
		} else {
			LogUtil.warn("please startAutoScroll before pauseAutoScroll");
		}
	}

	/** 重置滚屏状态 */
	private void resetAutoScroll() {
		autoScrolling = false;
		autoScrollPaused = false;
		savedTurnMode = -1;
	}

	/** 设置单点击反转 */
	public void setSingleTapReverse(boolean reverse) {
		this.singleTapReverse = reverse;
		pageDrawer.setSingleTapReverse(this.singleTapReverse);
	}

	public void setSelectTextPopupWin(SelectTextPopup selectTextPopup) {
		this.selectTextPopup = selectTextPopup;
	}

	/** 设置监听 */
	public void setTurnPageListener(TurnPageListener turnPageListener) {
		this.turnPageListener = turnPageListener;
		pageDrawer.setTurnPageListener(this.turnPageListener);
	}

	/** 清除长按选择 */
	public void clearSelection() {
		// Acts only while a selection exists. The drag flags are reset so the next touch does not
		// continue a handle drag, and the popup is hidden.
		if (selectionController.isSelecting()) {
			selectionController.cancelSelection();
			draggingStart = false;
			draggingEnd = false;
			draggingMiddle = false;
			updateSelectTextPopup();
		}
	}

	public boolean isSelecting() {
		return selectionController.isSelecting();
	}

	/** 设置点击 */
	@Override
	public void setOnTouchListener(View.OnTouchListener listener) {
		// The listener is not registered with View; onTouchEvent consults it after the gesture
		// detector and before the page drawer.
		this.touchListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean eventConsumed = false;
		// 字选择
		if (selectionController.isSelecting() || selectionCancelled) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Hit tests on ACTION_DOWN, in this order: inside the start handle's box, inside
				// the end handle's box, or in the vertical band between the start handle's bottom
				// and the end handle's top. A touch anywhere else cancels the selection.
				if (event.getX() >= selectionController.getStartHandleTopLeft().x
						&& event.getX() <= selectionController.getStartHandleBottomRight().x
						&& event.getY() >= selectionController.getStartHandleTopLeft().y
						&& event.getY() <= selectionController.getStartHandleBottomRight().y) {// 点击选择第一个标记
					draggingStart = true;
					draggingMiddle = false;
				} else if (event.getX() >= selectionController.getEndHandleTopLeft().x
						&& event.getX() <= selectionController.getEndHandleBottomRight().x
						&& event.getY() >= selectionController.getEndHandleTopLeft().y
						&& event.getY() <= selectionController.getEndHandleBottomRight().y) {// 点击选择第二个标记
					draggingEnd = true;
					draggingMiddle = false;
				} else if (event.getY() >= selectionController.getStartHandleBottomRight().y
						&& event.getY() <= selectionController.getEndHandleTopLeft().y) {
					draggingMiddle = true;
				} else {
					selectionController.cancelSelection();
					selectionCancelled = true;
					draggingMiddle = false;
				}
				updateSelectTextPopup();
			}
			// Moves are ignored while the middle is held. The first move after grabbing a handle
			// tells the selector which handle to drag and clears the flag, so that call happens
			// once per grab. Every move then updates the selection.
			if (!draggingMiddle && event.getAction() == MotionEvent.ACTION_MOVE) {
				if (draggingStart) {
					selectionController.dragStartHandle();
					draggingStart = false;
				} else if (draggingEnd) {
					selectionController.dragEndHandle();
					draggingEnd = false;
				}
				updateSelectTextPopup();
				selectionController.onMove(event);
			}
			// Release shows the popup for the final selection unless this gesture cancelled it,
			// and ends the long-press swallowing.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (!selectionCancelled) {
					notifySelectText();
				}
				selectionCancelled = false;
				touchIgnored = false;
			}
			eventConsumed = true;
		} else {
			// A long press that did not start a selection still swallows the rest of its gesture
			// up to ACTION_UP.
			if (touchIgnored) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					touchIgnored = false;
				}
				eventConsumed = true;
			} else {
				// Handlers are tried in order until one consumes the event: gesture detector,
				// external listener, page drawer, then the default View handling.
				eventConsumed = gestureDetector.onTouchEvent(event);
				if (!eventConsumed && touchListener != null) {
					eventConsumed = touchListener.onTouch(this, event);
				}
				if (!eventConsumed && drawHelper != null) {
					eventConsumed = pageDrawer.onTouch(event);
				}
				if (!eventConsumed) {
					eventConsumed = super.onTouchEvent(event);
				}
			}
		}
		return eventConsumed;
	}

	private class GestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public void onLongPress(MotionEvent e) {
			// Ignored during auto scroll or on pages with selectDisabled. Otherwise the gesture is
			// swallowed even when canLongPress refuses selection.
			if (!isAutoScrolling()
					&& !BaseBookReadView.this.drawHelper.getCurrentPage().selectDisabled) {
				touchIgnored = true;
				if (drawHelper != null
						&& pageDrawer != null
						&& canLongPress()) {
					selectionController.startSelect(e, drawHelper, pageDrawer);
				}
			}
		}
	}

	/**
	 * Subclasses can veto selection; the default allows it.
	 */
	protected boolean canLongPress() {
		return true;
	}

	private void notifySelectText() {
		if (selectTextPopup != null) {
			selectTextPopup.show(selectionController.getFirstPoint(),
					selectionController.getFirstBottomPoint(), selectionController.getLastPoint(),
					selectionController.getLastBottomPoint(), selectionController.getSelectedText());
		}
	}

	private void updateSelectTextPopup() {
		// Hides the popup while the selection is changing; notifySelectText shows it again on
		// release.
		if (selectTextPopup != null && selectTextPopup.isShowing()) {
			selectTextPopup.dismiss();
		}
	}

	public void refresh() {
		pageDrawer.refresh();
		// postInvalidate may be called from any thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawing order decides what covers what: the selection fill goes first, page content over
		// it, then handles and highlights on top.
		if (selectionController != null && selectionController.isSelecting()) {
			selectionController.drawSelection(canvas);
		}
		if (pageDrawer != null && drawHelper != null) {
			pageDrawer.draw(canvas);
		}
		if (selectionController != null && selectionController.isSelecting()) {
			selectionController.drawHandles(canvas);
		}
		if (highlighter != null && drawHelper != null) {
			highlighter.draw(canvas);
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (pageDrawer != null && drawHelper != null) {
			// The framework calls computeScroll while drawing; forwarding it lets the drawer
			// update its animation state.
			pageDrawer.computeScroll();
		}
	}

	/** 释放内存 */
	public void release() {
		// Auto scroll is stopped first so the wake lock is released and the previous turn mode
		// restored.
		if (isAutoScrolling()) {
			stopAutoScroll();
		}
		drawHelper.release();
	}

	/** 回收 */
	public void reset() {
		// Unlike release, this also drops the listener, and does so before stopping auto scroll,
		// so stopAutoScroll notifies no one.
		turnPageListener = null;
		if (isAutoScrolling()) {
			stopAutoScroll();
		}
		drawHelper.release();
	}

	public DrawHelper getDrawHelper() {
		return drawHelper;
	}

	/**
	 * Called from the field initializer of drawHelper, before any subclass constructor body runs.
	 */
	abstract TDrawHelper createDrawHelper();

	abstract public void jumpToPage(int pageno, boolean isOneChapter);

	/**
	 * Lies outside the TurnMode values, so it never collides with a mode the user can pick.
	 */
	protected static final int AUTO_SCROLL_MODE = 999;// 不显示 翻页模式

	@Retention(RetentionPolicy.SOURCE)
	public @interface TurnMode {// 翻页模式
		int COVER = 0;
		int SIMULATION = 1;
		int SCROLL = 2;
	}

	// 点击区域定义
	@Retention(RetentionPolicy.SOURCE)
	public @interface ClickArea {// 点击区域定义
		int AREA_TOP = 0;
		int AREA_BOTTOM = 1;
		int AREA_LEFT = 2;
		int AREA_RIGHT = 3;
		int AREA_CENTER = 4;
		int AREA_MENU = 5;
	}

	/**
	 * Implemented by the host. show receives the selector's first and last points, each with its
	 * bottom point, plus the selected text.
	 */
	public interface SelectTextPopup {
		void show(PointF first, PointF firstBottom, PointF last,
				PointF lastBottom, String content);

		void dismiss();

		boolean isShowing();
	}
}
