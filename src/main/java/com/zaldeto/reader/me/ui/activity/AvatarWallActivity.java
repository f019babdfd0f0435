/*
 * Shows a four-column grid of user avatars fetched from the social API, sending the user's
 * location when one is known, and opens a user's space when an avatar is tapped. reload reads the
 * stored location, starts a fresh location lookup and requests the list. The request, its success
 * and failure callbacks, and the retry all share the isFirstLoad flag, which decides whether the
 * loading view is shown and whether results are applied. The list field is the adapter's backing
 * list, so it is refilled in place and the adapter is notified.
 */
package com.zaldeto.reader.me.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.recyclerview.GridSpacingItemDecoration;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.listener.ItemClickListener;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.adapter.PhotoWallAdapter;
import com.zaldeto.reader.me.api.SocialApi;
import com.zaldeto.reader.me.bean.LocationBean;
import com.zaldeto.reader.me.helper.LocationHelper;
import com.zaldeto.reader.me.mapping.social.AvatarListData;
import com.zaldeto.reader.me.mapping.social.AvatarListParam;
import com.zaldeto.reader.me.mapping.social.AvatarListResult;

import java.util.ArrayList;
import java.util.List;

public class AvatarWallActivity extends BaseToolbarFragmentActivity implements ItemClickListener {

    private LoadingStatusView loadingStatusView;

    private RecyclerView recyclerView;

    /**
     * Backing list handed to the adapter; onItemClick reads from it, so it must match what the
     * grid shows.
     */
    private ArrayList<AvatarListData> avatarList = new ArrayList<>();

    private PhotoWallAdapter avatarAdapter;

    /**
     * True while a load should drive the loading view and replace the list; the first response or
     * failure sets it false, and reload or the retry sets it true again.
     */
    private boolean isFirstLoad = true;

    /**
     * Starts from the stored location and is replaced when the locating callback delivers a fix;
     * when null, the request is sent without coordinates.
     */
    private LocationBean location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.avatar_wall_tool_bar_title));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_photo_wall;
    }

    @Override
    public void initViews() {
        setupRightDrawable();
        loadingStatusView = (LoadingStatusView) findViewById(R.id.loading_status_view);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));

        // The 16 dp spacing is converted to pixels for the screen density and paired with the same
        // span count of 4 as the layout manager.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, DeviceUtils4.dipToPx(this, 16), true));

        avatarAdapter = new PhotoWallAdapter(this);

        // The adapter is bound to the same list instance that showAvatars later clears and
        // refills.
        avatarAdapter.setAvatars(avatarList);
        avatarAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(avatarAdapter);

        // Loading starts from initViews after the adapter and loading view exist, so the request
        // callbacks can use them.
        reload();
    }

    @Override
    public void initData() {

        getSubTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subtitle, which carries the icon set up in setupRightDrawable, closes this
                // screen.
                finish();
            }
        });
    }

    public void setupRightDrawable() {
        // 图片资源必须要设置一个可显示的区域, 矩形的, 否则等同于没有图片, 这里的(0,0)指的是图片能够显示的区域的左上角, 后面的则是图片的右下角, 也是相对于(0,0)的位置.
        Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.nav_friends_switch2);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        getSubTitleView().setCompoundDrawables(null, null, drawable, null);

        // 设置图片和文字的间距
        getSubTitleView().setCompoundDrawablePadding(DeviceUtils4.dipToPx(this, 3));
    }

    public void reload() {
        isFirstLoad = true;
        location = AppConfigStore.getInstance().getLocationInfo();
        // Locating runs through a callback, so loadAvatars below uses whatever location holds at
        // that moment; a fix that arrives later only affects later loads.
        requestLocation();
        loadAvatars();
    }

    private void requestLocation() {
        LocationHelper locationHelper = new LocationHelper();
        locationHelper.startLocating(ZaldeToApplication.getInstance(), new LocationHelper.Callback() {
            @Override
            public void onLocationStart() {
            }

            @Override
            public void onLocated(LocationBean locationBean) {
                location = locationBean;
            }

            @Override
            public void onLocationFailed() {
            }
        });
    }

    public void loadAvatars() {
        if (isFirstLoad) {
            showLoading();
        }

        AvatarListParam avatarListParam = new AvatarListParam();

        // Longitude is sent as x and latitude as y; with no location both fields keep their
        // defaults.
        if(location != null){
            avatarListParam.x = location.getLongitude();

            avatarListParam.y = location.getLatitude();
        }
        HttpResponseListener listener = new HttpResponseListener<AvatarListResult>(AvatarListResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object result) {
                handleResponse((AvatarListResult) result);
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult httpBaseFailedResult) {
                try {
                    DebugLog.info(TAG, "result: " + httpBaseFailedResult.toString());
                    ToastUtils.showToast(ZaldeToApplication.getInstance(), httpBaseFailedResult.getReason());
                    // Only a failure during a first load swaps in the network error view;
                    // otherwise just the toast is shown.
                    if (isFirstLoad) {
                        hideLoading();
                        showNetworkError();
                        isFirstLoad = false;
                    }
                } catch (Exception ex) {
                    DebugLog.info(TAG, "exception: " + ex.toString());
                }
            }

            public void handleResponse(AvatarListResult avatarListResult) {
                try {
                    // A null result or null dataJson is ignored, leaving the view as it was.
                    if (avatarListResult != null && avatarListResult.dataJson != null) {
                        DebugLog.info(TAG, "result: " + avatarListResult.toString());
                        List<AvatarListData> data = avatarListResult.dataJson.list;
                        showAvatars(data);
                    }
                } catch (Exception ex) {
                    DebugLog.info(TAG, "exception: " + ex.toString());
                }
            }
        });
        SocialApi.getAvatarList(listener, this, avatarListParam);
    }


    /**
     * hideLoading runs on every call, but the list and empty view are updated only while
     * isFirstLoad is set, so a later response is dropped. A null or empty list shows the no-data
     * status and leaves the grid's old items in place.
     */
    public void showAvatars(List<AvatarListData> avatars) {
        hideLoading();

        if (isFirstLoad) {
            hideLoading();
            isFirstLoad = false;

            if (avatars != null && avatars.size() > 0) {
                avatarList.clear();
                avatarList.addAll(avatars);
                avatarAdapter.setAvatars(avatarList);
                avatarAdapter.notifyDataSetChanged();

            } else {
                showEmptyView();

            }

        }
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

    public void showEmptyView() {
        if (loadingStatusView != null) {
            loadingStatusView.showStatus(R.mipmap.global_air_data, getString(R.string.no_data));
        }
    }

    public void showNetworkError() {
        if (loadingStatusView != null) {
            loadingStatusView.showReloadStatus(R.mipmap.global_network_anomaly_image1, getString(R.string.network_unavailable_click_page_for_reload));
            // The retry sets isFirstLoad again so the loading view appears and the next response
            // is applied.
            loadingStatusView.setReLoadListener(new LoadingStatusView.OnReLoadListener() {

                @Override
                public void onReLoad() {
                    isFirstLoad = true;
                    loadAvatars();
                }
            });
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Ignores positions outside 0 to size-1; for example, with 4 avatars, position 4 opens
        // nothing.
        if (avatarList != null && avatarList.size() > position && position >= 0) {
            UserSpaceActivity.start(this, avatarList.get(position).qid);
        }
    }
}
