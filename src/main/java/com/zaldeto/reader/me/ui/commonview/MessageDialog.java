/*
 * Builds a bottom-aligned, screen-wide dialog with an optional title, a message or custom view,
 * and up to two text buttons. MessageDialogBuilder collects text and listeners through chained
 * setters. create inflates the layout and hides the title or either button when its text is
 * missing. It wires each shown button to call its listener, if there is one, and then dismiss. The
 * seven-argument constructor fills the same fields and at once creates and shows a dialog.
 */
package com.zaldeto.reader.me.ui.commonview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.reader.R;

/**
 * 显示消息对话框
 * 
 * 
 */
public class MessageDialog extends Dialog {

	public MessageDialog(Context context) {

		super(context);
	}

	public MessageDialog(Context context, int theme) {

		super(context, theme);
	}

	/**
	 * Each create call builds a new dialog and layout from the fields as they stand, and
	 * overwrites the view fields below.
	 */
	public static class MessageDialogBuilder {

		private Context context;
		private String message;
		private String title;
		private String confirmText, cancelText;
		private View customView;
		private DialogInterface.OnClickListener confirmListener, cancelListener;
		private TextView titleView;
		private TextView messageView;
		private TextView cancelButton;
		private TextView confirmButton;

		public MessageDialogBuilder(Context context) {

			this.context = context;
		}

		/**
		 * OnClickListener here resolves to DialogInterface.OnClickListener, a member type
		 * inherited through Dialog. The dialog is shown as a side effect of construction, so the
		 * caller does not call create.
		 */
		public MessageDialogBuilder(Context context, String title, String msg, String canceltext, String confirmtext, OnClickListener cancelListener, OnClickListener confirmListener) {

			this.context = context;
			this.title = title;
			this.message = msg;
			confirmText = confirmtext;
			cancelText = canceltext;
			this.cancelListener = cancelListener;
			this.confirmListener = confirmListener;
			MessageDialogBuilder builder = this;
			Dialog dialog = builder.create();
			dialog.show();
		}

		public MessageDialogBuilder setMessage(String message) {

			this.message = message;
			return this;
		}

		public MessageDialogBuilder setMessageRes(int msg) {

			message = (String) context.getText(msg);
			return this;
		}

		public MessageDialogBuilder setTitleRes(int title) {

			this.title = (String) context.getText(title);
			return this;
		}

		public MessageDialogBuilder setTitle(String title) {

			this.title = title;
			return this;
		}

		public MessageDialogBuilder setCustomView(View v) {

			customView = v;
			return this;
		}

		/**
		 * A null listener still shows the button, which then only dismisses the dialog.
		 */
		public MessageDialogBuilder setConfirmButton(int confirmTextRes, DialogInterface.OnClickListener listener) {

			confirmText = (String) context.getText(confirmTextRes);
			confirmListener = listener;
			return this;
		}

		public MessageDialogBuilder setConfirmButton(String confirm, DialogInterface.OnClickListener listener) {

			confirmText = confirm;
			confirmListener = listener;
			return this;
		}

		public MessageDialogBuilder setCancelButton(int cancelTextRes, DialogInterface.OnClickListener listener) {

			cancelText = (String) context.getText(cancelTextRes);
			cancelListener = listener;
			return this;
		}

		public MessageDialogBuilder setCancelButton(String cancel, DialogInterface.OnClickListener listener) {

			cancelText = cancel;
			cancelListener = listener;
			return this;
		}

		@SuppressLint("InflateParams")
		public MessageDialog create() {

			final MessageDialog dialog = new MessageDialog(context, R.style.selectSexDialogStyle);
			LayoutInflater inflater = LayoutInflater.from(context);
			View layout = inflater.inflate(R.layout.dialog_logout, null);

			// The dialog closes on back and on a touch outside, and its window is pushed to the
			// bottom of the screen.
			dialog.setCancelable(true);
			dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			dialog.setCanceledOnTouchOutside(true);
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			
			// The width is taken from the default display in pixels and written back through
			// setAttributes, so the window spans the screen.
			Display d = dialog.getWindow().getWindowManager().getDefaultDisplay();
			android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
			p.width = d.getWidth();
			dialog.getWindow().setAttributes(p);

			// set title
			titleView = (TextView) layout.findViewById(R.id.tv_title);
			// A null or empty title hides the title view; GONE takes no layout room, so no blank
			// gap is left.
			if (title == null || "".equals(title)) {

				titleView.setVisibility(View.GONE);
			} else {

				titleView.setText(title);
			}

			// set the confirm button
			confirmButton = (TextView) layout.findViewById(R.id.btn_confirm);
			// A null button text hides that button, but an empty string still shows it.
			if (confirmText != null) {

				confirmButton.setText(confirmText);
				if (confirmListener != null) {

					confirmButton.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {

							// The listener runs before dismiss, while the dialog is still showing.
							confirmListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
							dialog.dismiss();
						}
					});
				} else {

					confirmButton.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {

							dialog.dismiss();
						}
					});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				confirmButton.setVisibility(View.GONE);
			}
			// set the cancel button
			cancelButton = (TextView) layout.findViewById(R.id.btn_cancel);
			if (cancelText != null) {

				cancelButton.setText(cancelText);
				if (cancelListener != null) {

					cancelButton.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {

							cancelListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
							dialog.dismiss();
						}
					});
				} else {

					cancelButton.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {

							dialog.dismiss();
						}
					});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				cancelButton.setVisibility(View.GONE);
			}
			// set the content
			if (message != null) {

				// A message takes precedence over a custom view. It is parsed as HTML, so tags
				// such as <b> render and a literal < must be escaped.
				messageView = (TextView) layout.findViewById(R.id.tv_message);
				messageView.setText(Html.fromHtml(message));
			} else if (customView != null) {
				// if no message set add the customView to the dialog content
				LinearLayout contextlayout = (LinearLayout) layout.findViewById(R.id.common_dialog_content_layout);
				// The custom view replaces everything in the content layout. A view can have only
				// one parent, so the same custom view cannot be added in a second create call
				// while it is still attached.
				contextlayout.removeAllViews();
				contextlayout.addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
