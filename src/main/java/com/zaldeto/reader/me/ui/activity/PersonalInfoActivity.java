/*
 * Shows the user's profile in three tabs: personal info, growth level and VIP level. The tabs sit
 * in a ViewPager whose page events drive a TabIndicator. The tabs are first built from the level
 * info cached in UserDataStore, and then fresh level info is requested from AccountApi. A
 * successful response is saved back to the store and pushed into the growth and VIP fragments. The
 * pager is set up before the request is sent, so the response finds the fragments it updates.
 */
package com.zaldeto.reader.me.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;
import com.zaldeto.baselib.widget.pagerindicator.TabIndicator;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.adapter.TabPagerAdapter;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.api.AccountApi;
import com.zaldeto.reader.me.mapping.GetUserLevelInfo;
import com.zaldeto.reader.me.mapping.GetUserLevelInfoResult;
import com.zaldeto.reader.me.ui.fragment.GrowthLevelFragment;
import com.zaldeto.reader.me.ui.fragment.PersonalInfoFragment;
import com.zaldeto.reader.me.ui.fragment.VipLevelFragment;

import java.util.ArrayList;

public class PersonalInfoActivity extends BaseToolbarFragmentActivity {

	public static final String FROM_EXTRA = "from";
	public static final int DEFAULT_FROM_VALUE = 1;

	private ViewPager viewPager;
	private TabIndicator tabIndicator;
	private TabPagerAdapter pagerAdapter;

	private PersonalInfoFragment infoFragment;
	private GrowthLevelFragment growthFragment;
	private VipLevelFragment vipFragment;

	/**
	 * A null context starts nothing.
	 */
	public static void start(Context context) {
		if (context != null) {
			Intent intent = new Intent(context, PersonalInfoActivity.class);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getString(R.string.personal_info_tool_bar_title);
		setTitle(title);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_personal_info;
	}

	@Override
	public void initViews() {
		tabIndicator = (TabIndicator) findViewById(R.id.tabIndicator);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// This runs after both views are found, because setupPager attaches the adapter and the
		// indicator to them.
		loadUserLevelInfo();
	}

	@Override
	public void initData() {

	}

	/**
	 * The latest level info, first the cached copy and then the server copy. It is also handed to
	 * the two level fragments when they are created.
	 */
	private GetUserLevelInfo userLevelInfo;

	public void loadUserLevelInfo() {
		userLevelInfo = UserDataStore.getInstance().getUserLevelInfo();
		setupPager();
		fetchUserLevel();
	}

	public void fetchUserLevel() {
		HttpBaseParam param = new HttpBaseParam();
		AccountApi.getUserLevelInfo(new HttpResponseListener<GetUserLevelInfoResult>(GetUserLevelInfoResult.class,
				new HttpResponseListener.ResponseCallback() {

					@Override
					public void onSuccessResponse(Object result) {
						handleUserLevelInfo((GetUserLevelInfoResult) result);
					}

					public void handleUserLevelInfo(GetUserLevelInfoResult result) {
						// A response without dataJson is ignored, so the cached info stays shown
						// and stored. The null checks cover a response that arrives before
						// setupPager has created the fragments.
						if (result != null && result.dataJson != null) {
							userLevelInfo = result.dataJson;
							UserDataStore.getInstance().saveUserLevelInfo(userLevelInfo);
							if (growthFragment != null) {
								growthFragment.updateLevelInfo(userLevelInfo);
							}
							if (vipFragment != null) {
								vipFragment.updateLevelInfo(userLevelInfo);
							}
						}
					}

					@Override
					public void onFailedResponse(HttpBaseFailedResult result) {
						// A failure is only logged, and the tabs keep showing the cached info.
						DebugLog.info(TAG, result.getReason());
					}

				}), PersonalInfoActivity.this, param);
	}

	/**
	 * Titles and fragments are added in the same order, so tab i shows fragment i: 0 is info, 1 is
	 * growth and 2 is VIP.
	 */
	private void setupPager() {
		ArrayList<Fragment> fragments = new ArrayList<>();
		ArrayList<String> titles = new ArrayList<>();
		titles.add(getString(R.string.personal_info_menu_info));
		titles.add(getString(R.string.personal_info_menu_growth_level));
		titles.add(getString(R.string.personal_info_menu_vip_level));

		ArrayList<TabIndicator.TabTitle> tabTitles = new ArrayList<>();
		if (titles != null && titles.size() > 0) {
			for (int i = 0; i < titles.size(); i++) {
				TabIndicator.TabTitle title = new TabIndicator.TabTitle(titles.get(i), 0);
				tabTitles.add(title);
			}
		}
		infoFragment = PersonalInfoFragment.newInstance();
		growthFragment = GrowthLevelFragment.newInstance(userLevelInfo);
		vipFragment = VipLevelFragment.newInstance(userLevelInfo);
		fragments.add(infoFragment);
		fragments.add(growthFragment);
		fragments.add(vipFragment);

		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
		viewPager.setAdapter(pagerAdapter);
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setTitle(tabTitles);
		// Besides setViewPager, the indicator receives every scroll and selection through
		// pageChangeListener below.
		viewPager.addOnPageChangeListener(pageChangeListener);
		viewPager.setCurrentItem(0);
	}

	/**
	 * Forwards each pager callback to the indicator unchanged.
	 */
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The fields are cleared after super.onDestroy. A level response that arrives later
		// touches only the fragment fields, not these views.
		tabIndicator = null;
		viewPager = null;
		pagerAdapter = null;
		System.gc();
	}
}
