/*
 * Two-state gender toggle drawn as a background image with a slider aligned to its right edge.
 * Clicking anywhere flips currentSex, animates the slider and reports the new value to the
 * listener, and the background image switches once the animation time has passed. The slide
 * distance is only known after the view has a width, so it is computed when the window gains
 * focus. At that point the slider is also snapped, without animation, to match currentSex.
 */
package com.zaldeto.reader.common.ui.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.R;

/**
 * 性别切换控件
 */
public class SexSwitcherView extends RelativeLayout implements View.OnClickListener{
	/**
	 * Used for clicks; the snap on window focus passes 0 instead.
	 */
	private static long animDuration = 200;   //滑块每次水平移动的时间

	private ImageView backgroundImage = null;    //性别选择背景图
	private ImageView sliderImage = null;   //滑块
	private int currentSex = UserInfor.SEX_MALE;    //当前性别(默认是boy)
	/**
	 * Control width minus slider width; it stays 0 until the window gains focus, so a click before
	 * then moves the slider by nothing.
	 */
	private int slideDistance = 0;        //滑块单次水平的滑动距离
	private OnSexSwitchListener switchListener = null;
	private Context context = null;
	
	public SexSwitcherView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public SexSwitcherView(Context context) {
		this(context, null);
	}

	public SexSwitcherView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * 初始化所有控件
	 */
	private void initViews(){
		setGravity(Gravity.CENTER_VERTICAL);
		//性别背景图
		LayoutParams backgroundLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backgroundImage = new ImageView(context);
		backgroundImage.setBackgroundResource(R.mipmap.switch_boy);
		backgroundImage.setLayoutParams(backgroundLayoutParams);
		backgroundImage.setId(R.id.sexswitcherview_bg_iv);
		addView(backgroundImage);
		
		//滑块
		LayoutParams sliderLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		sliderLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.sexswitcherview_bg_iv);
		sliderImage = new ImageView(context);
		sliderImage.setBackgroundResource(R.mipmap.switch_slider);
		sliderImage.setLayoutParams(sliderLayoutParams);
		addView(sliderImage);
		
		//点击整个控件切换性别
		setOnClickListener(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if(hasWindowFocus && sliderImage != null){
			//单次滑动的距离，等于整个控件减去一个滑块的宽度
			slideDistance = getWidth()-sliderImage.getWidth();
			// setSex only stores the value, so the slider and background show it at the next
			// window focus gain.
			slideTo(currentSex, 0);
		}
	}
	
	/**
	 * 设置性别
	 */
	public void setSex(int sex){
		if(sex == UserInfor.SEX_FEMALE){
			currentSex = UserInfor.SEX_FEMALE;
		}else{
			currentSex = UserInfor.SEX_MALE;
		}
	}

	/**
	 * 根据性别执行滑块的滑动
	 */
	private void slideTo(int sex, long animDuration) {
		final int bgRes;
		TranslateAnimation animation;
		if(sex == UserInfor.SEX_FEMALE){   //sex=2,当前为girl
			// The slider rests at the right edge, so female moves it left by slideDistance; for
			// example, a width of 120 and a slider of 50 give a 70 pixel move.
			animation = new TranslateAnimation(0 , -slideDistance, 0, 0);
			bgRes = R.mipmap.switch_female;
		}else{   //sex=1
			// Male animates from the left-shifted position back to the resting right edge.
			animation = new TranslateAnimation(-slideDistance, 0, 0, 0);
			bgRes = R.mipmap.switch_boy;
		}
		animation.setDuration(animDuration);
		// fillAfter keeps the slider drawn at the end position, because the animation does not
		// change the view's layout position.
		animation.setFillAfter(true);
		sliderImage.startAnimation(animation);
		//动画结束后切换背景
		backgroundImage.postDelayed(new Runnable() {
			@Override
			public void run() {
				backgroundImage.setBackgroundResource(bgRes);
			}
		}, animDuration);
	}

	@Override
	public void onClick(View v) {
		//改变性别
		if(currentSex == UserInfor.SEX_FEMALE){
			currentSex = UserInfor.SEX_MALE;
		}else{
			currentSex = UserInfor.SEX_FEMALE;
		}
		//滑块再次滑动
		slideTo(currentSex, animDuration);
		//通知监听者
		if(switchListener != null){
			switchListener.onSexSwitch(currentSex);
		}
	}
	
	/**
	 * 设置切换监听
	 */
	public void setOnSexSwitchListener(OnSexSwitchListener listener){
		this.switchListener = listener;
	}
	
	public interface OnSexSwitchListener{
		void onSexSwitch(int sex);    //sex：1boy,2girl
	}
}
