/*
 * Shows a bottom-aligned, screen-wide update prompt with a version name, a scrollable message and
 * two buttons, all filled in through setters after construction. The constructors inflate the
 * layout and keep references to its views. Whenever the window gains or loses focus, the message's
 * scroll area is capped at 150dp, so long text scrolls instead of growing the dialog.
 */
package com.zaldeto.reader.me.ui.commonview;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.R;

/**
 * 显示更新对话框
 * 
 *
 */
public class UpdateDialog extends Dialog {

	private TextView versionView;
	private TextView messageView;
	private TextView confirmView;
	private TextView cancelView;
	/**
	 * Its parent must be a LinearLayout, because onWindowFocusChanged casts its layout params to
	 * that type.
	 */
	private ScrollView contentScroll;

	public UpdateDialog(Context context) {

		super(context, R.style.selectSexDialogStyle);
		initView(context);

	}

	public UpdateDialog(Context context, int theme) {

		super(context, theme);
		initView(context);
	}

	private void initView(Context context) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.dialog_update, null);

		setCancelable(true);
		setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		setCanceledOnTouchOutside(true);
		getWindow().setGravity(Gravity.BOTTOM);

		// The width comes from the default display in pixels, so the window spans the screen.
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = d.getWidth();
		getWindow().setAttributes(p);


		versionView = (TextView) layout.findViewById(R.id.update_text_version_name);
		messageView = (TextView) layout.findViewById(R.id.tv_message);
		confirmView = (TextView) layout.findViewById(R.id.btn_confirm);
		cancelView = (TextView) layout.findViewById(R.id.btn_cancel);
		contentScroll = (ScrollView) layout.findViewById(R.id.common_dialog_content_layout);
	}

	/**
	 * 设置版本号
	 * 
	 * @param version
	 */
	public void setVersionName(String version) {

		versionView.setText(version);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		// Runs after layout, when the measured height is available. At density 2 the cap is 300
		// px: a measured 420 px is cut to 300, and 250 px is left as it is. Once capped, later
		// calls measure no more than the cap and change nothing.
		int viewSize = contentScroll.getMeasuredHeight();
		float max = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getContext().getResources().getDisplayMetrics());
		DebugLog.error("setUpdateMsg", viewSize + "  max:" + max);
		if (viewSize > max) {

			LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) contentScroll.getLayoutParams();
			para.height = (int) max;
			contentScroll.setLayoutParams(para);
		}
	}

	/**
	 * 设置留言内容
	 * 
	 * @param updateMsg
	 */
	public void setMessage(String updateMsg) {
		messageView.setText(updateMsg);
	}

	/**
	 * 设置确认按钮
	 * 
	 * @param text
	 * @param confirmListener
	 */
	public void setConfirmButton(String text, View.OnClickListener confirmListener) {

		// The listener replaces the view's click handling outright. Nothing here dismisses the
		// dialog, so the listener must do that if needed.
		confirmView.setText(text);
		confirmView.setOnClickListener(confirmListener);
	}

	/**
	 * 设置取消按钮
	 * 
	 * @param text
	 * @param cancelListener
	 */
	public void setCancelButton(String text, View.OnClickListener cancelListener) {

		cancelView.setText(text);
		cancelView.setOnClickListener(cancelListener);
	}

}
