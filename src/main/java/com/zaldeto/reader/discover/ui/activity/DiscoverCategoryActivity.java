/*
 * Shows book categories as swipeable tabs, one page per category group returned by the server.
 * onCreate reads an optional "sex" extra and then requests the categories. The network callback
 * updates the loading view and passes either the list or a toast text to the handler, which builds
 * the fragment pages and links the tab indicator to the ViewPager. The sex value, or the
 * AppConfigStore default when it is 0, opens the second tab for female and the first tab
 * otherwise. A failed or malformed reply shows a reload state, and tapping it repeats the request.
 */
package com.zaldeto.reader.discover.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;

import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.pagerindicator.TabIndicator;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.ui.activity.SearchActivity;
import com.zaldeto.reader.common.adapter.TabPagerAdapter;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.discover.api.DiscoverApi;
import com.zaldeto.reader.discover.mapping.discover.DiscoverCategoryParam;
import com.zaldeto.reader.discover.mapping.discover.DiscoverCategoryResult;
import com.zaldeto.reader.discover.mapping.discover.DiscoverCategoryWrap;
import com.zaldeto.reader.discover.ui.fragment.DiscoverCategoryFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类
 */
public class DiscoverCategoryActivity extends BaseToolbarFragmentActivity
{
	/**
	 * Bundle keys given to each page: the group's id, its items, and the whole group list.
	 */
	public static final String KEY_CATEGORY_CLAZZ = "DiscoverCategoryClazz";
	public static final String KEY_CATEGORY_LIST = "DiscoverCategoryList";
	public static final String KEY_CATEGORY_ALL = "DiscoverCategoryAll";
	private TabIndicator tabIndicator;
	private LoadingStatusView loadingView = null;
	private ViewPager viewPager = null;
	private TabPagerAdapter pagerAdapter = null;
	/**
	 * 0 means no preference was passed, so setupPages falls back to the stored default.
	 */
	private int sex = 0;
	/**
	 * Codes for the two message kinds that handler accepts.
	 */
	private static final int MSG_SET_DATA = 0;
	private static final int MSG_SHOW_TOAST = 1;
	
	/**
	 * Does nothing when context is null.
	 */
	public static void start(Context context)
	{
		if (context != null)
		{
			Intent intent = new Intent(context, DiscoverCategoryActivity.class);
			context.startActivity(intent);
		}
	}
	
	public static void startWithSex(Context context, int sex)
	{
		if (context != null)
		{
			Intent intent = new Intent(context, DiscoverCategoryActivity.class);
			intent.putExtra("sex", sex);
			context.startActivity(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setTitle(getString(R.string.tv_discover_category_activity_title));
		// getIntExtra yields 0 when the extra is missing or is not an int. Then the value is
		// re-read as a string, so "2" becomes 2, while a missing or non-numeric string throws
		// NumberFormatException and leaves 0.
		sex = getIntent().getIntExtra("sex", 0);
		if (sex == 0)
		{
			try
			{
				sex = Integer.valueOf(getIntent().getStringExtra("sex"));
			}
			catch (NumberFormatException e)
			{
				sex = 0;
			}
		}
		loadCategoriesOnCreate();
	}
	
	@Override
	public void initViews()
	{
		loadingView = (LoadingStatusView) findViewById(R.id.loading_status_view);
		tabIndicator = (TabIndicator) findViewById(R.id.view_tabindicator);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
	}
	
	@Override
	public void initData()
	{
		if (loadingView != null)
		{
			loadingView.setReLoadListener(new LoadingStatusView.OnReLoadListener()
			{
				@Override
				public void onReLoad()
				{
					// Tapping the reload state repeats the whole request, including the loading
					// indicator.
					requestCategories();
				}
			});
		}
		
		if (subTitleView != null)
		{
			// The subtitle view becomes a search button shown as an icon.
			subTitleView.setBackgroundResource(R.mipmap.bookshelf_navigation_search);
			subTitleView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					SearchActivity.start(DiscoverCategoryActivity.this, null);
				}
			});
		}
	}
	
	@Override
	protected int getLayoutResId()
	{
		return R.layout.activity_discover_category;
	}
	
	@Override
	protected boolean isMessageEnabled()
	{
		return true;
	}
	
	private void loadCategoriesOnCreate()
	{
		requestCategories();
	}
	
	private void requestCategories()
	{
		showLoading();
		
		DiscoverCategoryParam param = new DiscoverCategoryParam();
		HttpResponseListener listener = new HttpResponseListener<DiscoverCategoryResult>(DiscoverCategoryResult.class,
				new HttpResponseListener.ResponseCallback()
		{
			@Override
			public void onSuccessResponse(Object response)
			{
				handleCategoryResult((DiscoverCategoryResult) response);
			}
			
			@Override
			public void onFailedResponse(HttpBaseFailedResult failedResult)
			{
				// Nothing is done once the activity is finishing; the toast text travels through
				// handler.
				if (handler != null && !isFinishing())
				{
					showNetworkError();
					
					Message msg = handler.obtainMessage();
					msg.what = MSG_SHOW_TOAST;
					msg.obj = failedResult.getReason();
					handler.sendMessage(msg);
				}
			}
			
			public void handleCategoryResult(DiscoverCategoryResult result)
			{
				if (handler != null && !isFinishing())
				{
					// Loading is hidden before branching. An empty list shows the empty state and
					// returns without sending the obtained message.
					hideLoading();
					
					Message msg = handler.obtainMessage();
					
					if (result != null && result.dataJson != null)
					{
						if (result.dataJson.size() == 0)
						{
							showEmpty();
							return;
						}
						
						msg.what = MSG_SET_DATA;
						msg.obj = result.dataJson;
					}
					else
					{
						// A null reply or a null list counts as a format error and gives both a
						// toast and the reload state.
						msg.what = MSG_SHOW_TOAST;
						msg.obj = getString(R.string.http_connect_data_format_error);
						
						showNetworkError();
					}
					
					// Sent for both the data case and the format-error case.
					handler.sendMessage(msg);
				}
			}
		});
		
		DiscoverApi.requestCategories(listener, this, param);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		loadingView = null;
		tabIndicator = null;
		viewPager = null;
		pagerAdapter = null;
		System.gc();
	}
	
	private void showLoading()
	{
		if (loadingView != null)
		{
			loadingView.showLoading();
		}
	}
	
	private void hideLoading()
	{
		if (loadingView != null)
		{
			loadingView.hide();
		}
	}
	
	private void showNetworkError()
	{
		if (loadingView != null)
		{
			loadingView.showReloadStatus(R.mipmap.global_network_anomaly_image1, getString(R.string.network_unavailable_click_page_for_reload));
		}
	}
	
	private void showEmpty()
	{
		if (loadingView != null)
		{
			loadingView.showStatus(R.mipmap.global_air_data, getString(R.string.no_data));
		}
	}
	
	private void setupPages(List<DiscoverCategoryWrap> list)
	{
		if (list != null && list.size() > 0)
		{
			ArrayList<Fragment> pages = new ArrayList<Fragment>();
			ArrayList<String> titles = new ArrayList<String>();
			
			for (int i = 0; i < list.size(); i++)
			{
				DiscoverCategoryWrap wrap = list.get(i);
				// Null entries are skipped for both pages and titles, so the two lists stay the
				// same length.
				if (wrap != null)
				{
					DiscoverCategoryFragment fragment = new DiscoverCategoryFragment();
					Bundle bundle = new Bundle();
					bundle.putInt(KEY_CATEGORY_CLAZZ, wrap.id);
					bundle.putParcelableArrayList(KEY_CATEGORY_LIST, wrap.items);
					// The cast requires the received list to be an ArrayList, and every page gets
					// the full list.
					bundle.putParcelableArrayList(KEY_CATEGORY_ALL, (ArrayList<? extends Parcelable>) list);
					fragment.setArguments(bundle);
					pages.add(fragment);
					
					titles.add(wrap.categoryName);
				}
			}
			
			ArrayList<TabIndicator.TabTitle> tabTitles = new ArrayList<TabIndicator.TabTitle>();
			if (titles != null && titles.size() > 0)
			{
				for (int i = 0; i < titles.size(); i++)
				{
					tabTitles.add(new TabIndicator.TabTitle(titles.get(i), 0));
				}
			}
			
			// The same titles feed the adapter, and through tabTitles, the indicator.
			pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), pages, titles);
			viewPager.setAdapter(pagerAdapter);
			tabIndicator.setViewPager(viewPager);
			tabIndicator.setTitle(tabTitles);
			viewPager.addOnPageChangeListener(pageChangeListener);
			
			// For example, with sex 0 and a stored default of SEX_FEMALE the second page opens; a
			// ViewPager holding one page clamps index 1 to 0.
			int defaultsex = sex != 0 ? sex : AppConfigStore.getInstance().getDefaultSex();
			if (defaultsex == UserInfor.SEX_FEMALE)
			{
				viewPager.setCurrentItem(1);
			}
			else
			{
				viewPager.setCurrentItem(0);
			}
		}
	}
	
	/**
	 * Forwards every page event to tabIndicator so the tabs follow swipes.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			tabIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
		
		@Override
		public void onPageSelected(int position)
		{
			tabIndicator.onPageSelected(position);
		}
		
		@Override
		public void onPageScrollStateChanged(int state)
		{
			tabIndicator.onPageScrollStateChanged(state);
		}
	};
	/**
	 * Created when the activity is built, so messages are handled on its thread; the success and
	 * failure callbacks post here instead of touching the pager directly.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_SHOW_TOAST:
				{
					String reason = (String) msg.obj;
					ToastUtils.showToast(DiscoverCategoryActivity.this, reason);
					break;
				}
				
				case MSG_SET_DATA:
				{
					// MSG_SET_DATA only ever carries result.dataJson, which is what makes this
					// unchecked cast hold.
					List<DiscoverCategoryWrap> list = (List<DiscoverCategoryWrap>) msg.obj;
					
					if (list != null && list.size() > 0)
					{
						setupPages(list);
					}
					
					break;
				}
				
				default:
				{
					break;
				}
			}
		}
	};
}
