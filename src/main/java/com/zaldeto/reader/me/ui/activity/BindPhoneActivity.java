/*
 * Binds a phone number to the signed-in account: the user requests an SMS-style code for the
 * number, then submits the number with that code. Input is checked twice. A TextWatcher enables
 * the next button only once a number is entered and the code has at least six characters, and
 * onClick runs validatePhone and validateVerifyCode before any request. Both requests go through
 * AccountApi after a network-availability check and share one loading dialog field. A successful
 * code request starts a 30-second countdown on the send button. A successful bind replaces the
 * stored user info with the server's copy, opens BindPhone2Activity and notifies TaskHandler.
 */
package com.zaldeto.reader.me.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.NetworkUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.UiHelper;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.api.AccountApi;
import com.zaldeto.reader.me.codec.RotUrlCodec;
import com.zaldeto.reader.me.mapping.BindMobileParam;
import com.zaldeto.reader.me.mapping.BindMobileResult;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;
import com.zaldeto.reader.me.mapping.GetMobileCodeParam;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.task.TaskHandler;
import com.zaldeto.reader.me.ui.commonview.ClearEditText;

/**
 *  绑定手机（1）
 */
public class BindPhoneActivity extends BaseToolbarFragmentActivity implements View.OnClickListener {
    public static final String LOG_TAG = "BindPhoneActivity";
    private ClearEditText phoneInput;
    private EditText verifyCodeInput;
    private TextView sendCodeButton;
    private TextView nextButton;
    /**
     * Holds the dialog of the request started last; sendVerifyCode and bindPhone each overwrite
     * it.
     */
    private Dialog loadingDialog;
    /**
     * Created lazily by startCountDown after the first successful code request and reused after
     * that.
     */
    private BindPhoneCodeTimer countDownTimer;
    private static long COUNTDOWN_INTERVAL = 1000L;
    /**
     * Duration and step together give about 30 one-second label updates on the send button.
     */
    private static long COUNTDOWN_DURATION = 30000L;
    /**
     * Stays hidden until a bind request fails; the failure callback then fills it with the
     * server's reason.
     */
    private TextView verifyCodeErrorHint;
    /**
     * A single watcher instance is attached to both input fields, so a change to either field
     * re-evaluates the next button.
     */
    private PhoneInputWatcher inputWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getResources().getString(R.string.bind_phone_tool_bar_title));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public void initViews() {
        nextButton = (TextView) findViewById(R.id.tv_bind_phone_next);
        sendCodeButton = (TextView) findViewById(R.id.tv_send_security_code);
        phoneInput = (ClearEditText) findViewById(R.id.et_phone);
        verifyCodeInput = (EditText) findViewById(R.id.et_phone_verify_code);
        verifyCodeErrorHint = (TextView) findViewById(R.id.tv_verify_code_error_hint);
    }

    @Override
    public void initData() {
        nextButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        inputWatcher = new PhoneInputWatcher();
        phoneInput.addTextChangedListener(inputWatcher);
        verifyCodeInput.addTextChangedListener(inputWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_bind_phone_next:   /* 下一步按钮 */
                String phoneString = phoneInput.getText().toString().trim();
                String verifyCode = verifyCodeInput.getText().toString().trim();
                // The trimmed code is passed through RotUrlCodec.shortHashSuffix before it goes
                // into the request; validateVerifyCode below still checks the raw trimmed code.
                String urlEncodeString = RotUrlCodec.shortHashSuffix(verifyCode);
                boolean isValid = false;
                // The phone is checked first and the code only if the phone passes, so the user
                // sees at most one error toast per tap.
                isValid = validatePhone(phoneString);
                if (isValid) {
                    isValid = validateVerifyCode(verifyCode);
                    if (isValid) {
                        bindPhone(phoneString, urlEncodeString);
                    }
                }
                break;
            case R.id.tv_send_security_code:    /* 获取验证码按钮 */
                // Requesting a code needs only a valid phone number; the code field is not looked
                // at here.
                String phoneString2 = phoneInput.getText().toString().trim();
                if (validatePhone(phoneString2)) {
                    sendVerifyCode(phoneString2);
                }
                break;
        }
    }

    /**
     * 验证电话输入框内容,电话号码是否为空及电话号码是否符合规则
     * @param phoneString
     * @return true:验证通过; false:验证失败
     */
    public boolean validatePhone(String phoneString) {
        boolean isValid = false;
        // An empty field gets its own message before the format check; UiHelper.isPhoneNumber
        // alone decides what a valid number is.
        if (TextUtils.isEmpty(phoneString)) {
            ToastUtils.showToast(ZaldeToApplication.getContext(), getResources().getString(R.string.bind_phone_et_phone_is_null_hint_text));
            UiHelper.moveCursorToEnd(phoneInput);
        } else {
            if (UiHelper.isPhoneNumber(phoneString)) {
                isValid = true;
            } else {
                ToastUtils.showToast(ZaldeToApplication.getContext(), getResources().getString(R.string.bind_phone_et_phone_is_error_hint_text));
                UiHelper.moveCursorToEnd(phoneInput);
            }
        }
        return isValid;
    }

    /**
     * 验证验证码输入框内容,是否为空及验证码长度是否符合要求
     * @param verifyCode
     * @return true:验证通过; false:验证失败
     */
    public boolean validateVerifyCode(String verifyCode) {
        boolean isValid = false;
        if (TextUtils.isEmpty(verifyCode)) {
            UiHelper.moveCursorToEnd(verifyCodeInput);
            ToastUtils.showToast(ZaldeToApplication.getContext(), getResources().getString(R.string.bind_phone_et_verifycode_is_null_hint_text));
        } else {
            // Only a minimum length is enforced: five characters are rejected, six or more are
            // accepted. The watcher applies the same threshold.
            if (verifyCode.length() >= 6) {
                isValid = true;
            } else {
                UiHelper.moveCursorToEnd(verifyCodeInput);
                ToastUtils.showToast(ZaldeToApplication.getContext(), getResources().getString(R.string.bind_phone_et_verifycode_is_less_hint_text));
            }
        }
        return isValid;
    }

    /**
     * 发送手机验证码
     * @param phoneString 手机号码
     */
    public void sendVerifyCode(String phoneString) {
        // When no network is available, only a toast is shown: no dialog opens and no request is
        // made.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(ZaldeToApplication.getContext(), R.string.network_unavailable_try_again_later);
        } else {
            loadingDialog = LoadingDialogUtils.createCancelableLoadingDialog(this);
            loadingDialog.show();
            GetMobileCodeParam param = new GetMobileCodeParam();
            param.mobile = phoneString;
            // The type value "bindMobile" is sent with the number, which tells the server which
            // purpose the code is for.
            param.type = "bindMobile";
            HttpResponseListener<CommonNoDataResult> responseListener = new HttpResponseListener<CommonNoDataResult>(CommonNoDataResult.class, new HttpResponseListener.ResponseCallback() {
                @Override
                public void onSuccessResponse(Object data) {
                    handleSuccess((CommonNoDataResult)data);
                }

                public void handleSuccess(CommonNoDataResult result) {
                    // The countdown, the dialog dismissal and the "code sent" toast depend on a
                    // non-null result with non-null dataJson; otherwise this callback does
                    // nothing.
                    if (result != null && result.dataJson != null) {
                        // 开始倒计时
                        startCountDown();
                        LoadingDialogUtils.dismissDialog(loadingDialog);
                        ToastUtils.showToast(ZaldeToApplication.getContext(), getResources().getString(R.string.bind_phone_et_verifycode_send_hint_text));
                    }
                }

                @Override
                public void onFailedResponse(HttpBaseFailedResult result) {
                    DebugLog.info(LOG_TAG, "result: " + result.toString());
                    // Every failure closes the dialog and shows the server's reason as a toast,
                    // whatever the status code.
                    LoadingDialogUtils.dismissDialog(loadingDialog);
                    ToastUtils.showToast(ZaldeToApplication.getContext(), result.getReason());
                }
            });
            AccountApi.getMobileCode(responseListener, this, param);
        }
    }

    /**
     * 绑定手机
     * @param phoneString
     * @param verifyCode
     */
    public void bindPhone(String phoneString, String verifyCode) {
        // The same network gate as sendVerifyCode: with no connection, only a toast is shown and
        // nothing is sent.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(ZaldeToApplication.getContext(),
                    R.string.network_unavailable_try_again_later);
        } else {
            loadingDialog = LoadingDialogUtils.createCancelableLoadingDialog(this);
            loadingDialog.show();
            BindMobileParam param = new BindMobileParam();
            param.mobile = phoneString;
            // The code passed in here is the value already transformed by RotUrlCodec in onClick,
            // not the text the user typed.
            param.code = verifyCode;
            HttpResponseListener<BindMobileResult> responseListener = new HttpResponseListener<BindMobileResult>(BindMobileResult.class, new HttpResponseListener.ResponseCallback() {
                @Override
                public void onSuccessResponse(Object data) {
                    handleSuccess((BindMobileResult) data);
                }

                public void handleSuccess(BindMobileResult bindResult) {
                    DebugLog.info(LOG_TAG, "result: " + bindResult.toString());
                    // The dialog is closed before the result is checked, so it closes even when
                    // dataJson is missing.
                    LoadingDialogUtils.dismissDialog(loadingDialog);
                    if (bindResult != null && bindResult.dataJson != null) {
                        // The response's dataJson is a full UserInfor, which is handed on as the
                        // new account record.
                        UserInfor userInfor = bindResult.dataJson;
                        BindPhoneActivity.this.onBindPhoneSuccess(userInfor);
                    }
                }

                @Override
                public void onFailedResponse(HttpBaseFailedResult result) {
                    DebugLog.info(LOG_TAG, "result: " + result.getReason());
                    // Bind failures show the reason inline in the hint view, not as a toast,
                    // unlike the code request.
                    verifyCodeErrorHint.setText(result.getReason());
                    verifyCodeErrorHint.setVisibility(View.VISIBLE);
                    // Emptying the code field fires PhoneInputWatcher, which disables the next
                    // button until six characters are typed again.
                    verifyCodeInput.setText("");
                    LoadingDialogUtils.dismissDialog(loadingDialog);
                }
            });
            AccountApi.bindMobile(responseListener, this, param);
        }
    }

    /**
     * 绑定手机成功
     * @param userInfor
     */
    public void onBindPhoneSuccess(UserInfor userInfor) {
        UserDataStore userDataStore = UserDataStore.getInstance();
        // The stored user info is replaced whole by the server's copy, not patched field by field
        // as the email screen does.
        userDataStore.saveUserInfor(userInfor);
        ToastUtils.showToast(ZaldeToApplication.getContext(), getResources().getString(R.string.bind_phone_bind_success_hint_text));
        // BindPhone2Activity opens without finishing this activity, so going back returns here.
        ActivityUtils.startActivity(this, BindPhone2Activity.class);
        // TaskHandler is notified after the record is saved and the next screen is launched.
        TaskHandler.ins().onBindPhone();
    }

    /**
     * An inner class, so its callbacks can update sendCodeButton directly.
     */
    class BindPhoneCodeTimer extends CountDownTimer {
        public BindPhoneCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setText(getResources().getString(R.string.bind_phone_security_code_btn_text));
            sendCodeButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setEnabled(false);
            // Integer division truncates, so 29999 ms left shows "29S" and 999 ms left shows "0S";
            // the button is disabled again on every tick.
            sendCodeButton.setText(String.format("%sS", millisUntilFinished / COUNTDOWN_INTERVAL));
        }
    }

    /**
     * 开始倒计时
     */
    public void startCountDown() {
        // The first call builds the timer with the 30-second duration and 1-second step; later
        // calls start the same object again.
        if (countDownTimer == null) {
            countDownTimer = new BindPhoneCodeTimer(COUNTDOWN_DURATION, COUNTDOWN_INTERVAL);
        }
        countDownTimer.start();
    }

    /**
     * Only afterTextChanged does any work; it re-reads both fields and ignores the Editable it is
     * given, which is why one instance can serve both inputs.
     */
    public class PhoneInputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String phoneString = phoneInput.getText().toString().trim();
            String verifyCode = verifyCodeInput.getText().toString().trim();
            // The next button is enabled only when the trimmed phone is non-empty and the trimmed
            // code has at least six characters. For example, phone "138" with code "123456"
            // enables it, and the same phone with "12345" disables it. The phone format is checked
            // only later, in onClick.
            if (!TextUtils.isEmpty(phoneString)) {
                if (!TextUtils.isEmpty(verifyCode)) {
                    if (verifyCode.length() >= 6) {
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                    }
                } else {
                    nextButton.setEnabled(false);
                }
            } else {
                nextButton.setEnabled(false);
            }
        }
    }
}
