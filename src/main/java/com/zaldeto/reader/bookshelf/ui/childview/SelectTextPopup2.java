/*
 * Shows a floating menu beside text selected on a book page and runs the chosen action on that
 * text. The selection helper reports the selection's corner points through onTextSelected, which
 * stores them and calls updatePosition to place the popup above, below or in the middle of the
 * page, with an arrow pointing at the selection and the left edge kept between minX and maxX.
 * Choosing the dictionary swaps the menu for a larger translation panel and repositions it, and
 * the translation callbacks fill that panel. Clearing the selection restores the menu size and
 * dismisses the window.
 */
package com.zaldeto.reader.bookshelf.ui.childview;

import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.utils.TextMeasure;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.widget.readview.BaseBookReadView;
import com.zaldeto.baselib.widget.readview.TextSelectionHelper;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.presenter.BookmarkContract;
import com.zaldeto.reader.bookshelf.ui.activity.BaseReadActivity;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineReadActivity;
import com.zaldeto.reader.bookshelf.ui.activity.SearchTextActivity;
import com.zaldeto.reader.common.helper.StatReporter;

public class SelectTextPopup2 implements View.OnClickListener, TextSelectionHelper.SelectionListener, BookmarkContract.TranslateCallback {
    private static final String TAG = "SelectTextPopup";

    private PopupWindow popupWindow;
    private View popupView;
    /**
     * Current popup size, switched between menu and dictionary dimensions by showMenu and
     * showTranslateResult and read by updatePosition and the arrow clamp helpers.
     */
    private int popupWidth;
    private int popupHeight;

    private BaseReadActivity activity;
    private BaseBookReadView bookView;

    /**
     * Selection points in bookView coordinates: the popup placed under the selection is centred
     * between leftPoint and rightPoint, the one placed over it between startPoint and endPoint,
     * and startPoint.y and rightPoint.y decide which case applies.
     */
    private PointF startPoint;
    private PointF endPoint;
    private PointF leftPoint;
    private PointF rightPoint;
    private String selectedText;

    private final float horizontalMargin;
    private float verticalMargin;
    private ImageView arrowUp;
    private ImageView arrowDown;
    private LinearLayout choiceLayout;
    /**
     * Title text as inflated, kept so onTranslated can put it back after onTranslateError has
     * replaced it.
     */
    private CharSequence resultTitle;
    /**
     * Bounds for the popup's left edge, recomputed on each updatePosition; the clamp helpers read
     * them, so they hold valid values only after that call.
     */
    private float maxX;
    private float minX;

    public SelectTextPopup2(BaseReadActivity activity, BaseBookReadView bookView) {
        this.activity = activity;
        this.bookView = bookView;
        horizontalMargin = this.activity.getResources().getDimension(R.dimen.marginLR_min_bookread_selecttext);
        verticalMargin = this.activity.getResources().getDimension(R.dimen.marginLine_bookread_selecttext);
        initViews();
    }

    private void initViews() {
        popupView = View.inflate(activity, R.layout.pop_bookread_selecttext, null);

        popupWidth = (int) activity.getResources().getDimension(R.dimen.width_bookread_selecttext);
        popupHeight = (int) activity.getResources().getDimension(R.dimen.height_bookread_selecttext_root);

        popupWindow = new PopupWindow(popupView, popupWidth, popupHeight);

        popupView.findViewById(R.id.tv_copy).setOnClickListener(this);
        popupView.findViewById(R.id.tv_dictionary).setOnClickListener(this);
        popupView.findViewById(R.id.tv_search).setOnClickListener(this);
        popupView.findViewById(R.id.tv_share).setOnClickListener(this);
        popupView.findViewById(R.id.tv_to_baidu).setOnClickListener(this);

        arrowDown = (ImageView) popupView.findViewById(R.id.iv_arrow_down);
        arrowUp = (ImageView)popupView.findViewById(R.id.iv_arrow_up);
        choiceLayout = (LinearLayout)popupView.findViewById(R.id.ll_choiceitem);
        resultTitle = ((TextView) popupView.findViewById(R.id.tv_result_title)).getText();
    }

    /**
     * Runs again for each new selection, and the popup keeps its current size, so an open
     * dictionary panel follows the new selection.
     */
    @Override
    public void onTextSelected(PointF startPoint, PointF endPoint,PointF leftPoint,PointF rightPoint, String text) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.leftPoint = leftPoint;
        this.rightPoint = rightPoint;
        this.selectedText = text;
        updatePosition();
    }

    private void updatePosition() {
        int x;
        int y;

        // maxX keeps the right edge horizontalMargin inside bookView; e.g. width 1080, margin 20
        // and popupWidth 300 give maxX 760 and minX 20.
        maxX = bookView.getWidth() - horizontalMargin - popupWidth;
        minX = horizontalMargin;
        // showAsDropDown and update(anchor, ...) measure offsets from the anchor's bottom-left
        // corner, so adding minus the height to y makes each y below relative to bookView's top.
        PointF offset = new PointF(0f, -bookView.getHeight());

        // No room above the selection start and none below its end: e.g. popupHeight 100, margin
        // 10, view height 1000, start y 50 and end y 950 both leave under 110, so the popup is
        // centred on the page with the down arrow.
        if(startPoint.y < popupHeight + verticalMargin && bookView.getHeight() - rightPoint.y < popupHeight + verticalMargin)
        {
            //选择内容占满页面
            x = (int) ((bookView.getWidth() - popupWidth)/2 + offset.x);
            y = (int) ((bookView.getHeight() - popupHeight)/2 + offset.y);
            arrowUp.setVisibility(View.GONE);
            arrowDown.setVisibility(View.VISIBLE);
            setArrowMargin(0);
        }
        else if(startPoint.y < popupHeight + verticalMargin){
            //顶部高亮显示，把弹窗导成向上的箭头
            x = (int) ((leftPoint.x + rightPoint.x) / 2 + offset.x - popupWidth/2);
            y = (int) (rightPoint.y + offset.y + verticalMargin);

            if(x > maxX){
                RelativeLayout.LayoutParams arrowParams = createTopArrowParams();

                // The popup is pushed left to maxX, so the arrow moves right by the overshoot to
                // stay under the selection midpoint, capped to stay inside the popup; e.g. maxX
                // 500, x 560, popupWidth 300 and arrow 40 give 560-500-20+150=190.
                int distance = (int) (x - maxX - arrowParams.width / 2 + popupWidth/2);
                if(distance > popupWidth - arrowParams.width){
                    distance = popupWidth - arrowParams.width;
                }
                arrowParams.setMargins(distance,0,0,0);
                arrowUp.setLayoutParams(arrowParams);
                x = (int) maxX;
            }
            else if(x < minX){
                RelativeLayout.LayoutParams arrowParams = createTopArrowParams();

                arrowParams.setMargins( clampLeftArrowMargin(x, arrowParams),0,0,0);
                arrowUp.setLayoutParams(arrowParams);
                x = (int) minX;
            }
            else{
                //箭头对准弹窗中央
                RelativeLayout.LayoutParams arrowParams = createTopArrowParams();
                // In range, so the arrow is just centred; the fresh params carry no margin from an
                // earlier clamp.
                arrowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                arrowUp.setLayoutParams(arrowParams);
            }

            arrowUp.setVisibility(View.VISIBLE);
            arrowDown.setVisibility(View.GONE);
            // choiceLayout's top margin is reset to 0 in every branch.
            setArrowMargin(0);
        }
        else{
            //底部高亮显示，把弹窗导成向下的箭头
            x = (int) ((endPoint.x + startPoint.x) / 2 + offset.x - popupWidth/2);
            y = (int) (startPoint.y + offset.y - verticalMargin - popupHeight);

            if(x > maxX){
                RelativeLayout.LayoutParams arrowParams = createBottomArrowParams();

                // clampRightArrowMargin returns a float, and the cast drops the fraction.
                arrowParams.setMargins((int) clampRightArrowMargin(x, arrowParams) ,0,0,0);
                arrowDown.setLayoutParams(arrowParams);
                x = (int) maxX;
            }
            else if(x < minX){
                RelativeLayout.LayoutParams arrowParams = createBottomArrowParams();

                arrowParams.setMargins(clampLeftArrowMargin(x, arrowParams),0,0,0);
                arrowDown.setLayoutParams(arrowParams);
                x = (int) minX;
            }
            else{
                //箭头对准弹窗中央
                RelativeLayout.LayoutParams arrowParams = createBottomArrowParams();
                arrowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                arrowDown.setLayoutParams(arrowParams);
            }

            arrowUp.setVisibility(View.GONE);
            arrowDown.setVisibility(View.VISIBLE);
            setArrowMargin(0);
        }

        // An open window is moved in place; it is shown only when not already on screen.
        if (popupWindow.isShowing()) {
            popupWindow.update(bookView, x, y, popupWidth, popupHeight);
        } else {
            popupWindow.showAsDropDown(bookView, x, y);
        }
    }

    @Override
    public void onSelectionCleared() {
        // Restores the menu layout and size before dismissing, so the next selection opens on the
        // menu rather than the dictionary panel; nothing happens when the popup isn't showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            showMenu();
            popupWindow.dismiss();
        }
    }

    @Override
    public boolean shouldClearSelection() {
        // Tells the selection helper whether the popup is currently on screen.
        return popupWindow.isShowing();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_copy) {
            TextMeasure.copyToClipboard(activity, selectedText);
            ToastUtils.showToast(activity, activity.getString(R.string.bookread_selecttext_copy_succeed));
            // Copy ends by clearing the selection, while the dictionary choice keeps the selection
            // and popup open.
            bookView.clearSelection();
            StatReporter.reportEventPair(activity, "Click", "name", "reader24");
        }
        else if (v.getId() == R.id.tv_dictionary) {
            showDictionary();
            StatReporter.reportEventPair(activity, "Click", "name", "reader22");
        }
        else if (v.getId() == R.id.tv_search) {
            // The mode is MODE_CHAPTERS only when the host is a GenuineReadActivity.
            SearchTextActivity.start(activity, activity.getBookId(), selectedText, activity instanceof GenuineReadActivity? SearchTextActivity.SearchMode.MODE_CHAPTERS: SearchTextActivity.SearchMode.MODE_FILE, BaseReadActivity.REQUEST_SEARCH);
            StatReporter.reportEventPair(activity, "Click", "name", "reader23");
        }
        else if (v.getId() == R.id.tv_share) {
            ToastUtils.showToast(activity, "分享");
        }
        else if (v.getId() == R.id.tv_to_baidu){
            // The string resource is formatted with the selected text as its argument, and the
            // resulting URI is opened with ACTION_VIEW.
            Uri uri = Uri.parse(activity.getString(R.string.baidu_search_match, selectedText));  //指定网址
            Intent intent= new Intent(Intent.ACTION_VIEW, uri);             //指定Action
            activity.startActivity(intent);             //执行意图
        }
    }

    private void showDictionary() {
        // This object is the callback, so onTranslated or onTranslateError fills the panel that
        // showTranslateResult reveals.
        activity.eventManager.translate(selectedText, this);
        TextView tvOriginText = (TextView) popupView.findViewById(R.id.tv_origin_text);
        tvOriginText.setText(selectedText);
        showTranslateResult();
    }

    private void showTranslateResult() {
        popupView.findViewById(R.id.ll_menu).setVisibility(View.GONE);
        popupView.findViewById(R.id.ll_translate_result).setVisibility(View.VISIBLE);
        // Switching to the larger size before updatePosition re-runs the placement cases, so the
        // wider panel is clamped and its arrow realigned too.
        popupWidth = (int) activity.getResources().getDimension(R.dimen.width_bookread_selecttext_dict);
        popupHeight = (int) activity.getResources().getDimension(R.dimen.height_bookread_selecttext_dict_root);
        updatePosition();
    }

    private void showMenu() {
        popupView.findViewById(R.id.ll_menu).setVisibility(View.VISIBLE);
        popupView.findViewById(R.id.ll_translate_result).setVisibility(View.GONE);
        popupWidth = (int) activity.getResources().getDimension(R.dimen.width_bookread_selecttext);
        popupHeight = (int) activity.getResources().getDimension(R.dimen.height_bookread_selecttext_root);
        // update(width, height) resizes without moving, so the window keeps its last position.
        popupWindow.update(popupWidth, popupHeight);
    }

    /**
     * New params on each call, so CENTER_HORIZONTAL or a margin from an earlier placement never
     * carries over.
     */
    private RelativeLayout.LayoutParams createTopArrowParams(){
        int width = (int)activity.getResources().getDimension(R.dimen.width_bookread_selecttext_arrow);
        int height = (int)activity.getResources().getDimension(R.dimen.height_bookread_selecttext_arrow);
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(width, height);

        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        return arrowParams;
    }

    private RelativeLayout.LayoutParams createBottomArrowParams(){
        int width = (int)activity.getResources().getDimension(R.dimen.width_bookread_selecttext_arrow);
        int height = (int)activity.getResources().getDimension(R.dimen.height_bookread_selecttext_arrow);
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(width, height);

        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        return arrowParams;
    }

    private void  setArrowMargin(int arrowLeftMargin){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)choiceLayout.getLayoutParams();
        params.setMargins(0,arrowLeftMargin,0,0);
        choiceLayout.setLayoutParams(params);
    }

    /**
     * Arrow margin when the popup is pushed right to minX: the selection midpoint x +
     * popupWidth/2, minus minX and half the arrow width, floored at 0; e.g. x -50, popupWidth 300,
     * minX 20 and arrow 40 give 60.
     */
    private int clampLeftArrowMargin(int x, RelativeLayout.LayoutParams arrowParams){
        int distance = (int) (x + popupWidth/2 - minX  -   arrowParams.width / 2);
        if(distance < 0){
            distance = 0;
        }

        return distance;
    }

    /**
     * Mirror of clampLeftArrowMargin for a popup pushed left to maxX, capped at popupWidth minus
     * the arrow width so the arrow stays inside the popup.
     */
    private float clampRightArrowMargin(int x, RelativeLayout.LayoutParams arrowParams){
        float distance = x - maxX -   arrowParams.width / 2 + popupWidth/2;
        if(distance > popupWidth - arrowParams.width){
            distance = popupWidth - arrowParams.width;
        }
        return distance;
    }
    @Override
    public void onTranslated(String translateResult) {
        ((TextView) popupView.findViewById(R.id.tv_result_title)).setText(resultTitle);
        TextView tvResult = (TextView) popupView.findViewById(R.id.tv_result);
        tvResult.setText(translateResult);
        // Lets a long result scroll inside the TextView.
        tvResult.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    public void onTranslateError(String cause) {
        TextView tvDefault = (TextView) popupView.findViewById(R.id.tv_result_title);
        // On failure the title shows the failure text and the result area shows the cause string.
        tvDefault.setText(activity.getString(R.string.bookread_selecttext_dict_result_title_failed));
        TextView tvResult = (TextView) popupView.findViewById(R.id.tv_result);
        tvResult.setText(cause);
    }
}
