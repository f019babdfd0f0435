/*
 * start and reload both run loadBanners, which asks DynamicApi for the recommend banner list. On
 * success the returned list replaces the banners field and showBanners runs. On failure
 * showBanners runs with whatever list was stored before. showBanners turns the stored banners into
 * picture URLs for the MeView and hides the view when there are none. onBannerClick indexes the
 * same stored list, so a click position refers to the order of the most recently loaded banners.
 */
package com.zaldeto.reader.me.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.base.OpenWebViewActivity;
import com.zaldeto.reader.me.api.DynamicApi;
import com.zaldeto.reader.me.mapping.dynamic.RecommendBannerData;
import com.zaldeto.reader.me.mapping.dynamic.RecommendBannerListWrap;
import com.zaldeto.reader.me.mapping.dynamic.RecommendBannerResult;
import com.zaldeto.reader.me.view.MeView;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 推荐页banner
 */
public class BannerPresenterImpl implements BannerPresenter{
	private static final String TAG = "BannerPresenterImpl";
	private Context context;
	private MeView view;
	/**
	 * This stays null until the first successful response and is replaced whole by each later one.
	 */
	private List<RecommendBannerData> banners = null;
	
	public BannerPresenterImpl(Context context, MeView view) {
		super();
		this.context = context;
		this.view = view;
	}

	@Override
	public void start() {
		loadBanners();
	}

	@Override
	public void reload() {
		loadBanners();
	}

	private void loadBanners() {
		DynamicApi.getRecommendBanner(context, new HttpResponseListener<RecommendBannerResult>(RecommendBannerResult.class, new HttpResponseListener.ResponseCallback() {
			@Override
			public void onSuccessResponse(Object response) {
				handleResult((RecommendBannerResult)response);
			}

			private void handleResult(RecommendBannerResult response) {
				RecommendBannerListWrap data = response.dataJson;
				banners = data.list;
				showBanners();
			}

			@Override
			public void onFailedResponse(HttpBaseFailedResult response) {
				// The stored list is left unchanged on failure, so an earlier successful load is
				// still shown. If no load has succeeded yet, banners is null and the view is
				// hidden.
				showBanners();
			}
		}), new HttpBaseParam());
	}

	private void showBanners() {
		List<String> urls = null;
		// URLs keep the banner order, so with 3 banners index 0..2 in the view matches index 0..2
		// in onBannerClick.
		if(null != banners && banners.size()>0){
			urls = new ArrayList<String>();
			for(RecommendBannerData data : banners){
				urls.add(data.picUrl);
			}
		}
		// A null list, an empty list, or no banners at all each lead to hiding the view. Only a
		// non-empty URL list is pushed and refreshed.
		if(null == urls || urls.isEmpty()){
			view.setVisible(false);
		}else{
			view.setVisible(true);
			view.setBannerImageUrls(urls);
			view.refresh();
		}
	}
	
	@Override
	public void onBannerClick(int position){
		// Out-of-range positions are ignored. With 3 banners, positions 3 and -1 do nothing.
		if (null != banners && banners.size()>position && position >=0) {
			RecommendBannerData data = banners.get(position);
			// Only banners whose type is 0 react to a click; null entries and other types are
			// ignored.
			if(null != data && data.type == 0){
		    	// A null or empty clickUrl shows a toast instead of opening the web page.
		    	if (TextUtils.isEmpty(data.clickUrl)) {
					ToastUtils.showToast(context, context.getString(R.string.toast_recommend_list_url_null));
					return;
				}else{
					OpenWebViewActivity.start(context, data.name, data.clickUrl);
				}
			}
		}
    }
}
