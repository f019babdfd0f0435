/*
 * Shows a full-screen transparent popup with a report item placed just below an anchor view.
 * Tapping the root area closes the popup. Tapping the content row notifies an optional
 * ContentClickListener and leaves the popup open. initView runs from the constructor, so the
 * setters and showAtView can use the views right away.
 */
package com.zaldeto.reader.me.ui.childview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.R;

public class ReportPopupWindow extends PopupWindow implements View.OnClickListener {

    private FrameLayout rootView;
    private ImageView iconView;
    private LinearLayout contentLayout;
    private TextView reportText;
    private Context context;
    private ContentClickListener listener;

    public ReportPopupWindow(Context context){
        // The window covers the whole screen, so the transparent root catches every tap outside
        // the content row.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.context = context;
        initView();
    }

    public void setReportText(String text){
        reportText.setText(text);
    }

    public void setIconResource(int resourceId){
        iconView.setImageResource(resourceId);
    }

    public void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.recommend_friend_black_popupwindow, null);
        setContentView(view);
        // Focusable and outside-touchable, with a non-null background drawable, make taps outside
        // and back presses able to close the popup. The transparent background keeps the screen
        // below visible.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rootView = (FrameLayout) view.findViewById(R.id.ll_root_view);
        iconView = (ImageView) view.findViewById(R.id.iv_icon);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
        reportText = (TextView) view.findViewById(R.id.tv_report);

        rootView.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
    }

    public void showAtView(View view){
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        DebugLog.info("view_width", location[0] + "");
        DebugLog.info("view_height", location[1] + "");
        // The margins are changed on the content's existing params object. They take effect when
        // the popup is laid out on show.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        // Example: if the anchor's top is at y = 300 px on screen, the content's top margin
        // becomes 300 px plus dp_5 in pixels. The right margin is dp_2 and the others are 0.
        params.setMargins(0, location[1] + (int) context.getResources().getDimension(R.dimen.dp_5),
                (int) context.getResources().getDimension(R.dimen.dp_2), 0);
        // The popup is full screen at 0, 0 with no gravity, so the margins alone set where the
        // content appears.
        showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_root_view:
                if (isShowing()){
                    dismiss();
                }
                break;
            case R.id.ll_content:
                // The popup is not dismissed here. The listener decides whether to close it.
                if (listener != null){
                    listener.onContentClick();
                }
                break;
        }
    }

    public interface ContentClickListener{
        public void onContentClick();
    }

    public void setListener(ContentClickListener listener){
        this.listener = listener;
    }
}
