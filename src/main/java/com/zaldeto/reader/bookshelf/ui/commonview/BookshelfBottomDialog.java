/*
 * Bottom sheet of actions for one bookshelf entry. The caller passes a book and a
 * BookActionListener to showBook, which shows the dialog and fills the header and action rows
 * according to whether the book is a NovelRecord or a LocalBook. Every tap goes through onClick.
 * It forwards top, auto-buy, share, delete and info taps to the listener, handles month and
 * recommend ticket taps itself through voteTicket, and then dismisses. The book and listener stay
 * in fields between showBook and the tap, so showBook must run before a button can act on the
 * right book.
 */
package com.zaldeto.reader.bookshelf.ui.commonview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.bean.BaseBook;
import com.zaldeto.reader.bookshelf.bean.LocalBook;
import com.zaldeto.reader.bookshelf.bean.NovelRecord;
import com.zaldeto.reader.bookshelf.ui.commonview.VoteDialog.VoteType;
import com.zaldeto.reader.common.helper.BookCoverUtils;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.me.ui.activity.LoginActivity;

/**
 * BookshelfBottomDialog: 书架各种 Item item 的 底部弹出框
 */

public class BookshelfBottomDialog extends Dialog implements View.OnClickListener {

    /**
     * The book last passed to showBook. It is handed unchanged to each listener callback and to
     * VoteDialog.
     */
    private BaseBook book;
    /**
     * May be null. onClick checks it before each callback, so with no listener a tap only closes
     * the sheet.
     */
    private BookActionListener listener;

    private ImageView cover;
    private View arrowView;
    private TextView bookNameView;
    private TextView bookStatusView;

    private View novelRecordLayout;
    private View localBookLayout;
    /**
     * Parent of the two ticket buttons. It is shown only for NovelRecord books.
     */
    private View novelVoteLayout;   //月票、推荐票

    private TextView topView;
    private TextView autoBuyView;
    private TextView shareView;
    private TextView deleteView;
    private TextView monthTicketView; //月票
    private TextView recommendTicketView; //推荐票

    /**
     * Counterparts of topView and deleteView in the LocalBook row. onClick routes them to the same
     * callbacks as the novel row.
     */
    private TextView localTopView;
    private TextView localDeleteView;

    private View infoContainer;

    /**
     * The layout is inflated before initViews so that findViewById can resolve the child views.
     * The window is pinned to the bottom edge and sized to full width with content height.
     */
    public BookshelfBottomDialog(Context context) {
        super(context, R.style.bottom_dialog);
        setContentView(R.layout.dialog_bookshelf_bottom);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        initViews();
    }

    /**
     * This dialog is registered as the click listener on every tappable view, so all taps funnel
     * into onClick, where the view id picks the action.
     */
    private void initViews() {
        cover = (ImageView) findViewById(R.id.cover);
        cover.setOnClickListener(this);
        arrowView = findViewById(R.id.iv_arrow);
        bookNameView = (TextView) findViewById(R.id.tv_bookname);
        bookStatusView = (TextView) findViewById(R.id.tv_bookstatus);

        novelRecordLayout = findViewById(R.id.ll_novel_record);
        localBookLayout = findViewById(R.id.ll_local_book);
        novelVoteLayout = findViewById(R.id.ll_novel_vote);

        topView = (TextView) findViewById(R.id.tv_top);
        autoBuyView = (TextView) findViewById(R.id.tv_autobuy);
        shareView = (TextView) findViewById(R.id.tv_share);
        deleteView = (TextView) findViewById(R.id.tv_delete);
        topView.setOnClickListener(this);
        autoBuyView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        monthTicketView = (TextView) findViewById(R.id.tv_month_ticket);
        recommendTicketView = (TextView) findViewById(R.id.tv_recommend_ticket);
        monthTicketView.setOnClickListener(this);
        recommendTicketView.setOnClickListener(this);

        localTopView = (TextView) findViewById(R.id.tv_localbook_top);
        localDeleteView = (TextView) findViewById(R.id.tv_localbook_delete);
        localTopView.setOnClickListener(this);
        localDeleteView.setOnClickListener(this);

        infoContainer = findViewById(R.id.rl_info_container);
        infoContainer.setOnClickListener(this);
    }

    /**
     * show() runs first, and the fields and views are filled afterwards while the dialog is
     * already on screen. A book that is neither a NovelRecord nor a LocalBook still sets the book
     * and listener fields but changes no view, so the dialog keeps whatever the previous call
     * left.
     */
    public void showBook(BaseBook book, BookActionListener listener) {
        show();
        this.book = book;
        this.listener = listener;
        if (book instanceof NovelRecord) {
            NovelRecord novelRecord = (NovelRecord) book;
            BookCoverUtils.loadBookCover(getContext(), cover, novelRecord.getCover());
            bookNameView.setText(novelRecord.getBookName());
            // A status of 1 shows the "updating" text; any other value shows "finished".
            bookStatusView.setText(novelRecord.getBookStatus() == 1 ? R.string.bookshelf_status_updating
                    : R.string.bookshelf_status_finished);
            bookStatusView.setVisibility(View.VISIBLE);
            // The selected state is the inverse of the current setting, and the label names the
            // action a tap would take. For example, with auto-order on, the view is unselected and
            // reads "cancel auto-buy".
            autoBuyView.setSelected(!novelRecord.isAutoOrder());
            autoBuyView.setText(novelRecord.isAutoOrder() ? R.string.bookshelf_tool_cancel_autobuy
                    : R.string.bookshelf_tool_autobuy);
            // Pinning uses the same inversion: isSelected true gives an unselected view labelled
            // "untop".
            topView.setSelected(!novelRecord.isSelected());
            topView.setText(novelRecord.isSelected() ? R.string.bookshelf_tool_untop : R.string.bookshelf_tool_top);

            // Only one action row is visible at a time. The arrow and the ticket row appear only
            // for online records.
            novelRecordLayout.setVisibility(View.VISIBLE);
            localBookLayout.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
            novelVoteLayout.setVisibility(View.VISIBLE);
        } else if (book instanceof LocalBook) {
            LocalBook localBook = (LocalBook) book;
            cover.setImageResource(R.mipmap.bookshelf_local_book_image);
            bookNameView.setText(localBook.getBookName());
            // INVISIBLE rather than GONE keeps the status line's space, so the header keeps its
            // layout for local books.
            bookStatusView.setVisibility(View.INVISIBLE);
            localTopView.setSelected(!localBook.isSelected());
            localTopView.setText(localBook.isSelected() ? R.string.bookshelf_tool_untop : R.string.bookshelf_tool_top);

            novelRecordLayout.setVisibility(View.GONE);
            localBookLayout.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);
            novelVoteLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Paired ids from the novel and local rows share one callback, so the listener needs no
        // separate methods per book type.
        switch (v.getId()) {
            case R.id.tv_top:
            case R.id.tv_localbook_top:
                if (listener != null)
                    listener.onTopClick(book);
                break;
            case R.id.tv_autobuy:
                if (listener != null)
                    listener.onAutoBuyClick(book);
                break;
            case R.id.tv_share:
                if (listener != null)
                    listener.onShareClick(book);
                break;
            case R.id.tv_delete:
            case R.id.tv_localbook_delete:
                if (listener != null)
                    listener.onDeleteClick(book);
                break;
            // Ticket taps bypass the listener. voteTicket either opens login or a VoteDialog, and
            // then an analytics click event is reported.
            case R.id.tv_month_ticket:
                // 月票
                voteTicket(VoteType.TYPE_MONTH_TICKET);
                StatReporter.reportEventPair(getContext(), "Click", "name", "bookshelf18");
                break;
            case R.id.tv_recommend_ticket:
                // 推荐票
                voteTicket(VoteType.TYPE_RECOMMEND_TICKET);
                StatReporter.reportEventPair(getContext(), "Click", "name", "bookshelf19");
                break;
            case R.id.rl_info_container:
            case R.id.cover:
                if (listener != null)
                    listener.onInfoClick(book);
                break;
            default:
                break;
        }
        // Runs for every id, including the default case, so any tap closes this sheet after its
        // callback, login screen or vote dialog has been started.
        dismiss();
    }

    //投票
    public void voteTicket(@VoteType int voteType) {
        // Logged-out users go to LoginActivity with a different source code for each ticket type,
        // and no vote dialog opens. TYPE_OTHER starts no login screen and just returns.
        if (!UserAccountManager.getInstance().isLoggedIn()) {
            if (voteType == VoteType.TYPE_MONTH_TICKET)
                LoginActivity.startWithFrom(getContext(), 40);
            else if (voteType == VoteType.TYPE_RECOMMEND_TICKET)
                LoginActivity.startWithFrom(getContext(), 41);
            return;
        }
        // The vote type chooses the VoteDialog's starting page, and the stored book is the one it
        // is built with.
        VoteDialog voteDialog = new VoteDialog(getContext(), book, voteType);
        voteDialog.show();
    }

    /**
     * Each callback receives the book last passed to showBook.
     */
    public interface BookActionListener {
        void onTopClick(BaseBook book);

        void onAutoBuyClick(BaseBook book);

        void onShareClick(BaseBook book);

        void onDeleteClick(BaseBook book);

        void onOtherAction(BaseBook book);

        void onInfoClick(BaseBook book);
    }
}
