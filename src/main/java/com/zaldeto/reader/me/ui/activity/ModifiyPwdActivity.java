/*
 * Shows the change-password screen as a toolbar activity whose title is set in onCreate and whose
 * layout comes from getLayoutResId. initViews and initData are empty, so no input is read and no
 * request is sent here.
 */
package com.zaldeto.reader.me.ui.activity;

import android.os.Bundle;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;

/**
 * 修改密码
 */
public class ModifiyPwdActivity extends BaseToolbarFragmentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getResources().getString(R.string.modify_pwd_tool_bar_title));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_modifiy_pwd;
    }

    /**
     * 初始化控件
     */
    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
    }
}
