/*
 * Shows the new-fans screen. onCreate sets the toolbar title and subtitle from string resources,
 * and getLayoutResId supplies the layout. initViews, initData and onClick are empty, so this class
 * adds no listeners, data or requests of its own.
 */
package com.zaldeto.reader.me.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;

/**
 * 新消息的新粉丝界面
 */
public class MessageNewFansActivity extends BaseToolbarFragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getResources().getString(R.string.message_new_fans_tool_bar_title));
        setSubTitle(getResources().getString(R.string.message_new_fans_tool_bar_subtitle));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_message_new_fans;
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

    @Override
    public void onClick(View v) {

    }
}
