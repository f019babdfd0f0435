/*
 * Lists points of interest around a location passed by the caller, using AMap POI search, and
 * returns the text of the one the user taps. onCreate reads the LocationBean extra and calls
 * searchNearby, which starts an asynchronous query bounded by city and distance. onPoiSearched
 * turns the matching result into PoiKeyword rows for the RecyclerView. A tap sets RESULT_OK with
 * "selectLocation" and finishes, while a back press sets RESULT_OK without it.
 */
package com.zaldeto.reader.me.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.listener.ItemClickListener;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.adapter.PoiKeywordAdapter;
import com.zaldeto.reader.me.bean.LocationBean;
import com.zaldeto.reader.me.bean.PoiKeyword;

import java.util.ArrayList;
import java.util.List;

public class PoiKeywordSearchActivity extends BaseToolbarFragmentActivity implements OnPoiSearchListener {

    /**
     * Intent extra key under which callers pass the LocationBean as a Parcelable.
     */
    public static final String LOCATION_KEY = "location";

    private LocationBean location;
    private Dialog progressDialog;
    private PoiResult poiResult;
    private RecyclerView recyclerView;
    private com.amap.api.services.poisearch.PoiSearch.Query query;
    private PoiSearch poiSearch;
    private int currentPage = 0;
    private LoadingStatusView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.poi_search_tool_bar_title));
        Intent intent = getIntent();
        if (intent != null) {
            location = intent.getParcelableExtra(LOCATION_KEY);
            // The search starts only when an intent is present; a null location is handled inside
            // searchNearby by showing the no-data status.
            searchNearby();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_poi_keyword_search;
    }

    @Override
    public void initViews() {
        loadingView = (LoadingStatusView) findViewById(R.id.loading_status_view);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initData() {

    }

    protected void searchNearby() {
        if (location == null) {
            loadingView.showStatus(R.mipmap.global_air_data, getString(R.string.poi_search_no_data));
        } else {
            progressDialog = LoadingDialogUtils.buildLoadingDialog(this, getString(R.string.poi_search_search_location_hint), true);
            progressDialog.show();
            currentPage = 0;
            // Uses an empty keyword and empty type, restricted to the location's city, with page 0
            // of 50 items. Only this first page is requested, so at most 50 places are listed.
            query = new com.amap.api.services.poisearch.PoiSearch.Query("", "", location.getCity());
            query.setPageSize(50);
            query.setPageNum(currentPage);
            LatLonPoint latlonPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
            poiSearch = new com.amap.api.services.poisearch.PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // Circular bound of 10000 metres around the location; the true argument is the SDK's
            // sort-by-distance option.
            poiSearch.setBound(new PoiSearch.SearchBound(latlonPoint, 10000, true));
            poiSearch.searchPOIAsyn();

        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // 1000 is AMap's success code; any other code is passed straight to the toast.
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {
                // Only a result whose getQuery() equals the current query is shown. Any other result
                // leaves the list and the dialog as they are.
                if (result.getQuery().equals(query)) {
                    LoadingDialogUtils.dismissDialog(progressDialog);
                    poiResult = result;
                    final List<PoiKeyword> poiKeywords = new ArrayList<>();
                    List<PoiItem> poiItems = poiResult.getPois();
                    poiResult.getSearchSuggestionCitys();
                    // Each PoiItem becomes one PoiKeyword holding latitude and longitude as
                    // strings plus title, snippet, phone, type description and area name, in the
                    // order the SDK returned them.
                    for (PoiItem poiItem : poiItems) {
                        LatLonPoint latLonPoint = poiItem.getLatLonPoint();
                        double Latitude = latLonPoint.getLatitude();
                        double Longitude = latLonPoint.getLongitude();
                        String poiItemName = poiItem.getTitle();
                        String poiItemSnippet = poiItem.getSnippet();
                        String poiItemTel = poiItem.getTel();
                        String typeDes = poiItem.getTypeDes();
                        String adName = poiItem.getAdName();
                        poiKeywords.add(new PoiKeyword(String.valueOf(Latitude), String.valueOf(Longitude), poiItemName, poiItemSnippet, poiItemTel, typeDes, adName));
                    }
                    PoiKeywordAdapter adapter = new PoiKeywordAdapter(PoiKeywordSearchActivity.this, poiKeywords);
                    // Returns the tapped row's getLocationText under "selectLocation" with
                    // RESULT_OK and closes the screen.
                    adapter.setItemClickListener(new ItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Intent intent = new Intent();
                            intent.putExtra("selectLocation", poiKeywords.get(position).getLocationText());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                    recyclerView.setAdapter(adapter);
                }
            } else {
                ToastUtils.showToast(PoiKeywordSearchActivity.this, "对不起，没有搜索到相关数据！");
            }
        } else {
            ToastUtils.showToast(PoiKeywordSearchActivity.this, rCode);
        }
    }


    @Override
    public void onBackPressed() {
        // A back press also reports RESULT_OK but without "selectLocation", so callers can tell a
        // back press from a pick only by that missing extra.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }
}
