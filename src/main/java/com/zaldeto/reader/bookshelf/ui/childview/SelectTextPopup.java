/*
 * Shows the floating menu for a text selection in the reader, offering copy, dictionary lookup,
 * in-book search, share and web search. TextSelectionHelper reports each selection with four
 * points and the text; the popup stores them, and layoutPopup places the window above the
 * selection, below it, or centred in the view, with an arrow pointing at the selection. The
 * dictionary action swaps the menu panel for a result panel of another size and lays out again
 * from the stored points, while the translation arrives later through the TranslateCallback
 * methods. Clearing the selection restores the menu panel and size, then dismisses the window.
 */
package com.zaldeto.reader.bookshelf.ui.childview;

import android.graphics.PointF;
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
import com.zaldeto.reader.common.base.OpenWebViewActivity;

public class SelectTextPopup implements View.OnClickListener, TextSelectionHelper.SelectionListener, BookmarkContract.TranslateCallback{
    private static final String TAG = "SelectTextPopup";
    private BaseReadActivity activity;
    private PopupWindow popupWindow;
    /**
     * Smallest gap kept between the popup and the left and right edges of the read view.
     */
    private final float marginLR;
    /**
     * Vertical gap between the selection and the popup; beyond the popup height, this much room is
     * also needed above or below for the popup to fit there.
     */
    private float marginLine;

    private BaseBookReadView bookView;

    /**
     * Current window size, switched between menu and dictionary dimensions by showMenu and
     * showDictionaryResult and read by layoutPopup and the arrow clamps.
     */
    private int popupWidth;
    private int popupHeight;

    /**
     * Selection geometry from the last onTextSelected, kept so layoutPopup can run again when the
     * dictionary opens.
     */
    private PointF startPoint;
    private PointF endPoint;
    private PointF topPoint;
    private PointF bottomPoint;

    private ImageView arrowUp;
    private ImageView arrowDown;
    private LinearLayout choiceLayout;
    private View contentView;

    //菜单支持展示的最大x坐标：阅读视图的宽度减去布局的宽度，再减去margin就是菜单展示的最大x坐标
    private float menuX;
    //菜单支持展示的最小x坐标：就是左右的margin就是菜单展示的最小x坐标
    private float minX;
    private String selectedText;
    private CharSequence resultTitle;

    public SelectTextPopup(BaseReadActivity activity, BaseBookReadView bookView) {
        this.activity = activity;
        this.bookView = bookView;
        marginLR = this.activity.getResources().getDimension(R.dimen.marginLR_min_bookread_selecttext);
        marginLine = this.activity.getResources().getDimension(R.dimen.marginLine_bookread_selecttext);
        initView();
    }

    private void initView() {
        contentView = View.inflate(activity, R.layout.pop_bookread_selecttext, null);
        popupWidth = (int) activity.getResources().getDimension(R.dimen.width_bookread_selecttext);
        popupHeight = (int) activity.getResources().getDimension(R.dimen.height_bookread_selecttext_root);
        popupWindow = new PopupWindow(contentView,
                popupWidth,
                popupHeight);
        contentView.findViewById(R.id.tv_copy).setOnClickListener(this);
        contentView.findViewById(R.id.tv_dictionary).setOnClickListener(this);
        contentView.findViewById(R.id.tv_search).setOnClickListener(this);
        contentView.findViewById(R.id.tv_share).setOnClickListener(this);
        contentView.findViewById(R.id.tv_to_baidu).setOnClickListener(this);
        arrowDown = (ImageView) contentView.findViewById(R.id.iv_arrow_down);
        arrowUp = (ImageView) contentView.findViewById(R.id.iv_arrow_up);
        choiceLayout = (LinearLayout) contentView.findViewById(R.id.ll_choiceitem);
        // Keeps the layout's original result title so translateSelection can restore it after
        // onTranslateError has replaced it with the failure text.
        resultTitle = ((TextView) contentView.findViewById(R.id.tv_result_title)).getText();
    }

    @Override
    public void onTextSelected(PointF start, PointF end, PointF top, PointF bottom, String text) {
        startPoint = start;
        endPoint = end;
        topPoint = top;
        bottomPoint = bottom;
        selectedText = text;
        layoutPopup();
    }



    private void layoutPopup(){
                // Worked example: a view 1080 wide, marginLR 20 and a popup 600 wide give menuX
                // 460 and minX 20, so the window's left edge must stay within 20..460.
                menuX = bookView.getWidth() - marginLR - popupWidth;
                minX = marginLR;
                // showAsDropDown measures from the bottom-left of bookView, so subtracting its
                // height turns y into an offset from the view's top, matching the selection
                // points.
                PointF offset = new PointF(0, -bookView.getHeight());
                int x,y;
                // Room above means startPoint.y is at least popupHeight + marginLine; room below
                // is the same test on the distance from bottomPoint.y to the view's bottom. With
                // neither, the menu is centred in the view with the down arrow and no horizontal
                // clamping.
                if (startPoint.y < popupHeight + marginLine
                        && bookView.getHeight() - bottomPoint.y < popupHeight + marginLine){
                    //上下都无空间，垂直水平居中
                    x = (int) ((bookView.getWidth() - popupWidth) / 2 + offset.x);
                    y = (int) ((bookView.getHeight() - popupHeight) / 2 + offset.y);
                    arrowUp.setVisibility(View.GONE);
                    arrowDown.setVisibility(View.VISIBLE);
                    setArrowTopMargin(0);
                }else if (startPoint.y < popupHeight + marginLine){
                    //上方无空间，居中显示在下方
                    x = (int) ((topPoint.x + bottomPoint.x) / 2 + offset.x - popupWidth / 2);
                    // Placed marginLine below the selection's bottom point and centred on the
                    // midpoint of topPoint.x and bottomPoint.x.
                    y = (int) (bottomPoint.y + offset.y + marginLine);
                    // When clamped, the window is pinned to menuX or minX and the up arrow is
                    // shifted inside it so it still points at the selection midpoint instead of
                    // sitting centred.
                    if (x > menuX){
                        RelativeLayout.LayoutParams params = createTopArrowParams();
                        params.setMargins((int) clampRightArrow(x, params), 0, 0,0);
                        arrowUp.setLayoutParams(params);
                        x = (int) menuX;
                    }else if (x < minX){
                        RelativeLayout.LayoutParams params = createTopArrowParams();
                        params.setMargins(clampLeftArrow(x, params), 0, 0, 0);
                        arrowUp.setLayoutParams(params);
                        x = (int) minX;
                    }else{
                        //配置箭头中间
                        RelativeLayout.LayoutParams params = createTopArrowParams();
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        arrowUp.setLayoutParams(params);
                    }
                    arrowUp.setVisibility(View.VISIBLE);
                    arrowDown.setVisibility(View.GONE);
                    setArrowTopMargin(0);
                }else{
                    //居中显示在上方
                    x = (int) ((startPoint.x + endPoint.x) / 2 + offset.x - popupWidth / 2);
                    // Placed so the popup's bottom sits marginLine above startPoint, centred on
                    // the midpoint of start and end; the same clamping applies to the down arrow.
                    y = (int) (startPoint.y + offset.y - marginLine - popupHeight);
                    if (x > menuX){
                        RelativeLayout.LayoutParams params = createBottomArrowParams();//(除去最大x坐标剩下的偏移差值)
                        params.setMargins((int) clampRightArrow(x, params), 0, 0,0);
                        arrowDown.setLayoutParams(params);
                        x = (int) menuX;
                    }else if (x < minX){
                        RelativeLayout.LayoutParams params = createBottomArrowParams();
                        params.setMargins(clampLeftArrow(x, params), 0, 0, 0);
                        arrowDown.setLayoutParams(params);
                        x = (int) minX;
                    }else{
                        //配置箭头中间
                        RelativeLayout.LayoutParams params = createBottomArrowParams();
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        arrowDown.setLayoutParams(params);
                    }
                    arrowUp.setVisibility(View.GONE);
                    arrowDown.setVisibility(View.VISIBLE);
                    setArrowTopMargin(0);
                }
                // A showing window is moved and resized in place, which is how the switch to the
                // dictionary size takes effect; otherwise it is shown fresh.
                if (popupWindow.isShowing()){
                    popupWindow.update(bookView, x, y, popupWidth, popupHeight);
                }else{
                    popupWindow.showAsDropDown(bookView, x, y);
                }
    }

    @Override
    public void onSelectionCleared() {
        // showMenu runs before dismiss so the next selection starts with the menu panel and menu
        // size rather than the dictionary ones.
        if (popupWindow != null && popupWindow.isShowing()){
            showMenu();
            popupWindow.dismiss();
        }
    }

    @Override
    public boolean shouldClearSelection() {
        return popupWindow.isShowing();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_copy){
            TextMeasure.copyText(activity, selectedText);
            ToastUtils.showToast(activity, activity.getString(R.string.bookread_selecttext_copy_succeed));
            // A copy also clears the selection; the other actions leave it in place.
            bookView.clearSelection();
        }else if (v.getId() == R.id.tv_dictionary){
            translateSelection();
        }else if (v.getId() == R.id.tv_search){
            // Genuine books are searched by chapters, other readers by file, with the selected
            // text as the query.
            int searchMode = (activity instanceof GenuineReadActivity) ? SearchTextActivity.SearchMode.MODE_CHAPTERS : SearchTextActivity.SearchMode.MODE_FILE;
            SearchTextActivity.start(activity, activity.getBookId(),
                    selectedText, searchMode, BaseReadActivity.REQUEST_SEARCH);
        }else if (v.getId() == R.id.tv_share){
            ToastUtils.showToast(activity, "分享");
        }else if (v.getId() == R.id.tv_to_baidu){
            // The selected text is formatted into a URL string resource and opened in the in-app
            // web view under a fixed title.
            String url = activity.getString(R.string.baidu_search_match, selectedText);
            OpenWebViewActivity.start(activity, activity.getString(R.string.baidu_search_title), url);
        }
    }

    /** 翻译选择的内容*/
    private void translateSelection() {
        // The title and result are reset, then the request goes out; its result is written into the
        // dictionary panel by onTranslated or onTranslateError. The panel is shown immediately and
        // laid out again at dictionary size from the stored selection points.
        ((TextView) contentView.findViewById(R.id.tv_result_title)).setText(resultTitle);
        ((TextView) contentView.findViewById(R.id.tv_result)).setText("");
        activity.eventManager.translate(selectedText, this);

        ((TextView) contentView.findViewById(R.id.tv_origin_text)).setText(selectedText);
        showDictionaryResult();
    }

    private void showDictionaryResult(){
        contentView.findViewById(R.id.ll_menu).setVisibility(View.GONE);
        contentView.findViewById(R.id.ll_translate_result).setVisibility(View.VISIBLE);
        popupWidth = (int) activity.getResources().getDimension(R.dimen.width_bookread_selecttext_dict);
        popupHeight = (int) activity.getResources().getDimension(R.dimen.height_bookread_selecttext_dict_root);
        layoutPopup();
    }

    /**
     * Restores the menu panel and its size; update(width, height) resizes the window at its
     * current position.
     */
    private void showMenu(){
        contentView.findViewById(R.id.ll_menu).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.ll_translate_result).setVisibility(View.GONE);
        popupWidth = (int) activity.getResources().getDimension(R.dimen.width_bookread_selecttext);
        popupHeight = (int) activity.getResources().getDimension(R.dimen.height_bookread_selecttext_root);
        popupWindow.update(popupWidth, popupHeight);
    }

    /**
     * Fresh params on each layout, so a CENTER_HORIZONTAL rule or margin from the previous
     * placement does not carry over; the top arrow sits at the panel's top edge and the bottom
     * arrow at its bottom edge.
     */
    private RelativeLayout.LayoutParams createTopArrowParams() {
        int width = (int) activity.getResources().getDimension(R.dimen.width_bookread_selecttext_arrow);
        int height = (int) activity.getResources().getDimension(R.dimen.height_bookread_selecttext_arrow);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        return params;
    }

    private RelativeLayout.LayoutParams createBottomArrowParams() {
        int width = (int) activity.getResources().getDimension(R.dimen.width_bookread_selecttext_arrow);
        int height = (int) activity.getResources().getDimension(R.dimen.height_bookread_selecttext_arrow);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        return params;
    }

    /**
     * Called with 0 in every branch, leaving the choice panel flush with the top of its parent.
     */
    private void setArrowTopMargin(int marginTop) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) choiceLayout.getLayoutParams();
        params.setMargins(0, marginTop, 0, 0);
        choiceLayout.setLayoutParams(params);
    }

    /**
     * Left margin that puts the arrow centre at the selection midpoint: with a popup 600 wide,
     * minX 20, an arrow 40 wide and an unclamped x of -200 (midpoint 100), mg = -200 + 300 - 20 -
     * 20 = 60, so the arrow spans 80..120 around 100. Below 0 it is held at 0, the panel's left
     * edge.
     */
    private int clampLeftArrow(int x, RelativeLayout.LayoutParams params){
        int mg = (int)(x + popupWidth / 2 - minX - params.width / 2);
        if (mg < 0)
            mg = 0;
        return mg;
    }

    /**
     * Right-side counterpart: with x 600 (midpoint 900), menuX 460, an arrow 40 wide and a popup
     * 600 wide, mg = 140 - 20 + 300 = 420, placing the arrow at 880..920 once the window sits at
     * 460. It is capped at popupWidth minus the arrow width so the arrow stays inside the panel.
     */
    private float clampRightArrow(int x, RelativeLayout.LayoutParams params){
        float mg = (x - menuX) - params.width / 2 + popupWidth / 2;
        if (mg > popupWidth - params.width)
            mg = popupWidth - params.width;
        return mg;
    }

    @Override
    public void onTranslated(String text) {
        TextView tvResult = (TextView) contentView.findViewById(R.id.tv_result);
        tvResult.setText(text);
        // Scrolling movement lets a long result scroll inside the fixed-height dictionary panel.
        tvResult.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    public void onTranslateError(String msg) {
        // Replaces the title with a failure string and shows the message as the result;
        // translateSelection puts the title back on the next lookup.
        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_result_title);
        tvTitle.setText(activity.getString(R.string.bookread_selecttext_dict_result_title_failed));
        TextView tvResult = (TextView) contentView.findViewById(R.id.tv_result);
        tvResult.setText(msg);
    }
}
