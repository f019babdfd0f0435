/*
 * A phone verification code login screen only sets its toolbar title and layout resource through
 * the base class hooks; initViews and initData are left empty.
 */
package com.zaldeto.reader.me.ui.activity;

import android.os.Bundle;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;

/**
 * 手机验证码登录界面
 */
public class LoginByPhoneVerifyCodeActivity extends BaseToolbarFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("登录");
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login_by_phone_verify_code;
    }
}
