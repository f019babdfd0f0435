/*
 * Screen for setting a new password; it gives the base toolbar activity a title and a layout
 * resource and leaves its view and data setup hooks empty.
 */
package com.zaldeto.reader.me.ui.activity;

import android.os.Bundle;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;

/**
 * Description: 设置新密码的Activity
 */
public class ModifyPwdSetNewPwdActivity extends BaseToolbarFragmentActivity{


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("修改密码");
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_modify_pwd_set_new_pwd;
    }

    /**
     * Empty, so no view from the layout is looked up or given a listener.
     */
    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }
}
