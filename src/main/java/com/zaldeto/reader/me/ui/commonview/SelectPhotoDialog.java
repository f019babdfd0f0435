/*
 * Shows a bottom-aligned, screen-wide dialog with camera, album and cancel buttons, and reports
 * the first two through OnPhotoSelectListener. The constructor inflates and configures the dialog.
 * show finds the buttons, attaches handlers that call the listener current at click time and then
 * dismiss, and opens the dialog.
 */
package com.zaldeto.reader.me.ui.commonview;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zaldeto.reader.R;

public class SelectPhotoDialog {

	private Activity activity;
	private Dialog dialog;
	private View contentView;
	/**
	 * Public, and also set by setOnPhotoSelectListener. It may stay null, in which case the
	 * buttons only close the dialog.
	 */
	public OnPhotoSelectListener listener;

	public SelectPhotoDialog(Activity activity) {
		this.activity = activity;
		contentView = this.activity.getLayoutInflater().inflate(R.layout.dialog_select_photo, null);
		dialog = new Dialog(this.activity, R.style.selectSexDialogStyle);

		dialog.setCancelable(true);
		dialog.setContentView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Width comes from the default display in pixels; together with bottom gravity it makes
		// the dialog span the bottom of the screen.
		Display d = dialog.getWindow().getWindowManager().getDefaultDisplay();
		lp.width = d.getWidth();
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
	}

	public void setContentView(View contentView) {
		this.contentView = contentView;
	}

	public void show() {
		if (activity != null) {
			// The camera and album buttons are found under the ids btn_male and btn_female.
			// Handlers are attached again on every show, replacing the earlier ones.
			Button camera = (Button) contentView.findViewById(R.id.btn_male);
			Button album = (Button) contentView.findViewById(R.id.btn_female);
			Button cancel = (Button) contentView.findViewById(R.id.btn_cancel);
			camera.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs before dismiss, while the dialog is still showing.
					if (listener != null) {
						listener.onCameraClick(v);
					}
					dialog.dismiss();
				}
			});
			album.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onAlbumClick(v);
					}
					dialog.dismiss();
				}
			});

			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	public void setOnPhotoSelectListener(OnPhotoSelectListener onPhotoSelectListener) {
		this.listener = onPhotoSelectListener;
	}

	public interface OnPhotoSelectListener {
		void onCameraClick(View v);
		void onAlbumClick(View v);
	}
}
