/*
 * Draws a speech-bubble background behind ordinary TextView text. The constructor reads arrow
 * size, corner radius, stroke, fill colour, arrow position, shape and shadow from the BubbleView
 * styleable. It then widens the padding on the arrow's side so the text stays inside the bubble
 * body. Each size change and each layout pass rebuilds a BubbleDrawable that covers the whole
 * view, and onDraw paints it before the text.
 */
package com.zaldeto.reader.common.ui.commonview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaldeto.reader.R;

public class BubbleTextView extends TextView {
	/** 气泡drawable */
	private BubbleDrawable bubbleDrawable;

	//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ↓ FIELDS
	/** 箭头宽度 */
	private float arrowWidth;
	/** 箭头高度 */
	private float arrowHeight;
	/** 边角弧度 */
	private float cornerRadius;

	/** 描边宽度 */
	private float strokeWidth;
	/** 背景颜色 */
	private int fillColor;
	/** 开启阴影 */
	private boolean shadowEnabled;
	/** 箭头位置 */
	private BubbleDrawable.ArrowPosition arrowPosition;

	/** 形状 */
	private BubbleDrawable.BubbleShape bubbleShape;
	//<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< ↑ FIELDS

	//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ↓ CONSTRUCTORS
	public BubbleTextView(Context context) {
		super(context);

		readAttributes(null);
	}

	public BubbleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		readAttributes(attrs);
	}

	public BubbleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		readAttributes(attrs);
	}

	/**
	 * Without an AttributeSet every field keeps its Java default (zero sizes, null position and
	 * shape), so applyPadding leaves the padding unchanged.
	 */
	private void readAttributes(AttributeSet attrs) {
		if (attrs == null) {
			// do nothing
		}
		else {
			// Attributes are read by index into the obtained array, so the indices below must
			// follow the order of the entries in R.styleable.BubbleView.
			TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.BubbleView);

			//箭头宽度
			arrowWidth = t.getDimension(0, BubbleDrawable.Builder.DEFAULT_ARROW_WIDTH);
			//箭头高度
			arrowHeight = t.getDimension(2, BubbleDrawable.Builder.DEFAULT_ARROW_HEIGHT);
			//边角弧度
			cornerRadius = t.getDimension(1, BubbleDrawable.Builder.DEFAULT_CORNER_RADIUS);
			//描边宽度
			strokeWidth = t.getDimension(3, BubbleDrawable.Builder.DEFAULT_STROKE_WIDTH);
			//背景颜色
			fillColor = t.getColor(4, BubbleDrawable.Builder.DEFAULT_FILL_COLOR);

			// The raw integer defaults to 0 and is mapped through fromValue; the shape below is
			// read the same way.
			final int arrowPosValue = t.getInt(6, 0);
			arrowPosition = BubbleDrawable.ArrowPosition.fromValue(arrowPosValue);

			final int bubbleShapeValue = t.getInt(7, 0);
			bubbleShape = BubbleDrawable.BubbleShape.fromValue(bubbleShapeValue);

			//开启阴影
			shadowEnabled = t.getBoolean(5, false);
			t.recycle();
		}

		// 初始化TextView的padding
		applyPadding();
	}
	//<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< ↑ CONSTRUCTORS

	//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ↓ INHERITED METHODS
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		// A zero width or height, as seen before the first real measure, skips building a
		// drawable.
		if (width > 0 && height > 0) {
			this.updateBubble(width, height);
		}
	}

	@Override
	public void layout(int l, int t, int r, int b) {
		super.layout(l, t, r, b);

		// Rebuilding after every layout keeps the bubble matched to the current width and height
		// even when onSizeChanged was not called.
		this.refreshBubble();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The bubble is painted first so the text from super.onDraw lands on top; until the first
		// build, nothing is drawn behind the text.
		if (bubbleDrawable != null) {
			bubbleDrawable.draw(canvas);
		}

		super.onDraw(canvas);
	}
	//<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< ↑ INHERITED METHODS

	//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ↓ HELPERS
	private void updateBubble(int w, int h) {
		// The bubble spans the view's own coordinates from (0,0) to (w,h), not its position inside
		// the parent.
		buildBubble(0, w, 0, h);
	}

	private void refreshBubble() {
		updateBubble(this.getWidth(), this.getHeight());
	}

	/**
	 * 构建气泡背景图
	 * @param left 左
	 * @param right 右
	 * @param top 上
	 * @param bottom 下
	 */
	private void buildBubble(final int left, final int right, final int top, final int bottom) {
		// RectF takes left, top, right, bottom, so the arguments are reordered from this method's
		// left, right, top, bottom parameters.
		RectF rectF = new RectF(left, top, right, bottom);
		// A fresh drawable is built on every call, and all of its settings come from the fields
		// filled in readAttributes.
		bubbleDrawable = new BubbleDrawable.Builder()
				.setBounds(rectF)
				.setArrowPosition(arrowPosition)
				.setBubbleShape(bubbleShape)
				.setFillType(BubbleDrawable.FillType.COLOR)
				.setCornerRadius(cornerRadius)
				.setArrowHeight(arrowHeight)
				.setArrowWidth(arrowWidth)
				.setFillColor(fillColor)
				.setStrokeWidth(strokeWidth)
				.setShadowEnabled(shadowEnabled)
				.build();
	}

	/**
	 * 初始化TextView的padding
	 */
	private void applyPadding() {
		int left = this.getPaddingLeft();
		int right = this.getPaddingRight();
		int top = this.getPaddingTop();
		int bottom = this.getPaddingBottom();

		// 未读取属性时没有箭头位置
		if (arrowPosition != null) {
			switch (arrowPosition) {
				case LEFT:
					// The compound assignment adds the float arrow size and truncates back to int;
					// for example, a left padding of 10 with an arrowWidth of 12.5 gives 22.
					left += arrowWidth;
					break;
				case RIGHT:
					right += arrowWidth;
					break;
				case TOP:
					top += arrowHeight;
					break;
				case BOTTOM:
					bottom += arrowHeight;
					break;
			}
		}

		// Runs once from the constructor; calling it again would add the arrow size to the padding
		// a second time.
		this.setPadding(left, top, right, bottom);
	}
	//<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< ↑ HELPERS
}
