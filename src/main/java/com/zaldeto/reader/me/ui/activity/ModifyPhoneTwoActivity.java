package com.zaldeto.reader.me.ui.activity;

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
import com.zaldeto.baselib.utils.UiHelper;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.api.AccountApi;
import com.zaldeto.reader.me.codec.RotUrlCodec;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;
import com.zaldeto.reader.me.mapping.GetMobileCodeParam;
import com.zaldeto.reader.me.mapping.ModifyMobileParam;
import com.zaldeto.reader.me.mapping.ModifyMobileResult;

/**
 * Description: 更改手机号码 第二步 填写新手机号码，输入验证码
 */
public class ModifyPhoneTwoActivity extends BaseToolbarFragmentActivity implements View.OnClickListener {

    /** 旧的验证码*/
    public static final String EXTRA_OLD_VERIFY_CODE = "oldverifycode";

    /**倒计时的时间间隔*/
    private static long TICK_INTERVAL_MS = 1 * 1000;
    /**发送验证码的倒计时时间 30s*/
    private static long COUNTDOWN_TOTAL_MS = 30 * TICK_INTERVAL_MS;

    /** 为发送验证码定时的倒计时器*/
    private ResendCountDownTimer resendTimer;

    /** 输入新手机号码的EditText*/
    private EditText newPhoneInput;
    /** 输入验证码的EditText*/
    private EditText verifyCodeInput;
    /** 发送验证码的TextView*/
    private TextView sendCodeButton;

    /** 修改失败时显示错误信息的TextView*/
    private TextView errorHintView;

    /** 完成操作的TextView*/
    private TextView finishButton;

    /** 旧的绑定验证码*/
    private String oldBindCode;

    /** 新手机号码*/
    private String newPhone;

    /** 设置完成按钮是否可用的监听器 */
    private SubmitButtonWatcher submitButtonWatcher;

    /**
     * Created while the activity is constructed, so it posts to the main thread. It is used only
     * to run the delayed finish() after a successful change.
     */
    Handler mainHandler = new Handler();

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getResources().getString(R.string.modify_phone_tool_bar_title));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_modify_phone_two;
    }

    @Override
    public void initViews() {
        newPhoneInput = (EditText) findViewById(R.id.et_new_phone);
        verifyCodeInput = (EditText) findViewById(R.id.et_phone_verify_code);
        sendCodeButton = (TextView) findViewById(R.id.tv_send_verify_code);
        errorHintView = (TextView) findViewById(R.id.tv_verify_code_error_hint);
        finishButton = (TextView) findViewById(R.id.tv_modify_phone_finish);

        loadIntentData();
    }

    /**
     * 加载意图数据
     */
    public void loadIntentData(){
        oldBindCode = getIntent().getStringExtra(EXTRA_OLD_VERIFY_CODE);
        // newPhone starts as the field's initial text and is refreshed only by a send-code click.
        // So the finish step submits the number captured at the last send, not whatever the field
        // holds now.
        newPhone = newPhoneInput.getText().toString().trim();
    }


    @Override
    public void initData() {
        sendCodeButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);

        // The same watcher is attached to both fields, so an edit in either one re-checks the
        // finish button.
        submitButtonWatcher = new SubmitButtonWatcher();
        newPhoneInput.addTextChangedListener(submitButtonWatcher);
        verifyCodeInput.addTextChangedListener(submitButtonWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // 发送验证码
            case R.id.tv_send_verify_code:
                // Re-read and saved here so the number that received the code is the one validated
                // and submitted on finish.
                newPhone = newPhoneInput.getText().toString().trim();
                if(validatePhone(newPhone)){
                    requestVerifyCode(newPhone);
                }
                break;
            // 确认修改手机号码
            case R.id.tv_modify_phone_finish:
                // Validates the saved newPhone, not the current field contents.
                if(validatePhone(newPhone)){
                    String enteredVerifyCode = verifyCodeInput.getText().toString().trim();

                    if(TextUtils.isEmpty(enteredVerifyCode)){
                        ToastUtils.showToast(ZaldeToApplication.getAppContext(), getResources().getString(R.string.modify_phone_et_verifycode_is_null_hint_text));
                        UiHelper.moveCursorToEnd(verifyCodeInput);
                    }else if(enteredVerifyCode.length()<6){
                        ToastUtils.showToast(ZaldeToApplication.getAppContext(), getResources().getString(R.string.modify_phone_et_verifycode_is_less_hint_text));
                        UiHelper.moveCursorToEnd(verifyCodeInput);
                    }else{
                        // The extra is null when the caller did not pass it; TextUtils.isEmpty
                        // treats null and "" alike, so either blocks the submit.
                        if(TextUtils.isEmpty(oldBindCode)){
                            ToastUtils.showToast(ZaldeToApplication.getAppContext(), getResources().getString(R.string.modify_phone_old_phone_is_blank_hint));
                        }else{
                            // 提交前对验证码进行编码
                            String newCode = RotUrlCodec.shortHashSuffix(enteredVerifyCode);
                            submitModifyPhone(newPhone, oldBindCode, newCode);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 更改手机号码
     */
    public void submitModifyPhone(String newmobile, String bindcode, String newcode){
        // dialog is a shared field, also set by requestVerifyCode. Every callback path below
        // dismisses it.
        dialog = LoadingDialogUtils.createCancelableLoadingDialog(this);
        dialog.show();

        ModifyMobileParam param = new ModifyMobileParam();
        param.newmobile = newmobile;
        param.bindcode = bindcode;
        param.code = newcode;

        AccountApi.modifyMobile(new HttpResponseListener<ModifyMobileResult>(ModifyMobileResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object result) {
                handleSuccess((ModifyMobileResult) result);
            }

            public void handleSuccess(ModifyMobileResult result) {
                LoadingDialogUtils.dismissDialog(dialog);
                ToastUtils.showToast(ZaldeToApplication.getAppContext(), getResources().getString(R.string.bind_phone_et_verifycode_send_hint_text));
                // The success toast and the finish only happen when the response carries dataJson.
                // Otherwise the dialog closes and the screen stays open.
                if (result != null && result.dataJson != null) {
                    UserDataStore.getInstance().saveUserInfor(result.dataJson);
                    ToastUtils.showToast(ZaldeToApplication.getAppContext(), getResources().getString(R.string.modify_phone_modify_success_text));
                    // finish() runs 200 ms after the success toast is queued.
                    mainHandler.postDelayed(new Runnable() { // 200ms后关闭当前Activity
                        @Override
                        public void run() {
                            ModifyPhoneTwoActivity.this.finish();
                        }
                    }, 200);
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                DebugLog.info(TAG, "result: " + result.toString());
                LoadingDialogUtils.dismissDialog(dialog);
                // Unlike the code request, a failed change shows its reason inline in the hint
                // view rather than as a toast.
                errorHintView.setText(result.getReason());
                errorHintView.setVisibility(View.VISIBLE);
            }
        }), this, param);
    }

    /**
     * 验证手机号码是否正确
     * @param phone 用户输入的手机号码
     * @return true：合法，false：非法
     */
    public boolean validatePhone(String phone){
        // Besides returning the result, this shows a toast and moves the cursor to the end of the
        // phone field when the number is empty or rejected by UiHelper.isPhoneNumber.
        boolean isTrue = false;
        if(TextUtils.isEmpty(phone)){
            ToastUtils.showToast(ZaldeToApplication.getAppContext(), getResources().getString(R.string.bind_phone_et_phone_is_null_hint_text));
            UiHelper.moveCursorToEnd(newPhoneInput);
        }else if(!UiHelper.isPhoneNumber(phone)){
            ToastUtils.showToast(ZaldeToApplication.getAppContext(), getResources().getString(R.string.bind_phone_et_phone_is_error_hint_text));
            UiHelper.moveCursorToEnd(newPhoneInput);
        }else{
            isTrue = true;
        }

        return isTrue;
    }

    /**
     * 请求获取验证码
     */
    public void requestVerifyCode(String mobile){
        dialog = LoadingDialogUtils.createCancelableLoadingDialog(this);
        dialog.show();

        GetMobileCodeParam param = new GetMobileCodeParam();
        param.mobile = mobile;
        // Sent as the request type for a code that is used to change the mobile number.
        param.type = "modifyMobile";

        AccountApi.getMobileCode(new HttpResponseListener<CommonNoDataResult>(CommonNoDataResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object result) {
                handleSuccess((CommonNoDataResult) result);
            }

            public void handleSuccess(CommonNoDataResult result) {
                LoadingDialogUtils.dismissDialog(dialog);
                ToastUtils.showToast(ZaldeToApplication.getAppContext(), getResources().getString(R.string.bind_phone_et_verifycode_send_hint_text));
                // The "sent" toast is shown on any success response, but the countdown only starts
                // when dataJson is present.
                if (result != null && result.dataJson != null) {
                    // 发送验证码成功，开始倒计时
                    startCountDown();
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                DebugLog.info(TAG, "result: " + result.toString());
                LoadingDialogUtils.dismissDialog(dialog);
                ToastUtils.showToast(ZaldeToApplication.getAppContext(), result.getReason());
            }
        }), this, param);
    }

    /*********重发验证码的定时器 !!!START!!!***************************************************************/

    /**
     * 倒计时开始
     */
    public void startCountDown(){
        // Created once and reused: later successful sends call start() on the same timer.
        if(resendTimer == null){
            resendTimer = new ResendCountDownTimer(COUNTDOWN_TOTAL_MS, TICK_INTERVAL_MS);
        }
        resendTimer.start();
    }

    /**
     * 重新发送验证码的定时器
     */
    class ResendCountDownTimer extends CountDownTimer{
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Callback fired when the time is up.
         */
        @Override
        public void onFinish() {
            sendCodeButton.setText(getResources().getString(R.string.bind_phone_security_code_btn_text));
            sendCodeButton.setEnabled(true);
        }

        /**
         * Callback fired on regular interval.
         *
         * @param millisUntilFinished The amount of time until finished.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // The button is disabled on each tick rather than at start(), so it stays disabled
            // until onFinish re-enables it.
            sendCodeButton.setEnabled(false);
            // Remaining seconds are floored by integer division, e.g. 29400 ms left / 1000 shows
            // "29S".
            sendCodeButton.setText(String.format("%sS", millisUntilFinished/TICK_INTERVAL_MS));
        }
    }
    /*********重发验证码的定时器 !!!END!!!***************************************************************/

    /**
     * Description: 根据新手机号码和验证码的输入设置完成按钮是否可用
     */
    public class SubmitButtonWatcher implements TextWatcher {

        /**
         * This method is called to notify you that, within <code>s</code>,
         * the <code>count</code> characters beginning at <code>start</code>
         * are about to be replaced by new text with length <code>after</code>.
         * It is an error to attempt to make changes to <code>s</code> from
         * this callback.
         *
         * @param s
         * @param start
         * @param count
         * @param after
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * This method is called to notify you that, within <code>s</code>,
         * the <code>count</code> characters beginning at <code>start</code>
         * have just replaced old text that had length <code>before</code>.
         * It is an error to attempt to make changes to <code>s</code> from
         * this callback.
         *
         * @param s
         * @param start
         * @param before
         * @param count
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * This method is called to notify you that, somewhere within
         * <code>s</code>, the text has been changed.
         * It is legitimate to make further changes to <code>s</code> from
         * this callback, but be careful not to get yourself into an infinite
         * loop, because any changes you make will cause this method to be
         * called again recursively.
         * (You are not told where the change took place because other
         * afterTextChanged() methods may already have made other changes
         * and invalidated the offsets.  But if you need to know here,
         * you can use {@link Spannable#setSpan} in {@link #onTextChanged}
         * to mark your place and then look up from here where the span
         * ended up.
         *
         * @param s
         */
        @Override
        public void afterTextChanged(Editable s) {
            // Both fields are read, whichever one changed, because one watcher instance serves
            // both. Empty or whitespace-only text counts as empty after trim().
            String phoneText = newPhoneInput.getText().toString().trim();
            String verifyCodeText = verifyCodeInput.getText().toString().trim();
            // 两者都有值且验证码不少于六位
            if(!TextUtils.isEmpty(phoneText) && !TextUtils.isEmpty(verifyCodeText) && verifyCodeText.length()>=6){
                finishButton.setEnabled(true);
            }else{
                finishButton.setEnabled(false);
            }
        }
    }
}
