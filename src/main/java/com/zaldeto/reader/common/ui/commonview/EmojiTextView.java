/*
 * TextView whose setEmojiText passes plain text through EmojiManager so emoji keys show as image
 * spans sized to the current text size, with null treated as empty text.
 */
package com.zaldeto.reader.common.ui.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaldeto.reader.common.helper.EmojiManager;

public class EmojiTextView extends TextView {
	//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ↓ CONSTRUCTORS
	public EmojiTextView(Context context) {
		this(context, null);
	}

	public EmojiTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	//<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< ↑ CONSTRUCTORS

	/**
	 * 设置带表情的文字
	 *
	 * @param text 原生文字
	 */
	public void setEmojiText(CharSequence text) {
		if (text == null) {
			text = "";
		}

		// getTextSize returns pixels, truncated to int here, so set the text size before calling
		// this for the images to match it.
		this.setText(EmojiManager.getInstance(getContext()).buildEmojiSpans(getContext(), text.toString(), (int) getTextSize()));
	}
}
