/*
 * Builds modal loading dialogs from the loading_dialog layout: a progress bar with a tinted
 * indeterminate drawable, plus a message line. The create methods supply the default string
 * resource and cancel flag, then delegate to buildLoadingDialog. dismissDialog closes a dialog
 * only when it is non-null and showing, so repeated calls are harmless.
 */
package com.zaldeto.baselib.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldeto.baselib.R;
import com.zaldeto.baselib.widget.materialprogressdrawable.IndeterminateProgressDrawable;

public class LoadingDialogUtils {

	public static Dialog buildLoadingDialog(Context context, String msg, boolean cancellable) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);
		// Only the dialog_view child becomes the dialog content, not the inflated root v.
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ProgressBar pb = (ProgressBar) v.findViewById(R.id.pb_loading);
		IndeterminateProgressDrawable progressDrawable = new IndeterminateProgressDrawable(context);
		// The colour comes from a resource, and SRC_ATOP keeps the drawable's shape while
		// replacing its colour.
		progressDrawable.setTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.dialog_loading_color)));
		progressDrawable.setTintMode(PorterDuff.Mode.SRC_ATOP);
		pb.setIndeterminateDrawable(progressDrawable);
		TextView tipTextView = (TextView) v.findViewById(R.id.tv_msg);
		tipTextView.setText(msg);
		// The dialog is returned unshown; the caller must call show() and later dismiss it.
		Dialog dialog = new Dialog(context, R.style.dialogLoading);
		dialog.setCancelable(cancellable);
		dialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		return dialog;
	}

	public static Dialog createDefaultLoadingDialog(Context context, boolean cancellable) {
		return buildLoadingDialog(context, context.getString(R.string.loading_dialog_text), cancellable);
	}
	
	/**
	 * Always cancellable and always shows the default loading text.
	 */
	public static Dialog createCancelableLoadingDialog(Context context) {
		return createDefaultLoadingDialog(context, true);
	}

	public static void dismissDialog(Dialog dlg) {
		if (null != dlg && dlg.isShowing()) {
			dlg.dismiss();
		}
	}
}
