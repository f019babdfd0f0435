/*
 * Sets up a reading screen from the stored read configuration before the parent activity is
 * created. It captures the current brightness and user id, applies the configured brightness and
 * orientation, and then lets the subclass build its reader through initReader, all ahead of
 * super.onCreate.
 */
package com.zaldeto.reader.bookshelf.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.bookshelf.mapping.ReadConfig;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config2.UserDataStore;

public abstract class BaseReadSeriesActivity extends BaseToolbarFragmentActivity {
    protected float brightness;

    protected String userId;

    protected ReadConfig readConfig;

    @Override
    public void initViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        brightness = DeviceUtils4.getBrightness(this);
        userId = UserDataStore.getInstance().getUserInfor().userId;
        readConfig = UserDataStore.getInstance().getReadConfig();

        applyScreenBrightness();
        applyOrientation(readConfig.getScrrenOrientation());

        // Called before super.onCreate, so initReader already sees brightness, userId and
        // readConfig filled in.
        initReader();

        super.onCreate(savedInstanceState);
    }

    protected abstract void initReader();

    /**
     * 应用屏幕亮度
     */
    protected void applyScreenBrightness() {
        // Reads the config from UserDataStore at call time rather than using the readConfig field,
        // so a later call picks up the stored values as they are then.
        ReadConfig config = UserDataStore.getInstance().getReadConfig();
        if (config.isScrrenBrightnessWithSys()) {
            DeviceUtils4.resetBrightness(this);
        } else {
            // Night mode selects the night brightness; the cast truncates the float, so 120.7 is
            // applied as 120.
            float bright = config.isNight() ? config.getNightScrrenBrightness() : config.getScrrenBrightness();
            DeviceUtils4.setBrightness(this, (int) bright);
        }
    }

    /**
     * 应用屏幕方向
     */
    private boolean applyOrientation(int newOrientation) {
        // 开启关闭横竖屏，0 表示横屏
        if (newOrientation != this.getResources().getConfiguration().orientation) {
            // Reached only when the configured value differs from the current configuration
            // orientation; 0 requests landscape and every other value requests portrait.
            if (newOrientation == 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            return true;
        }
        return false;
    }
}
