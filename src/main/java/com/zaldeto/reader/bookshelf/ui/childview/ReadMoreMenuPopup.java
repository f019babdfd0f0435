/*
 * Builds and drives the reader's overflow menu popup, a fixed-size window whose rows add or remove
 * a page bookmark, toggle automatic purchase of the next chapter, share the book, open its detail
 * page, open text search and open the task center. Rows are hidden, and the height shrunk to
 * match, by reader kind: LocalReadActivity loses share, detail and auto-buy, and
 * GenuineReadActivity loses the task row. Bookmark and auto-buy clicks only send a request to the
 * activity's event manager, which answers through the callback methods here; those set the flag,
 * redraw the row and show a toast. refreshState re-reads both flags from the event manager.
 */
package com.zaldeto.reader.bookshelf.ui.childview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.widget.readview.GenuineBookReadView;
import com.zaldeto.baselib.widget.readview.model.PageData;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.chapter.item.Bookmark;
import com.zaldeto.reader.bookshelf.bean.NovelRecord;
import com.zaldeto.reader.bookshelf.presenter.BookmarkContract;
import com.zaldeto.reader.bookshelf.ui.activity.BaseReadActivity;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineEventManager;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineReadActivity;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineViewManager;
import com.zaldeto.reader.bookshelf.ui.activity.LocalReadActivity;
import com.zaldeto.reader.bookshelf.ui.activity.SearchTextActivity;
import com.zaldeto.reader.bookstore.ui.activity.BookDetailActivity;
import com.zaldeto.reader.bookstore.ui.comment.ShareDialog;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.helper.BookCoverUtils;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.me.task.TaskManager;
import com.zaldeto.reader.me.ui.activity.NewUserTaskCenterActivity;
import com.zaldeto.reader.me.ui.activity.TaskCenterActivity;

public class ReadMoreMenuPopup implements View.OnClickListener, BookmarkContract.ActionCallback, BookmarkContract.BookmarkLoadCallback, BookmarkContract.BookmarkCheckCallback{
    private static final String TAG = "ReadActionbarMorePopup";
    private BaseReadActivity readActivity;
    private final Context context;
    private PopupWindow popupWindow;
    /**
     * Mirror of the event manager's bookmark state for the current page; it picks the bookmark
     * row's icon and label and decides whether a click adds or deletes.
     */
    private boolean bookmarked = false;
    /**
     * Mirror of the auto-buy state, set by refreshState and by onConfirm and onCancel, never by
     * the click itself.
     */
    private boolean autoBuyNextOn;
    private TextView bookmarkView;
    private TextView autoBuyNextView;
    private String coverUrl;
    private String bookName;
    private final String bookId;

    public ReadMoreMenuPopup(BaseReadActivity readActivity, String bookId) {
        // Application context, used for the toasts raised from the callbacks; the activity is kept
        // separately for inflation, resources and starting screens.
        this.context = ZaldeToApplication.getContext();
        this.readActivity = readActivity;
        this.bookId = bookId;
        //读取书签
        bookmarked = this.readActivity.eventManager.isBookmarked();
        // Cover and name are fetched only for genuine books; for other readers they stay null and
        // createPopup skips filling the header.
        if (this.readActivity instanceof GenuineReadActivity){
            coverUrl = ((GenuineReadActivity)this.readActivity).getCoverUrl();
            bookName = ((GenuineReadActivity)this.readActivity).getBookName();
        }
        // Must run after bookName and coverUrl are set, since createPopup fills the header from
        // them.
        createPopup();
    }

    private void createPopup() {
        View contentView = View.inflate(readActivity, R.layout.pop_bookread_actionbarmore, null);

        bookmarkView = (TextView) contentView.findViewById(R.id.tv_addbookmark);
        autoBuyNextView = (TextView) contentView.findViewById(R.id.tv_autobuynext);
        autoBuyNextView.setOnClickListener(this);
        bookmarkView.setOnClickListener(this);
        ImageView ivCover = (ImageView) contentView.findViewById(R.id.cover);
        TextView tvBookName = (TextView) contentView.findViewById(R.id.tv_book_name);
        TextView tvShareView = (TextView) contentView.findViewById(R.id.tv_share);
        tvShareView.setOnClickListener(this);
        RelativeLayout rlDetail = (RelativeLayout) contentView.findViewById(R.id.rl_book_detail);
        rlDetail.setOnClickListener(this);
        TextView tvSearchText = (TextView) contentView.findViewById(R.id.tv_book_search);
        tvSearchText.setOnClickListener(this);
        TextView tvTaskView = (TextView) contentView.findViewById(R.id.tv_book_task);
        tvTaskView.setOnClickListener(this);
        // Full height with every row shown; each branch below subtracts the rows it hides so the
        // window leaves no blank space.
        int h = (int) readActivity.getResources().getDimension(R.dimen.height_bookread_actionbarmore);
        if (readActivity instanceof LocalReadActivity) {
            tvShareView.setVisibility(View.GONE);
            rlDetail.setVisibility(View.GONE);
            autoBuyNextView.setVisibility(View.GONE);
            contentView.findViewById(R.id.underline_autobunext).setVisibility(View.GONE);
            contentView.findViewById(R.id.underline_share).setVisibility(View.GONE);
            contentView.findViewById(R.id.underline_detail).setVisibility(View.GONE);
            float item_header = readActivity.getResources().getDimension(R.dimen.height_bookread_actionbarmore_item);
            float item_bookdetail = readActivity.getResources().getDimension(R.dimen.height_bookread_actionbarmore_bookdetail_item);
            // Share and auto-buy count as two ordinary rows and the detail header as one taller
            // row, e.g. 400 - 2*40 - 80 = 240 px with a 40 px row and an 80 px header.
            h = (int) (h - 2 * item_header - item_bookdetail);
        }else if (readActivity instanceof GenuineReadActivity){
            tvTaskView.setVisibility(View.GONE);
            contentView.findViewById(R.id.underline_search).setVisibility(View.GONE);
            // Only the task row is hidden here, so one ordinary row height comes off.
            float item_bookdetail = readActivity.getResources().getDimension(R.dimen.height_bookread_actionbarmore_item);
            h = (int) (h - item_bookdetail);
        }
        float width = readActivity.getResources().getDimension(R.dimen.width_bookread_actionbarmore);
        // Width and the adjusted height are fixed here; the popup does not re-measure its content
        // later.
        popupWindow = new PopupWindow(contentView, (int) width, h);

        if (readActivity instanceof GenuineReadActivity){
            tvBookName.setText(bookName);
            BookCoverUtils.loadBookCover(readActivity, ivCover, coverUrl);
        }
        // Draws the initial bookmark and auto-buy rows from the event manager's current state.
        refreshState();
    }

    /**
     * Re-reads both flags from the event manager and redraws the two rows, so the menu can be
     * brought back in line after the state changed outside this popup.
     */
    public void refreshState() {
        bookmarked = readActivity.eventManager.isBookmarked();
        autoBuyNextOn = readActivity.eventManager.isAutoBuyOn();
        refreshBookmarkItem();
        refreshAutoBuyItem();
    }

    private void refreshAutoBuyItem() {
        // setCompoundDrawables draws nothing for a drawable without bounds, so each icon first
        // gets bounds equal to its minimum size; the selected icon pairs with the turn-off label
        // and the normal icon with the turn-on label.
        if (autoBuyNextOn){
            Drawable drawableUp = ContextCompat.getDrawable(readActivity, R.mipmap.read_navigation_more_automatic_select);
            drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(),
                    drawableUp.getMinimumHeight());
            autoBuyNextView.setCompoundDrawables(drawableUp, null, null, null);
            autoBuyNextView.setText(readActivity.getString(R.string.btn_bookread_closeautobuynext));
        }else {
            Drawable drawableUp = ContextCompat.getDrawable(readActivity, R.mipmap.read_navigation_more_automatic_normal);
            drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(),
                    drawableUp.getMinimumHeight());
            autoBuyNextView.setCompoundDrawables(drawableUp, null, null, null);
            autoBuyNextView.setText(readActivity.getString(R.string.btn_bookread_openautobuynext));
        }
    }

    private void refreshBookmarkItem() {
        // Same pattern as the auto-buy row: a marked page shows the selected icon and the remove
        // label.
        if (bookmarked) {
            Drawable drawableUp = ContextCompat.getDrawable(readActivity, R.mipmap.read_navigation_more_bookmarks_select);
            drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(),
                    drawableUp.getMinimumHeight());
            bookmarkView.setCompoundDrawables(drawableUp, null, null, null);
            bookmarkView.setText(readActivity.getString(R.string.btn_bookread_removebookmark));
        } else {
            Drawable drawableUp = ContextCompat.getDrawable(readActivity, R.mipmap.read_navigation_more_bookmarks_normal);
            drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(),
                    drawableUp.getMinimumHeight());
            bookmarkView.setCompoundDrawables(drawableUp, null, null, null);
            bookmarkView.setText(readActivity.getString(R.string.btn_bookread_addbookmark));
        }
    }

    public void show(View anchor){
        popupWindow.showAsDropDown(anchor);
    }

    public void showAtOffset(View anchor, int xoff, int yoff){
        popupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    public void showAtOffsetGravity(View anchor, int xoff, int yoff, int gravity){
        // The gravity overload of showAsDropDown exists only from API 19; older devices fall back
        // to plain offsets and the gravity is dropped.
        if (Build.VERSION.SDK_INT >= 19){
            popupWindow.showAsDropDown(anchor, xoff, yoff, gravity);
        }else{
            popupWindow.showAsDropDown(anchor, xoff, yoff);
        }
    }

    public boolean isShowing(){
        return popupWindow.isShowing();
    }

    public int getPopupWidth() {
        return popupWindow.getWidth();
    }

    public void dismiss(){
        popupWindow.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_addbookmark) {
            // Only genuine books are checked before bookmarking; other readers go straight to the
            // add or delete request.
            if (readActivity instanceof GenuineReadActivity){
                //判断是否能添加书签
                boolean showTip = false;
                if (readActivity.viewManager == null || readActivity.viewManager.getReadView() == null) {
                    showTip =  true;
                }else {
                    GenuineReadActivity mGenuineActivity = (GenuineReadActivity) readActivity;
                    // Assumes a genuine activity always carries a GenuineViewManager whose read
                    // view is a GenuineBookReadView; the casts throw otherwise.
                    GenuineBookReadView genuineBookReadView = (GenuineBookReadView) ((GenuineViewManager) mGenuineActivity.viewManager).getReadView();
                    PageData pageData = genuineBookReadView.getCurPageData();
                    // A bookmark needs a loaded current page whose line has type 0 or 3; a missing
                    // view, null page, loading page, null line or any other type shows a toast and
                    // returns before the event manager or the click statistic is reached.
                    if (pageData == null
                            || pageData.loading
                            || pageData.line == null
                            || (pageData.line.type != 0 && pageData.line.type != 3)){
                        showTip = true;
                    }
                }
                if (showTip){
                    ToastUtils.showToast(ZaldeToApplication.getContext(), R.string.tip_unable_add_bookmark);
                    return;
                }
            }

            // The bookmarked flag is not flipped here. It changes only when onBookmarkAdded or
            // onBookmarkDeleted reports back, so the item follows the event manager's result.
            if (!bookmarked) {
                readActivity.eventManager.addPageBookmark(this);
            } else {
                readActivity.eventManager.deletePageBookmark(this);
            }

            StatReporter.reportEventPair(readActivity, "Click", "name", "reader17");
        } else if (v.getId() == R.id.tv_share) {
            // Sharing works from the genuine event manager's NovelRecord, so other readers do
            // nothing here; the share row is also hidden for LocalReadActivity.
            if (readActivity instanceof GenuineReadActivity){
                GenuineEventManager genuineEventManager = (GenuineEventManager) ((GenuineReadActivity) readActivity).eventManager;
                NovelRecord record = genuineEventManager.record;
                ShareDialog shareDialog = new ShareDialog(readActivity, "fromBook", "reader");
                shareDialog.showForRecord(record);
                // The reader's action bar is hidden once the dialog opens; the null checks cover a
                // view manager or action view that does not exist.
                if (readActivity.viewManager != null && readActivity.viewManager.actionView != null)
                    readActivity.viewManager.actionView.hide();

                StatReporter.reportEventPair(readActivity, "Click", "name", "reader20");
            }
        } else if (v.getId() == R.id.rl_book_detail){
            // Opens the detail screen for the bookId given at construction, not the activity's
            // getBookId.
            BookDetailActivity.start(readActivity, bookId, new BookDetailSource(9));
            if (readActivity.viewManager != null && readActivity.viewManager.actionView != null)
                readActivity.viewManager.actionView.hide();
        } else if (v.getId() == R.id.tv_book_search){
            // Opens search with an empty query. The fourth argument is MODE_CHAPTERS for genuine
            // books and MODE_FILE otherwise, the same values SelectTextPopup passes.
            SearchTextActivity.start(readActivity, readActivity.getBookId(), "",
                    readActivity instanceof GenuineReadActivity ? SearchTextActivity.SearchMode.MODE_CHAPTERS : SearchTextActivity.SearchMode.MODE_FILE,
                    BaseReadActivity.REQUEST_SEARCH);
            if (readActivity.viewManager != null && readActivity.viewManager.actionView != null)
                readActivity.viewManager.actionView.hide();

            StatReporter.reportEventPair(readActivity, "Click", "name", "reader21");
        } else if (v.getId() == R.id.tv_book_task){
            // Picks the new-user task center while TaskManager reports new-user mode, otherwise
            // the regular one.
            Class targetClass = TaskManager.ins().isInNewUserTaskMode() ? NewUserTaskCenterActivity.class : TaskCenterActivity.class;
            ActivityUtils.startActivity(readActivity, targetClass);
            if (readActivity.viewManager != null && readActivity.viewManager.actionView != null)
                readActivity.viewManager.actionView.hide();
        } else if (v.getId() == R.id.tv_autobuynext) {
            // As with the bookmark row, the click only calls addAutoBuyCallback or
            // removeAutoBuyCallback on the event manager, and autoBuyNextOn changes when onConfirm
            // or onCancel answers; non-genuine readers make no request but still report the click.
            if (readActivity instanceof GenuineReadActivity) {
                if (!autoBuyNextOn) {
                    readActivity.eventManager.addAutoBuyCallback(this);
                } else {
                    readActivity.eventManager.removeAutoBuyCallback(this);
                }
            }

            StatReporter.reportEventPair(readActivity, "Click", "name", "reader19");
        }
    }

    @Override
    public void onBookmarkDeleted(Bookmark bookmark) {
        bookmarked = false;
        refreshBookmarkItem();
        ToastUtils.showToast(context, context.getString(R.string.tip_bookread_removebookmark_succeed));
    }

    @Override
    public void onBookmarkAdded(Bookmark bookmark) {
        bookmarked = true;
        refreshBookmarkItem();
        ToastUtils.showToast(context, context.getString(R.string.tip_bookread_addbookmark_succeed));
    }

    @Override
    public void onConfirm() {
        autoBuyNextOn = true;
        refreshAutoBuyItem();
        ToastUtils.showToast(context, context.getString(R.string.bookshelf_tool_autobuy_on));
    }

    @Override
    public void onCancel() {
        autoBuyNextOn = false;
        refreshAutoBuyItem();
        ToastUtils.showToast(context, context.getString(R.string.bookshelf_tool_autobuy_off));
    }

}
