/*
 * Collects a phone number for login and passes it to LoginByPhoneTwoActivity for the
 * verification-code step. The screen runs full-screen with the base toolbar hidden. The get-code
 * button is enabled once the field holds at least 11 characters, and tapping it validates the
 * number before moving on. A "flag" extra given to start is carried forward to the next screen, or
 * back to LoginActivity. On back press, a matching flag sends a cancel broadcast.
 */
package com.zaldeto.reader.me.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaldeto.baselib.utils.UiHelper;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.me.ui.commonview.ClearEditText;

/**
 * @描述 手机登录界面
 */

public class LoginByPhoneActivity extends BaseToolbarFragmentActivity implements View.OnClickListener {
    private ClearEditText phoneEditText;
    private ImageView closeButton;
    private TextView getCodeButton;
    private TextView phoneErrorHint;
    private InputMethodManager inputMethodManager;
    private String flagValue;
    private ScrollView scrollView;
    private Handler handler = new Handler();

    /**
     * Sets only the flag extra. initData also accepts a phoneNumber extra that this method does
     * not set.
     */
    public static void start(Context context, String flag) {
        Intent starter = new Intent(context, LoginByPhoneActivity.class);
        starter.putExtra("flag", flag);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login_by_phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen runs full-screen with the inherited topView hidden and the window stretched
        // to fill it. The input manager is kept so goToVerifyCode can hide the keyboard.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        hideViews(topView);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    @Override
    public void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        phoneEditText = (ClearEditText) findViewById(R.id.et_phone_number);
        phoneErrorHint = (TextView) findViewById(R.id.tv_phone_error_hint);
        getCodeButton = (TextView) findViewById(R.id.tv_login_get_verifycode);
        initListener();
    }

    public void initData() {
        UiHelper.showKeyboardOnFocus(phoneEditText);
        Intent intent = getIntent();
        if (intent != null) {
            String phoneNumber = intent.getStringExtra("phoneNumber");
            // flagValue is read even when no phone number is passed, and stays null if the extra
            // is absent.
            flagValue = intent.getStringExtra("flag");
            if (!TextUtils.isEmpty(phoneNumber)) {
                phoneEditText.setText(phoneNumber);
            }
        }
    }

    public void initListener() {
        closeButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                // Only the length is checked here, so any 11 characters enable the button. The
                // format check happens in validatePhone on tap.
                if (!TextUtils.isEmpty(str) && str.length() >= 11) {
                    getCodeButton.setEnabled(true);
                } else {
                    getCodeButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        String phone;
        switch (v.getId()) {
            case R.id.iv_close:
                // Closing returns to LoginActivity with the same flag instead of just finishing.
                LoginActivity.start(this, flagValue);
                finish();
                break;
            case R.id.tv_login_get_verifycode:
                phone = phoneEditText.getText().toString().trim();
                if (validatePhone(phone)) {
                    phoneErrorHint.setVisibility(View.INVISIBLE);
                    goToVerifyCode(phone);
                }
                break;
        }
    }

    /**
     * An empty number and a malformed one show different hints. Both cases move the cursor to the
     * end and return false. The hint is hidden again only by the caller, after validation
     * succeeds.
     */
    public boolean validatePhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            phoneErrorHint.setVisibility(View.VISIBLE);
            phoneErrorHint.setText(getResources().getString(R.string.login_by_phone_blank_hint_text));
            UiHelper.moveCursorToEnd(phoneEditText);
            return false;
        }
        if (!UiHelper.isPhoneNumber(phone)) {
            phoneErrorHint.setVisibility(View.VISIBLE);
            phoneErrorHint.setText(getResources().getString(R.string.login_by_phone_input_phone_error_hint_text));
            UiHelper.moveCursorToEnd(phoneEditText);
            return false;
        }
        return true;
    }

    public void goToVerifyCode(String phone) {
        // The keyboard is hidden before leaving. The phone number is read from the field again and
        // trimmed, which gives the value just validated.
        inputMethodManager.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
        Intent intent = new Intent(LoginByPhoneActivity.this, LoginByPhoneTwoActivity.class);
        intent.putExtra(LoginByPhoneTwoActivity.EXTRA_PHONE_NUMBER, phoneEditText.getText().toString().trim());
        intent.putExtra("flag", flagValue);
        startActivity(intent);
        // This activity finishes 100 ms after starting the next one, not at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first. The broadcast is sent afterwards, and only when the flag
        // is exactly "ACTION_READER_LOGIN". It uses that flag as the intent action and sets
        // FLAG_READER_LOGIN_CANCEL to true.
        super.onBackPressed();
        if ("ACTION_READER_LOGIN".equals(flagValue)) {
            Intent intent = new Intent(flagValue);
            intent.putExtra("FLAG_READER_LOGIN_CANCEL", true);
            sendBroadcast(intent);
        }
    }
}
