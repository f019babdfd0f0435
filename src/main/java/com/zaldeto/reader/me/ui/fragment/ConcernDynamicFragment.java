/*
 * Shows the dynamics of followed users, with pull-to-refresh, load-more and a per-user file cache
 * as a fallback. bindViews wires RefreshLayout to this fragment and calls refresh(). Every request
 * goes through requestDynamics, which sends lastCreateTime as the cursor and hands successful
 * pages to onDataLoaded. A reply with firstLoad false and a non-zero cursor is treated as a
 * load-more and appended; any other reply is a refresh that replaces the list and rewrites the
 * cache. firstLoad marks the initial request: its failure falls back to the cache, and its success
 * skips stopping the pull animation.
 */
package com.zaldeto.reader.me.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.Md5Utils;
import com.zaldeto.baselib.utils.SdCardFileUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.config.AppConstants;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.adapter.dynamic.DynamicAdapter;
import com.zaldeto.reader.me.api.DynamicApi;
import com.zaldeto.reader.me.helper.DynamicDisplayUtils;
import com.zaldeto.reader.me.mapping.dynamic.DynamicData;
import com.zaldeto.reader.me.mapping.dynamic.DynamicListResult;
import com.zaldeto.reader.me.mapping.dynamic.GetConcernUserDynamicListParam;

import java.util.ArrayList;
import java.util.List;

public class ConcernDynamicFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,RefreshLayout.OnLoadMoreListener{
    private static final String TAG = "MeConcernFragment";
    private RefreshLayout refreshLayout;
    private DynamicAdapter adapter;

    private LoadingStatusView loadingStatusView;

    /**
     * The cursor value in effect before the last successful page.
     */
    private long prevCreateTime;
    /**
     * Cursor sent as parameter.lastCreateTime: 0 means the newest page, otherwise it holds the
     * createTime of the last row of the last non-empty page.
     */
    private long lastCreateTime;

    /**
     * Backs the adapter. readCache can replace it with null, which is why the refresh branch of
     * onDataLoaded re-creates it.
     */
    private ArrayList<DynamicData> dynamics = new ArrayList<>();
    private boolean noMoreData = false;
    /**
     * Set to true by refresh() and by the reload listener, and set back to false once the first
     * reply is handled, whether it succeeded or failed.
     */
    private boolean firstLoad = true;

    /**
     * Rows asked per request; a load-more page smaller than this marks the end of the list.
     */
    private int pageSize = 10;
    private int offset = 0;
    private int itemCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_concern_dynamic_list, container, false);
        // bindViews also starts the first request, so every newly created view triggers a fresh
        // load.
        bindViews(view);
        return view;
    }

    /**
     * 初始化控件
     * @param view
     */
    public void bindViews(View view) {
        loadingStatusView  = (LoadingStatusView) view.findViewById(R.id.loading_status_view);

        refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);
        // The fragment itself handles both pull-to-refresh (onRefresh) and load-more (onLoadMore).
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);

        adapter = new DynamicAdapter(getActivity());
        adapter.setDisplayMode(DynamicAdapter.DynamicType.TYPE_THREE);
        refreshLayout.setAdapter(adapter);

        refresh();
    }

    /**
     * Resets the same state as the reload listener in showNetworkError; setting firstLoad to true
     * routes a failure to the cache.
     */
    public void refresh() {
        firstLoad = true;
        lastCreateTime = 0;
        requestDynamics();
    }
    /**
     * 缓存文件名
     * @return
     */
    public String getCacheFilePath(){
        // The path is per user: the MD5 hex of userId plus ".json" inside concernUserDynamicDir.
        // When there is no userId, an empty string is returned.
        String userId = UserDataStore.getInstance().getUserInfor().userId;
        String filePath = "";
        if(!TextUtils.isEmpty(userId)){
            String name = Md5Utils.md5Hex(userId) + ".json";
            filePath = AppConstants.concernUserDynamicDir+name;
        }
        return filePath;
    }



    /**
     * 从缓存获得数据
     * @return
     */
    public ArrayList<DynamicData> readCache(){
        ArrayList<DynamicData> dynamicList = null;
        String result = null;
        try {
            // Any exception here, including a null byte array reaching new String, makes readCache
            // return null.
            byte[] data = SdCardFileUtils.readSdFileBytes(getCacheFilePath());

            // Decodes with the platform default charset, which matches the plain getBytes() used
            // in writeCache.
            result = new String(data);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG,"getConcernDynamicListFromLocal failed");
            return null;
        }

        // JSON parsing runs outside the try block, and its list is cast to ArrayList.
        dynamicList =  (ArrayList<DynamicData>) JsonUtils.parseList(result,DynamicData.class);
        return dynamicList;
    }

    /**
     * 写缓存
     */
    private void writeCache(final List<DynamicData> dynamicList) {
        // File I/O runs on DefaultThreadPool, not on the calling thread. The path is resolved when the
        // task runs, so it uses the user logged in at that moment.
        DefaultThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                // A null or empty list deletes the cache file rather than writing an empty one.
                if (dynamicList != null && dynamicList.size() > 0) {
                    SdCardFileUtils.writeSdFileBytes(getCacheFilePath(), JsonUtils.listToJsonString(dynamicList).getBytes());
                } else {
                    SdCardFileUtils.deleteSdFile(getCacheFilePath());
                }
            }
        });
    }

    /**
     * 请求动态列表数据
     */
    public void requestDynamics() {
        // The loading status appears only on a first load with nothing displayed yet, so a reload
        // over cached rows keeps them visible.
        if (firstLoad) {
            if (dynamics == null || dynamics.size() == 0) {
                showLoading();
            }
        }

        // Declared final so the failure callback can read the cursor this request was sent with.
        final GetConcernUserDynamicListParam parameter = new GetConcernUserDynamicListParam();
        parameter.lastCreateTime = lastCreateTime;
        parameter.pageSize = pageSize;
        DynamicApi.getConcernUserDynamicList(new HttpResponseListener<DynamicListResult>(DynamicListResult.class,new HttpResponseListener.ResponseCallback(){

            @Override
            public void onSuccessResponse(Object response) {
                handleResult((DynamicListResult) response);
            }

            public void handleResult(DynamicListResult result){

                if (ActivityUtils.isActivityFinishing(getActivity())) {
                    return;
                }

                // A reply without dataJson ends here: onDataLoaded is not called and firstLoad
                // keeps its value.
                if(result == null || result.dataJson == null){
                    return;
                }

                DebugLog.info(TAG, "result: " + result.toString());
                // Applies the same display-type step that the failure path applies to cached rows.
                ArrayList<DynamicData> dynamics = DynamicDisplayUtils.setDisplayTypes(result.dataJson.list);
                onDataLoaded(dynamics);
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult failedResult) {

                if (ActivityUtils.isActivityFinishing(getActivity())) {
                    return;
                }

                ToastUtils.showToast(ZaldeToApplication.getInstance(),failedResult.getReason());
                // On a load-more failure, the cursor is set to the value this request sent, and
                // the footer ends as failed without marking the end of the list.
                if(!firstLoad && lastCreateTime != 0){//上拉加载
                    if (lastCreateTime != 0) {
                        adapter.notifyDataSetChanged();
                        lastCreateTime = parameter.lastCreateTime;
                        //网络请求失败
                        noMoreData = false;
                        refreshLayout.finishLoadMore(false, noMoreData);
                    }
                } else if (firstLoad) {
                    // On a first-load failure, the cached list for the current user replaces
                    // dynamics; if there is none, the reload status appears.
                    firstLoad = false;
                    hideLoading();

                    //获得缓存数据，显示给用户看
                    dynamics = readCache();
                    //显示列表数据
                    if(null != dynamics && dynamics.size() > 0){
                        dynamics = DynamicDisplayUtils.setDisplayTypes(dynamics);
                        adapter.setData(dynamics);
                        adapter.notifyDataSetChanged();
                    }else { //请求失败
                        showNetworkError();
                    }

                } else { //下拉刷新
                    // A failed pull-to-refresh only stops the animations and leaves the list as it
                    // was.
                    refreshLayout.finishRefresh();
                    //网络请求失败
                    refreshLayout.finishLoadMore(true, false);
                }


            }
        }), getActivity(), parameter);
    }

    public void onDataLoaded(ArrayList<DynamicData> dynamics) {
        hideLoading();
        if(!firstLoad && lastCreateTime != 0){//上拉加载
            if (lastCreateTime != 0) {
                // Example with pageSize 10: a load-more page of 10 rows is appended and loading
                // stays enabled; 7 rows are appended and the end of the list is marked; a null or
                // empty page marks the end and changes nothing.
                if(dynamics!=null&&dynamics.size() >= pageSize){//有下一页
                    //有数据则追加数据 没有更多数据则noMoreData为true
                    noMoreData = false;
                    refreshLayout.finishLoadMore(true, noMoreData);
                    this.dynamics.addAll(dynamics);
                    itemCount = this.dynamics.size();

                    adapter.setData(this.dynamics);
                    adapter.notifyDataSetChanged();

                }else{//没有下一页
                    //获取成功然后到最后一页则为true
                    noMoreData = true;
                    refreshLayout.finishLoadMore(true,noMoreData);
                    if(dynamics!=null&&dynamics.size()>0){
                        this.dynamics.addAll(dynamics);
                        itemCount = this.dynamics.size();
                        adapter.setData(this.dynamics);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

        } else { //下拉刷新
            // 首次加载失败且无缓存时列表为null
            if (this.dynamics == null) {
                this.dynamics = new ArrayList<>();
            }
            // Old rows are dropped before the new page is added, so a refresh with no rows leaves
            // an empty list plus the empty status.
            this.dynamics.clear();

            if (dynamics != null && dynamics.size() > 0) {
                if (this.dynamics == null) {
                    this.dynamics = new ArrayList<>();
                }

                this.dynamics.clear();
                this.dynamics.addAll(dynamics);

                itemCount = this.dynamics.size();
            } else {

                showEmpty();
            }

            adapter.setData(this.dynamics);
            adapter.notifyDataSetChanged();

            // The initial load has no pull animation to stop. After this, the new page itself, not
            // this.dynamics, goes to writeCache, so an empty page deletes the cache file.
            if (firstLoad) {
                firstLoad = false;

            } else {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore(true, false);
            }

            // 缓存
            writeCache(dynamics);
        }

        // The cursor moves only on a non-empty page, in either branch; for example, if the last
        // row has createTime 5000, the next load-more sends 5000.
        prevCreateTime = lastCreateTime;
        if(dynamics!=null && dynamics.size()>0){
            lastCreateTime = dynamics.get(dynamics.size()-1).createTime;
        }

    }


    @Override
    public void onRefresh() {
        // Resets only the cursor, and firstLoad stays false, so a successful reply takes the
        // refresh branch and stops the animations.
        lastCreateTime = 0;
        requestDynamics();
    }

    @Override
    public void onLoadMore() {
        // Continues from lastCreateTime; if that is still 0, for example after an empty first
        // page, the reply is handled as a refresh.
        requestDynamics();
    }

    public void showLoading() {
        if (loadingStatusView != null) {
            loadingStatusView.showLoading();
        }
    }

    public void hideLoading() {
        if (loadingStatusView != null) {
            loadingStatusView.hide();
        }
    }

    public void showEmpty() {
        if (loadingStatusView != null) {
            loadingStatusView.showStatus(R.mipmap.global_air_data,getString(R.string.no_data));
        }
    }

    public void showNetworkError() {
        if (loadingStatusView != null) {
            loadingStatusView.showReloadStatus(R.mipmap.global_network_anomaly_image1,getString(R.string.network_unavailable_click_page_for_reload));
            // Each call installs a new listener, and a tap restarts loading the same way refresh()
            // does.
            loadingStatusView.setReLoadListener(new LoadingStatusView.OnReLoadListener() {
                @Override
                public void onReLoad() {
                    firstLoad = true;
                    lastCreateTime = 0;
                    requestDynamics();
                }
            });
        }
    }
}
