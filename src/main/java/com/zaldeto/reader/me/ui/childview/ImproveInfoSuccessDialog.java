/*
 * Shows a full-screen message after profile details are completed. The picture, title and message
 * are chosen by gender: female values get one set of resources, and any other value gets the male
 * set. The OK button runs an optional caller-supplied listener and then dismisses the dialog.
 */
package com.zaldeto.reader.me.ui.childview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.ui.task.FullScreenDialog;

public class ImproveInfoSuccessDialog extends FullScreenDialog implements View.OnClickListener {
    private ImageView pictureView = null;
    private TextView titleText = null;
    private TextView messageText = null;
    private TextView okButton = null;

    private Context context = null;
    /**
     * The default of 1 is always overwritten in the constructor before initViews reads it.
     */
    private int gender = 1;
    private View.OnClickListener okListener = null;

    /**
     * gender is stored before initViews() because every view choice there reads it.
     */
    public ImproveInfoSuccessDialog(Context context, int gender) {
        super(context);
        this.context = context;
        this.gender = gender;
        initViews();
    }

    private void initViews() {
        pictureView = (ImageView) findViewById(R.id.iv_pic);
        // Only UserInfor.SEX_FEMALE picks the female picture. Every other value, including unknown
        // codes, falls back to the male image. The title and message below follow the same rule.
        pictureView.setBackgroundResource((gender == UserInfor.SEX_FEMALE) ? R.mipmap.pop_imge10 : R.mipmap.pop_imge8);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(
                (gender == UserInfor.SEX_FEMALE) ? context.getString(R.string.tv_improve_info_success_dialog_title_female) :
                        context.getString(R.string.tv_improve_info_success_dialog_title_male)
        );
        messageText = (TextView) findViewById(R.id.tv_message);
        messageText.setText(
                (gender == UserInfor.SEX_FEMALE) ? context.getString(R.string.tv_improve_info_success_dialog_message_female) :
                        context.getString(R.string.tv_improve_info_success_dialog_message_male)
        );
        okButton = (TextView) findViewById(R.id.tv_ok);
        okButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_improve_info_success;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The listener runs before dismiss(), while the dialog is still showing.
            case R.id.tv_ok: {
                if (okListener != null) {
                    okListener.onClick(v);
                }
                dismiss();
            }
            break;
        }
    }

    /**
     * Passing null removes the listener, and OK then only closes the dialog.
     */
    public void setOkListener(View.OnClickListener listener) {
        okListener = listener;
    }
}
