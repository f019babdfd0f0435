/*
 * Lets the user turn the night timer on or off and choose its start and end times. The ReadConfig
 * loaded from UserDataStore is the shared state: initViews shows it, and the switch flips it,
 * saves it and asks NightTimerManager to reschedule. The time rows open NighttimerDialog only
 * while the timer is on. The on/off state at setup is kept so that onBackPressed reports a stat
 * event only when that state changed.
 */
package com.zaldeto.reader.me.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.mapping.ReadConfig;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.me.manager.NightTimerManager;
import com.zaldeto.reader.me.ui.childview.NighttimerDialog;

import java.util.HashMap;
import java.util.Locale;

public class NighttimerSettingActivity extends BaseToolbarFragmentActivity implements View.OnClickListener {
    private TextView openTimeText;
    private TextView closeTimeText;
    private ImageView switchIcon;
    private String userId;
    private ReadConfig readConfig;

    /**
     * Timer state when the views were set up; onBackPressed compares it with the current state to
     * decide whether to report.
     */
    private boolean initialOpenState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both values are read before super.onCreate, so readConfig is already set if the base
        // class builds the views during its own onCreate. initViews uses it without a null check.
        userId = UserDataStore.getInstance().getUserInfor().userId;
        readConfig = UserDataStore.getInstance().getReadConfig();
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.title_nighttimersettings));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_night_timer_setting;
    }

    @Override
    public void initViews() {
        openTimeText = (TextView) findViewById(R.id.tv_settime_open);
        closeTimeText = (TextView) findViewById(R.id.tv_settime_close);
        refreshTimeTexts();

        switchIcon = (ImageView) findViewById(R.id.iv_settime);
        setSwitchIconLevel(switchIcon, readConfig.isOpenNightTiemr());

        findViewById(R.id.ll_open).setOnClickListener(this);
        findViewById(R.id.ll_close).setOnClickListener(this);
        findViewById(R.id.rl_settime_switch).setOnClickListener(this);
        refreshTimeRows();

        initialOpenState = readConfig.isOpenNightTiemr();
    }

    /**
     * Hours are stored on a 24-hour clock and shown as 12-hour text after the AM or PM string. For
     * example, 22:05 becomes the PM string then 10:05, 12:30 keeps 12 and takes the AM string, and
     * hour 0 shows as 00. Hours and minutes are zero-padded to two digits.
     */
    public void refreshTimeTexts() {
        int openHour = readConfig.getIsNightTiemrOpenHour();
        int openMin = readConfig.getIsNightTiemrOpenMin();
        String openZone = openHour <= 12 ? getString(R.string.title_nighttimersettings_settime_am) : getString(R.string.title_nighttimersettings_settime_pm);
        if (openHour > 12) {
            openHour -= 12;
        }
        openTimeText.setText(openZone + " " + String.format(Locale.getDefault(), "%02d", openHour) + ":" + String.format(Locale.getDefault(), "%02d", openMin));

        int closeHour = readConfig.getIsNightTiemrCloseHour();
        int closeMin = readConfig.getIsNightTiemrCloseMin();
        String closeZone = closeHour <= 12 ? getString(R.string.title_nighttimersettings_settime_am) : getString(R.string.title_nighttimersettings_settime_pm);
        if (closeHour > 12) {
            closeHour -= 12;
        }
        closeTimeText.setText(closeZone + " " + String.format(Locale.getDefault(), "%02d", closeHour) + ":" + String.format(Locale.getDefault(), "%02d", closeMin));
    }

    private void setSwitchIconLevel(ImageView switchIcon, boolean isOpenNightTimer) {
        int level = 0;
        if (isOpenNightTimer) {
            level = 1;
        }
        // The drawable picks its image by level: 1 when the timer is on and 0 when it is off.
        switchIcon.getDrawable().setLevel(level);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_settime_switch) {
            readConfig.setOpenNightTiemr(!readConfig.isOpenNightTiemr());
            setSwitchIconLevel(switchIcon, readConfig.isOpenNightTiemr());
            // The flipped flag is saved before scheduleTimers is called, so the stored config
            // already holds the new state when the timers are rescheduled.
            UserDataStore.getInstance().saveReadConfig(readConfig);
            //通知定时器管理重新设置定时器
            NightTimerManager.getInstance().scheduleTimers();
            refreshTimeRows();
        } else if (view.getId() == R.id.ll_open) {
            // Times can be edited only while the timer is on; with it off, refreshTimeRows hides
            // these rows. The dialog flag is true for the start-time row and false for the
            // end-time row.
            if (readConfig.isOpenNightTiemr()) {
                new NighttimerDialog(this, true).show();
            }
        } else if (view.getId() == R.id.ll_close) {
            if (readConfig.isOpenNightTiemr()) {
                new NighttimerDialog(this, false).show();
            }
        }
    }

    private void refreshTimeRows() {
        if (readConfig.isOpenNightTiemr()) {
            findViewById(R.id.rl_open_root).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_close_root).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_open_root).setVisibility(View.GONE);
            findViewById(R.id.rl_close_root).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        boolean isOpen = readConfig.isOpenNightTiemr();
        // Toggling on and then off again before leaving matches the initial state, so no event is
        // sent. When the timer ends up on, time holds the open and close hours on the 24-hour
        // clock, for example 22-7, without minutes.
        if (initialOpenState != isOpen) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("status", isOpen ? "1" : "0");

            if (isOpen) {
                int openHour = readConfig.getIsNightTiemrOpenHour();
                int closeHour = readConfig.getIsNightTiemrCloseHour();
                hashMap.put("time", String.valueOf(openHour) + "-" + String.valueOf(closeHour));
            }
            StatReporter.reportEventMapFlagged(this, "NightSwitch", hashMap, true);
        }
        super.onBackPressed();
    }
}
