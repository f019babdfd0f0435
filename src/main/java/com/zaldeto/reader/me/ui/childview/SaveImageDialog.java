/*
 * Shows a bottom sheet for saving an image from imagePath to the device's pictures. The save
 * action reports a click event, calls ImageHelper.saveImageToPictures and, in its callback, shows
 * a success or failure toast and then dismisses. The cancel button and a tap on the root view both
 * close the sheet without saving.
 */
package com.zaldeto.reader.me.ui.childview;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.listener.StatusListener;
import com.zaldeto.reader.common.helper.ImageHelper;
import com.zaldeto.reader.common.helper.StatReporter;

public class SaveImageDialog extends Dialog {

    private final String imagePath;

    public SaveImageDialog(final Activity activity, String imagePath) {
        // The bottom_dialog style is applied at construction, and imagePath is stored before
        // initView wires the save action that reads it.
        super(activity, R.style.bottom_dialog);
        this.imagePath = imagePath;
        initView(activity);
    }

    private void initView(final Activity activity) {
        setContentView(R.layout.dialog_long_save_pic);
        Window window = getWindow();
        // The window is anchored to the bottom, and the attributes below set full width with
        // height wrapping the content.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // 设置宽度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        View root_view = findViewById(R.id.root_view);
        View save_pic = findViewById(R.id.tv_save_pic);
        View cancel = findViewById(R.id.tv_cancel);

        save_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatReporter.reportEventPair(activity, "Click", "name", "nearbyClick8");
                // The dialog stays open until the save reports back. Both outcomes show a toast
                // and then dismiss.
                ImageHelper.saveImageToPictures(activity, imagePath, new StatusListener() {
                    @Override
                    public void onResult(final boolean success, String message) {
                        // Only the success flag picks the toast. The message argument is not
                        // shown.
                        if (success) {

                            // 保存成功
                            ToastUtils.showToast(activity, R.string.tv_save_picture_success);
                        } else {
                            // 保存失败
                            ToastUtils.showToast(activity, R.string.tv_save_picture_fail);
                        }
                        dismiss();
                    }
                });
            }
        });

        View.OnClickListener cancelListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        };

        // Tapping the root view works the same as the cancel button.
        root_view.setOnClickListener(cancelListener);
        cancel.setOnClickListener(cancelListener);
    }
}
