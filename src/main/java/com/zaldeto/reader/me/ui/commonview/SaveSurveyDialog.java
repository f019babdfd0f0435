/*
 * Shows a centred confirm and cancel dialog with a fixed layout; its title, message and button
 * texts are set after construction. Both buttons share one internal click handler. It dismisses
 * the dialog and then calls the caller listener stored for that button. The listener is read at
 * click time, so it may be set or replaced at any point before the tap.
 */
package com.zaldeto.reader.me.ui.commonview;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaldeto.reader.R;

/**
 * 保存问卷随笔提示dialog
 * 
 *
 */
public class SaveSurveyDialog extends Dialog {
	private TextView titleView;
	private TextView messageView;
	private TextView confirmView;
	private TextView cancelView;
	/**
	 * Optional; when null, the button only dismisses the dialog.
	 */
	private View.OnClickListener confirmListener;
	private View.OnClickListener cancelListener;

	public SaveSurveyDialog(@NonNull Context context) {
		super(context, R.style.BaseDialog);
		// Only this constructor turns off cancelling by an outside touch; the themed one leaves
		// that setting unchanged.
		setCanceledOnTouchOutside(false);
		initViews();
	}

	public SaveSurveyDialog(@NonNull Context context, @StyleRes int themeResId,
			TextView title) {
		super(context, themeResId);
		initViews();
	}

	/**
	 * The clickListener field initializer has already run when a constructor calls this, because
	 * field initializers execute right after super(), so both buttons get a non-null handler.
	 */
	private void initViews() {
		setContentView(R.layout.dialog_save_survey_tag);
		Window dialogWindow = getWindow();
		// set dialog in center
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		// set width and height
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// find views
		titleView = (TextView) findViewById(R.id.tv_title);
		messageView = (TextView) findViewById(R.id.tv_message);
		confirmView = (TextView) findViewById(R.id.tv_confirm);
		cancelView = (TextView) findViewById(R.id.tv_cancel);
		// add the listener
		confirmView.setOnClickListener(clickListener);
		cancelView.setOnClickListener(clickListener);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setMessage(int messageId) {
		messageView.setText(messageId);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * Sets the text and the listener together; setConfirmListener changes only the listener.
	 */
	public void setConfirmButton(String confirmText,
			View.OnClickListener confirmListener) {
		confirmView.setText(confirmText);
		this.confirmListener = confirmListener;
	}

	public void setConfirmListener(View.OnClickListener confirmListener) {
		this.confirmListener = confirmListener;
	}
	
	public void setConfirmButton(int messageId,
			View.OnClickListener confirmListener) {
		confirmView.setText(messageId);
		this.confirmListener = confirmListener;
	}

	public void setCancelButton(String cancelText,
			View.OnClickListener cancelListener) {
		cancelView.setText(cancelText);
		this.cancelListener = cancelListener;
	}
	
	public void setCancelListener(View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	public void setCancelButton(int messageId,
			View.OnClickListener cancelListener) {
		cancelView.setText(messageId);
		this.cancelListener = cancelListener;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches on view id. dismiss comes first, so the caller's listener runs with the
			// dialog already closed.
			int viewId = v.getId();
			switch (viewId) {
			case R.id.tv_confirm:// 确认
				dismiss();
				if (confirmListener != null) {
					confirmListener.onClick(v);
				}
				break;

			case R.id.tv_cancel:// 取消
				dismiss();
				if (cancelListener != null) {
					cancelListener.onClick(v);
				}
				break;

			default:
				break;
			}
		}
	};
}
