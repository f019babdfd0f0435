/*
 * City picker for one state, opened by SelectAreaActivity for a result. The state arrives as a
 * Serializable extra, and its cities fill a list below a reused area header whose GPS parts are
 * hidden. Tapping a city returns its name under KEY_SELECTED_CITY and finishes; tapping the header
 * row does nothing.
 */
package com.zaldeto.reader.me.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.zaldeto.reader.me.adapter.CitySelectAdapter;
import com.zaldeto.reader.me.mapping.City;
import com.zaldeto.reader.me.mapping.State;

import java.util.List;

public class SelectCityActivity extends BaseToolbarFragmentActivity implements VerticalRecyclerView.OnItemClickListener {
    public static final int REQUEST_CODE_CITY = 301;
    public static final String EXTRA_SELECTED_CITY = "KEY_SELECTED_CITY";
    public static final String PERMISSION_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";  //定位权限
    /**
     * Private here, but its string equals the state key used by SelectAreaActivity.
     */
    private static final String EXTRA_SELECTED_STATE = "KEY_SELECTED_STATE";

    private List<City> cities;
    private RefreshLayout refreshLayout;
    private State state;
    private String selectedCityName;

    private TextView locationText;
    private CitySelectAdapter cityAdapter;


    public static void start(Activity activity, @NonNull State state, @NonNull String selectedCityName) {
        Intent intent = new Intent(activity, SelectCityActivity.class);
        intent.putExtra(SelectCityActivity.EXTRA_SELECTED_STATE, state);
        intent.putExtra(SelectCityActivity.EXTRA_SELECTED_CITY, selectedCityName);
        activity.startActivityForResult(intent, SelectCityActivity.REQUEST_CODE_CITY);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so state and the selected name are set before it runs.
        state = (State) getIntent().getSerializableExtra(EXTRA_SELECTED_STATE);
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
        this.setupCityList();
    }
    public void setupCityList() {
        // cities must be non-null; SelectAreaActivity opens this screen only for states whose city
        // list is non-empty.
        cities = state.getCities();
        cityAdapter = new CitySelectAdapter(this, cities);
        cityAdapter.setSelectedName(selectedCityName);
        refreshLayout.setAdapter(cityAdapter);

        View headerView = View.inflate(this, R.layout.select_area_header, null);
        View gpsTitle = headerView.findViewById(R.id.tv_gps_title);
        // Both GPS views of the shared header layout are hidden and the all-location text is
        // replaced, so the header only labels the list.
        gpsTitle.setVisibility(View.GONE);
        gpsTitle = headerView.findViewById(R.id.ll_gps);
        gpsTitle.setVisibility(View.GONE);
        ((TextView) headerView.findViewById(R.id.tv_all_location)).setText(R.string.select_area_all_state);
        locationText = (TextView) headerView.findViewById(R.id.tv_location_position);

        refreshLayout.addHeaderView(headerView);
        // Same row arithmetic as the state list, with city i at row i + 1. An empty
        // selectedCityName matches nothing and leaves position at cities.size() + 1.
        int position = 1;
        for (City city : cities) {
            if (city.getName() != null && city.getName().equals(selectedCityName)) {
                break;
            }
            position++;
        }
        refreshLayout.getRecyclerView().scrollToPosition(position);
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
        // Row 0 is the header; every other row maps back to cities by subtracting one, so row 3 is
        // cities.get(2).
        if (position != 0) {
            City city = cities.get(position - 1);
            Intent result = new Intent();
            result.putExtra(EXTRA_SELECTED_CITY, city.getName());
            this.setResult(RESULT_OK, result);
            this.finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the denial toast is handled here; this screen makes no permission request of its
        // own.
        if (requestCode == PermissionUtils.REQUEST_CODE_DEFAULT) {
            //定位权限授权结果
            if (grantResults.length <= 0  || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showToast(ZaldeToApplication.getAppContext(), R.string.select_area_reject_location_permission_hint);
            }

        }
    }
}
