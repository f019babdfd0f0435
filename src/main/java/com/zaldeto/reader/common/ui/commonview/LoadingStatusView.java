/*
 * Full-area placeholder that switches among a loading spinner, an icon-and-message status, and an
 * action button. initViews creates all four children hidden. showLoading, showStatus,
 * showReloadStatus and showActionButton each make the container visible and choose which children
 * show. reloadEnabled is set only by showReloadStatus and cleared by the other show methods; while
 * it is set, touches on this view call the OnReLoadListener. hide hides only the container, so the
 * children keep their states until the next show call.
 */
package com.zaldeto.reader.common.ui.commonview;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.R;

public class LoadingStatusView extends LinearLayout {
	private SwipeRefreshLayout refreshLayout = null;
	private ImageView statusImage = null;
	private TextView messageText = null;
	private TextView actionButton = null;
	private OnButtonClickListener buttonClickListener = null;
	private OnReLoadListener reLoadListener = null;
	private boolean reloadEnabled = false;
	private Context context = null;
	
	public interface OnButtonClickListener{
		void onButtonClick();
	}
	
	public interface OnReLoadListener{
		void onReLoad();
	}

	public LoadingStatusView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		setGravity(Gravity.CENTER);
		setOrientation(VERTICAL);
		this.context = context;
		// Starts in a state where touches do not trigger a reload.
		reloadEnabled = false;
		initViews();
	}
	
	public LoadingStatusView(Context context){
		this(context, null);
	}
	
	public LoadingStatusView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void initViews(){
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		//加载中
		refreshLayout = new SwipeRefreshLayout(context);
		refreshLayout.setLayoutParams(layoutParams);
		refreshLayout.setColorSchemeColors(ContextCompat.getColor(context, R.color.swiperefreshlayout_progress_color));
		// An empty child inside the SwipeRefreshLayout; the layout is used only to show its
		// spinner through setRefreshing.
		RecyclerView refreshView = new RecyclerView(context);
		refreshLayout.addView(refreshView);
		refreshLayout.setVisibility(View.GONE);
		addView(refreshLayout);
		
		//状态图标
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		statusImage = new ImageView(context);
		statusImage.setLayoutParams(layoutParams);
		statusImage.setVisibility(View.GONE);
		addView(statusImage);
		
		//状态文字
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = DeviceUtils4.dipToPx(context, 13);
		messageText = new TextView(context);
		messageText.setEllipsize(TextUtils.TruncateAt.END);
		messageText.setMaxLines(1);
		messageText.setMaxWidth(DeviceUtils4.dipToPx(context, 300));
		messageText.setTextColor(Color.rgb(143, 143, 143));
		messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		messageText.setLayoutParams(layoutParams);
		messageText.setVisibility(View.GONE);
		addView(messageText);
		
		//按钮
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = DeviceUtils4.dipToPx(context, 36);
		actionButton = new TextView(context);
		actionButton.setBackgroundResource(R.drawable.tv_loading_status_view_selector);
		actionButton.setPadding(DeviceUtils4.dipToPx(context, 38), DeviceUtils4.dipToPx(context, 9), DeviceUtils4.dipToPx(context, 38), DeviceUtils4.dipToPx(context, 9));
		actionButton.setGravity(Gravity.CENTER);
		actionButton.setEllipsize(TextUtils.TruncateAt.END);
		actionButton.setMaxLines(1);
		actionButton.setMaxWidth(DeviceUtils4.dipToPx(context, 300));
		actionButton.setTextColor(ContextCompat.getColor(context, R.color.global_theme_red));
		actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		actionButton.setLayoutParams(layoutParams);
		actionButton.setVisibility(View.GONE);
		addView(actionButton);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Fires for every touch event delivered here while reload is enabled, before normal touch
		// handling, not only on a completed tap.
		if(reloadEnabled && reLoadListener != null){
			reLoadListener.onReLoad();
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * 更新状态
	 */
	private void updateStatus(int iconId, String text){
		setVisibility(View.VISIBLE);
		if(refreshLayout != null){
			refreshLayout.setRefreshing(false);
			refreshLayout.setVisibility(View.GONE);
		}
		// An icon id of 0 or less leaves the image as it was, possibly still showing an icon from
		// an earlier call; empty text does the same for the message.
		if(statusImage != null && iconId>0){
			statusImage.setVisibility(View.VISIBLE);
			statusImage.setBackgroundResource(iconId);
		}
		if(messageText != null && !TextUtils.isEmpty(text)){
			messageText.setVisibility(View.VISIBLE);
			messageText.setText(text);
		}
		// Every status update hides the action button; call showActionButton afterwards to show
		// it.
		if(actionButton != null){
			actionButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示加载中
	 */
	public void showLoading(){
		setVisibility(View.VISIBLE);
		// Clearing reload mode here means touches during loading do not call onReLoad.
		reloadEnabled = false;
		if(refreshLayout != null){
			refreshLayout.setVisibility(View.VISIBLE);
			refreshLayout.setRefreshing(true);
		}
		if(statusImage != null){
			statusImage.setVisibility(View.GONE);
		}
		if(messageText != null){
			messageText.setVisibility(View.GONE);
		}
		if(actionButton != null){
			actionButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 隐藏视图
	 */
	public void hide(){
		setVisibility(View.GONE);
	}
	
	/**
	 * 显示状态
	 */
	public void showStatus(int iconId, String text){
		// Same display as showReloadStatus, but touches do nothing.
		reloadEnabled = false;
		updateStatus(iconId, text);
	}
	
	/**
	 * 显示状态（可重新加载）
	 */
	public void showReloadStatus(int iconId, String text){
		reloadEnabled = true;
		updateStatus(iconId, text);
	}
	
	/**
	 * 显示按钮
	 */
	public void showActionButton(String text){
		// Leaves the status icon and message as they are, so a button shown after showStatus
		// appears below them in this vertical layout.
		setVisibility(View.VISIBLE);
		reloadEnabled = false;
		if(refreshLayout != null){
			refreshLayout.setRefreshing(false);
			refreshLayout.setVisibility(View.GONE);
		}
		// Empty text shows no button, although reload mode and the spinner are still cleared.
		if(actionButton != null && !TextUtils.isEmpty(text)){
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setText(text);
			// The listener field is read at click time, so setButtonClickListener works whether it
			// is called before or after this; each call replaces the previous OnClickListener.
			actionButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(buttonClickListener != null){
						buttonClickListener.onButtonClick();
					}
				}
			});
		}
	}
	
	/**
	 * 设置按钮点击监听
	 * @param listener
	 */
	public void setButtonClickListener(OnButtonClickListener listener){
		this.buttonClickListener = listener;
	}
	
	/**
	 * 设置重新加载的监听
	 * @param listener
	 */
	public void setReLoadListener(OnReLoadListener listener){
		this.reLoadListener = listener;
	}
}
