/*
 * An EditText that shows a clear icon at its right edge only while it has focus and holds text,
 * and empties itself when a touch is released over that icon. Focus changes and text edits both go
 * through setClearIconVisible, which swaps only the right compound drawable. The focused flag
 * tells text edits whether the icon may appear. A static helper also builds a horizontal shake
 * animation.
 */
package com.zaldeto.reader.me.ui.commonview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.zaldeto.reader.R;

public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
    // 清除资源
	private Drawable clearIcon;
    // 是否获得焦点，默认false
	private boolean focused;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

    /**
     * Initialize the {@link ClearEditText} with the compound drawables, it uses the right drawable,
     * or a default one if you don't set it
     */
	private void init() {
        // 使用默认图片
		clearIcon = getCompoundDrawables()[2];
		if (clearIcon == null) {
			clearIcon = getResources().getDrawable(R.drawable.global_clear);
		}
		// setCompoundDrawables uses the drawable's current bounds rather than its intrinsic size,
		// so without these bounds the icon would not show.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		setClearIconVisible(false);
        // 监听自身
		setOnFocusChangeListener(this);
        // 添加文本监听
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Index 2 is the right drawable, which is non-null only while the icon is shown, so
			// taps there do nothing while it is hidden.
			if (getCompoundDrawables()[2] != null) {
                // 当手指抬起时，位置如果在清除图标范围以内
                // 将输入框的内容设置为空
				boolean isClean = (event.getX() > (getWidth() - getTotalPaddingRight())) &&
						(event.getX() < ((getWidth() - getPaddingRight())));
				// The hit zone runs from where the total right padding starts to where the plain
				// padding starts; e.g. width 400, paddingRight 10 and totalPaddingRight 60 give
				// 340 < x < 390.
				if (isClean)
					setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.focused = hasFocus;
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

    /**
     * Set the clear Icon visible or invisible
     * @param visible
     */
	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? clearIcon : null;
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (focused) {
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void afterTextChanged(Editable s) {}

    /**
     * Shake the {@link ClearEditText}
     */
	public void shake() {
		// CycleInterpolator swings the 10 px offset both ways five times over 1000 ms, about 200
		// ms per swing.
		startAnimation(createShakeAnimation(5));
	}

    /**
     * Shake the {@link ClearEditText} with {@param counts} amounts
     */
	public static Animation createShakeAnimation(int counts) {
		Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
		translateAnimation.setInterpolator(new CycleInterpolator(counts));
		translateAnimation.setDuration(1000);
		return translateAnimation;
	}
}
