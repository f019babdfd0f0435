/*
 * Full-screen popup that shows a copy/delete menu for one chat message, with an arrow pointing at
 * the touch point. The constructor adjusts the raw touch coordinates and builds the layout. The
 * menu's final position is worked out after the first layout pass, once its size is known. A tap
 * on copy or delete goes to the Listener given to setListener, and every tap closes the popup;
 * call show with an anchor view to display it.
 */
package com.zaldeto.reader.message.ui.childview;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.R;
import com.talsanor.im.mapping.IMMessage;

public class MessageLongPressPopup extends PopupWindow implements View.OnClickListener {
    private Context                 context  = null;
    private MessageLongPressPopup.Listener listener = null;

    public MessageLongPressPopup(Context context, float x, float y, IMMessage msg, boolean supportCopy) {
        this.context = context;
        // x moves left by 11dp, the same margin layoutMenu later takes off each side of the usable
        // width, and y moves up by the status bar height.
        layoutMenu(x - DeviceUtils4.dipToPx(context, 11), y - DeviceUtils4.getStatusBarHeight(context), msg, supportCopy);
    }

    private void layoutMenu(final float x, final float y, final IMMessage msg, boolean supportCopy) {
        View layout = LayoutInflater.from(this.context)
                                                                      .inflate(R.layout.pop_chat_msg_long_press, null);
        setContentView(layout);

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        layout.findViewById(R.id.ll_msg_long_press_layout).setOnClickListener(this);

        // copying is offered for text messages only
        if (msg.msgType == IMMessage.MSG_TYPE_TEXT && (supportCopy || msg.direction == 0)) {
            layout.findViewById(R.id.tv_copy).setOnClickListener(this);
        } else {
            layout.findViewById(R.id.tv_copy).setVisibility(View.GONE);
        }

        layout.findViewById(R.id.tv_delete).setOnClickListener(this);

        final LinearLayout   menuLayout  = (LinearLayout) layout.findViewById(R.id.ll_msg_long_press);
        final ImageView ivArrows  = (ImageView) layout.findViewById(R.id.iv_arrows);

        // Posted so it runs after layout, because before that the menu's getWidth and getHeight
        // return 0.
        menuLayout.post(new Runnable() {
            @Override
            public void run() {
                int menuWidth = menuLayout.getWidth();
                int menuHeight = menuLayout.getHeight();
                int viewWidth = getContentView().getMeasuredWidth() - 2 * DeviceUtils4.dipToPx(context, 11);

                LinearLayout.LayoutParams menuLP = (LinearLayout.LayoutParams) menuLayout.getLayoutParams();
                LinearLayout.LayoutParams arrowsLP = (LinearLayout.LayoutParams) ivArrows.getLayoutParams();

                // The menu's bottom edge sits at the touch y.
                menuLP.topMargin = (int) (y - menuHeight);
                // With menuWidth 200: x 50 keeps the menu at the left and shifts the arrow by -50;
                // with viewWidth 1000, x 950 pins the menu right and gives the arrow a margin of
                // 50; x 500 sets the menu's leftMargin to 400, centring it on the touch.
                if (x < menuWidth/2) {
                    arrowsLP.leftMargin = (int) - (menuWidth / 2 - x);
                } else if (x > viewWidth - menuWidth/2) {
                    menuLP.gravity = Gravity.RIGHT;
                    arrowsLP.leftMargin = (int) (menuWidth/2 - (viewWidth - x));
                } else {
                    menuLP.leftMargin = (int) (x - menuWidth / 2);
                }

                menuLayout.setLayoutParams(menuLP);
                ivArrows.setLayoutParams(arrowsLP);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every tap ends in dismiss, including a tap on the background layout, which has no action
        // of its own.
        switch (v.getId()) {
            case R.id.ll_msg_long_press_layout:
                break;
            case R.id.tv_copy:
                if (listener != null) {
                    listener.onCopy();
                }
                break;
            case R.id.tv_delete:
                if (listener != null) {
                    listener.onDelete();
                }
                break;
        }
        dismiss();
    }

    public void show(View anchorView) {
        if (anchorView != null) {
            // On SDK M and below the popup drops from the anchor and is lifted by the anchor's
            // bottom coordinate; later versions place it at window position 0,0. A null anchor
            // shows nothing.
            if (DeviceUtils4.getSdkVersion() <= Build.VERSION_CODES.M) {
                showAsDropDown(anchorView, 0, -anchorView.getBottom());
            }else{
                showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
            }
        }
    }

    public void setListener(MessageLongPressPopup.Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onCopy();
        void onDelete();
    }
}
