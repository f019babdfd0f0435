/*
 * Shows a user's photo album as a grid and pages through it by the id of the last photo received.
 * refreshData either shows a not-public notice or calls requestPhotos. On success the callback
 * hands the page to onPhotosLoaded; on a failed first load it falls back to a cached list.
 * Requests and callbacks share isFirstPage, lastId and previousLastId, where a lastId of 0 asks
 * for the first page. Pull-to-refresh resets lastId, and the scroll listener sets the footer to
 * LOADING before it fetches the next page. The host activity must be a UserSpaceActivity, because
 * several methods cast it.
 */
package com.zaldeto.reader.me.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.SdCardFileUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.listener.ItemClickListener;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.adapter.PhotoAlbumAdapter;
import com.zaldeto.reader.me.callback.LoadMoreListener;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.mapping.social.GetPhotoListResult;
import com.zaldeto.reader.me.mapping.social.GetUserPhotoListParam;
import com.zaldeto.reader.me.mapping.social.PhotoListData;
import com.zaldeto.reader.me.api.SocialApi;
import com.zaldeto.reader.me.ui.activity.BrowseBigPicActivity;
import com.zaldeto.reader.me.ui.activity.UserSpaceActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息界面：相册Fragment
 */
public class UserSpaceAlbumFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,ItemClickListener {
    private static final String TAG = "UserSpaceAlbumFragment";
    /**
     * Argument key that newInstance writes and onCreate reads back.
     */
    private static final String KEY_QID = "qid";

    private LoadingStatusView loadingStatusView = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private PhotoAlbumAdapter albumAdapter;
    /**
     * List handed to the adapter, replaced in full on a first or refreshed page and appended to on
     * later pages; the cache fallback can set it to null, which is why readers check for null.
     */
    private List<PhotoListData> photos = new ArrayList<>();
    private Activity activity;

    private String qid;
    /**
     * True until the first response, success or failure, has been handled; it picks the
     * full-screen loading, empty and error states over the refresh spinner.
     */
    private boolean isFirstPage = true;
    private int pageIndex = 0;
    /**
     * Size of photos after the last successful replace or append.
     */
    private int itemCount = 0;
    /**
     * Page size sent with every request, so each page holds at most 20 photos.
     */
    public int pageSize = 20;
    /**
     * Paging cursor sent with each request: 0 for the first page, otherwise the id of the last
     * photo in the most recent non-empty page.
     */
    public int lastId;
    /**
     * Cursor the request in flight was sent with, written back into lastId when a load-more fails.
     */
    private int previousLastId;

    //状态
    protected PhotoAlbumAdapter.FooterState state = PhotoAlbumAdapter.FooterState.NORMAL;

    /**
     * The qid goes into the fragment arguments, which the platform keeps when it re-creates the
     * fragment, and onCreate reads it back from there.
     */
    public static UserSpaceAlbumFragment newInstance(String qid) {
        UserSpaceAlbumFragment fragment = new UserSpaceAlbumFragment();
        Bundle args = new Bundle();
        args.putString(KEY_QID, qid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached host activity; later code casts it to UserSpaceActivity and posts footer updates
        // through it.
        activity = getActivity();
        if (getArguments() != null) {
            Bundle args = getArguments();
            if(args!=null){
                qid = getArguments().getString(KEY_QID);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_user_space_album, container, false);
        initViews(view);
        return view;
    }


    public void initViews(View view) {
        loadingStatusView = (LoadingStatusView) view.findViewById(R.id.loading_status_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        // A pull-down runs this fragment's onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(activity, R.color.swiperefreshlayout_progress_color));
        // The scroll listener added next drives load-more through loadMoreListener.
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        //添加滚动监听

        recyclerView.addOnScrollListener(loadMoreListener);
        // Two vertical columns; GAP_HANDLING_NONE stops the manager from moving items around to
        // fill gaps between the columns.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),2);
        //设置最后一项（底部）占满两列
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
            @Override
            public int getSpanSize(int position) {
                // The adapter's last position counts as the footer: with 5 adapter items, position
                // 4 returns 2 so it fills both columns, and positions 0 to 3 return 1.
                boolean footerPosition = position == albumAdapter.getItemCount() - 1 ;
                int spanSize = footerPosition ? 2 : 1;
                return spanSize;
            }
        });


        // The staggered two-column manager is the one attached to the list.
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        // The adapter gets the same list instance as photos, so clear and addAll on photos are
        // visible to it.
        albumAdapter = new PhotoAlbumAdapter(getActivity(), photos);
        albumAdapter.setListener(this);
        recyclerView.setAdapter(albumAdapter);

        // Each newly created view starts a load as soon as its widgets are bound.
        refreshData();
    }

    public void refreshData() {
        isFirstPage = true;

        UserInfor user = UserDataStore.getInstance().getUserInfor();
        int pageUserSex = ((UserSpaceActivity) getActivity()).getUserSex();

        // Privacy rule: when both the signed-in user and the page owner are SEX_FEMALE, no request
        // is made and a not-public notice is shown instead; any other pair of values loads the
        // album.
        if (pageUserSex == user.sex && user.sex == UserInfor.SEX_FEMALE) {
            showNotPublic();
        } else {
            requestPhotos();
        }
    }

    public void showNotPublic(){

        if (loadingStatusView != null) {
            loadingStatusView.showStatus(R.mipmap.global_air_data, getString(R.string.data_not_public));
        }
    }


    /**
     * 设置底部状态
     */
    protected void setState(PhotoAlbumAdapter.FooterState state) {
        //设置当前状态
        this.state = state;
        // setState is called from network callbacks and from the scroll listener, so the footer
        // update is posted to the UI thread; if the caller is already on that thread,
        // runOnUiThread runs it at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               updateAdapterState();
            }
        });
    }

    protected void updateAdapterState(){
        // footerHolder stays null until the adapter has bound its footer; until then the call does
        // nothing, but the state field still records the value.
        if(albumAdapter!=null && albumAdapter.footerHolder!=null){
            albumAdapter.footerHolder.setState(state);
        }
    }

    //    加载本地缓存的相册数据
    private ArrayList<PhotoListData> loadLocalPhotos() {
        String photoListString;

        try {
            // The cache file path comes from the host and is keyed by qid; any exception while
            // reading it, such as a missing file, makes this method return null.
            String photoListFile = ((UserSpaceActivity) activity).getPhotoCachePath(qid);
            byte[] photoListBytes = SdCardFileUtils.readSdFileBytes(photoListFile);
            // The bytes are decoded with the platform default charset.
            photoListString = new String(photoListBytes);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(TAG, "getUserPhotoListFromLocal failed");
            return null;
        }
        // The cached text is parsed as a JSON list of PhotoListData.
        return (ArrayList<PhotoListData>) JsonUtils.parseList(photoListString,PhotoListData.class);
    }

    /**
     * 发送获取相册数据请求
     */
    private void requestPhotos() {
        // The full-screen loader appears only on a first load with nothing on screen, so a refresh
        // keeps the current grid visible.
        if (isFirstPage && (photos == null || photos.size() == 0)) {
            showLoading();
        }
        GetUserPhotoListParam param = new GetUserPhotoListParam();
        param.qid = qid;
        param.lastId = lastId;
        // The cursor is saved before the call so the failure path can put back the value this
        // request used.
        previousLastId = lastId;
        param.pageSize = pageSize;
        SocialApi.getUserPhotoList(new HttpResponseListener<GetPhotoListResult>(GetPhotoListResult.class, new HttpResponseListener.ResponseCallback<GetPhotoListResult>() {
            @Override
            public void onSuccessResponse(GetPhotoListResult result) {
                // Responses that arrive after the activity has finished are dropped without
                // touching the views.
                if (ActivityUtils.isActivityFinished(getActivity())) {
                    return;
                }
                if (result != null) {
                    if(result.dataJson != null){
                        List<PhotoListData> photoList = result.dataJson.list;
                        onPhotosLoaded(photoList);
                    }

                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult reason) {
                if (ActivityUtils.isActivityFinished(getActivity())) {
                    return;
                }
                // Every failure shows the server's reason as a toast before the branch-specific
                // handling.
                ToastUtils.showToast(ZaldeToApplication.getInstance(), reason.getReason());
                // A first-load or refresh failure, where the cursor is 0, lands here; a failed
                // load-more, where the cursor is non-zero, takes the else branch.
                if (isFirstPage || lastId == 0) {
                    if (isFirstPage) {
                        isFirstPage = false;
                        hideLoading();
                        // Only the very first failed load tries the cache, and photos is replaced
                        // by whatever it returns, which may be null or empty.
                        photos = loadLocalPhotos();
                        if (photos != null && photos.size() > 0) {
                            // setPhotos is needed here because photos now refers to a new list
                            // object.
                            albumAdapter.setPhotos(photos);
                            albumAdapter.notifyDataSetChanged();
                        } else {
                            // With no cached photos, the full-screen error with a reload action is
                            // shown.
                            showNetworkError();
                        }
                    } else {
                        // A failed refresh keeps the list already shown and stops the refresh
                        // spinner and any footer spinner.
                        swipeRefreshLayout.setRefreshing(false);
                        setState(PhotoAlbumAdapter.FooterState.NORMAL);
                    }
                } else {
                    //加载更多失败
                    if (lastId != 0) {
                        // The cursor goes back to the one the failed request used, so the next
                        // scroll retries the same page, and the footer shows NETWORKERROR.
                        albumAdapter.notifyDataSetChanged();
                        //重置lastId
                        lastId = previousLastId;
                        setState(PhotoAlbumAdapter.FooterState.NETWORKERROR);
                    }
                }
            }
        }), activity, param);
    }

    /**
     * 相册数据加载完成回调
     */
    public void onPhotosLoaded(List<PhotoListData> photoList) {
        // Every success clears the full-screen loader and the footer spinner before deciding
        // whether to replace or append.
        hideLoading();
        setState(PhotoAlbumAdapter.FooterState.NORMAL);
        // Replace branch for a first load or a refresh, where lastId is 0; for example, after a
        // pull-down lastId is 0 and isFirstPage is false, so the new page replaces the grid and
        // the spinner stops.
        if (isFirstPage || lastId == 0) {
            if (photoList != null && photoList.size() > 0) {
                if (photos == null) {
                    photos = new ArrayList<PhotoListData>();
                }
                // clear and addAll keep the list instance that the adapter already holds.
                photos.clear();
                photos.addAll(photoList);
                itemCount = photos.size();
                albumAdapter.setPhotos(photos);
                albumAdapter.notifyDataSetChanged();
            } else {
                // The empty state appears only on a first load with nothing shown; an empty
                // refresh leaves the old photos in place.
                if (isFirstPage && (photos == null || photos.size() == 0)) {
                    showEmpty();
                }
            }
            // A first load has no spinner to stop, while a refresh does; after this branch the
            // page is also passed to the host for caching exactly as received.
            if (isFirstPage) {
                isFirstPage = false;
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
            ((UserSpaceActivity) activity).cachePhotoList(photoList);
        } else {
            //当lastId!=0获取不到数据说明到底了、
            if (lastId != 0) {
                // An empty page during load-more means the end of the album; the footer stays
                // NORMAL and the list is unchanged.
                if (photoList == null || photoList.size() == 0) {
                    setState(PhotoAlbumAdapter.FooterState.NORMAL);
                } else {
                    // Later pages are appended after the photos already shown.
                    photos.addAll(photoList);
                    itemCount = photos.size();
                    albumAdapter.setPhotos(photos);
                    albumAdapter.notifyDataSetChanged();
                }
            }

        }
        // The cursor moves only when the page is non-empty; for example, a page whose last photo
        // has id 57 sets lastId to 57, while an empty page leaves the cursor as it was.
        previousLastId = lastId;
        if( photoList != null && photoList.size() > 0){
            lastId = photoList.get( photoList.size() - 1 ).id;
        }
    }

    @Override
    public void onRefresh() {
        // A cursor of 0 makes the coming response replace the list; isFirstPage is left alone, so
        // once the first load is done the spinner is stopped on completion.
        lastId = 0;
        // After starting its own request, the fragment asks the host to reload its dynamic and
        // voice lists and the user info.
        requestPhotos();

        ((UserSpaceActivity) activity).loadDynamicList();
         ((UserSpaceActivity) activity).loadVoiceList();
        ((UserSpaceActivity) activity).refreshUserInfo();
    }
    /**
     * 显示Loading界面
     */
    public void showLoading() {
        // These helpers check for null because they can run before the views have been bound.
        if (loadingStatusView != null) {
            loadingStatusView.showLoading();
        }
    }

    /**
     * 隐藏Loading界面
     */
    public void hideLoading() {
        if (loadingStatusView != null) {
            loadingStatusView.hide();
        }
    }

    /**
     * 显示空白页面
     */
    public void showEmpty() {
        if (loadingStatusView != null) {
            loadingStatusView.showStatus(R.mipmap.global_air_data, getString(R.string.no_data));
        }
    }

    /**
     * 显示网络异常界面
     */
    public void showNetworkError() {
        if (loadingStatusView != null) {
            loadingStatusView.showReloadStatus(R.mipmap.global_network_anomaly_image1, getString(R.string.network_unavailable_click_page_for_reload));
            // Reload turns the retry back into a first load, with the full-screen loader and the
            // cache fallback, starting from cursor 0.
            loadingStatusView.setReLoadListener(new LoadingStatusView.OnReLoadListener() {
                @Override
                public void onReLoad() {
                    isFirstPage = true;
                    lastId = 0;
                    requestPhotos();
                }
            });
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (null == photos || photos.size() < position) {
            return;
        }
         // Every photo URL and the tapped position go to the big-picture viewer so it can page
         // through the whole album.
         ArrayList<String> arrayList = new ArrayList<String>();
         for(int i=0;i<photos.size();i++) {
             PhotoListData item = photos.get(i);
             arrayList.add(item.url);
         }
         BrowseBigPicActivity.start(activity, position,arrayList, false);
    }

    private LoadMoreListener loadMoreListener = new LoadMoreListener() {
        @Override
        public void onLoadNextPage(View v) {
            super.onLoadNextPage(v);
            // The LOADING state guards against a second request while one is in flight; a
            // load-more response sets the footer back to NORMAL on success or to NETWORKERROR on
            // failure.
            if (state == PhotoAlbumAdapter.FooterState.LOADING) {
                DebugLog.debug(TAG, "the state is Loading, just wait..");
                return;
            }
            setState(PhotoAlbumAdapter.FooterState.LOADING);
            requestPhotos();
        }
    };
}
