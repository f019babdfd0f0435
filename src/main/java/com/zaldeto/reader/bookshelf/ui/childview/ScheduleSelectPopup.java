/*
 * Wraps a fixed-size popup showing a chapter name, a progress text and an optional return button,
 * placed centred above an anchor view. The layout is inflated and the window sized in the
 * constructor, so the setters work before or after showing, and the caller supplies the return
 * click handler.
 */
package com.zaldeto.reader.bookshelf.ui.childview;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.ui.activity.BaseReadActivity;

public class ScheduleSelectPopup {
    private final BaseReadActivity activity;
    private PopupWindow popupWindow;
    private TextView chapterNameView;
    private TextView progressView;
    private ImageView returnView;
    private View anchor;

    public ScheduleSelectPopup(BaseReadActivity activity) {
        this.activity = activity;
        initView();
    }

    private void initView() {
        View contentView = View.inflate(activity, R.layout.pop_bookread_selectschedule, null);
        chapterNameView = (TextView) contentView.findViewById(R.id.tv_chapter_name);
        progressView = (TextView) contentView.findViewById(R.id.tv_progress);
        returnView = (ImageView) contentView.findViewById(R.id.iv_return);

        float h,w;
        h = activity.getResources().getDimension(R.dimen.dp_62);
        w = activity.getResources().getDimension(R.dimen.dp_265);
        popupWindow = new PopupWindow(contentView, (int) w, (int) h);
    }

    public void setReturnClickListener(View.OnClickListener listener){
        returnView.setOnClickListener(listener);
    }

    public void setReturnVisible(boolean visible){
        returnView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showAbove(View anchor){
        this.anchor = anchor;
        // Half the width difference centres the popup over the anchor; the value goes negative
        // when the popup is wider than the anchor.
        int xOffset = (anchor.getWidth() - getPopupWidth())/2;
        // showAsDropDown measures from the anchor's bottom, so subtracting the anchor height and
        // the popup height puts the popup's bottom 10 px above the anchor's top; e.g. a 100 px
        // anchor and a 50 px popup give -160.
        int yOffset = - getPopupHeight() - anchor.getHeight() - 10;
        // The gravity overload exists only from API 19; older devices use the plain offsets.
        if (Build.VERSION.SDK_INT >= 19){
            popupWindow.showAsDropDown(anchor, xOffset, yOffset, Gravity.CENTER_HORIZONTAL);
        }else{
            popupWindow.showAsDropDown(anchor, xOffset, yOffset);
        }
    }

    public boolean isShowing(){
        return popupWindow.isShowing();
    }

    public int getPopupHeight() {
        return popupWindow.getHeight();
    }

    public int getPopupWidth(){
        return popupWindow.getWidth();
    }

    public void dismiss(){
        popupWindow.dismiss();
    }

    public void setChapterName(String chapterName){
        chapterNameView.setText(chapterName);
    }

    public void setProgressText(String text){
        progressView.setText(text);
    }

    public void setProgressVisible(boolean visible){
        progressView.setVisibility(visible?View.VISIBLE:View.GONE);
    }

}
