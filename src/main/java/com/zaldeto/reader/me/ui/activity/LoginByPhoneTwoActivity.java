/*
 * Runs the second step of phone-number login. It takes the number from the launching intent, asks
 * the server to send a one-time code, and logs in as soon as the code box holds six characters.
 * The box can be filled by hand, or by a content observer on the SMS provider that takes the
 * newest unread message containing one of two marker strings and pulls a six-character run out of
 * it. Filling the box this way fires the same text watcher that starts login. After each
 * successful send, a countdown timer locks the resend button for thirty seconds. On login success
 * the account is stored, a broadcast named by the caller's "flag" extra may be sent, and the
 * screen closes; onDestroy releases the observer and the timer.
 */
package com.zaldeto.reader.me.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.baselib.utils.UiHelper;

import com.zaldeto.baselib.utils.LoadingDialogUtils;

import com.zaldeto.baselib.utils.DebugLog;

import com.zaldeto.baselib.utils.DeviceUtils3;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.PermissionUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.me.logic.api.RequestManager;
import com.zaldeto.reader.me.logic.crypto.CryptoUtils;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;
import com.zaldeto.reader.me.mapping.GetMobileCodeParam;
import com.zaldeto.reader.me.mapping.LoginByMobileParam;
import com.zaldeto.reader.me.mapping.LoginByMobileResult;
import com.zaldeto.reader.me.ui.commonview.PasswordInputView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginByPhoneTwoActivity extends BaseToolbarFragmentActivity {

    /**
     * Intent extra key for the phone number; initData reads it once, and both the code request and
     * the login request then use it.
     */
    public final static String EXTRA_PHONE_NUMBER = "phoneNumber";

    private PasswordInputView verifyCodeInput;
    private TextView sendCodeButton;
    private String phoneNumber;
    /**
     * Action string taken from the "flag" extra. When it is non-empty it is broadcast after a
     * successful login, and when it equals "ACTION_READER_LOGIN" pressing back sends it with a
     * cancel extra.
     */
    private String sourceAction;
    private SmsObserver smsObserver;
    private ResendCountDownTimer resendTimer;
    /**
     * Tick length and total countdown length: 30000 / 1000 gives thirty ticks, and onTick divides
     * the remaining millis by the tick, so 29000 is shown as 29.
     */
    private static long TICK_INTERVAL_MILLIS = 1000;
    private static long COUNTDOWN_MILLIS = 30000;
    /**
     * Handler created with the activity and used only to delay finish() after a successful login.
     */
    private Handler handler = new Handler();
    private InputMethodManager inputMethodManager;
    private ImageView closeButton;
    private TextView phoneNumberView;
    private TextView errorHintView;

    /**
     * Runtime permission that the inbox query in SmsObserver depends on.
     */
    private static final String READ_SMS_PERMISSION = "android.permission.READ_SMS";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login_by_phone_two;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the inherited toolbar area and stretches the window to full size, so only the
        // layout's own views, including its close button, are shown.
        hideViews(topView);

        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void initViews() {
        closeButton = (ImageView) findViewById(R.id.iv_close);
        phoneNumberView = (TextView) findViewById(R.id.tv_phone_number);
        sendCodeButton = (TextView) findViewById(R.id.tv_send_verify_code);
        verifyCodeInput = (PasswordInputView) findViewById(R.id.verifyCodeInputView);
        errorHintView = (TextView) findViewById(R.id.tv_verify_code_error_hint);

        // Focusing the code box brings up the keyboard straight away.
        UiHelper.showKeyboardOnFocus(verifyCodeInput);

        // Listeners are attached only after every view field above is set, because they
        // dereference those fields.
        initListeners();
    }

    public void initListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resends the code to the stored number; that field is assigned in initData.
                sendVerifyCode(phoneNumber);
            }
        });

        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Login fires whenever the text length is exactly six, whether the code was typed,
                // pasted or filled by SmsObserver. Clearing the box after a failed login gives
                // length 0, so it does not trigger a new attempt.
                if (charSequence.toString().length() == 6) {
                    login(phoneNumber);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Order matters here: the permission prompt and observer registration come first, then the
     * extras fill phoneNumber and sourceAction, and only then is the first code requested with
     * that number.
     */
    public void initData() {
        requestSmsPermission();

        // The observer is registered on the whole sms tree with descendants included (true), so
        // new inbox rows also notify it.
        smsObserver = new SmsObserver(new Handler());
        getContentResolver()
                .registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);

        Intent intent = getIntent();
        if (intent != null) {
            phoneNumber = intent.getStringExtra(EXTRA_PHONE_NUMBER);
            sourceAction = intent.getStringExtra("flag");
            phoneNumberView.setText(phoneNumber);
        }

        sendVerifyCode(phoneNumber);
    }

    public void requestSmsPermission() {
        // Runtime permission requests exist only from API 23; on older releases the permission is
        // granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.requestPermission(this,READ_SMS_PERMISSION);
        }
    }

    public void sendVerifyCode(String phoneNumber) {
        // A new loading dialog replaces the inherited dialog field, and both callbacks dismiss
        // whatever that field holds when they run.
        dialog = LoadingDialogUtils.createDefaultLoadingDialog(this, false);
        dialog.show();

        GetMobileCodeParam param = new GetMobileCodeParam();
        param.mobile = phoneNumber;
        param.type = "quickLogin";

        HttpResponseListener<CommonNoDataResult> responseListener = new HttpResponseListener<>(
                CommonNoDataResult.class,
                new HttpResponseListener.ResponseCallback<CommonNoDataResult>() {
                    @Override
                    public void onSuccessResponse(CommonNoDataResult result) {
                        DebugLog.debug(TAG, "result: " + result.toString());
                        LoadingDialogUtils.dismissDialog(dialog);
                        // The toast, the countdown and the keyboard happen only when the reply
                        // carries data. A reply with null dataJson just closes the dialog and
                        // leaves the resend button as it was.
                        if (result != null && result.dataJson != null) {
                            ToastUtils.showToast(ZaldeToApplication.getContext(),
                                    getResources().getString(R.string.login_by_phone_get_verify_code_success));
                            startCountDown();
                            UiHelper.showKeyboardOnFocus(verifyCodeInput);
                        }
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult failedResult) {
                        DebugLog.debug(TAG, "result: " + failedResult.toString());
                        LoadingDialogUtils.dismissDialog(dialog);
                        // A failure shows the server's reason and starts no countdown, so the
                        // resend button stays usable.
                        ToastUtils.showToast(ZaldeToApplication.getContext(), failedResult.getReason());
                        UiHelper.showKeyboardOnFocus(verifyCodeInput);
                    }
                }
        );

        RequestManager.getMobileCode(responseListener, getApplicationContext(), param);
    }

    public void login(final String mobile) {
        if (!isFinishing() || Build.VERSION.SDK_INT >= 17 && !isDestroyed()) {
            dialog = LoadingDialogUtils.createDefaultLoadingDialog(this, false);
            dialog.show();
        }

        // The code is trimmed before it is encrypted, so stray spaces from pasting are not sent.
        String code = verifyCodeInput.getText().toString().trim();

        LoginByMobileParam param = new LoginByMobileParam();
        param.mobile = mobile;
        // Only the code goes through CryptoUtils; the number and the device fields below are sent
        // as read.
        param.code = CryptoUtils.encrypt(code);
        param.versionName = UiHelper.getVersionName(getApplicationContext());
        param.imei = DeviceUtils3.getImei(getApplicationContext());
        param.imsi = DeviceUtils3.getSubscriberId(getApplicationContext());
        param.osType = 0;
        param.osVersion = DeviceUtils3.getOsVersion();
        param.ipAddr = DeviceUtils3.getIpAddress(getApplicationContext());
        param.macAddr = DeviceUtils4.getMacAddress();
        param.brand = DeviceUtils3.getBrand();
        param.model = DeviceUtils3.getModel();
        param.screenWidth = DeviceUtils3.getScreenWidth(getApplicationContext());
        param.screenHeight = DeviceUtils3.getScreenHeight(getApplicationContext());
        param.lang = DeviceUtils3.getLanguage(getApplicationContext());

        HttpResponseListener<LoginByMobileResult> responseListener = new HttpResponseListener<>(
                LoginByMobileResult.class,
                new HttpResponseListener.ResponseCallback<LoginByMobileResult>() {
                    @Override
                    public void onSuccessResponse(LoginByMobileResult result) {
                        DebugLog.debug(TAG, "result: " + result.toString());
                        // The dialog is dismissed only while the activity is not finishing.
                        if (!isFinishing()) {
                            LoadingDialogUtils.dismissDialog(dialog);
                        }

                        if (result != null && result.dataJson != null) {
                            // The account is saved first, and the caller's broadcast goes out only
                            // after that.
                            UserAccountManager.getInstance().login(result.dataJson);
                            if (!TextUtils.isEmpty(sourceAction)) {
                                Intent intent = new Intent(sourceAction);
                                sendBroadcast(intent);
                            }

                            ToastUtils.showToast(ZaldeToApplication.getContext(),
                                    getResources().getString(R.string.login_by_phone_login_success));
                            // finish() runs 200 ms later on the activity's handler, not straight
                            // away.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 200);
                        }
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult failedResult) {
                        DebugLog.debug(TAG, "result: " + failedResult.toString());
                        if (!isFinishing()) {
                            LoadingDialogUtils.dismissDialog(dialog);
                        }

                        // Clearing the box lets the user enter a fresh code, and the error hint
                        // stays visible with the server's reason.
                        verifyCodeInput.setText("");
                        errorHintView.setText(failedResult.getReason());
                        errorHintView.setVisibility(View.VISIBLE);
                        UiHelper.showKeyboardOnFocus(verifyCodeInput);
                    }
                }
        );

        RequestManager.loginByMobile(responseListener, getApplicationContext(), param);
    }

    public void startCountDown() {
        // One timer is created lazily and reused, and start() is called on it after each
        // successful send.
        if (resendTimer == null) {
            resendTimer = new ResendCountDownTimer(COUNTDOWN_MILLIS, TICK_INTERVAL_MILLIS);
        }

        resendTimer.start();
    }

    /**
     * Countdown that keeps the resend button disabled and shows the seconds left, then restores
     * the "send again" label and re-enables the button when it finishes.
     */
    class ResendCountDownTimer extends CountDownTimer {

        public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setText(getResources().getString(R.string.login_by_phone_send_again));
            sendCodeButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // For example, onTick(15000) disables the button and formats 15000 / 1000 = 15 into
            // the label.
            sendCodeButton.setEnabled(false);
            sendCodeButton.setText(String.format(
                    getResources().getString(R.string.login_by_phone_send_again_d),
                    millisUntilFinished / TICK_INTERVAL_MILLIS
            ));
        }
    }

    /**
     * Watches the SMS provider and fills in the code from an incoming message. Its callbacks run
     * on the Handler passed to it, which initData creates.
     */
    class SmsObserver extends ContentObserver {

        private Cursor cursor = null;
        /**
         * Id of the last message already copied into the box. Repeat notifications for the same
         * row are skipped, so the watcher is not fed the same code twice.
         */
        private String lastFilledSmsId = null;

        public SmsObserver(Handler handler) {
            super(handler);
        }


        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                // Queries unread inbox rows ordered by descending _id, so the first row is the
                // newest unread message.
                cursor = managedQuery(Uri.parse("content://sms/inbox"),
                        new String[]{"_id", "address", "read", "body"},
                        " read = ? ",
                        new String[]{"0"},
                        "_id desc");
                if (null != cursor && cursor.getCount() > 0) {
                    // The cursor starts before the first row; this move puts it on the newest
                    // message.
                    cursor.moveToNext();
                    String body = cursor.getString(cursor.getColumnIndex("body"));
                    // Only a message containing one of the two marker strings is used; any other
                    // newest message is left alone.
                    if (body.contains(getResources().getString(R.string.login_by_phone_verifycode)) ||
                            body.contains(getResources().getString(R.string.login_by_phone_jingyu))) {
                        // The provider may notify several times for one message; fill it in once.
                        String smsId = cursor.getString(cursor.getColumnIndex("_id"));
                        if (smsId != null && !smsId.equals(lastFilledSmsId)) {
                            lastFilledSmsId = smsId;
                            // Setting the text runs the watcher, so a six-character result starts
                            // login. An empty result sets empty text and nothing is sent.
                            String verifyCode = extractVerifyCode(body);
                            verifyCodeInput.setText(verifyCode);
                        }
                    } else {
                        cursor.moveToNext();
                    }
                }
                // Below API 14 the cursor is closed here; from API 14 on it is left to
                // managedQuery's handling by the activity.
                if (Build.VERSION.SDK_INT < 14) {
                    cursor.close();
                }
            } catch (Exception e) {
                // Any error while reading the provider, such as a SecurityException when the
                // permission was denied, is printed and ignored, so typing the code by hand still
                // works.
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans the text for runs of digits and dots and keeps the last run that is exactly six
     * characters long. For example, "Code 123456, valid 5 min" gives "123456", "1.2345" would also
     * count because dots are matched, and a body with no such run gives "".
     */
    public String extractVerifyCode(String smsBody) {
        Pattern p = Pattern.compile("[0-9\\.]+");
        Matcher m = p.matcher(smsBody);
        String result = "";
        while (m.find()) {
            if (m.group().length() == 6) {
                result = m.group();
            }
        }
        return result;
    }


    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, which fits the single permission requested. A
        // denial only shows a hint; the observer stays registered and manual entry still works.
        if (requestCode == PermissionUtils.REQUEST_CODE_DEFAULT) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showToast(ZaldeToApplication.getContext(), R.string.login_by_phone_reject_sms_permission_hint);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering the observer and cancelling the timer stop either of them from touching
        // views after the activity is destroyed.
        super.onDestroy();

        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }

        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only the reader-login source receives a cancel broadcast, with FLAG_READER_LOGIN_CANCEL
        // set to true; other sources get nothing when back is pressed.
        if ("ACTION_READER_LOGIN".equals(sourceAction)) {
            Intent intent = new Intent(sourceAction);
            intent.putExtra("FLAG_READER_LOGIN_CANCEL", true);
            sendBroadcast(intent);
        }
    }
}
