/*
 * Password recovery by email: the screen only supplies its toolbar title and layout through the
 * base class hooks, and adds no view wiring or data loading of its own.
 */
package com.zaldeto.reader.me.ui.activity;

import android.os.Bundle;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;

/**
 * 邮箱找回密码
 */
public class FindPwdByEmailActivity extends BaseToolbarFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("找回密码");
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_find_pwd_by_email;
    }
}
