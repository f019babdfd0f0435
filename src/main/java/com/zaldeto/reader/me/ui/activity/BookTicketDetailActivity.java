/*
 * Toolbar screen that sets the book ticket detail layout and title; initViews and initData add no
 * behavior.
 */
package com.zaldeto.reader.me.ui.activity;

import android.os.Bundle;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;

public class BookTicketDetailActivity extends BaseToolbarFragmentActivity {
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_book_ticket_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.book_ticket_detail_tool_bar_title));
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }
}
