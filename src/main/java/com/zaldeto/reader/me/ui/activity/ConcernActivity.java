/*
 * A follow screen shows two swipeable tabs: a dynamic feed and a followed-user list. Each fragment
 * is paired with a title, and TabIndicator is kept in step with the ViewPager through a forwarding
 * listener. Each time the screen resumes it records the current time in seconds in AppConfigStore.
 * Tapping the toolbar subtitle opens the black list screen.
 */
package com.zaldeto.reader.me.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.widget.pagerindicator.TabIndicator;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.adapter.TabPagerAdapter;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.me.ui.fragment.ConcernDynamicFragment;
import com.zaldeto.reader.me.ui.fragment.ConcernFragment;

import java.util.ArrayList;

/**
 * 关注
 */
public class ConcernActivity extends BaseToolbarFragmentActivity {

    public static final String TAG = "ConcernActivity";

    private TabIndicator tabIndicator;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private ConcernDynamicFragment dynamicFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.me_concern_tool_bar_title));
        setSubTitle(getString(R.string.me_concern_tool_bar_subtitle));
    }

    @Override
    protected void onResume() {
        // Milliseconds are divided down to whole seconds, e.g. 5,432 ms becomes 5. The value is
        // stored before super.onResume on every return to the screen, not only on first open.
        long nowTime = System.currentTimeMillis() / 1000;
        AppConfigStore.getInstance().setLastFollowUserDynamicTime(nowTime);
        super.onResume();
    }

    @Override
    public void initViews() {
        tabIndicator = (TabIndicator) findViewById(R.id.tabIndicator);
        viewPager = (ViewPager) findViewById(R.id.vp_concern);
        setupViewPager();
    }

    /**
     * Titles and fragments are built as parallel lists in the same order: index 0 is the dynamic
     * feed and index 1 is the follow list. The adapter and indicator pair them by position, so a
     * new tab needs an entry in both lists at the same index. The pager starts on page 0.
     */
    private void setupViewPager() {
        ArrayList<Fragment> fragmentArrayList = new ArrayList<Fragment>();
        ArrayList<String> titleList = new ArrayList<String>();
        titleList.add(getString(R.string.me_concern_friend_dynamic_text));
        titleList.add(getString(R.string.me_concern_friend_list_text));
        ArrayList<TabIndicator.TabTitle> tabTitleList = new ArrayList<TabIndicator.TabTitle>();
        if (null != titleList && titleList.size() > 0) {
            for (int i = 0; i < titleList.size(); i++) {
                tabTitleList.add(new TabIndicator.TabTitle(titleList.get(i), 0));
            }
        }
        // Kept in a field so refreshDynamicList can reach this fragment later.
        dynamicFragment = new ConcernDynamicFragment();
        fragmentArrayList.add(dynamicFragment);
        fragmentArrayList.add(new ConcernFragment());
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragmentArrayList, titleList);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setTitle(tabTitleList);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(0);

    }

    /**
     * Initialised when the activity object is built, before setupViewPager registers it. Each
     * pager callback is forwarded unchanged so the indicator tracks both drags and page selection.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            tabIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            tabIndicator.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            tabIndicator.onPageScrollStateChanged(state);
        }

    };

    /**
     * Lets other code reload the dynamic feed; it is a no-op until setupViewPager has created the
     * fragment.
     */
    public void refreshDynamicList() {
        if (dynamicFragment != null) {
            dynamicFragment.onRefresh();
        }
    }

    @Override
    public void initData() {
        // The subtitle text doubles as a button that opens BlackListActivity.
        getSubTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConcernActivity.this, BlackListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_concern;
    }

    @Override
    protected void onStop() {
        DebugLog.info(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        DebugLog.info(TAG, "onDestroy");
        super.onDestroy();
    }
}
