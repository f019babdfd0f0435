/*
 * First step of changing the bound phone number. It shows the stored mobile number, asks
 * AccountApi to send a code to it, then checks the entered code and opens ModifyPhoneTwoActivity
 * with it. initViews finds the views and fills in the number, initData wires the clicks and the
 * text watcher, and onClick dispatches to sendVerifyCode or verifyCode. A successful send starts
 * VerifyCodeCountDown, which keeps the send button disabled while it counts. VerifyCodeWatcher
 * enables the next button only once at least six characters are entered.
 */
package com.zaldeto.reader.me.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.api.AccountApi;
import com.zaldeto.reader.me.codec.RotUrlCodec;
import com.zaldeto.reader.me.mapping.CheckMobileCodeParam;
import com.zaldeto.reader.me.mapping.CheckMobileCodeResult;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;
import com.zaldeto.reader.me.mapping.GetMobileCodeParam;

/**
 * 修改绑定手机第一个界面
 */
public class ModifyPhoneOneActivity extends BaseToolbarFragmentActivity implements View
        .OnClickListener {

    /**
     * TIMER_INTERVAL also divides millisUntilFinished in onTick to get whole seconds. With
     * COUNTDOWN_DURATION at 30,000 ms, the label counts down from about 30.
     */
    private static long TIMER_INTERVAL = 1000; // 两次回调间的间隔，单位ms
    private static long COUNTDOWN_DURATION = 30 * 1000; // 倒计时总时长，单位ms

    private TextView tvOldPhoneNumber;
    private VerifyCodeCountDown countDownTimer;

    private TextView tvSendVerifyCode;
    private EditText etVerifyCode;
    private TextView tvVerifyCodeError;
    private TextView tvModifyPhoneNext;
    private VerifyCodeWatcher verifyCodeWatcher;

    private String mobile;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getResources().getString(R.string.modify_phone_tool_bar_title));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_modify_phone_one;
    }

    /**
     * 初始化控件
     */
    @Override
    public void initViews() {
        tvOldPhoneNumber = (TextView) findViewById(R.id.tv_old_phone_number);
        tvSendVerifyCode = (TextView) findViewById(R.id.tv_send_verify_code);
        etVerifyCode = (EditText) findViewById(R.id.et_phone_verify_code);
        tvVerifyCodeError = (TextView) findViewById(R.id.tv_verify_code_error_hint);
        tvModifyPhoneNext = (TextView) findViewById(R.id.tv_modify_phone_next);

        showOldPhone();
    }

    public void showOldPhone() {
        // The number comes from the stored user info and is reused for both requests.
        // String.format puts it after the label text, and a null mobile prints as "null".
        mobile = UserDataStore.getInstance().getUserInfor().mobile;
        tvOldPhoneNumber.setText(String.format(getResources().getString(R.string.modify_phone_phone_text) + " %s", mobile));
    }

    @Override
    public void initData() {
        tvSendVerifyCode.setOnClickListener(this);
        tvModifyPhoneNext.setOnClickListener(this);
        verifyCodeWatcher = new VerifyCodeWatcher();
        etVerifyCode.addTextChangedListener(verifyCodeWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_verify_code: // 发送验证码操作
                sendVerifyCode(mobile);
                break;
            case R.id.tv_modify_phone_next: // 第一个界面的下一步操作
                // The code is trimmed before checking. Empty input and input shorter than six
                // characters each get their own toast; only six or more characters are sent.
                String verifyCode = etVerifyCode.getText().toString().trim();
                if (TextUtils.isEmpty(verifyCode)) {
                    ToastUtils.showToast(ZaldeToApplication.getInstance(), getResources().getString(R.string.bind_phone_et_verifycode_is_null_hint_text));
                } else if (verifyCode.length() < 6) {
                    ToastUtils.showToast(ZaldeToApplication.getInstance(), getResources().getString(R.string.bind_phone_et_verifycode_is_less_hint_text));
                } else {
                    // The value sent to the server, and later passed to the second screen, is the
                    // output of RotUrlCodec.shortHashSuffix, not the typed text.
                    String code = RotUrlCodec.shortHashSuffix(verifyCode);
                    verifyCode(mobile, code);
                }
                break;
        }
    }

    public void sendVerifyCode(String mobile) {
        // The loading dialog goes into the inherited dialog field, which both requests overwrite.
        // Each callback dismisses whatever dialog the field holds when it runs.
        dialog = LoadingDialogUtils.createCancelableLoadingDialog(this);
        dialog.show();
        GetMobileCodeParam param = new GetMobileCodeParam();
        param.mobile = mobile;
        param.type = "modifyMobile";
        AccountApi.getMobileCode(new HttpResponseListener<CommonNoDataResult>(CommonNoDataResult.class,
                new HttpResponseListener.ResponseCallback() {
                    @Override
                    public void onSuccessResponse(Object result) {
                        handleResult((CommonNoDataResult) result);
                    }

                    public void handleResult(CommonNoDataResult result) {
                        LoadingDialogUtils.dismissDialog(dialog);
                        ToastUtils.showToast(ZaldeToApplication.getInstance(), getResources().getString(R.string.bind_phone_et_verifycode_send_hint_text));
                        // The countdown starts only when the response carries dataJson. A success
                        // without it still dismisses the dialog and shows the toast, but leaves
                        // the send button enabled.
                        if (null != result && null != result.dataJson) {
                            startCountDown();
                        }
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                        DebugLog.info(TAG, "result: " + result.toString());
                        LoadingDialogUtils.dismissDialog(dialog);
                        ToastUtils.showToast(ZaldeToApplication.getInstance(), result.getReason());
                    }
                }), this, param);

    }

    public void verifyCode(String mobile, final String code) {
        dialog = LoadingDialogUtils.createCancelableLoadingDialog(this);
        dialog.show();
        CheckMobileCodeParam param = new CheckMobileCodeParam();
        param.mobile = mobile;
        param.code = code;
        param.type = "modifyMobile";
        AccountApi.checkMobileCode(new HttpResponseListener<CheckMobileCodeResult>(CheckMobileCodeResult.class,
                new HttpResponseListener.ResponseCallback() {
                    @Override
                    public void onSuccessResponse(Object result) {
                        handleResult((CheckMobileCodeResult) result);
                    }

                    public void handleResult(CheckMobileCodeResult result) {
                        LoadingDialogUtils.dismissDialog(dialog);
                        ToastUtils.showToast(ZaldeToApplication.getInstance(), getResources().getString(R.string.bind_phone_et_verifycode_send_hint_text));
                        // Only a response with dataJson moves on to the second screen.
                        if (null != result && null != result.dataJson) {
                            Intent intent = new Intent(ModifyPhoneOneActivity.this, ModifyPhoneTwoActivity.class);
                            intent.putExtra(ModifyPhoneTwoActivity.EXTRA_OLD_VERIFY_CODE, code); // 传入旧的验证码
                            startActivity(intent);
                            // This activity finishes 200 ms after the next screen is started,
                            // using the Handler created with this activity.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 200);
                        }
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                        DebugLog.info(TAG, "result: " + result.toString());
                        LoadingDialogUtils.dismissDialog(dialog);
                        // A failure shows the server's reason in the hint text under the input,
                        // not as a toast.
                        tvVerifyCodeError.setText(result.getReason());
                        tvVerifyCodeError.setVisibility(View.VISIBLE);
                    }
                }), this, param);

    }

    /**
     * The timer is created once and reused, so each later send restarts the same instance from the
     * full duration.
     */
    public void startCountDown() {
        if (null == countDownTimer) {
            countDownTimer = new VerifyCodeCountDown(COUNTDOWN_DURATION, TIMER_INTERVAL);
        }
        countDownTimer.start();
    }

    /**
     * 实现计时器的功能
     * 获取验证码倒计时操作
     */
    class VerifyCodeCountDown extends CountDownTimer {

        public VerifyCodeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * 计时完毕时触发
         */
        @Override
        public void onFinish() {
            tvSendVerifyCode.setText(getResources().getString(R.string.bind_phone_security_code_btn_text));
            tvSendVerifyCode.setEnabled(true);
        }

        /**
         * 计时过程中回调
         *
         * @param millisUntilFinished 离结束时间，单位：Ms
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick disables the button and shows the remaining whole seconds. For example,
            // 29,400 ms left gives 29400 / 1000 = 29, shown as "29S". onFinish restores the label
            // and enables the button again.
            tvSendVerifyCode.setEnabled(false);
            tvSendVerifyCode.setText(String.format("%sS", (millisUntilFinished / TIMER_INTERVAL)));
        }
    }

    public class VerifyCodeWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The text is read from etVerifyCode rather than s, and trimmed with the same
            // six-character rule onClick uses, so the next button stays disabled until the input
            // would pass that check.
            String verifyCode = etVerifyCode.getText().toString().trim();
            if (!TextUtils.isEmpty(verifyCode) && verifyCode.length() >= 6) {
                tvModifyPhoneNext.setEnabled(true);
            } else {
                tvModifyPhoneNext.setEnabled(false);
            }
        }
    }

}
