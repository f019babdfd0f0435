/*
 * Shows a full-screen dialog for entering a redeem code, submitted either by the confirm button or
 * by the keyboard's Done action, both routed through submitRedeemCode. Empty input only shows a
 * toast; otherwise the code is sent through DiscoverApi. On success the field is cleared, a
 * RedeemSucceedDialog with the returned amount is shown and this dialog closes. On failure the
 * server's reason is toasted and the dialog stays open for another try.
 */
package com.zaldeto.reader.discover.ui.childview;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.discover.api.DiscoverApi;
import com.zaldeto.reader.discover.mapping.discover.RedeemCodeParam;
import com.zaldeto.reader.discover.mapping.discover.RedeemCodeResult;
import com.zaldeto.reader.me.ui.task.FullScreenDialog;

public class RedeemCodeDialog extends FullScreenDialog {

    private final EditText editText;

    public RedeemCodeDialog(Context context) {
        super(context);

        Window window = getWindow();
        if (window != null) {
            // Keeps the keyboard hidden when the dialog opens and resizes the window when the
            // keyboard appears, so the input and buttons stay in the visible area.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        editText = (EditText) findViewById(R.id.et_code);
        findViewById(R.id.tv_ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRedeemCode();

            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes Done so the default action is skipped; other actions
                // return false and keep their normal handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitRedeemCode();
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_redeemcode;
    }

    // 校验输入的兑换码并提交兑换请求
    private void submitRedeemCode() {
        // Only zero-length text counts as empty; the code is sent exactly as typed, spaces
        // included.
        if (TextUtils.isEmpty(editText.getText().toString())) {
            ToastUtils.showToast(ZaldeToApplication.getAppContext(), R.string.tip_discover_redeemcode_empty);
        } else {
            RedeemCodeParam redeemCodeParam = new RedeemCodeParam();
            redeemCodeParam.code = editText.getText().toString();
            HttpResponseListener<RedeemCodeResult> httpResponseListener =new HttpResponseListener<>(RedeemCodeResult.class, new HttpResponseListener.ResponseCallback<RedeemCodeResult>(){
                @Override
                public void onSuccessResponse(RedeemCodeResult result) {
                    // Clearing before dismiss means the old code is gone if this same dialog
                    // instance is shown again.
                    editText.setText("");
                    RedeemSucceedDialog dialog = new RedeemSucceedDialog(RedeemCodeDialog.this.getContext(), result.getAmount());
                    dialog.show();
                    RedeemCodeDialog.this.dismiss();
                }

                @Override
                public void onFailedResponse(HttpBaseFailedResult failedResult) {
                    ToastUtils.showToast(ZaldeToApplication.getAppContext(), failedResult.getReason());
                }
            });
            // The result is handled only in the callbacks above; this method returns without
            // waiting for it.
            DiscoverApi.requestRedeemCode(httpResponseListener, getContext(), redeemCodeParam);
        }

    }
}
