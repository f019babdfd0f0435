/*
 * Lets the user pick at most one label in each of five groups (category, status, update time,
 * price, word count) and hands the picks back to the caller as result extras. Category labels are
 * first built from the list held by AppConfigStore, then rebuilt from a network response, which is
 * also written back to that store. Each time the window gains focus, click listeners are attached
 * to every label in each group. Each listener unchecks the group's other labels, then records the
 * clicked label's tag or TAG_NULL. Confirm returns all five values with RESULT_OK, while close
 * finishes without setting a result.
 */
package com.zaldeto.reader.discover.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.discover.api.DiscoverApi;
import com.zaldeto.reader.discover.mapping.discover.CategoryLabelListData;
import com.zaldeto.reader.discover.mapping.discover.CategoryLabelListResult;
import com.zaldeto.reader.discover.ui.childview.LabelContainer;
import com.zaldeto.reader.discover.ui.childview.LabelView;

import java.util.ArrayList;
import java.util.List;

public class CategoryFilterActivity extends BaseToolbarFragmentActivity
{
	/**
	 * Keys of the result intent extras written by the confirm button; the caller reads the five
	 * selections under these names.
	 */
	public static final String TAG_CATEGORY = "tagCategory";
	public static final String TAG_STATUS = "tagStatus";
	public static final String TAG_UPDATE_TIME = "tagUpdateTime";
	public static final String TAG_PRICE = "tagPrice";
	public static final String TAG_WORDS = "tagWords";
	/**
	 * Value stored in place of a selection when no label of that group is checked.
	 */
	public static final String TAG_NULL = "TagNull";
	
	/**
	 * Created and shown by loadCategoryLabels and dismissed in both the success and the failure
	 * callback.
	 */
	private Dialog loadingDialog;
	//top bar
	private TextView closeView;
	//category layout items
	private TextView categoryTitleView;
	private TextView confirmView;
	private LabelContainer categoryContainer;
	private LabelContainer statusContainer;
	private LabelContainer updateTimeContainer;
	private LabelContainer priceContainer;
	private LabelContainer wordsContainer;
	//category list
	private List<CategoryLabelListData> categoryLabels;
	/**
	 * Made visible together with categoryTitleView and categoryContainer, but only once there are
	 * category labels to show.
	 */
	private TextView categoryUnderlineView;
	
	/**
	 * TAG_NULL by default, so the confirm result treats them as "nothing chosen".
	 */
	private String selectedCategory = TAG_NULL;
	private String selectedStatus = TAG_NULL;
	private String selectedUpdateTime = TAG_NULL;
	private String selectedPrice = TAG_NULL;
	private String selectedWords = TAG_NULL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setTitle(getString(R.string.discover_category_filter_tool_bar_title));
	}
	
	@Override
	protected int getLayoutResId()
	{
		return R.layout.activity_category_filter;
	}
	
	@Override
	public void initViews()
	{
		categoryTitleView = (TextView) findViewById(R.id.tv_category);
		categoryContainer = (LabelContainer) findViewById(R.id.container_category);
		categoryUnderlineView = (TextView) findViewById(R.id.tv_underline_cateory);
		statusContainer = (LabelContainer) findViewById(R.id.container_status);
		updateTimeContainer = (LabelContainer) findViewById(R.id.container_udpate_time);
		priceContainer = (LabelContainer) findViewById(R.id.container_price);
		wordsContainer = (LabelContainer) findViewById(R.id.container_words);
		confirmView = (TextView) findViewById(R.id.tv_confirm);
		
		// Runs last because showCachedCategories writes into the category views found above.
		initTopBarAndData();
	}
	
	@Override
	protected boolean isBackEnabled()
	{
		// Returns false to the base class; closing is handled instead by the subtitle view set up
		// in initTopBarAndData.
		return false;
	}
	
	/**
	 * 初始化顶部tool bar
	 */
	public void initTopBarAndData()
	{
		// The toolbar's subtitle view is reused as the close button.
		closeView = getSubTitleView();
		closeView.setText(getString(R.string.discover_category_filter_close_text));
		closeView.setTextColor(ContextCompat.getColor(this, R.color.global_theme_red));
		
		// Cached labels are shown first so the category group appears at once; loadCategoryLabels
		// then rebuilds it from the server reply.
		showCachedCategories();
		loadCategoryLabels();
	}
	
	@Override
	public void initData()
	{
		// closeView is only assigned in initTopBarAndData, so this needs initViews to have run
		// first.
		closeView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// No setResult call here, so the caller receives the default cancelled result.
				finish();
			}
		});
		
		confirmView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Groups the user never touched carry TAG_NULL. For example, if only a price label
				// tagged "3" is checked, TAG_PRICE is "3" and the other four extras are "TagNull".
				Intent intent = new Intent();
				
				intent.putExtra(TAG_CATEGORY, selectedCategory);
				intent.putExtra(TAG_STATUS, selectedStatus);
				intent.putExtra(TAG_UPDATE_TIME, selectedUpdateTime);
				intent.putExtra(TAG_PRICE, selectedPrice);
				intent.putExtra(TAG_WORDS, selectedWords);
				
				setResult(RESULT_OK, intent);
				
				finish();
			}
		});
	}
	
	//显示缓存分类（不加载网络数据）
	public void showCachedCategories()
	{
		// May be null or empty, in which case the category views keep the visibility set in the
		// layout.
		categoryLabels = AppConfigStore.getInstance().getCategoryLabels();
		
		if (categoryLabels != null && categoryLabels.size() > 0)
		{
			categoryTitleView.setVisibility(View.VISIBLE);
			categoryContainer.setVisibility(View.VISIBLE);
			categoryUnderlineView.setVisibility(View.VISIBLE);
			// Clears old labels so that repeated calls do not add duplicates.
			categoryContainer.removeAllViews();
			
			for (int i = 0; i < categoryLabels.size(); i++)
			{
				CategoryLabelListData tempCategoryLabel = categoryLabels.get(i);
				// The tag is the category id as a string, and it becomes selectedCategory when
				// this label is checked.
				categoryContainer.addView(createLabelView(String.valueOf(tempCategoryLabel.id), tempCategoryLabel.categoryName));
			}
		}
	}
	
	public void loadCategoryLabels()
	{
		loadingDialog = LoadingDialogUtils.createCancelableLoadingDialog(this);
		loadingDialog.show();
		
		final HttpBaseParam param = new HttpBaseParam();
		HttpResponseListener<CategoryLabelListResult> mlistener = new HttpResponseListener<CategoryLabelListResult>(
				CategoryLabelListResult.class, new HttpResponseListener.ResponseCallback()
		{
			@Override
			public void onSuccessResponse(Object response)
			{
				handleLabelResult((CategoryLabelListResult) response);
			}
			
			public void handleLabelResult(CategoryLabelListResult result)
			{
				DebugLog.info(TAG, "result: " + result.toString());
				
				// A non-null but empty list still makes the views visible, but it leaves the
				// existing labels and the stored cache unchanged.
				if (result != null && result.dataJson != null)
				{
					categoryTitleView.setVisibility(View.VISIBLE);
					categoryContainer.setVisibility(View.VISIBLE);
					categoryUnderlineView.setVisibility(View.VISIBLE);
					
					categoryLabels = result.dataJson;
					if (categoryLabels.size() > 0)
					{
						categoryContainer.removeAllViews();
						
						for (int i = 0; i < categoryLabels.size(); i++)
						{
							CategoryLabelListData tempCategoryLabel = categoryLabels.get(i);
							categoryContainer.addView(createLabelView(String.valueOf(tempCategoryLabel.id), tempCategoryLabel.categoryName));
						}
						
						// Saving the reply lets showCachedCategories show it the next time this
						// screen opens.
						AppConfigStore.getInstance().setCategoryLabels(categoryLabels);
					}
				}
				
				// The dialog is dismissed whether or not the reply held any labels.
				LoadingDialogUtils.dismissDialog(loadingDialog);
			}
			
			@Override
			public void onFailedResponse(HttpBaseFailedResult failedResult)
			{
				DebugLog.info(TAG, "result: " + failedResult.getReason());
				
				// On failure, the cached labels that are already shown stay in place.
				LoadingDialogUtils.dismissDialog(loadingDialog);
			}
		});
		
		DiscoverApi.requestCategoryLabels(mlistener, ZaldeToApplication.getContext(), param);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Listeners go only onto the labels each container holds at the moment focus is gained,
		// and they are set again on every later focus gain.
		if (hasFocus)
		{
			// The list is final so the listeners below can pass it to clearOtherSelections.
			final ArrayList<View> categoryViews = categoryContainer.getAllView();
			for (int i = 0; i < categoryViews.size(); i++)
			{
				LabelView res = (LabelView) categoryViews.get(i);
				res.setOnClickLabelListener(new LabelView.LabelClickListener()
				{
					@Override
					public void onLabelClick(View v, int pCheckedState)
					{
						// Unchecking the others first keeps at most one label checked per group;
						// the clicked label's own state arrives as pCheckedState.
						clearOtherSelections(categoryViews, v);
						if (pCheckedState == LabelView.STATE_CHECKED)
						{
							// The tag is a String because createLabelView sets it from the
							// category id.
							selectedCategory = (String) v.getTag();
						}
						else
						{
							// Unchecking the current label clears the group's selection.
							selectedCategory = TAG_NULL;
						}
					}
				});
			}
			
			// The status, update time, price and word count groups repeat the same single-choice
			// pattern, each writing its own field.
			final ArrayList<View> statusViews = statusContainer.getAllView();
			for (int i = 0; i < statusViews.size(); i++)
			{
				LabelView res = (LabelView) statusViews.get(i);
				res.setOnClickLabelListener(new LabelView.LabelClickListener()
				{
					@Override
					public void onLabelClick(View v, int pCheckedState)
					{
						clearOtherSelections(statusViews, v);
						if (pCheckedState == LabelView.STATE_CHECKED)
						{
							selectedStatus = (String) v.getTag();
						}
						else
						{
							selectedStatus = TAG_NULL;
						}
					}
				});
			}
			
			final ArrayList<View> updateTimeViews = updateTimeContainer.getAllView();
			for (int i = 0; i < updateTimeViews.size(); i++)
			{
				LabelView res = (LabelView) updateTimeViews.get(i);
				res.setOnClickLabelListener(new LabelView.LabelClickListener()
				{
					@Override
					public void onLabelClick(View v, int pCheckedState)
					{
						clearOtherSelections(updateTimeViews, v);
						if (pCheckedState == LabelView.STATE_CHECKED)
						{
							selectedUpdateTime = (String) v.getTag();
						}
						else
						{
							selectedUpdateTime = TAG_NULL;
						}
					}
				});
			}
			
			final ArrayList<View> priceViews = priceContainer.getAllView();
			for (int i = 0; i < priceViews.size(); i++)
			{
				LabelView res = (LabelView) priceViews.get(i);
				res.setOnClickLabelListener(new LabelView.LabelClickListener()
				{
					@Override
					public void onLabelClick(View v, int pCheckedState)
					{
						clearOtherSelections(priceViews, v);
						if (pCheckedState == LabelView.STATE_CHECKED)
						{
							selectedPrice = (String) v.getTag();
						}
						else
						{
							selectedPrice = TAG_NULL;
						}
					}
				});
			}
			
			final ArrayList<View> wordsViews = wordsContainer.getAllView();
			for (int i = 0; i < wordsViews.size(); i++)
			{
				LabelView res = (LabelView) wordsViews.get(i);
				res.setOnClickLabelListener(new LabelView.LabelClickListener()
				{
					@Override
					public void onLabelClick(View v, int pCheckedState)
					{
						clearOtherSelections(wordsViews, v);
						if (pCheckedState == LabelView.STATE_CHECKED)
						{
							selectedWords = (String) v.getTag();
						}
						else
						{
							selectedWords = TAG_NULL;
						}
					}
				});
			}
		}
		
		// Listeners are attached before the call is passed on to the base class.
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Matches by reference, so only the exact clicked view keeps its state; every element must be
	 * a LabelView or the cast fails.
	 */
	private void clearOtherSelections(ArrayList<View> pViews, View pCheckedView)
	{
		for (int i = 0; i < pViews.size(); i++)
		{
			LabelView tempResView = (LabelView) pViews.get(i);
			if (tempResView != pCheckedView)
			{
				tempResView.setUnchecked();
			}
		}
	}
	
	/**
	 * Builds a 72 by 29 dp label with 13 dp left and 10 dp top margins, converted to pixels. The
	 * tag holds the value reported when the label is selected.
	 */
	private LabelView createLabelView(String tag, String pText)
	{
		// Label的布局属性
		LabelView ltv = new LabelView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DeviceUtils4.dipToPx(this, 72), DeviceUtils4.dipToPx(this, 29));
		lp.setMargins(DeviceUtils4.dipToPx(this, 13), DeviceUtils4.dipToPx(this, 10), 0, 0);
		ltv.setLayoutParams(lp);
		ltv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		ltv.setText(pText);
		ltv.setTextSize(13);
		ltv.setTag(tag);
		return ltv;
	}
}
