/*
 * Province-then-city picker, started for a result with the caller's current names. It lists the
 * states from LocationManager under a header row that shows the device's located city, and scrolls
 * to the state already chosen. Picking the located row, or a state without cities, finishes at
 * once. Picking any other state opens SelectCityActivity; its result comes back through
 * onActivityResult and is combined with the state remembered in selectedState. Every finish goes
 * through finishWithResult, which returns both names under the same keys that start used.
 */
package com.zaldeto.reader.me.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.baselib.utils.PermissionUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.baselib.widget.recyclerview.VerticalRecyclerView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.me.adapter.StateSelectAdapter;
import com.zaldeto.reader.me.manager.LocationManager;
import com.zaldeto.reader.me.bean.LocationBean;
import com.zaldeto.reader.me.helper.LocationHelper;
import com.zaldeto.reader.me.mapping.Location;
import com.zaldeto.reader.me.mapping.State;

import java.util.List;

public class SelectAreaActivity extends BaseToolbarFragmentActivity implements VerticalRecyclerView.OnItemClickListener {
    public static final int REQUEST_CODE_AREA = 201;
    public static final String EXTRA_SELECTED_STATE = "KEY_SELECTED_STATE";
    public static final String EXTRA_SELECTED_CITY = "KEY_SELECTED_CITY";
    public static final String PERMISSION_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";  //定位权限
    private List<State> states;
    private RefreshLayout refreshLayout;
    private String selectedStateName;
    private String selectedCityName;
    private State selectedState;
    private TextView locationText;
    private StateSelectAdapter stateAdapter;
    private View headerView;
    private LocationBean locationBean;
    /**
     * The result reaches the caller's onActivityResult with REQUEST_CODE_AREA and, on success,
     * carries the names under EXTRA_SELECTED_STATE and EXTRA_SELECTED_CITY.
     */
    public static void start(Activity activity, @NonNull String selectedStateName, @NonNull String selectedCityName) {
        Intent intent = new Intent(activity, SelectAreaActivity.class);
        intent.putExtra(SelectAreaActivity.EXTRA_SELECTED_STATE, selectedStateName);
        intent.putExtra(SelectAreaActivity.EXTRA_SELECTED_CITY, selectedCityName);
        activity.startActivityForResult(intent, SelectAreaActivity.REQUEST_CODE_AREA);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so both names are already set when it runs.
        selectedStateName = getIntent().getStringExtra(EXTRA_SELECTED_STATE);
        selectedCityName = getIntent().getStringExtra(EXTRA_SELECTED_CITY);
        super.onCreate(savedInstanceState);
        this.setTitleText(getResources().getString(R.string.select_area_tool_bar_title));
    }

    @Override
    public void initViews() {
        refreshLayout = (RefreshLayout) this.findViewById(R.id.refresh_layout);
        refreshLayout.setPullRefreshEnable(false);
        refreshLayout.setLoadMoreEnable(false);
        refreshLayout.setOnItemClickListener(this);
        // loadStates starts locating, so locating is requested before the permission prompt below.
        this.loadStates();
        this.checkLocationPermission();
    }

    public void checkLocationPermission() {
        // Runtime permission requests exist from API 23; below that, the permission is granted at
        // install.
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionUtils.requestPermission(this, PERMISSION_COARSE_LOCATION);
        }
    }

    /**
     * 加载省市数据
     */
    public void loadStates() {
        Location location = LocationManager.getInstance().getLocation();
        // With no Location data, the list, the header and locating are all skipped.
        if(location != null) {
            states = location.getStates();
            stateAdapter = new StateSelectAdapter(this, states);
            stateAdapter.setSelectedName(selectedStateName);
            refreshLayout.setAdapter(stateAdapter);

            headerView = View.inflate(this, R.layout.select_area_header, null);
            locationText = (TextView) headerView.findViewById(R.id.tv_location_position);
            refreshLayout.addHeaderView(headerView);
            this.requestLocation();
            // Row 0 is the header, so state i sits at row i + 1. For example, states A, B, C with
            // B selected stop the loop at 2; with no match, position ends at states.size() + 1.
            int position = 1;
            for (State state : states) {
                if (state.getName() != null && state.getName().equals(selectedStateName)) {
                    break;
                }
                position++;
            }
            refreshLayout.getRecyclerView().scrollToPosition(position);
        }

    }

    /**
     * 开启定位
     */
    private void requestLocation() {
        LocationHelper locationHelper = new LocationHelper();
        locationHelper.startLocating(this.getApplicationContext(), new LocationHelper.Callback() {
            @Override
            public void onLocationStart() {
                locationText.setText(getResources().getString(R.string.select_area_start_location_text));
            }

            @Override
            public void onLocated(LocationBean location) {
                // locationBean stays null until a fix arrives, so tapping the header before then
                // does nothing.
                if(location != null) {
                    locationText.setText(location.getCity());
                    locationBean = location;
                }

            }

            @Override
            public void onLocationFailed() {
                locationText.setText(getResources().getString(R.string.location_failed_hint));
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_select_area;
    }

    @Override
    public void onItemClick(View view, int position) {
        // 位置选择项
        if (position == 0 && locationBean != null ) {
            // The located city and its province replace both names; this path does not check them
            // against the state list.
            selectedCityName = locationBean.getCity();
            selectedStateName = locationBean.getProvince();
            this.finishWithResult();
        // 省市选择项
        } else if (position > 0) {
            // Keeps the earlier choice so the city is cleared only when the state actually
            // changes.
            String previousStateName = selectedStateName;
            selectedState = states.get(position - 1);
            selectedStateName = selectedState.getName();
            // A state with no cities uses its own name as the city and returns without opening the
            // city screen.
            if(selectedState.getCities() == null || selectedState.getCities().isEmpty()) {
                selectedCityName = selectedState.getName();
                this.finishWithResult();
            }else {
                if (!selectedState.getName().equals(previousStateName)) {
                    // An empty city name matches no city in SelectCityActivity, so none is
                    // highlighted there.
                    selectedCityName = "";
                }
                SelectCityActivity.start(this, selectedState, selectedCityName);
                // The highlight moves to the tapped state, so it is right if the user comes back
                // from the city screen without choosing.
                stateAdapter.setSelectedName(selectedStateName);
                stateAdapter.notifyDataSetChanged();
            }

        }
    }

    private void finishWithResult() {
        Intent result = new Intent();
        result.putExtra(EXTRA_SELECTED_STATE, selectedStateName);
        result.putExtra(EXTRA_SELECTED_CITY, selectedCityName);
        this.setResult(RESULT_OK, result);
        this.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtils.REQUEST_CODE_DEFAULT) {
            //定位权限授权结果
            if (grantResults.length <= 0  || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // An empty grantResults, as when the request is interrupted, is treated the same
                // as a denial.
                ToastUtils.showToast(ZaldeToApplication.getAppContext(), R.string.select_area_reject_location_permission_hint);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SelectCityActivity.REQUEST_CODE_CITY) {
            // selectedState is the state tapped before SelectCityActivity opened. The city key has
            // the same string value as SelectCityActivity.EXTRA_SELECTED_CITY, so the name that
            // screen returned is found here. A cancelled city screen leaves this activity open.
            if (resultCode == RESULT_OK && selectedState != null) {
                selectedCityName = data.getStringExtra(EXTRA_SELECTED_CITY);
                selectedStateName = selectedState.getName();
                this.finishWithResult();
            }
        }
    }
}
