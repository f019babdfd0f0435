/*
 * Builds a title bar by inflating a shared layout into itself once XML inflation finishes, then
 * styling the root background and back button through overridable hooks and appending the
 * subclass's own view from createContentView. Subclasses change colour, icon, click background and
 * back-button visibility by overriding the getters, because initViews reads each hook once. The
 * child views exist only after onFinishInflate has run, so getBackBtn and setBackShown depend on
 * that order.
 */
package com.zaldeto.reader.common.ui.commonview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldeto.reader.R;

public abstract class BaseTopView extends LinearLayout {
	private LinearLayout rootLayout;
	private ImageView backButton;

	public BaseTopView(Context context) {
		this(context, null);
	}

	public BaseTopView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseTopView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews(){
		// Inflating with this as the root attaches the layout's views as children, which is why
		// the findViewById calls below can find them.
		View.inflate(getContext(), R.layout.layout_basetopview, this);
		rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		rootLayout.setBackgroundColor(getBgColor());
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setBackgroundResource(getBackBgRes());
		backButton.setImageResource(getBackIconRes());
		// Applies the subclass hook once at build time; later changes go through setBackShown.
		setBackShown(isBackShown());
		// The subclass view is appended after the layout's existing children inside ll_root; a
		// null return adds nothing.
		View customView = createContentView(rootLayout);
		if(customView != null){
			rootLayout.addView(customView);
		}
	}
	
	/**
	 * 定制返回按钮，默认显示
	 */
	protected boolean isBackShown(){
		return true;
	}
	
	/**
	 * 设置返回按钮的显示隐藏
	 */
	public void setBackShown(boolean shown){
		if(shown){
			backButton.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the button's space, so content added by
			// createContentView does not shift when the button is hidden.
			backButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 获取返回按钮
	 */
	public ImageView getBackBtn(){
		return backButton;
	}

	/**
	 * 定制公共返回按钮的图标
	 */
	public int getBackIconRes(){
		return R.mipmap.globar_return;
	}

	/**
	 * 定制公共返回按钮的点击背景
	 */
	public int getBackBgRes(){
		return R.drawable.btn_transparent_rect_fill_selector;
	}
	
	/**
	 * 定制整个topview公共部分背景色
	 */
	protected int getBgColor(){
		return ContextCompat.getColor(getContext(), R.color.global_theme_red);
	}

	/**
	 * 定制公共返回按钮的宽度
	 */
	protected float getIvBackWidth(){
		return getContext().getResources().getDimension(R.dimen.topview_ivback_width);
	}

	/**
	 * 创建自定义控件
	 */
	protected abstract View createContentView(ViewGroup parentLayout);

}
