/*
 * Screen that lets the reader pick a page-turn mode from five rows, marks the current mode with an
 * indicator view, and on a pick saves it through the reading settings manager and closes with
 * RESULT_OK. Mode codes map to rows as 5 cover, 1 simulation, 3 translation, 2 up-down and 4
 * fade-in, and the same pairs are used both when showing and when saving. The settings object
 * readSettings is inherited, not declared here.
 */
package com.zaldeto.reader.bookshelf.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.base.BaseReadSeriesActivity;
import com.zaldeto.reader.common.config.reading.ReadSettingManager;

/**
 * 翻页方式设置
 */
public class TurnModeSettingActivity extends BaseReadSeriesActivity implements View.OnClickListener {

    private ReadSettingManager settingsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.title_turnmodesettings));
        settingsManager = ReadSettingManager.getInstance();
    }

    @Override
    protected void initData() {
    }

    @Override
    public void setupViews() {
        // Only the indicator of the current mode is made visible; an unknown code leaves all five
        // untouched.
        if (readSettings.getTurnPageMode() == 5) {
            findViewById(R.id.iv_cover_selected).setVisibility(View.VISIBLE);
        } else if (readSettings.getTurnPageMode() == 1) {
            findViewById(R.id.iv_simulation_selected).setVisibility(View.VISIBLE);
        } else if (readSettings.getTurnPageMode() == 3) {
            findViewById(R.id.iv_translation_selected).setVisibility(View.VISIBLE);
        } else if (readSettings.getTurnPageMode() == 2) {
            findViewById(R.id.iv_updown_selected).setVisibility(View.VISIBLE);
        } else if (readSettings.getTurnPageMode() == 4) {
            findViewById(R.id.iv_fadein_selected).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.rl_cover).setOnClickListener(this);
        findViewById(R.id.rl_simulation).setOnClickListener(this);
        findViewById(R.id.rl_translation).setOnClickListener(this);
        findViewById(R.id.rl_updown).setOnClickListener(this);
        findViewById(R.id.rl_fadein).setOnClickListener(this);
    }

    @Override
    public void initViews() {
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_turnmode_setting;
    }

    @Override
    public void onClick(View v) {
        // Picking simulation or up-down while it is already the mode falls through to the last
        // branch, which closes the screen without saving or setting a result; the other three rows
        // save even when unchanged.
        if (v.getId() == R.id.rl_cover) {
            applyTurnPageMode(5);
        } else if (v.getId() == R.id.rl_simulation && readSettings.getTurnPageMode() != 1) {
            applyTurnPageMode(1);
        } else if (v.getId() == R.id.rl_translation) {
            applyTurnPageMode(3);
        } else if (v.getId() == R.id.rl_updown && readSettings.getTurnPageMode() != 2) {
            applyTurnPageMode(2);
        } else if (v.getId() == R.id.rl_fadein) {
            applyTurnPageMode(4);
        } else {
            super.onBackPressed();
        }
    }

    private void applyTurnPageMode(int turnPageMode) {
        // Persisted before closing, so the new mode is stored whether or not the caller handles
        // RESULT_OK.
        readSettings.setTurnPageMode(turnPageMode);
        settingsManager.save(this.readSettings);

        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
