/*
 * Wraps an existing view holding hour, minute and second text views plus two colon views, and
 * shows a count of seconds as zero-padded hours, minutes and seconds. updateTime splits the count
 * and formats each part. setStyle recolors the digits and colons and puts a shared background on
 * the three digit views.
 */
package com.zaldeto.reader.me.ui.commonview;

import android.view.View;
import android.widget.TextView;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.reader.R;

public class CountdownView {

	private View rootView;
	private TextView hourView;
	private TextView minuteView;
	private TextView secondView;
	private TextView colonView1;
	private TextView colonView2;
	private static final String ZERO_PREFIX = "0";

	public CountdownView(View v) {
		bindViews(v);
	}

	private void bindViews(View view) {
		rootView = view;
		hourView = (TextView) view.findViewById(R.id.tv_hour);
		minuteView = (TextView) view.findViewById(R.id.tv_minute);
		secondView = (TextView) view.findViewById(R.id.tv_second);
		colonView1 = (TextView) view.findViewById(R.id.tv_maohao1);
		colonView2 = (TextView) view.findViewById(R.id.tv_maohao2);
	}

	/**
	 * Splits a total in seconds: 3725 gives 01, 02 and 05. Hours wrap at 24, so 90000 seconds (25
	 * hours) shows 01.
	 */
	public void updateTime(int secondTime) {
		int second = secondTime % 60;
		int minute = secondTime / 60 % 60;
		int hour = secondTime / 3600 % 24;
		setTimeText(secondView, second);
		setTimeText(minuteView, minute);
		setTimeText(hourView, hour);
	}

	/**
	 * Values below 10 get a leading zero, so 7 becomes 07.
	 */
	private void setTimeText(TextView view, int time) {
		if (time < 10) {
			view.setText(ZERO_PREFIX + String.valueOf(time));
		} else {
			view.setText(String.valueOf(time));
		}
	}

	public void setVisibility(int visibility) {
		rootView.setVisibility(visibility);
	}

	/**
	 * Uses one color for both the digits and the colons.
	 */
	public void setStyle(int colorId, int drawableId) {
		setStyle(colorId, colorId, drawableId);
	}

	public void setStyle(int timeColorId, int colonColorId, int drawableId) {
		// Colors are resolved from resource ids through the application's resources. The drawable
		// goes only on the digit views and never on the colons.
		int timeColor = BaseApplication.getInstance().getResources().getColor(timeColorId);
		int colonColor = BaseApplication.getInstance().getResources().getColor(colonColorId);
		hourView.setTextColor(timeColor);
		hourView.setBackgroundResource(drawableId);
		minuteView.setTextColor(timeColor);
		minuteView.setBackgroundResource(drawableId);
		secondView.setTextColor(timeColor);
		secondView.setBackgroundResource(drawableId);
		colonView1.setTextColor(colonColor);
		colonView2.setTextColor(colonColor);
	}
}
