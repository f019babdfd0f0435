/*
 * Binds an email address to the signed-in account in two server steps: request a verification code
 * for the typed address, then submit the address with that code. Button clicks go through onClick,
 * which runs validateEmail and validateVerifyCode before sendVerifyCode or verifyCodeAndBind start
 * an HTTP request. A successful code request starts a 30-second countdown that locks the send
 * button. A successful bind writes the new email into the locally stored user info and opens
 * BindEmail2Activity. Both requests share one loading dialog field, which their callbacks dismiss.
 */
package com.zaldeto.reader.me.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.UiHelper;
import com.zaldeto.baselib.utils.network.JsonResultParser;
import com.zaldeto.baselib.utils.network.http.HttpExecutor;
import com.zaldeto.baselib.utils.network.http.HttpRequest;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.mapping.BindEmailCheckVerifyCodeParam;
import com.zaldeto.reader.me.mapping.BindEmailGetVerifyCodeParam;
import com.zaldeto.reader.me.mapping.BindEmailGetVerifyCodeResult;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.ui.commonview.ClearEditText;

/**
 * Function: 绑定邮箱
 */
public class BindEmailActivity extends BaseToolbarFragmentActivity implements View.OnClickListener {
    public static final String LOG_TAG = "BindEmailActivity";
    private ClearEditText emailInput;
    private EditText verifyCodeInput;
    private TextView sendCodeButton;
    private TextView nextButton;
    /**
     * Holds the dialog of whichever request was started last; sendVerifyCode and verifyCodeAndBind
     * each overwrite it, and their callbacks dismiss whatever it points to at that moment.
     */
    private Dialog loadingDialog;
    private ProgressDialog progressDialog;
    /**
     * Created lazily by startCountDown on the first successful code request and reused for every
     * later one.
     */
    private BindEmailCodeTimer countDownTimer;
    /**
     * With a 30000 ms duration and 1000 ms steps, the send button counts down for about 30
     * seconds, one label update per second.
     */
    private static long COUNTDOWN_INTERVAL = 1000L;
    private static long COUNTDOWN_DURATION = 30000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getResources().getString(R.string.bind_email_tool_bar_title));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bind_email;
    }

    @Override
    public void initViews() {
        emailInput = (ClearEditText) findViewById(R.id.et_email);
        verifyCodeInput = (EditText) findViewById(R.id.et_email_verify_code);
        nextButton = (TextView) findViewById(R.id.tv_bind_email_next);
        sendCodeButton = (TextView) findViewById(R.id.tv_send_security_code);
    }

    @Override
    public void initData() {
        nextButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_bind_email_next:   /* 下一步按钮 */
                // Both inputs are trimmed, so spaces typed around the address or the code are
                // never sent.
                String email = emailInput.getText().toString().trim();
                String verifyCode = verifyCodeInput.getText().toString().trim();
                boolean isValid = false;
                // The email is checked first and the code only if the email passes, so the user
                // sees at most one error toast per tap.
                isValid = validateEmail(email);
                if (isValid) {
                    isValid = validateVerifyCode(verifyCode);
                    if (isValid) {
                        this.verifyCodeAndBind(email, verifyCode);
                    }
                }
                break;
            case R.id.tv_send_security_code:    /* 获取验证码按钮 */
                // Requesting a code needs only a valid email; the code field is not looked at
                // here.
                String email2 = emailInput.getText().toString().trim();
                if (validateEmail(email2)) {
                    sendVerifyCode(email2);
                }
                break;
        }
    }

    /**
     * 验证邮箱输入框内容,邮箱是否为空及邮箱是否符合规则
     * @param email
     * @return true:验证通过; false:验证失败
     */
    public boolean validateEmail(String email) {
        boolean isValid = false;
        // An empty address gets its own message before the format check runs, and the cursor is
        // put back in the email field so the user can correct it.
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showToast(ZaldeToApplication.getContext(), getResources().getString(R.string.bind_email_et_email_is_null_hint_text));
            UiHelper.moveCursorToEnd(emailInput);
        } else {
            // UiHelper.isEmail decides what counts as a well-formed address; this method adds no
            // extra rule of its own.
            if (UiHelper.isEmail(email)) {
                isValid = true;
            } else {
                ToastUtils.showToast(ZaldeToApplication.getContext(), getResources().getString(R.string.bind_email_et_email_is_error_hint_text));
                UiHelper.moveCursorToEnd(emailInput);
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
            ToastUtils.showToast(ZaldeToApplication.getContext(), getResources().getString(R.string.bind_email_et_verifycode_is_null_hint_text));
        } else {
            // Only a minimum length is enforced: "12345" is rejected, while "123456" and "1234567"
            // both pass. The characters themselves are not checked.
            if (verifyCode.length() >= 6) {
                isValid = true;
            } else {
                UiHelper.moveCursorToEnd(verifyCodeInput);
                ToastUtils.showToast(ZaldeToApplication.getContext(), getResources().getString(R.string.bind_email_et_verifycode_is_less_hint_text));
            }
        }
        return isValid;
    }

    /**
     * 发送邮箱验证码
     * @param email 邮箱地址
     */
    public void sendVerifyCode(String email) {
            // The dialog is cancelable, so the user can close it without stopping the request; the
            // callbacks still run when the response arrives.
            loadingDialog = LoadingDialogUtils.createCancelableLoadingDialog(this);
            loadingDialog.show();
            // The request body is the JSON form of a parameter object that carries only the email.
            HttpRequest httpRequest = new HttpRequest(ServerUrls.emailCodeUrl);
            BindEmailGetVerifyCodeParam param = new BindEmailGetVerifyCodeParam();
            param.email = email;
            String jsonParams = JsonUtils.toJsonString(param);
            // The listener and the parser policy set further down both name
            // BindEmailGetVerifyCodeResult, so onSuccessResponse can safely cast its data to that
            // type.
            httpRequest.setListener(new HttpResponseListener(BindEmailGetVerifyCodeResult.class, new HttpResponseListener.ResponseCallback() {
                @Override
                public void onSuccessResponse(Object data) {
                    handleSuccess((BindEmailGetVerifyCodeResult) data);
                }

                @Override
                public void onFailedResponse(HttpBaseFailedResult result) {
                    DebugLog.info(LOG_TAG, "result: " + result.toString());
                    // The dialog is dismissed before the status-code check, so every failure
                    // closes it; only the toast is skipped when the status code is 10001.
                    LoadingDialogUtils.dismissDialog(loadingDialog);
                    if (result.getStatusCode() != 10001) {
                        ToastUtils.showToast(ZaldeToApplication.getContext(), result.getReason());
                    }
                }

                public void handleSuccess(BindEmailGetVerifyCodeResult result) {
                    // The countdown, the dialog dismissal and the "code sent" toast all depend on
                    // a non-null result with non-null dataJson; otherwise this callback does
                    // nothing.
                    if (result != null && result.dataJson != null) {
                        // 开始倒计时
                        startCountDown();
                        LoadingDialogUtils.dismissDialog(loadingDialog);
                        ToastUtils.showToast(ZaldeToApplication.getContext(), getResources().getString(R.string.bind_email_et_verifycode_send_hint_text));
                    }
                }
            }));
            httpRequest.setPolicy(new JsonResultParser(BindEmailGetVerifyCodeResult.class));
            // The request runs through the shared executor, built from the application context and
            // not from the activity.
            HttpExecutor.getInstance(ZaldeToApplication.getContext()).execute(httpRequest, jsonParams);
    }

    /**
     * 校验验证码并绑定邮箱
     * @param email
     * @param verifyCode
     */
    public void verifyCodeAndBind(String email, String verifyCode) {
            loadingDialog = LoadingDialogUtils.createCancelableLoadingDialog(this);
            loadingDialog.show();
            // This request carries the email and the code together; the server checks both at
            // once.
            HttpRequest httpRequest = new HttpRequest(ServerUrls.bindEmailUrl);
            BindEmailCheckVerifyCodeParam param = new BindEmailCheckVerifyCodeParam();
            param.email = email;
            param.code = verifyCode;
            String jsonParams = JsonUtils.toJsonString(param);
            httpRequest.setListener(new HttpResponseListener(BindEmailGetVerifyCodeResult.class, new HttpResponseListener.ResponseCallback() {
                @Override
                public void onSuccessResponse(Object data) {
                    handleSuccess((BindEmailGetVerifyCodeResult) data);
                }

                @Override
                public void onFailedResponse(HttpBaseFailedResult result) {
                    DebugLog.info(LOG_TAG, "result: " + result.toString());
                    // For any failure except status code 10001, the reason is shown and the code
                    // field is emptied so the user has to type a fresh code.
                    if (result.getStatusCode() != 10001) {
                        ToastUtils.showToast(ZaldeToApplication.getContext(), result.getReason());
                        verifyCodeInput.setText("");
                    }
                    // Dismissal sits outside the status-code check, so the dialog closes for every
                    // failure, 10001 included.
                    LoadingDialogUtils.dismissDialog(loadingDialog);
                }

                public void handleSuccess(BindEmailGetVerifyCodeResult result) {
                    // The loading dialog is not dismissed here; onBindEmailSuccess closes it as
                    // its first step.
                    if (result != null && result.dataJson != null) {
                        onBindEmailSuccess();
                    }
                }
            }));
            httpRequest.setPolicy(new JsonResultParser(BindEmailGetVerifyCodeResult.class));
            HttpExecutor.getInstance(ZaldeToApplication.getContext()).execute(httpRequest, jsonParams);
    }

    /**
     * 绑定邮箱成功
     */
    public void onBindEmailSuccess() {
        LoadingDialogUtils.dismissDialog(loadingDialog);
        UserDataStore userDataStore = UserDataStore.getInstance();
        // The stored user info is read, changed and saved back, so fields other than email keep
        // their current values.
        UserInfor tempUserInfor = userDataStore.getUserInfor();
        // The email is read from the input field when the response arrives, trimmed the same way
        // as in onClick; it is not taken from the request parameter.
        tempUserInfor.email = emailInput.getText().toString().trim();
        userDataStore.saveUserInfor(tempUserInfor);
        ToastUtils.showToast(ZaldeToApplication.getContext(), getResources().getString(R.string.bind_email_bind_success_hint_text));
        // The next screen opens without finishing this activity, so going back returns here.
        ActivityUtils.startActivity(BindEmailActivity.this, BindEmail2Activity.class);
    }

    /**
     * An inner class, so its callbacks can reach sendCodeButton directly; CountDownTimer delivers
     * both callbacks on the thread that started it.
     */
    class BindEmailCodeTimer extends CountDownTimer {
        public BindEmailCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button gets its original label back and can be tapped
            // again.
            sendCodeButton.setText(getResources().getString(R.string.bind_email_security_code_btn_text));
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
        // One timer per activity: the first call builds it with the 30-second duration and
        // 1-second step, and later calls start that same object again.
        if (countDownTimer == null) {
            countDownTimer = new BindEmailCodeTimer(COUNTDOWN_DURATION, COUNTDOWN_INTERVAL);
        }
        countDownTimer.start();
    }
}
