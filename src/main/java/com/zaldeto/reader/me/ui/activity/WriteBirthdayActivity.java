/*
 * Lets the user pick a birthday on a three-wheel year/month/day picker and choose whether it is
 * public, then hands the result back when the back key is pressed. initViews fills the wheels,
 * seeds them from the "birthday", "star" and "isPublic" intent extras and wires the clicks, and
 * initData adds listeners that resize the day list when the year or month changes. Confirm writes
 * the picked date and its zodiac sign into the labels, and the picker container slides out or in
 * through a pair of view animations. On back, the "from" extra decides the path: 1 sends the date
 * to the server through AccountApi, and anything else returns it to the caller in the result
 * intent.
 */
package com.zaldeto.reader.me.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.TimeUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.wheel.WheelThreeView;
import com.zaldeto.baselib.widget.wheel.wheelview.WheelView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.mapping.UpdateInfoParam;
import com.zaldeto.reader.me.mapping.UpdateInfoResult;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.api.AccountApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WriteBirthdayActivity extends BaseToolbarFragmentActivity implements View.OnClickListener {
    /**
     * Not read anywhere in this class.
     */
    private final String tag=WriteBirthdayActivity.class.getSimpleName();
    private WheelThreeView wheelPicker;
    private RelativeLayout datePickerContainer;
    private TextView confirmView;
    private TextView cancelView;
    /**
     * First entry of the year wheel, so a year's list index is its value minus this.
     */
    private int minYear = 1900;//年份从1900年到现在
    private List<String> yearItems = new ArrayList<>();
    private List<String> monthItems = new ArrayList<>();
    private List<String> dayItems = new ArrayList<>();
    /**
     * Not read in this class; month positions are used directly as zero-based indexes into
     * daysPerMonth.
     */
    private int[] monthNumbers = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    /**
     * Lengths for a non-leap year, indexed by zero-based month; leap Februaries are handled by
     * appending "29日" wherever the day list is built.
     */
    private int[] daysPerMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    /**
     * yearIndex, monthIndex and dayIndex are the initial wheel selections passed to setData.
     */
    private int yearIndex;
    private int monthIndex;
    private int dayIndex;
    /**
     * Positions last reported by the year and month wheel listeners; both start at 0 until a
     * listener fires.
     */
    private int yearPosition;
    private int monthPosition;
    private TextView birthdayView;
    private TextView starSignView;
    private RadioGroup visibilityGroup;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Starts true because the picker is visible when the screen opens; hidePicker and showPicker
     * only animate when this says the other state holds.
     */
    private boolean pickerShown = true;
    private int fromSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getResources().getString(R.string.write_birthday_tool_bar_title));
    }

    /**
     * 初始化年、月、日列表
     */
    private void initWheelData() {
        // Builds the three label lists, from minYear up to the current year, then months 1 to 12,
        // then the days of the current month with February at 28, and picks the initial wheel
        // positions from today's date.
        Calendar calendar = Calendar.getInstance();//公历当前时间
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        int minMonth = 1;
        int minDay = 1;
        for (int i = minYear; i <= currentYear; i++) {
            yearItems.add(i + "年");
        }
        for (int i = minMonth; i <= 12; i++) {
            monthItems.add(i + "月");
        }
        int maxDay = daysPerMonth[currentMonth];
        for (int i = minDay; i <= maxDay; i++) {
            dayItems.add(i + "日");
        }
        // Year index is set one below the current year's position in the list, since the current
        // year sits at currentYear - minYear.
        yearIndex = currentYear - minYear - 1;
        monthIndex = currentMonth;
        dayIndex = currentDay - 1;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_write_birthday;
    }


    @Override
    public void initViews() {
        wheelPicker = (WheelThreeView) findViewById(R.id.wv);
        datePickerContainer = (RelativeLayout) findViewById(R.id.rl_date_container);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        WheelView.WheelStyle style = new WheelView.WheelStyle();
        style.selectedTextColor = ContextCompat.getColor(this, R.color.black_2B2B2B);
        style.textColor = ContextCompat.getColor(this, R.color.gray_8D8D8D);

        style.holoBorderWidth = 2;//分割线
        style.holoBorderColor = ContextCompat.getColor(this, R.color.divider_color);
        style.selectedTextSize = 18;
        style.textSize = 15;

        WheelView wv1 = wheelPicker.getWv1();
        wv1.setSkin(WheelView.Skin.Holo);
        wv1.setStyle(style);
        wv1.setLoop(false);
        WheelView wv2 = wheelPicker.getWv2();
        wv2.setSkin(WheelView.Skin.Holo);
        wv2.setStyle(style);
        wv2.setLoop(false);
        WheelView wv3 = wheelPicker.getWv3();
        wv3.setSkin(WheelView.Skin.Holo);
        wv3.setStyle(style);
        wv3.setLoop(false);
        wheelPicker.setWheelSize(5);

        initWheelData();
        wheelPicker.setItemHeight(49);
        wheelPicker.setData(yearIndex, yearItems, monthIndex, monthItems, dayIndex, dayItems);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // Tapping the birthday row reopens the picker through showPicker.
        findViewById(R.id.rl_birthday_container).setOnClickListener(this);
        String birthday = getIntent().getStringExtra("birthday");
        String star = getIntent().getStringExtra("star");
        int isPublic = getIntent().getIntExtra("isPublic", 1);
        // "from" may arrive as an int extra or as a string; if the string is missing or not a
        // number, the exception is swallowed and the value stays -1.
        fromSource = getIntent().getIntExtra("from", -1);
        if (-1 == fromSource) {
            try {
                fromSource = Integer.valueOf(getIntent().getStringExtra("from"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        birthdayView = (TextView) findViewById(R.id.tv_birthday_date);
        starSignView = (TextView) findViewById(R.id.tv_star_sign);
        visibilityGroup = (RadioGroup) findViewById(R.id.rg_check);

        birthdayView.setText(birthday);
        // A stored birthday overrides the default selection; the day list is rebuilt for that
        // month so the wheel gets the right length.
        if (!TextUtils.isEmpty(birthday)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date;
            try {
                date = format.parse(birthday);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // Unlike initWheelData there is no -1 here. For example, "1950-02-10" gives
                // yearIndex 50, monthIndex 1, dayIndex 9 and 28 days, since 1950 is not divisible
                // by 4.
                yearIndex = year - minYear;
                monthIndex = month;
                dayIndex = day - 1;
                dayItems.clear();
                int maxDay = daysPerMonth[month];
                if (month == 1 && (year % 400 == 0 || (year % 4 == 0 && year % 100 != 0))) {//闰年二月
                    maxDay++;
                }
                for (int i = 1; i <= maxDay; i++) {
                    dayItems.add(i + "日");
                }
                wheelPicker.setData(yearIndex, yearItems, monthIndex, monthItems, dayIndex, dayItems);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        starSignView.setText(star);

        // Values other than 0 or 1 leave neither radio button checked; onBackPressed then treats
        // that as public.
        if (isPublic == 1) {
            ((RadioButton) findViewById(R.id.check_public)).setChecked(true);
        } else if (isPublic == 0) {
            ((RadioButton) findViewById(R.id.check_private)).setChecked(true);
        }
        initAnimations();
    }

    /**
     * 初始化动画
     */
    public void initAnimations() {
        showAnimation = AnimationUtils.loadAnimation(this, R.anim.dlg_bottom_in);
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.dlg_bottom_out);
        if (showAnimation != null && hideAnimation != null) {
            // Fill-after keeps the container in its end position once the animation finishes, so
            // the hidden picker stays off screen.
            hideAnimation.setFillAfter(true);
            showAnimation.setFillAfter(true);
            showAnimation.setDuration(400L);
        }
    }

    /**
     * 隐藏日期选择器
     */
    public void hidePicker() {
        // Both buttons are disabled first: a view animation only moves what is drawn, so without
        // this the hidden buttons would still receive taps.
        if (cancelView != null) {
            cancelView.setEnabled(false);
        }
        if (confirmView != null) {
            confirmView.setEnabled(false);
        }
        // The pickerShown guard stops the slide-out from replaying if the picker is already
        // hidden.
        if (datePickerContainer != null && hideAnimation != null && pickerShown) {
            pickerShown = false;
            datePickerContainer.startAnimation(hideAnimation);
        }
    }

    /**
     * 显示日期选择器
     */
    public void showPicker() {
        if (cancelView != null) {
            cancelView.setEnabled(true);
        }
        if (confirmView != null) {
            confirmView.setEnabled(true);
        }
        if (datePickerContainer != null && showAnimation != null && !pickerShown) {
            pickerShown = true;
            datePickerContainer.startAnimation(showAnimation);
        }
    }


    @Override
    public void initData() {
        // A year change only matters in February, where it adds or drops the 29th. For example,
        // 1900 is divisible by 100 but not by 400, so a 29-entry February list loses the entry at
        // index 28.
        wheelPicker.getWv1().setOnWheelItemSelectedListener(new WheelView.WheelSelectionListener() {
            @Override
            public void onWheelItemSelected(int index, Object text) {
                yearPosition = index;
                if (monthPosition == 1) {//二月
                    int year = Integer.parseInt(yearItems.get(yearPosition).replace("年", ""));
                    if (year % 400 == 0 || (year % 4 == 0 && year % 100 != 0)) {//闰年
                        // The size checks keep this idempotent, so "29日" is never added twice or
                        // removed twice.
                        if (dayItems.size() == daysPerMonth[monthPosition]) {
                            dayItems.add("29日");
                        }
                    } else {
                        if (dayItems.size() == daysPerMonth[monthPosition] + 1) {
                            dayItems.remove(daysPerMonth[monthPosition]);
                        }
                    }
                    wheelPicker.getWv3().refresh();
                }
            }
        });
        wheelPicker.getWv2().setOnWheelItemSelectedListener(new WheelView.WheelSelectionListener() {
            @Override
            public void onWheelItemSelected(int index, Object text) {
                // The list is rebuilt only when its length differs from the new month's base
                // length. For example, January to March (31 to 31) leaves it as is, and January to
                // April rebuilds it with 30 entries.
                monthPosition = index;
                if (daysPerMonth[monthPosition] != dayItems.size()) {
                    dayItems.clear();
                    int maxDay = daysPerMonth[monthPosition];
                    for (int i = 1; i <= maxDay; i++) {
                        dayItems.add(i + "日");
                    }
                    // In a leap year, picking February again rebuilds the list, because 29 differs
                    // from 28, and then re-adds the 29th.
                    if (monthPosition == 1) {//二月
                        int year = Integer.parseInt(yearItems.get(yearPosition).replace("年", ""));
                        if (year % 400 == 0 || (year % 4 == 0 && year % 100 != 0)) {//闰年
                            dayItems.add("29日");
                        }
                    }
                    wheelPicker.getWv3().refresh();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            // Each wheel position indexes its own label list, so the day list must already match
            // the chosen month or the lookup can go out of range.
            String yearText = yearItems.get(wheelPicker.getWv1().getCurrentPosition());
            String monthText = monthItems.get(wheelPicker.getWv2().getCurrentPosition());
            String dayText = dayItems.get(wheelPicker.getWv3().getCurrentPosition());
            // Strips the suffixes to build an unpadded string such as "1900-3-7"; the lenient
            // yyyy-MM-dd parse below still accepts single-digit fields.
            String content = yearText.replace("年", "") + "-" + monthText.replace("月", "") + "-" + dayText.replace("日", "");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                birthdayView.setText(content);
                // The label is set before parsing, so a parse failure still shows the date but
                // leaves the old star sign.
                starSignView.setText(TimeUtils.getZodiac(format.parse(content)));
            } catch (ParseException e) {
                e.printStackTrace();
            }


            hidePicker();
        } else if (v.getId() == R.id.tv_cancel) {
            hidePicker();
        } else if (v.getId() == R.id.rl_birthday_container) {
            showPicker();
        }
    }

    @Override
    public void onBackPressed() {
        // birthdayView is null only before initViews has run, in which case normal back handling
        // applies.
        if (birthdayView != null) {
            String birthday = birthdayView.getText().toString().trim();
            int isPublic;
            int checkedId = visibilityGroup.getCheckedRadioButtonId();
            if (checkedId == R.id.check_public) {
                isPublic = 1;
            } else if (checkedId == R.id.check_private) {
                isPublic = 0;
            } else {
                isPublic = 1;
            }

            // For source 1 a non-empty date is always sent to the server, even if unchanged, and
            // the screen closes once the request finishes. Every other source gets the date and
            // visibility back through the launching intent.
            if (fromSource == 1) {
                if (TextUtils.isEmpty(birthday)) {
                    finish();
                } else {
                    updateBirthday(birthday, isPublic);
                }
            } else {
                Intent intent = getIntent();
                intent.putExtra("birthday", birthday);
                intent.putExtra("isPublic", isPublic);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void updateBirthday(String birthday, int isPublic) {
        // The dialog can be cancelled by the user, but the request keeps running and its callbacks
        // still close the screen.
        dialog = LoadingDialogUtils.createCancelableLoadingDialog(WriteBirthdayActivity.this);
        dialog.show();
        UpdateInfoParam updateInfoParam = new UpdateInfoParam();
        updateInfoParam.birthday = birthday;
        updateInfoParam.isPublic = isPublic;

        AccountApi.updateInfo(
                new HttpResponseListener<>(UpdateInfoResult.class,
                        new HttpResponseListener.ResponseCallback<UpdateInfoResult>() {
                            @Override
                            public void onSuccessResponse(UpdateInfoResult result) {
                                // Callbacks skip all UI work once the activity is finishing, so a
                                // late response does not touch a closed screen.
                                if (!ActivityUtils.isActivityFinishing(WriteBirthdayActivity.this)) {
                                    LoadingDialogUtils.dismissDialog(dialog);
                                    if (result != null && result.dataJson != null) {
                                        UserInfor userInfor = result.dataJson;
                                        // The server's returned profile is cached locally; an
                                        // empty result just closes the screen without updating the
                                        // cache.
                                        UserDataStore.getInstance().saveUserInfor(userInfor);
                                    }
                                    finish();
                                }
                            }

                            @Override
                            public void onFailedResponse(HttpBaseFailedResult failedResult) {
                                if (!ActivityUtils.isActivityFinishing(WriteBirthdayActivity.this)) {
                                    LoadingDialogUtils.dismissDialog(dialog);
                                    // On failure the reason is shown as a toast and the screen
                                    // still closes, so the picked date is not kept.
                                    ToastUtils.showToast(ZaldeToApplication.getAppContext(), failedResult.getReason());
                                    finish();
                                }
                            }
                        }), WriteBirthdayActivity.this, updateInfoParam);
    }

    @Override
    protected void onDestroy() {
        // The animations are cancelled and released before teardown, so a running slide does not
        // outlive the activity.
        if(showAnimation!=null&&hideAnimation!=null){
            hideAnimation.cancel();
            showAnimation.cancel();
            hideAnimation=null;
            showAnimation=null;
        }
        super.onDestroy();
    }
}
