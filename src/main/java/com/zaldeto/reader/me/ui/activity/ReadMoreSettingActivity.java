/*
 * Lets the user change reading preferences kept in a ReadConfig from UserDataStore. The screen has
 * toggles for continuing reading on launch, time and battery, chapter name, volume-key page
 * turning, fullscreen and night mode. It also has a row that opens a turn-page area dialog and a
 * night brightness slider. Each toggle flips its flag, redraws its icon through setToggleState and
 * saves the whole config. The night toggle also shows or fades the overlay, shows or hides the
 * brightness row and sends an ordered broadcast.
 */
package com.zaldeto.reader.me.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.mapping.ReadConfig;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.helper.OverlayHelper;
import com.zaldeto.reader.me.ui.childview.TurnPageAreaChoiceDialog;

/**
 * 阅读更多设置
 */
public class ReadMoreSettingActivity extends BaseToolbarFragmentActivity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener {
	/**
	 * One shared instance, changed in place and saved after every change.
	 */
	private ReadConfig readConfig;
	private String userId;
	private TextView turnPageAreaText;
	private ImageView continueReadToggle;
	private ImageView timeBatteryToggle;
	private ImageView chapterNameToggle;
	private ImageView turnPageVolumeToggle;
	private ImageView nightModeToggle;
	private SeekBar nightAlphaBar;
	private ImageView fullscreenToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Loaded before super.onCreate, because initViews reads readConfig and this class never
		// calls initViews itself. It is therefore set however early the base class runs it.
		userId = UserDataStore.getInstance().getUserInfor().userId;
		readConfig = UserDataStore.getInstance().getReadConfig();
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.title_readmoresettings));
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_read_more_setting;
	}

	@Override
	public void initViews() {
		turnPageAreaText = (TextView) findViewById(R.id.tv_turnpage_area_choice);
		continueReadToggle = (ImageView) findViewById(R.id.iv_continue_read_selector);
		timeBatteryToggle = (ImageView) findViewById(R.id.iv_time_and_battery_selector);
		chapterNameToggle = (ImageView) findViewById(R.id.iv_chaptername_selector);
		turnPageVolumeToggle = (ImageView) findViewById(R.id.iv_turnpage_by_volume_selector);
		fullscreenToggle = (ImageView) findViewById(R.id.iv_fullscreen);

		// Icons start from the saved config, so the screen reflects the current settings before
		// any tap.
		updateTurnPageAreaText();
		setToggleState(continueReadToggle, readConfig.isContinueReadAfterAppLauch());
		setToggleState(timeBatteryToggle, readConfig.isShowTimeAndBattery());
		setToggleState(chapterNameToggle, readConfig.isShowChapterName());
		setToggleState(turnPageVolumeToggle, readConfig.isTurnpageByVolume());
		// The fullscreen icon is inverted: it is on when fullscreen is off.
		setToggleState(fullscreenToggle, !readConfig.isFullscreen());



		findViewById(R.id.rl_turnpage_area).setOnClickListener(this);
		continueReadToggle.setOnClickListener(this);
		timeBatteryToggle.setOnClickListener(this);
        chapterNameToggle.setOnClickListener(this);
		turnPageVolumeToggle.setOnClickListener(this);
		fullscreenToggle.setOnClickListener(this);

		nightAlphaBar = (SeekBar) findViewById(R.id.sb_nightalpha);

		// setMax must come before setProgress; otherwise the default maximum of 100 would clamp a
		// stored value. Progress 0..195 plus the offset of 60 covers brightness 60..255. A stored
		// 100 shows as progress 40.
		nightAlphaBar.setMax(195);
		nightAlphaBar.setProgress(readConfig.getNightScrrenBrightness() - 60);
		// The listener is attached after setProgress, so the initial value triggers no save or
		// brightness change.
		nightAlphaBar.setOnSeekBarChangeListener(this);

		nightModeToggle = (ImageView) findViewById(R.id.iv_nightmode_selector);

		nightModeToggle.setOnClickListener(this);
		updateNightAlphaVisibility();

	}

	private void setToggleState(ImageView view ,boolean isOn) {
		// Level 1 draws the on state and level 0 the off state. The drawable must change its look
		// with its level, as a level-list does.
		view.getDrawable().setLevel(isOn ? 1 : 0);
	}

	public void updateTurnPageAreaText() {
		// Only the values 0 and 1 have a label. Any other value leaves the text as it was.
		if (readConfig.getTurnPageTouchArea() == 0) {
			turnPageAreaText.setText(getString(R.string.choice_readmoresettings_page_touch_area_0));
		}
		else if (readConfig.getTurnPageTouchArea() == 1) {
			turnPageAreaText.setText(getString(R.string.choice_readmoresettings_page_touch_area_1));
		}
	}


	@Override
	public void initData() {
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_turnpage_area) {
			// The dialog receives the shared config and the user id.
			TurnPageAreaChoiceDialog dialog = new TurnPageAreaChoiceDialog(this,readConfig,userId);
			dialog.show();
		}
		else if (v.getId() == R.id.iv_continue_read_selector) {
			this.readConfig.setContinueReadAfterAppLauch(
					!this.readConfig.isContinueReadAfterAppLauch());
			setToggleState(continueReadToggle, this.readConfig.isContinueReadAfterAppLauch());

			UserDataStore.getInstance().saveReadConfig(readConfig);
		}
		else if (v.getId() == R.id.iv_time_and_battery_selector) {
			this.readConfig.setShowTimeAndBattery(
					!this.readConfig.isShowTimeAndBattery());
			setToggleState(timeBatteryToggle, this.readConfig.isShowTimeAndBattery());
			UserDataStore.getInstance().saveReadConfig(readConfig);
		}
        else if (v.getId() == R.id.iv_chaptername_selector) {
            this.readConfig.setShowChapterName(
                    !this.readConfig.isShowChapterName());
			setToggleState(chapterNameToggle, this.readConfig.isShowChapterName());
            UserDataStore.getInstance().saveReadConfig(readConfig);
        }
		else if (v.getId() == R.id.iv_turnpage_by_volume_selector) {
			this.readConfig.setTurnpageByVolume(
					!this.readConfig.isTurnpageByVolume());
			setToggleState(turnPageVolumeToggle, this.readConfig.isTurnpageByVolume());
			UserDataStore.getInstance().saveReadConfig(readConfig);
		}
		else if (v.getId() == R.id.iv_fullscreen) {
			this.readConfig.setFullscreen(
					!this.readConfig.isFullscreen());
			setToggleState(fullscreenToggle, !this.readConfig.isFullscreen());
			UserDataStore.getInstance().saveReadConfig(readConfig);
		}

		else if (v.getId() == R.id.iv_nightmode_selector) {
			// The flag is flipped first, so the icon, the saved config, the overlay choice and the
			// broadcast all see the new state.
			this.readConfig.setNight(
					!this.readConfig.isNight());
			updateNightAlphaVisibility();
			UserDataStore.getInstance().saveReadConfig(readConfig);
			if (!this.readConfig.isNight()) {
				OverlayHelper.fadeOutOverlay();
			}
			else {
				OverlayHelper.showOverlay();
			}
			Intent intent = new Intent("ACTION_REFRESH_BY_NIGHTMODE");
			// A null permission lets any receiver registered for this action get it, one at a time
			// in priority order.
			sendOrderedBroadcast(intent,null);
		}
	}

	private void updateNightAlphaVisibility() {
		boolean isOpen = this.readConfig.isNight();
		setToggleState(nightModeToggle, isOpen);
		// The brightness row is shown only in night mode, since the slider's value is applied only
		// then.
		if (isOpen) {
			findViewById(R.id.ll_nightalpha).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.ll_nightalpha).setVisibility(View.GONE);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Saves once more when the drag ends. onProgressChanged already saves on every step.
		UserDataStore.getInstance().saveReadConfig(this.readConfig);
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Maps progress back to 60..255; for example, progress 40 stores 100. Only in night mode
		// is the value applied to the window, with the config marked as not following the system
		// brightness.
		this.readConfig.setNightScrrenBrightness(progress + 60);
		if (this.readConfig.isNight()) {
			DeviceUtils4.setBrightness(this,this.readConfig.getNightScrrenBrightness());
			this.readConfig.setScrrenBrightnessWithSys(false);
		}
		UserDataStore.getInstance().saveReadConfig(this.readConfig);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}
}
