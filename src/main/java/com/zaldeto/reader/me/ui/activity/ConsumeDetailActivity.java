/*
 * A spending-history screen pairs TabIndicator with a ViewPager of record fragments. A
 * consume-record tab is always present. A flower-purchase tab is added only when
 * UserAccountManager reports both a matched gender and a set sex; otherwise the indicator and its
 * divider are hidden, leaving a single page. View references are dropped in onDestroy.
 */
package com.zaldeto.reader.me.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zaldeto.baselib.widget.pagerindicator.TabIndicator;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.adapter.TabPagerAdapter;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.me.ui.fragment.BuyRoseRecordFragment;
import com.zaldeto.reader.me.ui.fragment.ConsumeRecordFragment;

import java.util.ArrayList;

public class ConsumeDetailActivity extends BaseToolbarFragmentActivity {

    private TabIndicator tabIndicator = null;

    private ImageView dividerView = null;

    private ViewPager viewPager = null;

    private TabPagerAdapter pagerAdapter = null;

    public static void start(Context context) {
        if (null != context) {
            context.startActivity(new Intent(context, ConsumeDetailActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.tv_consume_detail_activity_title));
        // setupTabs reads tabIndicator, dividerView and viewPager, so initViews must already have
        // assigned them by the time this line runs, or these calls would hit null fields.
        setupTabs();
    }

    @Override
    public void initViews() {
        tabIndicator = (TabIndicator) findViewById(R.id.view_tabindicator);
        dividerView = (ImageView) findViewById(R.id.iv_tabindicator_divider);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

    }

    @Override
    public void initData() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_consume_detail;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // References are cleared after super.onDestroy so the finished activity object no longer
        // holds the pager, indicator and adapter.
        tabIndicator = null;
        dividerView = null;
        viewPager = null;
        pagerAdapter = null;
    }

    /**
     * 设置页签
     */
    private void setupTabs() {
        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        // 消费记录
        titles.add(getString(R.string.tv_consume_record_fragment_title));
        fragments.add(new ConsumeRecordFragment());
        // Both checks must be true for a second tab. If either is false only the consume-record
        // page is built, and the pager still gets a one-page adapter behind the hidden indicator.
        if (UserAccountManager.getInstance().isGenderMatched() && UserAccountManager.getInstance().isSexSet()) {
            // 购买鲜花记录
            titles.add(getString(R.string.tv_buy_rose_record_fragment_title));
            fragments.add(new BuyRoseRecordFragment());
        } else {
            tabIndicator.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
        // One TabTitle per title, in the same order as the fragments, so indicator position i
        // matches pager page i.
        ArrayList<TabIndicator.TabTitle> tabs = new ArrayList<TabIndicator.TabTitle>();
        for (int i = 0; i < titles.size(); i++) {
            tabs.add(new TabIndicator.TabTitle(titles.get(i), 0));
        }
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setTitle(tabs);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * viewpager滑动监听
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // Every callback is forwarded to tabIndicator. The listener is a field set at
        // construction, so it is not null when setupTabs registers it.
        @Override
        public void onPageSelected(int position) {
            tabIndicator.onPageSelected(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            tabIndicator.onPageScrollStateChanged(state);
        }
    };
}
