/*
 * Two-wheel picker for hours 0 to 23 and minutes 0 to 59, used to choose a listening duration. The
 * constructor fills the string lists first and then inflates the layout and configures both
 * wheels, because the wheels are given those lists and a starting index. Each wheel selection
 * updates the stored hour or minute and reports the full pair to the listener, and the setters
 * move the wheels from code. The wheel index equals the number shown, which lets the stored value
 * double as the selection index.
 */
package com.zaldeto.reader.bookshelf.ui.widget;

import android.app.Activity;
import android.support.annotation.IntRange;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.zaldeto.baselib.widget.wheel.WheelView;
import com.zaldeto.reader.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 听书时长选择控件
 */
public class ListenTimeSelectorView extends LinearLayout {

    private final Activity activity;

    /**
     * 小时的滑轮
     */
    private WheelView hourWheel;

    /**
     * 分钟的滑轮
     */
    private WheelView minuteWheel;

    private OnTimeChangeListener timeChangeListener;

    private List<String> hours = new ArrayList<String>();

    private List<String> minutes = new ArrayList<String>();
    
    /**
     * Current selection, also used as wheel indices, which works because list position i holds the
     * text of i.
     */
    private int hour, minute;

    public ListenTimeSelectorView(Activity activity, @IntRange(from = 0, to = 23) int hour, @IntRange(from = 0, to = 59) int minute) {
        super(activity);
        this.activity = activity;
        // Negative input is raised to 0; values above the range are passed through unchanged to
        // the wheel.
        this.hour = hour < 0 ? 0 : hour;
        this.minute = minute < 0 ? 0 : minute;
        // Must come before initWheels, which hands these lists to the wheels.
        fillTimeLists();
        initWheels();
    }

    private void fillTimeLists() {
        for (int i = 0; i < 24; i++) {
            hours.add(String.valueOf(i));
        }

        for (int i = 0; i < 60; i++) {
            minutes.add(String.valueOf(i));
        }
    }
    //初始化滑轮
    private void initWheels() {
        View.inflate(activity, R.layout.view_listen_timeselector, this);

        hourWheel = (WheelView) findViewById(R.id.wv_hour);
        hourWheel.setOuterTextColor(ContextCompat.getColor(activity, R.color.white_FFFFFF));
        hourWheel.setTextColor(ContextCompat.getColor(activity, R.color.white_FFFFFF));
        hourWheel.setSelectedTextColor(ContextCompat.getColor(activity, R.color.white_FFFFFF));
        hourWheel.setSelectedTextSize(getContext().getResources().getDimension(R.dimen.textsize_17));
        hourWheel.setTextSize(getContext().getResources().getDimension(R.dimen.textsize_14));
        hourWheel.setOuterTextSize(getContext().getResources().getDimension(R.dimen.textsize_12));
        hourWheel.setOffset(2);//除中间框上面所显示滑轮数量
        hourWheel.setPadding(2.3f);
        hourWheel.setItems(hours);  //set滑轮数据
        // Index and value coincide, so an hour of 7 selects the item "7".
        hourWheel.setSeletion(hour);
        hourWheel.setOnWheelViewListener(new com.zaldeto.baselib.widget.wheel.WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // The item text is parsed back rather than using selectedIndex; both give the same
                // number for this list.
                hour = Integer.valueOf(item);
                if (timeChangeListener != null) {
                    // Reports the new hour together with the minute held from earlier, so the
                    // listener receives both values.
                    timeChangeListener.onTimeChanged(hour, minute);
                }
            }
        });

        minuteWheel = (WheelView) findViewById(R.id.wv_min);
        minuteWheel.setOuterTextColor(ContextCompat.getColor(activity, R.color.white_FFFFFF));
        minuteWheel.setTextColor(ContextCompat.getColor(activity, R.color.white_FFFFFF));
        minuteWheel.setSelectedTextColor(ContextCompat.getColor(activity, R.color.white_FFFFFF));
        minuteWheel.setSelectedTextSize(getContext().getResources().getDimension(R.dimen.textsize_17));
        minuteWheel.setTextSize(getContext().getResources().getDimension(R.dimen.textsize_14));
        minuteWheel.setOuterTextSize(getContext().getResources().getDimension(R.dimen.textsize_12));
        minuteWheel.setOffset(2);
        minuteWheel.setPadding(2.3f);
        minuteWheel.setItems(minutes);
        minuteWheel.setSeletion(minute);
        minuteWheel.setOnWheelViewListener(new com.zaldeto.baselib.widget.wheel.WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                minute = Integer.valueOf(item);
                if (timeChangeListener != null) {
                    timeChangeListener.onTimeChanged(hour, minute);
                }
            }
        });
    }
    
    //set接口
    public void setOnTimeChangeListener(OnTimeChangeListener listener) {
        this.timeChangeListener = listener;
    }

    /**
     * Stores the hour and moves the wheel; no range check is done here, unlike the clamp in the
     * constructor.
     */
    public void setCurrentHour(int currentHour) {
        this.hour = currentHour;
        hourWheel.setSeletion(this.hour);
    }

    public void setCurrentMin(int currentMin) {
        this.minute = currentMin;
        minuteWheel.setSeletion(this.minute);
    }
    
    //必须需实现的接口
    public interface OnTimeChangeListener {
        void onTimeChanged(int hour, int minute);
    }
}
