/*
 * Builds a title bar whose content is a full-size RelativeLayout holding a centered title and a
 * right-aligned subtitle. The constructors copy title text, colors and sizes from the TopViewStyle
 * attributes into fields, and createContentView builds the two TextViews from those fields. The
 * getters and the click setter act on those views, so they depend on createContentView having run.
 */
package com.zaldeto.reader.common.ui.commonview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.R;

/**
 * 带标题的顶部view
 */
public class TopView extends BaseTopView {
	private TextView tvTitle;
	private TextView tvSubTitle;
	private String title;
	private int titleColor;
	private float titleSize;
	private Context context;

	private String subTitle;
	private int subTitleColor;
	private float subTitleSize;


	public TopView(Context context) {
		this(context, null);
	}

	public TopView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TopView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		// TopViewStyle_tvaUnused is not read.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TopViewStyle);
		title = a.getString(R.styleable.TopViewStyle_tvbTitle);
		// Colors default to white and sizes to 10 sp and 8 sp when an attribute is absent.
		// getString returns null for a missing text attribute.
		titleColor = a.getColor(R.styleable.TopViewStyle_tvcTitleColor,
				Color.rgb(255, 255, 255));
		titleSize = a.getDimension(R.styleable.TopViewStyle_tvdTitleSize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
						this.context.getResources().getDisplayMetrics()));

		subTitle = a.getString(R.styleable.TopViewStyle_tveSubTitle);
		subTitleColor = a.getColor(R.styleable.TopViewStyle_tvfSubTitleColor,
				Color.rgb(255, 255, 255));
		subTitleSize = a.getDimension(R.styleable.TopViewStyle_tvgSubTitleSize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
						this.context.getResources().getDisplayMetrics()));

		a.recycle();
	}

	@Override
	protected View createContentView(ViewGroup root) {
		RelativeLayout rlRoot = new RelativeLayout(getContext());
		rlRoot.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		tvTitle = new TextView(context);
		// Right padding equal to getIvBackWidth() narrows the area the text is centered in, which
		// moves the title left by half that width. For a 360 px bar with 48 px of padding, the
		// text is centered at 156 px instead of 180 px.
		tvTitle.setPadding(0, 0, (int) getIvBackWidth(), 0);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setLayoutParams(lp);
		tvTitle.setTextColor(titleColor);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		tvTitle.setText(title);
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		rlRoot.addView(tvTitle);

		RelativeLayout.LayoutParams subTitleParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		subTitleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		subTitleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The subtitle sits 15 dip in from the right edge, vertically centered. Because it is
		// added after the full-width title, it is drawn on top of it.
		subTitleParams.rightMargin = DeviceUtils4.dipToPx(context, 15);
		tvSubTitle = new TextView(context);
		tvSubTitle.setLayoutParams(subTitleParams);
		tvSubTitle.setTextColor(subTitleColor);
		tvSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		tvSubTitle.setText(subTitle);
		// A single line with an end ellipsis keeps a long subtitle from making the bar taller.
		tvSubTitle.setMaxLines(1);
		tvSubTitle.setEllipsize(TextUtils.TruncateAt.END);
		rlRoot.addView(tvSubTitle);

		return rlRoot;

	}

	public void setTvSubTitleListener(View.OnClickListener listener){
		// Does nothing when the subtitle view is not built yet or the listener is null, so this
		// method cannot clear an existing listener.
		if (tvSubTitle != null && listener != null) {
			tvSubTitle.setOnClickListener(listener);
		}

	}


	public TextView getTvTitle() {
		return tvTitle;
	}

	public TextView getTvSubTitle() {
		return tvSubTitle;
	}

	/**
	 * Both text getters trim surrounding whitespace. They throw NullPointerException if called
	 * before createContentView has assigned the views.
	 */
	public String getTitleText() {
		return tvTitle.getText().toString().trim();
	}

	public String getSubTitleText() {
		return tvSubTitle.getText().toString().trim();
	}


}
