/*
 * Adds a TopView title bar on top of the base activity. After the base onCreate sets the layout,
 * it looks up R.id.topView, keeps its title and subtitle views, and either hides the back button
 * or wires it to onBackPressed. It then calls initViews and then initData. The title and subtitle
 * setters work through topView, and onDestroy dismisses any loading dialog before the base
 * teardown.
 */
package com.zaldeto.reader.common.base;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.ViewUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ui.commonview.TopView;

public abstract class BaseToolbarFragmentActivity extends BaseFragmentActivity {

	//==============================================================================================
	// Constants

	protected static final String TAG = BaseToolbarFragmentActivity.class.getSimpleName();

	//==============================================================================================
	// Fields

	/**
	 * 自定义的标题栏
	 */
	protected TopView topView;

	protected TextView titleView;
	protected TextView subTitleView;

	protected int defaultPageSize = 15;

	protected Dialog dialog;

	//==============================================================================================
	// Lifecycle

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A layout without R.id.topView leaves topView, titleView and subTitleView null and skips
		// back-button setup.
		topView = (TopView) findViewById(R.id.topView);
		if(topView != null){
			titleView = topView.getTvTitle();
			subTitleView = topView.getTvSubTitle();
			if(!isBackEnabled()){
				topView.setBackShown(false);
			} else {
				topView.getBackBtn().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// isFastClick filters rapid repeated taps, so one double tap does not
						// trigger back twice.
						if (!ViewUtils.isFastClick()) onBackPressed();
					}
				});
			}
		}
		// Both hooks run only after topView and the title fields are set, and views come before
		// data.
		initViews();
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed while the window still exists, before the base teardown.
		LoadingDialogUtils.dismissDialog(dialog);
		DebugLog.verbose(TAG, "onDestroy...");
		super.onDestroy();
	}

	//==============================================================================================
	// Public

	/**
	 * 初始化界面布局和监听器
	 */
	public abstract void initViews();

	/**
	 * 初始化需要显示的数据
	 */
	public abstract void initData();

	public void setSubTitleClickListener(View.OnClickListener listener) {
		topView.setTvSubTitleListener(listener);
	}

	/**
	 * 获取标题控件
	 */
	public TextView getTitleView() {
		// Returns null when the layout has no topView.
		if (topView == null) return null;
		return topView.getTvTitle();
	}

	public TextView getSubTitleView() {
		return topView.getTvSubTitle();
	}

	/**
	 * 设置页面标题
	 */
	public void setTitleText(CharSequence title) {
		if (topView != null) topView.getTvTitle().setText(title);
	}

	public void setSubTitleIcon(int id) {
		// Only positive resource ids are applied. The drawable gets bounds at its minimum size
		// because setCompoundDrawables draws with the drawable's own bounds, and it sits to the
		// right of the text with 3dp padding.
		if (id > 0) {
			Drawable drawable = ContextCompat.getDrawable(this, id);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			getSubTitleView().setCompoundDrawables(null, null, drawable, null);
			getSubTitleView().setCompoundDrawablePadding(DeviceUtils4.dipToPx(this, 3));
		}
	}

	public void setSubTitle(CharSequence subTitle) {
		if (topView != null) topView.getTvSubTitle().setText(subTitle);
	}

	public TopView getTopView() {
		// Looks the view up again instead of returning the cached topView field.
		return (TopView) findViewById(R.id.topView);
	}

	//==============================================================================================
	// Overridable

	/**
	 * 当前页面是否有返回按钮，默认有
	 */
	protected boolean isBackEnabled() {
		// Returning false makes onCreate hide the back button instead of attaching the click
		// listener.
		return true;
	}

}
