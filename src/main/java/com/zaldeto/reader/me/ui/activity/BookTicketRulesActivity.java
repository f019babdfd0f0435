/*
 * Toolbar screen that sets the book ticket rules layout and title; initViews and initData add no
 * behavior.
 */
package com.zaldeto.reader.me.ui.activity;

import android.os.Bundle;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;

public class BookTicketRulesActivity extends BaseToolbarFragmentActivity {
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_book_ticket_rules;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.book_ticket_rules_tool_bar_title));
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }
}
