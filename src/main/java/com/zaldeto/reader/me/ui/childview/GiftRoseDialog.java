/*
 * Runs a dialog that sends a rose gift to the user identified by toQid and then opens a chat with
 * that flower. Pressing send shows a blocking loading dialog and calls SocialApi.presentRoseGift.
 * On success, the chat opens and this dialog closes. A server-side failure turns the dialog into a
 * one-button notice: sendEnabled goes false, the hints are replaced, the cancel button is hidden
 * and the send button is resized. After that, the send button only dismisses. If the network is
 * unavailable, a toast appears and the dialog stays ready to retry.
 */
package com.zaldeto.reader.me.ui.childview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.baselib.utils.CompareUtils;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.me.api.SocialApi;
import com.zaldeto.reader.me.mapping.social.PresentRoseGiftParam;
import com.zaldeto.reader.me.mapping.social.PresentRoseGiftResult;
import com.zaldeto.reader.me.ui.task.FullScreenDialog;
import com.zaldeto.reader.message.ui.activity.ChatActivity;

public class GiftRoseDialog extends FullScreenDialog implements View.OnClickListener {
    private TextView hintText = null;
    private TextView hintText2 = null;
    private TextView cancelButton = null;
    private TextView sendButton = null;
    private Context context = null;
    private String toQid = null;
    /**
     * Starts true and is cleared only in onFailedResponse for a failure other than network
     * unavailability. It never becomes true again, so once the notice state is shown, the send
     * button just closes the dialog.
     */
    private boolean sendEnabled = true;  //发送按钮启用标志

    public GiftRoseDialog(Context context, final String toQid) {
        super(context);
        cancelButton = (TextView) findViewById(R.id.tv_btn_cancel);
        cancelButton.setOnClickListener(this);
        sendButton = (TextView) findViewById(R.id.tv_btn_send);
        sendButton.setOnClickListener(this);
        // Runs only when the dialog is cancelled, not when the cancel or send paths call
        // dismiss().
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                StatReporter.reportEventPair(getContext(), "Click",
                        "name", "cdialog12"); //离开此页面
            }
        });
        hintText = (TextView) findViewById(R.id.tv_hint);
        hintText2 = (TextView) findViewById(R.id.tv_hint2);
        // The second hint gets a fresh random number from randomInt(200, 999) for each dialog
        // instance.
        hintText2.setText(getContext().getString(R.string.dialog_boy_receive_hint2, CompareUtils.randomInt(200, 999)));
        // sendRose and its callbacks use this stored context and toQid for the loading dialog,
        // toasts and the chat launch.
        this.context = context;
        this.toQid = toQid;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_boy_receive_gift_rose;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_cancel: {
                //取消
                dismiss();
                StatReporter.reportEventPair(getContext(), "Click",
                        "name", "cdialog11");
            }
            break;
            case R.id.tv_btn_send: {
                // The same button has two roles. In the normal state it sends and reports the
                // click. After a server failure it only dismisses and reports nothing.
                if (sendEnabled) {
                    //发送
                    sendRose();
                    StatReporter.reportEventPair(getContext(), "Click",
                            "name", "cdialog10");
                } else {
                    dismiss();
                }
            }
            break;
        }
    }

    private void sendRose() {
        // The loading dialog is shown before the request. Each callback closes it only after
        // passing its isShowing() check.
        final Dialog loadingDialog = LoadingDialogUtils.buildLoadingDialog(context,
                context.getString(R.string.dialog_loading_waitting), false);
        loadingDialog.show();
        PresentRoseGiftParam param = new PresentRoseGiftParam();
        param.to_qid = toQid;
        // do request
        SocialApi.presentRoseGift(new HttpResponseListener<PresentRoseGiftResult>(PresentRoseGiftResult.class,
                new HttpResponseListener.ResponseCallback() {
                    @Override
                    public void onSuccessResponse(Object response) {
                        handleSuccess((PresentRoseGiftResult) response);
                    }

                    // This is not a listener override. It is reached only from onSuccessResponse
                    // through a cast of the untyped response.
                    public void handleSuccess(PresentRoseGiftResult result) {
                        // If the user has already closed this dialog, the result is ignored and no
                        // chat is opened.
                        if (!isShowing()) {
                            return;
                        }
                        LoadingDialogUtils.dismissDialog(loadingDialog);
                        // A null result or a missing dataJson is treated as malformed data. A
                        // toast appears and the dialog stays open.
                        if (result != null && result.dataJson != null) {
                            // The flower id and count come from the response, so the chat shows
                            // what the server actually recorded.
                            ChatActivity.startChatWithFlower(context, null, toQid, 1, result.dataJson.flowerId, result.dataJson.num);
                            dismiss();
                        } else {
                            ToastUtils.showToast(context,
                                    context.getString(R.string.http_connect_data_format_error));
                        }
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                        if (!isShowing()) {
                            return;
                        }
                        LoadingDialogUtils.dismissDialog(loadingDialog);
                        // A non-network failure switches to the notice state. A
                        // network-unavailable failure only shows the reason and keeps sendEnabled
                        // true, so pressing send again retries.
                        if (!result.isNetworkUnavailable()) {
                            sendEnabled = false;
                            hintText.setText(getContext().getString(R.string.dialog_boy_receive_hint3));
                            hintText2.setText("");
                            cancelButton.setVisibility(View.GONE);
                            // The new params replace the button's existing layout params with a
                            // fixed 195 by 40 dp size, converted to pixels. They are LinearLayout
                            // params, which matches a LinearLayout parent.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    DeviceUtils4.dipToPx(context, 195),
                                    DeviceUtils4.dipToPx(context, 40));
                            sendButton.setLayoutParams(params);
                            sendButton.setText(getContext().getString(R.string.dialog_boy_receive_btn_know));
                        } else {
                            ToastUtils.showToast(context, result.getReason());
                        }
                    }
                }), context, param);
    }
}
