/*
 * Shows a static rules page for recommendation tickets: it inflates its layout and sets the
 * toolbar title, with no views to bind and no data to load.
 */
package com.zaldeto.reader.me.ui.activity;

import android.os.Bundle;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;

/**
 * 推荐票规则
 */
public class RecommendTicketRulesActivity extends BaseToolbarFragmentActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_recommend_ticket_rules;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.recommend_ticket_rules_tool_bar_title));
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
    }
}
