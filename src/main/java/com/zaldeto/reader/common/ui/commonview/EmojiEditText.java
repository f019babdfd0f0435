/*
 * Text input that turns pasted or inserted text into emoji spans by rebuilding its whole content
 * through EmojiManager. setEmojiText replaces the current selection with new text. It refuses the
 * insertion, with an optional toast, when a LengthLimitFilter in the first filter slot would be
 * exceeded. The InputConnection most recently created for the input method is kept and exposed
 * through getInputConnection.
 */
package com.zaldeto.reader.common.ui.commonview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.widget.filter.LengthLimitFilter;
import com.zaldeto.reader.common.helper.EmojiManager;

public class EmojiEditText extends EditText {
	private String toastMessage;
	private InputConnection inputConnection = null;
	
	public EmojiEditText(Context context) {
		super(context);
	}
	
	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setToastMessage(String message){
		toastMessage = message;
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Stored so getInputConnection returns the connection for the current input session; it
		// stays null until an input method first connects.
		inputConnection = super.onCreateInputConnection(outAttrs);
		return inputConnection;
	}
	
	public InputConnection getInputConnection(){
		return inputConnection;
	}
	
	@Override
    public  boolean onTextContextMenuItem(int id) {
        boolean consumed = super.onTextContextMenuItem(id);
        if(id == android.R.id.paste){
            // Read after super has pasted, so this is the caret just past the pasted text; it is
            // restored because setText resets the selection.
            int cursorPos = getSelectionStart();
            setText(EmojiManager.getInstance(getContext()).buildEmojiSpans(getContext(), getText().toString(), (int) getTextSize()));
            setSelection(cursorPos);
        }
        return consumed;
    }
	
	public void setEmojiText(String text) {
		if(text == null){
			text = "";
		}
		int selectionStart = getSelectionStart();
		int selectionEnd = getSelectionEnd();
		StringBuffer sb = new StringBuffer(getText());
		// Replaces the selected range; for example, content "abcd" with selection 1..3 and text
		// "X" gives "aXd".
		String replaceStr = sb.substring(0, selectionStart) + text + sb.substring(selectionEnd, sb.length());
		// Only the first filter is checked here, and only when it is a LengthLimitFilter.
		if(getFilters() != null && getFilters().length>0
				&& getFilters()[0] instanceof LengthLimitFilter){
			LengthLimitFilter filter = (LengthLimitFilter) getFilters()[0];
			//超出长度限制时提示并放弃插入
			if(LengthLimitFilter.calculateLength(replaceStr)>filter.getMaxLength()){
				if(!TextUtils.isEmpty(toastMessage)){
					ToastUtils.showToast(getContext(), toastMessage);
				}
			return;
		    }
		}
		setText(EmojiManager.getInstance(getContext()).buildEmojiSpans(getContext(), replaceStr, (int) getTextSize()));
		// Places the caret after the inserted text (1 + 1 = 2 in the example above), capped at the
		// new text length.
		setSelection(Math.min(selectionStart+text.length(), getText().toString().length()));
	}
}
