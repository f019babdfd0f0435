/*
 * A forgot-password screen sets its toolbar title and layout resource through the base class
 * hooks; initViews and initData add nothing.
 */
package com.zaldeto.reader.me.ui.activity;

import android.os.Bundle;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;

public class ForgetPwdActivity extends BaseToolbarFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("忘记密码");
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_forget_pwd;
    }
}
