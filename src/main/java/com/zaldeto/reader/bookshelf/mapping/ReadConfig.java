/*
 * Holds the reader's display and behaviour settings and turns them into drawing values: pixel text
 * size from a level of 1 to 13, line spacing as a level multiplier times that size, the background
 * resource and text colours from the background type with night mode taking priority, and paint
 * styles for remark lines, the vote title, the cover button and unbuy panels. The colour constants
 * are read from the application context when the class first loads, so that context must already
 * exist. Most setters also call ReadSettingReportManager.recordReportTime(). setTextSizeLevel,
 * setLineSpacingLevel and the night-timer, footer, font and rose-reminder setters do not.
 */
package com.zaldeto.reader.bookshelf.mapping;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.FontUtils;
import com.zaldeto.baselib.widget.readview.page.PageStyleSetter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.cache.ReadSettingReportManager;
import com.zaldeto.reader.common.ZaldeToApplication;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 阅读界面设置参数
 */
public class ReadConfig {

    /**
     * Valid text size levels run from 1 to 13. plusTextSizeLevel and lessTextSizeLevel clamp to
     * this range; setTextSizeLevel does not.
     */
    public static final int TEXTSIZE_LEVEL_MIN = 1;// 1：字体设置最小值
    public static final int TEXTSIZE_LEVEL_MAX = 13;// 13：字体设置最大值
    /**
     * The fixed level for unbuy pages. It gives 36 - (13 - 4) * 2 = 18 dip, whatever level the
     * user has picked.
     */
    private static final int TEXTSIZE_LEVEL_FOR_UNBUY = 4;
    /**
     * Multipliers for line spacing levels 0 to 3. The spacing is the multiplier times the pixel
     * text size, so level 3 adds no extra spacing.
     */
    public static final float LINESPACING_0 = 0.9f;
    public static final float LINESPACING_1 = 0.57f;
    public static final float LINESPACING_2 = 0.4f;
    public static final float LINESPACING_3 = 0.00f;
    private static final float LINESPACING_FOR_UNBUY = LINESPACING_1;
    /**
     * The dip size at level 13. Each level below it takes off 2, so level 1 gives 36 - 12 * 2 =
     * 12.
     */
    private static final int TEXTSIZE_MAX = 36;

    public static final int TURNPAGE_TOUCH_AREA_0 = 0;
    public static final int TURNPAGE_TOUCH_AREA_1 = 1;
    /**
     * computerAutoScrollSpeed maps these levels to values that drop by 5 per level: level 1 gives
     * 65 and level 12 gives 65 - 11 * 5 = 10.
     */
    public static final int AUTOSCROLL_SPEEDLEVEL_MIN = 1;//滚动速率 1：最慢
    public static final int AUTOSCROLL_SPEEDLEVEL_MAX = 12;//滚动速率 12：最快

    private static final int AUTOSCROLL_SPEED_MAX = 65;// 最慢档（等级1）对应的速度值

    /**
     * Indexed directly by readBgType, so the order must match READBG_TYPE (0 gray, 1 green, 2
     * blue, 3 pink, 4 yellow). The first three entries are colour resources and the last two are
     * mipmaps.
     */
    private static final int[] READBG_ARRAY = {R.color.bg_bookread_gray, R.color.bg_bookread_green, R.color.bg_bookread_blue,
            R.mipmap.bg_bookread_pink, R.mipmap.bg_bookread_yellow};
    /**
     * Used when scrrenOrientation is 0. It differs from READBG_ARRAY only at the pink index, and
     * it must keep the same length and order.
     */
    private static final int[] READBG_ARRAY_LAND = {R.color.bg_bookread_gray, R.color.bg_bookread_green, R.color.bg_bookread_blue,
            R.mipmap.bg_bookread_pink_land, R.mipmap.bg_bookread_yellow};
    private static final int READBG_NIGHT = R.color.bg_bookread_night;

    /**
     * Bounds for the night brightness value. The night default starts at the minimum, 60.
     */
    public static final int NIGHT_BRIGHTNESS_MAX = 255;
    public static final int NIGHT_BRIGHTNESS_MIN = 60;

    /**
     * Resolved once, when the class initialises, through the application context. These are ARGB
     * ints, so a colour resource changed at runtime is not picked up.
     */
    private static final int TEXTCOLOR_READBG_GRAY = ContextCompat.getColor(ZaldeToApplication.getAppContext(), R.color.text_bookread_bg_gray);
    private static final int TEXTCOLOR_READBG_YELLOW = ContextCompat.getColor(ZaldeToApplication.getAppContext(), R.color.text_bookread_bg_yellow);
    private static final int TEXTCOLOR_READBG_PINK = ContextCompat.getColor(ZaldeToApplication.getAppContext(), R.color.text_bookread_bg_pink);
    private static final int TEXTCOLOR_READBG_BLUE = ContextCompat.getColor(ZaldeToApplication.getAppContext(), R.color.text_bookread_bg_blue);
    private static final int TEXTCOLOR_READBG_GREEN = ContextCompat.getColor(ZaldeToApplication.getAppContext(), R.color.text_bookread_bg_green);
    private static final int TEXTCOLOR_READBG_NIGHT = ContextCompat.getColor(ZaldeToApplication.getAppContext(), R.color.text_bookread_bg_night);

    private static final int OTHERCOLOR_READBG_COMMON = ContextCompat.getColor(ZaldeToApplication.getAppContext(), R.color.battery_bookread_bg_common);
    private static final int OTHERCOLOR_READBG_BLUE = ContextCompat.getColor(ZaldeToApplication.getAppContext(), R.color.battery_bookread_bg_blue);
    private static final int OTHERCOLOR_READBG_NIGHT = ContextCompat.getColor(ZaldeToApplication.getAppContext(), R.color.battery_bookread_bg_night);


    /**
     * A font ID equal to "0" makes queryFontTypeface return Typeface.DEFAULT without reading
     * fontPath.
     */
    public final static String DEFAULT_FONT_ID = "0";
    public static final int LISTEN_VOICE_MALE = 0;
    public static final int LISTEN_VOICE_FEMALE = 1;
    private final Context mContext;

    /**
     * Defaults give 18 dip text (level 4) and a 0.57 spacing multiplier (level 1). The gray
     * background with its matching text and other-info colours agrees with what
     * saveReadBg(DEFAULT) would set.
     */
    private int textSizeLevel = 4;
    private int lineSpacingLevel = 1;
    private int readBgType = READBG_TYPE.DEFAULT;
    private int turnPageMode = 5;
    private int textColor = TEXTCOLOR_READBG_GRAY;
    private int otherInfoColor = OTHERCOLOR_READBG_COMMON;
    /**
     * 0 selects the landscape background array in queryReadBgResourceID. Any other value selects
     * the portrait array.
     */
    private int scrrenOrientation = 1;
    private int scrrenBrightness = 130;
    private int nightScrrenBrightness = NIGHT_BRIGHTNESS_MIN;
    private boolean scrrenBrightnessWithSys = true;
    private int scrrenOffTimeout = 300000;
    private int autoScrollSpeedLevel = 5;
    private boolean isContinueReadAfterAppLauch = false;
    private boolean isShowTimeAndBattery = true;
    private boolean isShowChapterName = true;
    private boolean isTurnpageByVolume = true;
    private int turnPageTouchArea = TURNPAGE_TOUCH_AREA_0;
    private int listenSpeed = 50;
    private int listenVoice = LISTEN_VOICE_MALE;
    private boolean isNight = false;
    private boolean fullscreen = true;
    private boolean autoReturnAfterComment = true;
    private boolean isOpenNightTiemr = false;
    private int isNightTiemrOpenHour = 22;
    private int isNightTiemrOpenMin = 0;
    private int isNightTiemrCloseHour = 7;
    private int isNightTiemrCloseMin = 0;
    private FooterConfig mFooterConfig;
    private String fontID = DEFAULT_FONT_ID;
    /**
     * May be null or empty. queryFontTypeface treats both as a missing file and falls back to the
     * default font.
     */
    private String fontPath;
    private boolean isRemindAfterPayByRose = true;

    /**
     * Every instance takes the application context, so style queries never hold an Activity.
     */
    public ReadConfig() {
        mContext = ZaldeToApplication.getAppContext();
    }

    ///////////////////////////////////////////////////////////////////
    //////////计算功能
    ///////////////////////////////////////////////////////////////////

    public float computerLineSpacing() {
        // The pixel line gap for the user's levels. For example, text level 4 with spacing level 1
        // gives 0.57 times the pixel size of 18 dip.
        return computerLineSpacingMutil() * computerTextSize();
    }

    public float computerLineSpacingForUnbuy() {
        // Ignores the user's levels: always 0.57 times the pixel size of 18 dip.
        return LINESPACING_FOR_UNBUY * computerTextSizeForUnbuy();
    }

    public float computerLineSpacingMutil() {
        // Spacing levels outside 0 to 3 fall back to LINESPACING_2 (0.4), the same default
        // saveLineSpacingLevel uses.
        return lineSpacingLevel == 0 ? LINESPACING_0 : lineSpacingLevel == 1 ? LINESPACING_1 : lineSpacingLevel == 2 ? LINESPACING_2 : lineSpacingLevel == 3 ? LINESPACING_3 : LINESPACING_2;
    }

    public int getLineSpacingLevel() {
        return lineSpacingLevel;
    }

    public float computerTextSize() {
        return computerTextSize(mContext, textSizeLevel);
    }

    public int computerTextSizeSp() {
        // The same formula as computerTextSize without conversion to pixels. Level 13 gives 36 and
        // level 4 gives 18.
        return TEXTSIZE_MAX - (TEXTSIZE_LEVEL_MAX - textSizeLevel) * 2;
    }

    public float computerTextSizeForUnbuy() {
        return computerTextSize(mContext, TEXTSIZE_LEVEL_FOR_UNBUY);
    }

    // 每降一级字号减 2，最高级为 TEXTSIZE_MAX
    private float computerTextSize(Context context, int unitTextSizeLevel) {
        // Not clamped. A level stored through setTextSizeLevel outside 1 to 13 gives a size
        // outside 12 to 36 dip, for example level 0 gives 10.
        return DeviceUtils4.dipToPx(context, (TEXTSIZE_MAX - (TEXTSIZE_LEVEL_MAX - unitTextSizeLevel) * 2));
    }

    public void lessTextSizeLevel() {
        // Decrement first, then clamp. At level 1 the level stays 1, but the report time is still
        // recorded.
        textSizeLevel--;
        textSizeLevel = textSizeLevel >= TEXTSIZE_LEVEL_MIN ? textSizeLevel : TEXTSIZE_LEVEL_MIN;
        ReadSettingReportManager.getInstance().recordReportTime();
    }

    public void plusTextSizeLevel() {
        // Increment first, then clamp, so repeated calls at level 13 stay at 13.
        textSizeLevel++;
        textSizeLevel = textSizeLevel <= TEXTSIZE_LEVEL_MAX ? textSizeLevel : TEXTSIZE_LEVEL_MAX;
        ReadSettingReportManager.getInstance().recordReportTime();
    }

    public int getTextSizeLevel() {
        return textSizeLevel;
    }

    /**
     * Night mode always returns the night colour, whatever the background type.
     */
    public int queryReadBgResourceID() {
        int readBgcolorId;
        if (isNight) {
            readBgcolorId = READBG_NIGHT;
        } else {
            // An out-of-range type is written back to the field as DEFAULT, not just replaced for
            // this call. This keeps the array index in range and also changes what getReadBgType
            // returns.
            if (readBgType < 0 || readBgType >= READBG_ARRAY.length) {
                readBgType = READBG_TYPE.DEFAULT;
            }
            // Orientation 0 uses the landscape array. For example, type 3 in landscape gives
            // bg_bookread_pink_land.
            readBgcolorId = scrrenOrientation == 0 ?
                    READBG_ARRAY_LAND[readBgType] : READBG_ARRAY[readBgType];
        }
        return readBgcolorId;
    }

    public int getTurnPageMode() {
        return turnPageMode;
    }

    /**
     * Builds a new style on each call. Night mode or the blue background get white paints; other
     * backgrounds get dark ones. The highlight colour, the three text sizes and the line spacing
     * are the same in both cases.
     */
    public PageStyleSetter.LineStyle queryRemarkPaint() {
        PageStyleSetter.LineStyle lineStyle = new PageStyleSetter.LineStyle();
        if (isNight || readBgType == READBG_TYPE.BLUE) {
            lineStyle.boldPaint.setColor(ContextCompat.getColor(mContext, R.color.white_61FFFFFF));
            lineStyle.textPaint.setColor(ContextCompat.getColor(mContext, R.color.white_99FFFFFF));
            lineStyle.linePaint.setColor(ContextCompat.getColor(mContext, R.color.white_20FFFFFF));
        } else {
            lineStyle.boldPaint.setColor(ContextCompat.getColor(mContext, R.color.blue_944C5D6C));
            lineStyle.textPaint.setColor(ContextCompat.getColor(mContext, R.color.black_b2000000));
            lineStyle.linePaint.setColor(ContextCompat.getColor(mContext, R.color.blue_20232F3A));
        }
        lineStyle.highlightPaint.setColor(ContextCompat.getColor(mContext, R.color.red_FFE4493D));
        lineStyle.boldPaint.setTextSize(mContext.getResources().getDimensionPixelOffset(R.dimen.textsize_13));
        lineStyle.textPaint.setTextSize(mContext.getResources().getDimensionPixelOffset(R.dimen.textsize_14));
        lineStyle.highlightPaint.setTextSize(mContext.getResources().getDimensionPixelOffset(R.dimen.textsize_10));

        lineStyle.setLineSpacing(mContext.getResources().getDimensionPixelOffset(R.dimen.dp_4));
        return lineStyle;
    }

    /**
     * The text paint uses queryTextColor in both branches, so only the vote icon changes between
     * the white and dark variants.
     */
    public PageStyleSetter.TitleStyle queryTicketsPaint() {
        PageStyleSetter.TitleStyle titleStyle = new PageStyleSetter.TitleStyle();
        if (isNight || readBgType == READBG_TYPE.BLUE) {
            titleStyle.textPaint.setColor(queryTextColor());
            titleStyle.icon = ContextCompat.getDrawable(mContext, R.mipmap.read_chapter_vote_wihte);
        } else {
            titleStyle.textPaint.setColor(queryTextColor());
            titleStyle.icon = ContextCompat.getDrawable(mContext, R.mipmap.read_chapter_vote);
        }
        return titleStyle;
    }

    /**
     * Night mode or the blue background get white translucent paints and the white page
     * background. Other backgrounds get black ones. The text sizes come from the same dimens in
     * both cases.
     */
    public PageStyleSetter.ButtonStyle queryCoverPaint() {
        PageStyleSetter.ButtonStyle buttonStyle = new PageStyleSetter.ButtonStyle();
        if (isNight || readBgType == READBG_TYPE.BLUE) {
            buttonStyle.textPaint.setColor(ContextCompat.getColor(mContext, R.color.white_b2FFFFFF));
            buttonStyle.fillPaint.setColor(ContextCompat.getColor(mContext, R.color.white_4CFFFFFF));
            buttonStyle.highlightPaint.setColor(ContextCompat.getColor(mContext, R.color.white_4CFFFFFF));
            buttonStyle.strokePaint.setColor(ContextCompat.getColor(mContext, R.color.white_14FFFFFF));
            buttonStyle.background = ContextCompat.getDrawable(mContext, R.mipmap.read_first_white_page1);
        } else {
            buttonStyle.textPaint.setColor(ContextCompat.getColor(mContext, R.color.black_b2000000));
            buttonStyle.fillPaint.setColor(ContextCompat.getColor(mContext, R.color.black_4c000000));
            buttonStyle.highlightPaint.setColor(ContextCompat.getColor(mContext, R.color.black_4c000000));
            buttonStyle.strokePaint.setColor(ContextCompat.getColor(mContext, R.color.black_14000000));
            buttonStyle.background = ContextCompat.getDrawable(mContext, R.mipmap.read_first_black_page1);
        }
        buttonStyle.textPaint.setTextSize(mContext.getResources().getDimensionPixelOffset(R.dimen.textsize_22));
        buttonStyle.fillPaint.setTextSize(mContext.getResources().getDimensionPixelOffset(R.dimen.textsize_16));
        buttonStyle.highlightPaint.setTextSize(mContext.getResources().getDimensionPixelOffset(R.dimen.textsize_12));
        return buttonStyle;
    }

    public int queryTextColor() {
        // The stored textColor is kept while night mode is on, so turning night off brings the
        // background's colour back.
        return isNight ? TEXTCOLOR_READBG_NIGHT : textColor;
    }

    public int queryOtherInfoColor() {
        return isNight ? OTHERCOLOR_READBG_NIGHT : otherInfoColor;
    }

    public int getScrrenBrightness() {
        return scrrenBrightness;
    }

    public int getNightScrrenBrightness() {
        return nightScrrenBrightness;
    }

    public int getScrrenOrientation() {
        return scrrenOrientation;
    }

    public int computerAutoScrollSpeed() {
        // No clamping here. Level 5 gives 65 - 4 * 5 = 45, and a level above 14 gives a negative
        // value.
        return (AUTOSCROLL_SPEED_MAX - (autoScrollSpeedLevel - 1) * 5);
    }

    public int getAutoScrollSpeedLevel() {
        return autoScrollSpeedLevel;
    }

    ///////////////////////////////////////////////////////////////////
    ////////////set方法
    ///////////////////////////////////////////////////////////////////

    /**
     * 这种方式不会记录设置上报时间，推荐使用plusTextSizeLevel()，lessTextSizeLevel()方法
     */
    public void setTextSizeLevel(int textSizeLevel) {
        // The level is stored unchecked. It is only clamped by the next plus or less call.
        this.textSizeLevel = textSizeLevel;
    }

    public void saveLineSpacingLevel(float lineSpacingMutil) {
        // Starts at 2 so that any multiplier that isn't one of the four constants maps to level 2.
        // The float == tests only match when the caller passes a LINESPACING_* constant, such as
        // the value from computerLineSpacingMutil.
        lineSpacingLevel = 2;
        if (lineSpacingMutil == LINESPACING_0) {
            lineSpacingLevel = 0;
        } else if (lineSpacingMutil == LINESPACING_1) {
            lineSpacingLevel = 1;
        } else if (lineSpacingMutil == LINESPACING_2) {
            lineSpacingLevel = 2;
        } else if (lineSpacingMutil == LINESPACING_3) {
            lineSpacingLevel = 3;
        }
        ReadSettingReportManager.getInstance().recordReportTime();
    }

    public void setLineSpacingLevel(int lineSpacingLevel) {
        this.lineSpacingLevel = lineSpacingLevel;
    }

    public void saveReadBg(@READBG_TYPE int readBgType) {
        // Stores the type, then sets the text colour and other-info colour that go with it. A type
        // outside the five constants is stored with the old colours left as they were.
        this.readBgType = readBgType;
        if (readBgType == READBG_TYPE.DEFAULT) {
            textColor = TEXTCOLOR_READBG_GRAY;
            otherInfoColor = OTHERCOLOR_READBG_COMMON;
        } else if (readBgType == READBG_TYPE.GREEN) {
            textColor = TEXTCOLOR_READBG_GREEN;
            otherInfoColor = OTHERCOLOR_READBG_COMMON;
        } else if (readBgType == READBG_TYPE.YELLOW) {
            textColor = TEXTCOLOR_READBG_YELLOW;
            otherInfoColor = OTHERCOLOR_READBG_COMMON;
        } else if (readBgType == READBG_TYPE.PINK) {
            textColor = TEXTCOLOR_READBG_PINK;
            otherInfoColor = OTHERCOLOR_READBG_COMMON;
        } else if (readBgType == READBG_TYPE.BLUE) {
            // Blue is the only background with its own other-info colour. The others share the
            // common one.
            textColor = TEXTCOLOR_READBG_BLUE;
            otherInfoColor = OTHERCOLOR_READBG_BLUE;
        }
        ReadSettingReportManager.getInstance().recordReportTime();
    }

    public void setTurnPageMode(int turnPageMode) {
        this.turnPageMode = turnPageMode;
        ReadSettingReportManager.getInstance().recordReportTime();
    }

    public void setScrrenBrightness(int scrrenBrightness) {
        this.scrrenBrightness = scrrenBrightness;
        ReadSettingReportManager.getInstance().recordReportTime();
    }

    public void setNightScrrenBrightness(int scrrenBrightness) {
        this.nightScrrenBrightness = scrrenBrightness;
        ReadSettingReportManager.getInstance().recordReportTime();
    }

    public void setScrrenOrientation(int scrrenOrientation) {
        this.scrrenOrientation = scrrenOrientation;
        ReadSettingReportManager.getInstance().recordReportTime();
    }

    public void setAutoScrollSpeedLevel(int autoScrollSpeedLevel) {
        this.autoScrollSpeedLevel = autoScrollSpeedLevel;
        ReadSettingReportManager.getInstance().recordReportTime();
    }

    public boolean isContinueReadAfterAppLauch() {
        return isContinueReadAfterAppLauch;
    }

    public boolean isShowTimeAndBattery() {
        return isShowTimeAndBattery;
    }

    public boolean isShowChapterName() {
        return isShowChapterName;
    }

    public boolean isTurnpageByVolume() {
        return isTurnpageByVolume;
    }

    public int getTurnPageTouchArea() {
        return turnPageTouchArea;
    }

    public void setContinueReadAfterAppLauch(boolean isContinueReadAfterAppLauch) {
        this.isContinueReadAfterAppLauch = isContinueReadAfterAppLauch;
        ReadSettingReportManager.getInstance().recordReportTime();
    }

    public void setShowTimeAndBattery(boolean isShowTimeAndBattery) {
        this.isShowTimeAndBattery = isShowTimeAndBattery;
        ReadSettingReportManager.getInstance().recordReportTime();
    }

    public void setShowChapterName(boolean isShowChapterName) {
        this.isShowChapterName = isShowChapterName;
        ReadSettingReportManager.getInstance().recordReportTime();
    }

    public void setTurnpageByVolume(boolean isTurnpageByVolume) {
        this.isTurnpageByVolume = isTurnpageByVolume;
        ReadSettingReportManager.getInstance().recordReportTime();
    }

    public void setTurnPageTouchArea(int turnPageTouchArea) {
        this.turnPageTouchArea = turnPageTouchArea;
        ReadSettingReportManager.getInstance().recordReportTime();
    }

    public int getListenSpeed() {
        return listenSpeed;
    }

    public void setListenSpeed(int listenSpeed) {
        this.listenSpeed = listenSpeed;
        ReadSettingReportManager.getInstance().recordReportTime();
    }

    public boolean isScrrenBrightnessWithSys() {
        return scrrenBrightnessWithSys;
    }

    public void setScrrenBrightnessWithSys(boolean scrrenBrightnessWithSys) {
        this.scrrenBrightnessWithSys = scrrenBrightnessWithSys;
        ReadSettingReportManager.getInstance().recordReportTime();
    }

    public int getListenVoice() {
        return listenVoice;
    }

    public void setListenVoice(int listenVoice) {
        this.listenVoice = listenVoice;
        ReadSettingReportManager.getInstance().recordReportTime();
    }

    public int getScrrenOffTimeout() {
        return scrrenOffTimeout;
    }

    public void setScrrenOffTimeout(int scrrenOffTimeout) {
        this.scrrenOffTimeout = scrrenOffTimeout;
        ReadSettingReportManager.getInstance().recordReportTime();
    }

    /**
     * Night takes priority over blue. Every other background gets the black battery icon.
     */
    public Drawable queryBatteryDrawable() {
        if (isNight) {
            return ContextCompat.getDrawable(mContext, R.mipmap.bookread_state_battery_night);
        } else if (readBgType == READBG_TYPE.BLUE) {
            return ContextCompat.getDrawable(mContext, R.mipmap.bookread_state_battery_wihte);
        } else {
            return ContextCompat.getDrawable(mContext, R.mipmap.bookread_state_battery_black);
        }
    }

    public int getReadBgType() {
        return readBgType;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getOtherInfoColor() {
        return otherInfoColor;
    }

    /**
     * Unlike saveReadBg, this leaves textColor and otherInfoColor unchanged. Callers that restore
     * a saved config set those separately.
     */
    public void setReadBgType(int readBgType) {
        this.readBgType = readBgType;
        ReadSettingReportManager.getInstance().recordReportTime();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        ReadSettingReportManager.getInstance().recordReportTime();
    }

    public void setOtherInfoColor(int otherInfoColor) {
        this.otherInfoColor = otherInfoColor;
        ReadSettingReportManager.getInstance().recordReportTime();
    }

    public boolean isNight() {
        return isNight;
    }

    public void setNight(boolean night) {
        isNight = night;
        ReadSettingReportManager.getInstance().recordReportTime();
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        ReadSettingReportManager.getInstance().recordReportTime();
    }

    public boolean isAutoReturnAfterComment() {
        return autoReturnAfterComment;
    }

    public void setAutoReturnAfterComment(boolean autoReturnAfterComment) {
        this.autoReturnAfterComment = autoReturnAfterComment;
        ReadSettingReportManager.getInstance().recordReportTime();
    }

    /**
     * The night timer fields and their setters have no range checks, and they do not record the
     * report time.
     */
    public boolean isOpenNightTiemr() {
        return isOpenNightTiemr;
    }

    public void setOpenNightTiemr(boolean openNightTiemr) {
        isOpenNightTiemr = openNightTiemr;
    }

    public int getIsNightTiemrOpenHour() {
        return isNightTiemrOpenHour;
    }

    public void setIsNightTiemrOpenHour(int isNightTiemrOpenHour) {
        this.isNightTiemrOpenHour = isNightTiemrOpenHour;
    }

    public int getIsNightTiemrOpenMin() {
        return isNightTiemrOpenMin;
    }

    public void setIsNightTiemrOpenMin(int isNightTiemrOpenMin) {
        this.isNightTiemrOpenMin = isNightTiemrOpenMin;
    }

    public int getIsNightTiemrCloseHour() {
        return isNightTiemrCloseHour;
    }

    public void setIsNightTiemrCloseHour(int isNightTiemrCloseHour) {
        this.isNightTiemrCloseHour = isNightTiemrCloseHour;
    }

    public int getIsNightTiemrCloseMin() {
        return isNightTiemrCloseMin;
    }

    public void setIsNightTiemrCloseMin(int isNightTiemrCloseMin) {
        this.isNightTiemrCloseMin = isNightTiemrCloseMin;
    }

    /**
     * Null until setFooterConfig is called.
     */
    public FooterConfig getFooterConfig() {
        return mFooterConfig;
    }

    public void setFooterConfig(FooterConfig footerConfig) {
        mFooterConfig = footerConfig;
    }

    public String getFontID() {
        return fontID;
    }

    public void setFontID(String fontID) {
        this.fontID = fontID;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    // 字体文件缺失或加载失败时回退到默认字体
    public Typeface queryFontTypeface() {
        Typeface typeface;
        // The default ID returns the system font without touching fontPath.
        if (fontID.equals(DEFAULT_FONT_ID)) {
            typeface = Typeface.DEFAULT;
        } else if (TextUtils.isEmpty(fontPath)) {
            fontID = DEFAULT_FONT_ID;
            typeface = Typeface.DEFAULT;
        } else {
            try {
                typeface = FontUtils.createTypeface(fontPath);
            } catch (Exception e) {
                // Any exception from FontUtils.createTypeface also resets fontID. fontPath keeps
                // its value, so setting the ID again would retry the same file.
                fontID = DEFAULT_FONT_ID;
                typeface = Typeface.DEFAULT;
            }
        }
        return typeface;
    }

    /**
     * Compares readBgType against literal numbers that match READBG_TYPE (0 default, 1 green, 2
     * blue, 3 pink, 4 yellow). For any other type the fields keep Java's default of 0, including
     * btnDrawableId.
     */
    public UnbuyChildColors queryUnbuyChildColors() {
        UnbuyChildColors unbuyChildColors = new UnbuyChildColors();
        if (isNight()) {
            unbuyChildColors.bgColor = ContextCompat.getColor(mContext, R.color.black_232529);
            unbuyChildColors.commonTextColor = ContextCompat.getColor(mContext, R.color.gray_8D8D8D);
            unbuyChildColors.valueTextColor = ContextCompat.getColor(mContext, R.color.yellow_FFA313);
            unbuyChildColors.btnDrawableId = R.drawable.btn_bookread_buy_night;
        } else if (readBgType == 0) {
            unbuyChildColors.bgColor = ContextCompat.getColor(mContext, R.color.gray_F6F3F3);
            unbuyChildColors.commonTextColor = ContextCompat.getColor(mContext, R.color.black_2B2B2B);
            unbuyChildColors.valueTextColor = ContextCompat.getColor(mContext, R.color.yellow_FFA313);
            unbuyChildColors.btnDrawableId = R.drawable.btn_bookread_buy_default;
        } else if (readBgType == 1) {
            unbuyChildColors.bgColor = ContextCompat.getColor(mContext, R.color.green_BFE3BF);
            unbuyChildColors.commonTextColor = ContextCompat.getColor(mContext, R.color.black_2B2B2B);
            unbuyChildColors.valueTextColor = ContextCompat.getColor(mContext, R.color.yellow_FFA313);
            unbuyChildColors.btnDrawableId = R.drawable.btn_bookread_buy_green;
        } else if (readBgType == 4) {
            unbuyChildColors.bgColor = ContextCompat.getColor(mContext, R.color.white_4CFFFFFF);
            unbuyChildColors.commonTextColor = ContextCompat.getColor(mContext, R.color.black_2B2B2B);
            unbuyChildColors.valueTextColor = ContextCompat.getColor(mContext, R.color.yellow_FFA313);
            unbuyChildColors.btnDrawableId = R.drawable.btn_bookread_buy_yellow;
        } else if (readBgType == 3) {
            unbuyChildColors.bgColor = ContextCompat.getColor(mContext, R.color.white_4CFFFFFF);
            unbuyChildColors.commonTextColor = ContextCompat.getColor(mContext, R.color.black_2B2B2B);
            unbuyChildColors.valueTextColor = ContextCompat.getColor(mContext, R.color.yellow_FFA313);
            unbuyChildColors.btnDrawableId = R.drawable.btn_bookread_buy_pink;
        } else if (readBgType == 2) {
            unbuyChildColors.bgColor = ContextCompat.getColor(mContext, R.color.black_32373D);
            unbuyChildColors.commonTextColor = ContextCompat.getColor(mContext, R.color.gray_8D8D8D);
            unbuyChildColors.valueTextColor = ContextCompat.getColor(mContext, R.color.yellow_FFA313);
            unbuyChildColors.btnDrawableId = R.drawable.btn_bookread_buy_blue;
        }
        return unbuyChildColors;
    }

    public boolean isRemindAfterPayByRose() {
        return isRemindAfterPayByRose;
    }

    public void setRemindAfterPayByRose(boolean remindAfterPayByRose) {
        isRemindAfterPayByRose = remindAfterPayByRose;
    }

    @JSONField(serialize = false)
    public boolean isSingleTapReverse(){
        // True only for touch area 1. The @JSONField annotation keeps this derived value out of
        // fastjson output, since turnPageTouchArea already carries it.
        return turnPageTouchArea == TURNPAGE_TOUCH_AREA_1;
    }

    /**
     * Source-retention IntDef, so it only guides lint checks on saveReadBg. The values are also
     * the indexes into both background arrays.
     */
    @IntDef({READBG_TYPE.DEFAULT, READBG_TYPE.GREEN, READBG_TYPE.BLUE, READBG_TYPE.PINK, READBG_TYPE.YELLOW})
    @Retention(RetentionPolicy.SOURCE)
    public @interface READBG_TYPE {
        int DEFAULT = 0;
        int GREEN = 1;
        int BLUE = 2;
        int PINK = 3;
        int YELLOW = 4;
    }

    /**
     * Filled by queryUnbuyChildColors. The three colour fields are ARGB ints, and btnDrawableId is
     * a drawable resource ID.
     */
    public static class UnbuyChildColors {
        public int bgColor;
        public int commonTextColor;
        public int valueTextColor;
        public int btnDrawableId;
    }
}
