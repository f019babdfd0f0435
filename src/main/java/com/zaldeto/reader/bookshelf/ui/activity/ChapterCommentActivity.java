/*
 * Shows and posts comments for a single chapter of a book, built on BaseCommentActivity and its
 * presenter, adapter and bottom bar. start packs the book and chapter details into the intent.
 * onCreate reads the chapter fields before super.onCreate, so they are set before the base setup
 * runs. The reply bar either opens a new-comment dialog or, when commenting is not allowed, shows
 * a hint and an icon that opens the level rules page. Draft text typed into a cancelled dialog is
 * kept in draftContent and put back into the next dialog.
 */
package com.zaldeto.reader.bookshelf.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.ui.childview.ChapterCommentDialog;
import com.zaldeto.reader.bookstore.adapter.ReviewCommentAdapter;
import com.zaldeto.reader.bookstore.mvp.util.CommentViewHelper;
import com.zaldeto.reader.bookstore.mapping.comment.BookReviewComment;
import com.zaldeto.reader.bookstore.ui.activity.BaseCommentActivity;
import com.zaldeto.reader.bookstore.ui.comment.CommentDialog;
import com.zaldeto.reader.common.base.OpenWebViewActivity;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;

import java.util.ArrayList;

public class ChapterCommentActivity extends BaseCommentActivity {

    protected static final String EXTRA_CHAPTER_TITLE = "chapterTitle";
    protected static final String EXTRA_CHAPTER_ID = "chapterId";
    protected static final String EXTRA_CHAPTER_SRC = "chapterSrc";

    private String chapterId;
    private String chapterTitle;
    private BookDetailSource chapterSrc;
    private String draftContent = null;

    public static void start(Activity activity, String bookId, String bookCover, String
            chapterId, String
                                     chapterTitle, BookDetailSource chapterSrc) {
        // With a null activity nothing is started.
        if (activity != null) {
            Intent it = new Intent(activity, ChapterCommentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("bookId", bookId);
            bundle.putString("BOOK_COVER", bookCover);
            bundle.putString(EXTRA_CHAPTER_ID, chapterId);
            bundle.putString(EXTRA_CHAPTER_TITLE, chapterTitle);
            // The source extra is added only when it is non-null, so onCreate reads null for it
            // otherwise.
            if (chapterSrc != null) {
                bundle.putSerializable(EXTRA_CHAPTER_SRC, chapterSrc);
            }
            it.putExtras(bundle);
            activity.startActivity(it);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After returning from the detail screen, the first page is reloaded and RESULT_OK is set
        // so the caller also sees a change.
        if (requestCode == requestCodeDetail) {
            requestComments(false);
            setResult(RESULT_OK);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        chapterId = getIntent().getStringExtra(EXTRA_CHAPTER_ID);
        chapterTitle = getIntent().getStringExtra(EXTRA_CHAPTER_TITLE);
        chapterSrc = (BookDetailSource) getIntent().getSerializableExtra(EXTRA_CHAPTER_SRC);
        // A missing title becomes "", so the indexOf and length calls in getCommentCountText never
        // run on null.
        chapterTitle = chapterTitle == null ? "" : chapterTitle;
        super.onCreate(savedInstanceState);
        getTitleView().setMaxLines(2);
        getSubTitleView().setVisibility(View.INVISIBLE);
        initReplyBar();
    }

    private void initReplyBar() {
        TextView tv_reply = (TextView) findViewById(R.id.tv_reply);
        View ivNoCanReplyIcon = findViewById(R.id.iv_no_can_reply_icon);
        // Commenting allowed: the normal hint shows and the icon is hidden. Not allowed: a
        // disabled hint shows, plus a visible icon that opens the growth rule page.
        if (CommentViewHelper.isCommentAllowed(this)) {
            tv_reply.setText(getString(R.string
                    .tv_chaptercomment_bottom_hint));
            ivNoCanReplyIcon.setVisibility(View.GONE);
        } else {
            tv_reply.setText(getString(R.string.et_comment_dialog_disenable_comment_hint));
            ivNoCanReplyIcon.setVisibility(View.VISIBLE);
            ivNoCanReplyIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenWebViewActivity.start(ChapterCommentActivity.this, getString(R.string
                            .growth_level_grow_rule_text), ServerUrls.upLevelPageUrl);
                }
            });
        }
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a new top-level comment; the position 0 is ignored because isReply is
                // false.
                showCommentDialog(bookId, 0, false);
            }
        });
    }

    @Override
    protected CharSequence getCommentCountText() {
        // Builds a two-line header, for example "Comments\nChapter 3", and shrinks only the
        // chapter line to 11dp. The span runs from the title's index to index plus its length.
        String title = getString(R.string.title_chaptercomment);
        String content = title + "\n" + chapterTitle;
        SpannableString text = new SpannableString(content);
        text.setSpan(new AbsoluteSizeSpan(DeviceUtils4.dipToPx(this, 11)),
                content.indexOf(chapterTitle),
                content.indexOf(chapterTitle) + chapterTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    @Override
    public void requestComments(boolean loadMore) {
        // A fresh load resets presenter.lastCreateTime to 0 and empties the adapter, so the first
        // page replaces the list instead of being appended to it.
        if (!loadMore) {
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
            presenter.lastCreateTime = 0L;
            ArrayList<BookReviewComment> comments = new ArrayList<>();
            commentAdapter.setComments(comments);
            commentAdapter.setDisplayMode(ReviewCommentAdapter.TYPE_REPLY);
        }
        presenter.loadChapterComments(loadMore, chapterId);
    }

    @Override
    public void showNetworkError() {
        // The posting bar is hidden while the error shows; reloading asks for the first page
        // again.
        bottomLayout.setVisibility(View.GONE);
        if (loadingStatusView != null) {
            loadingStatusView.showReloadStatus(R.mipmap.global_network_anomaly_image1, getString(R
                    .string
                    .network_unavailable_try_again_later));
            loadingStatusView.setReLoadListener(new LoadingStatusView.OnReLoadListener() {
                @Override
                public void onReLoad() {
                    requestComments(false);
                }
            });
        }
    }

    @Override
    public void showEmptyView() {
        // The bar stays visible on an empty result so the first comment can still be posted.
        bottomLayout.setVisibility(View.VISIBLE);
        if (loadingStatusView != null) {
            loadingStatusView.showStatus(R.mipmap.global_air_data, getString(R.string.no_data));
        }
    }

    @Override
    public void showCommentDialog(String bookId, final int position, boolean isReply) {
        // A reply needs a valid index into comments, so a null list or an out-of-range position
        // (for example 5 in a list of 5) returns without opening anything.
        if (isReply && (comments == null || position >= comments.size() || position < 0)) {
            return;
        }
        if (CommentViewHelper.isCommentAllowed(this)) {
            ChapterCommentDialog dlg = new ChapterCommentDialog(this, isReply, bookId, chapterSrc);
            dlg.setChapterId(chapterId);
            if (isReply) {
                // Reply fields default to "" when the entry at that position is null.
                String replyNick = "", replyContent = "", replyCommentId = "";
                BookReviewComment reviewComment = comments.get(position);
                if (reviewComment != null) {
                    replyNick = reviewComment.nickname;
                    replyContent = reviewComment.content;
                    replyCommentId = reviewComment.id;
                }
                dlg.setReplyNick(replyNick);
                dlg.setReplyContent(replyContent);
                dlg.setToCommentId(replyCommentId);
            }
            dlg.setCancelListener(new CommentDialog.CancelListener() {
                @Override
                public void onCancel(String draft) {
                    // The cancelled text is kept and fed into the next dialog by setEmojiText
                    // below.
                    draftContent = draft;
                }
            });
            dlg.setEmojiText(draftContent);
            dlg.setSubmitListener(createCommentCallback());
            dlg.show();
        }
    }
}
