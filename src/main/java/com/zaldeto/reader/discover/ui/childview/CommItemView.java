/*
 * Builds a settings-style row by inflating common_item_view into this RelativeLayout and filling
 * its left text, right text, leading icon and trailing arrow from XML attributes. The constructors
 * chain down to the three-argument one, which must run initView before applying the attributes,
 * because the child views it sets are only found there. A click anywhere on the row is forwarded
 * to an optional OnItemClickListener.
 */
package com.zaldeto.reader.discover.ui.childview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.reader.R;

public class CommItemView extends RelativeLayout {

    private TextView leftTitleView;
    private TextView rightTitleView;
    private ImageView iconView;
    private ImageView arrowView;
    private int arrowResId;
    private String rightTitleText;
    private String leftTitleText;
    private int iconResId;
    /**
     * May stay null; the row's click handler checks for null and then does nothing.
     */
    public CommItemView.OnItemClickListener onItemClickListener;

    public interface OnItemClickListener{
        public void onClick(View view);
    }

    public void setOnItemClickListener(CommItemView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    public CommItemView(Context context) {
        this(context,null);
    }

    public CommItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * initView runs first because the setText and setImageResource calls below write into views it
     * looks up. An absent text attribute gives null from getString.
     */
    public CommItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CommItemView);
        rightTitleText = ta.getString(R.styleable.CommItemView_ciaRightText);
        leftTitleText = ta.getString(R.styleable.CommItemView_cibLeftText);
        // When the layout does not supply an icon or arrow, ic_launcher and global_more_icon are
        // used.
        iconResId = ta.getResourceId(R.styleable.CommItemView_cicItemIcon, R.mipmap.ic_launcher);
        arrowResId = ta.getResourceId(R.styleable.CommItemView_cidRightIcon, R.mipmap.global_more_icon);

        rightTitleView.setText(rightTitleText);
        leftTitleView.setText(leftTitleText);
        iconView.setImageResource(iconResId);
        arrowView.setImageResource(arrowResId);

    }

    public void initView(Context context) {
       // With this view passed as the parent, View.inflate attaches the layout to this view and
       // returns this view, so the listener set below covers the whole row rather than one child.
       View view = View.inflate(context, R.layout.common_item_view, this);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        rightTitleView = (TextView) findViewById(R.id.tv_right_title);
        leftTitleView = (TextView) findViewById(R.id.tv_left_title);
        arrowView = (ImageView) findViewById(R.id.iv_arr);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Gives callers the left TextView so they can change its text or style after construction.
     */
    public TextView getLeftTitle() {
        return leftTitleView;
    }
}
