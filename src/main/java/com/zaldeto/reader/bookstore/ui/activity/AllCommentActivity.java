/*
 * Shows every comment on one book in a list, with a bottom bar for posting a new top-level
 * comment, on top of shared state from BaseCommentActivity (presenter, adapter, comments,
 * bottomLayout, bookId, commentTotal). requestComments drives loading: a fresh load clears the
 * adapter and presenter cursor before asking the presenter, while paging only asks for more. The
 * presenter reports back through showNetworkError and showEmptyView. Replies and new comments both
 * go through showCommentDialog, which keeps the text of a cancelled dialog in draftReply and puts
 * it back the next time a dialog opens.
 */
package com.zaldeto.reader.bookstore.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.adapter.ReviewCommentAdapter;
import com.zaldeto.reader.bookstore.mvp.util.CommentViewHelper;
import com.zaldeto.reader.bookstore.mapping.comment.BookReviewComment;
import com.zaldeto.reader.bookstore.ui.comment.CommentDialog;
import com.zaldeto.reader.common.base.OpenWebViewActivity;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;

import java.util.ArrayList;

/**
 * @Description 书评全部评论
 */
public class AllCommentActivity extends BaseCommentActivity{
    private final static String EXTRA_BOOK_ID = "bookId";
    private final static String EXTRA_COMMENT_COUNT = "bookReviewCommentCount";
    /**
     * Text left in the last cancelled dialog; it stays null until a dialog is cancelled and is
     * reinserted into every later dialog.
     */
    private String draftReply = null;

    /**
     * The count text is the formatted screen title built by buildTitleText().
     */
    @Override
    protected CharSequence getCommentCountText() {
        return this.buildTitleText();
    }

    /**
     * 启动
     */
    public static void launch(Activity activity, String bookId, String bookCover, int commentCount, int requestCode) {
        // A null activity starts nothing. The cover uses a literal "BOOK_COVER" key rather than a
        // constant, so readers of the extras must use the same string.
        if (activity != null) {
            Intent intent = new Intent(activity, AllCommentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_BOOK_ID, bookId);
            bundle.putString("BOOK_COVER", bookCover);
            bundle.putInt(EXTRA_COMMENT_COUNT, commentCount);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the detail screen reloads the first page, because a reply or change
        // there can alter the list. RESULT_OK is then passed back so the screen that called launch
        // can refresh its own count.
        if (requestCode == requestCodeDetail) {
            requestComments(false);
            setResult(RESULT_OK);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // INVISIBLE, not GONE, so the subtitle keeps its space in the title bar.
        getSubTitleView().setVisibility(View.INVISIBLE);
        initReplyBar();
    }

    private void initReplyBar() {
        TextView hintView = (TextView) findViewById(R.id.tv_reply);
        View disenableIcon = findViewById(R.id.iv_no_can_reply_icon);
        // When commenting is not allowed, the hint text changes and the icon opens a web page of
        // level rules. Tapping the bar still calls showCommentDialog, which returns without
        // showing a dialog in that case.
        if (CommentViewHelper.isCommentAllowed(this)) {
            hintView.setText(getString(R.string.tv_allcomment_bottom_hint));
            disenableIcon.setVisibility(View.GONE);
        }else {
            hintView.setText(getString(R.string.et_comment_dialog_disenable_comment_hint));
            disenableIcon.setVisibility(View.VISIBLE);
            disenableIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OpenWebViewActivity.start(AllCommentActivity.this,
                            getString(R.string.growth_level_grow_rule_text), ServerUrls.upLevelPageUrl);
                }
            });
        }

        // Opens a top-level comment on the book. The position 0 is ignored because isReply is
        // false.
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCommentDialog(bookId, 0, false);
            }
        });
    }

    protected String buildTitleText() {
        return getString(R.string.tv_all_comment_activity_title,commentTotal);
    }

    @Override
    public void requestComments(boolean isLoadNextPage) {
        if (presenter != null) {
            // The bar may have been hidden by showNetworkError, so every request shows it again.
            if (bottomLayout != null) bottomLayout.setVisibility(View.VISIBLE);
            /** 加载新数据的时候,初始化数据 */
            if (!isLoadNextPage) {
                // A fresh load resets the presenter's time cursor to 0L and empties the adapter,
                // so comments from earlier pages are not kept when the first page arrives again.
                presenter.lastCreateTime = 0L;
                ArrayList<BookReviewComment> emptyComments = new ArrayList<>();
                commentAdapter.setComments(emptyComments);
                commentAdapter.setDisplayMode(ReviewCommentAdapter.TYPE_COMMENT);
            }
            presenter.loadBookComments(isLoadNextPage);
        }
    }

    @Override
    public void showNetworkError() {
        // The bar stays hidden until the reload listener calls requestComments(false), which makes
        // it visible again.
        bottomLayout.setVisibility(View.GONE);
        if (loadingStatusView != null) {
            loadingStatusView.showReloadStatus(R.mipmap.global_network_anomaly_image1,getString(R.string.network_unavailable_try_again_later));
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
        // Unlike the network-error case, the bar stays visible on an empty list so the first
        // comment can still be posted.
        bottomLayout.setVisibility(View.VISIBLE);
        if (loadingStatusView != null) {
            loadingStatusView.showStatus(R.mipmap.global_air_data,getString(R.string.no_data));
        }
    }

    @Override
    public void showCommentDialog(String bookId, int position, boolean isReply) {
        // 回复时下标须有效，且当前用户允许评论
        if (!((!isReply || comments != null && position < comments.size() && position >= 0) &&
                CommentViewHelper.isCommentAllowed(this))) {
            // Returns without a dialog when the user may not comment, or when a reply's position
            // is outside comments. For example, a reply at position 3 on a list of size 3 fails
            // the position < size test.
            return;
        }

        // For replies, the target comment id is set below from the selected comment.
        CommentDialog dialog = new CommentDialog(this, isReply, bookId);

        if (isReply) {
            String nickname = "";
            String content = "";
            String id = "";

            // 回复评论
            BookReviewComment model = comments.get(position);
            // A null entry still opens the reply dialog, with empty nickname, content and target
            // id.
            if (model != null) {
                nickname = model.nickname;
                content = model.content;
                id = model.id;
            }

            dialog.setReplyNickname(nickname);
            dialog.setReplyContent(content);
            dialog.setToCommentId(id);
        }

        dialog.setCancelListener(new CommentDialog.CancelListener() {
            @Override
            public void onCancel(String text) {
                draftReply = text;
            }
        });

        // The draft from the last cancel is put back before the dialog shows; it is replaced
        // whenever a later dialog is cancelled.
        dialog.insertEmoji(draftReply);
        dialog.setSubmitListener(createCommentCallback());
        dialog.show();
    }
}
