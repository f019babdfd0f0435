/*
 * Shows a two-tab pager for starting a chat, with a MessageFragment on the first tab and a
 * ConcernFragment on the second. The ConcernFragment is flagged with the "isFromNewChatActivity"
 * argument so it knows which screen hosts it. initTabs builds the adapter and tab titles and links
 * the indicator to the pager. It uses the views that initViews binds, so it runs only after
 * super.onCreate. Pager callbacks are mirrored to the indicator, and activity results are passed
 * on to the ConcernFragment.
 */
package com.zaldeto.reader.message.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.zaldeto.baselib.widget.pagerindicator.TabIndicator;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.adapter.TabPagerAdapter;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.me.ui.fragment.ConcernFragment;
import com.zaldeto.reader.message.ui.fragment.MessageFragment;

import java.util.ArrayList;

public class NewChatActivity extends BaseToolbarFragmentActivity {

    private TabIndicator tabIndicator   = null;
    private ViewPager viewPager         = null;
    private TabPagerAdapter adapter     = null;
    /**
     * Held as a field, not only in the pager list, so that onActivityResult can reach this
     * fragment.
     */
    private ConcernFragment concernFragment = null;

    /**
     * A null context is ignored, and no extras are sent.
     */
    public static void start(Context context){
        if(context != null){
            Intent intent = new Intent(context, NewChatActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.tv_chat_activity_menu_new_chat));
        // Must follow super.onCreate because initTabs dereferences viewPager and tabIndicator.
        initTabs();

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_new_chat;
    }

    @Override
    public void initViews(){
        tabIndicator    = (TabIndicator) findViewById(R.id.tabindicator);
        viewPager       = (ViewPager)findViewById(R.id.viewpager);

    }

    @Override
    public void initData(){

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tabIndicator    = null;
        viewPager       = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(concernFragment != null) {
            concernFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initTabs(){
        ArrayList<Fragment> fragments    = new ArrayList<>();
        ArrayList<String> titles         = new ArrayList<>();
        ArrayList<TabIndicator.TabTitle> tabTitles    = new ArrayList<>();
        titles.add(getString(R.string.tv_new_chat_activity_message));
        titles.add(getString(R.string.tv_new_chat_activity_concern));

        // Each tab label is built from the same title list as the adapter, so labels and pages
        // line up by index.
        for(int index = 0; index<titles.size(); index++){
            tabTitles.add(new TabIndicator.TabTitle(titles.get(index), 0));
        }
        concernFragment = new ConcernFragment();
        Bundle bundle = new Bundle();
        // The flag is delivered through the fragment arguments, which must be set before the
        // fragment is attached.
        bundle.putBoolean("isFromNewChatActivity", true);
        concernFragment.setArguments(bundle);

        // The order sets the tabs: index 0 is messages and index 1 is the concern list, matching
        // the title order.
        fragments.add(new MessageFragment());
        fragments.add(concernFragment);
        adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles );

        viewPager.setAdapter(adapter);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setTitle(tabTitles);
        // Without this listener the indicator would not follow swipes, since every pager event is
        // forwarded to it.
        viewPager.addOnPageChangeListener(pageChangeListener);

    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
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


}
