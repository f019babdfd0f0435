/*
 * Static binders that fill comment-list views from a BookReviewComment (avatar, nickname, time,
 * emoji text, like button, reply previews, chapter quote and review score), plus a check that
 * decides whether the user may post a comment. Most binders first set the target view to GONE and
 * make it VISIBLE only when the data qualifies, so a view bound earlier is reset on every call.
 * Each binder does nothing when a required context, view or data argument is null. Reply previews
 * are built as EmojiTextView children by createReplyView, and times are formatted through
 * TimeFormatter.
 */
package com.zaldeto.reader.bookstore.mvp.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.mapping.comment.BookReviewComment;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;
import com.zaldeto.reader.me.mapping.GetUserLevelInfo;
import com.zaldeto.reader.me.ui.activity.LoginActivity;

/******************
 * 评论数据UI显示的帮助类
 */
public class CommentViewHelper {

    /**
     * 判断用户是否允许评论
     */
    public static boolean isCommentAllowed(Context context) {
        // A null context returns false at once, without opening the login screen or reading the
        // level.
        if (context != null) {
            boolean isCommentAllowed = true;
            // 登录
            boolean isLoggedIn = UserAccountManager.getInstance().isLoggedIn();
            // A logged-out user is sent to the login screen, but the method still goes on to the
            // level check; each check can only lower the result to false, never raise it.
            if (!isLoggedIn) {
                LoginActivity.startWithFlagAndFrom(context, "SUBMIT_COMMENT_DIALOG", 10);
                isCommentAllowed = false;
            }

            // 等级
            GetUserLevelInfo userLevelInfo = UserDataStore.getInstance().getUserLevelInfo();
            // With no stored level info the level rule is skipped, so a logged-in user then
            // passes.
            if (userLevelInfo != null) {
                int level = userLevelInfo.getOriLevel();
                int vipLevel = userLevelInfo.vipLevel;
                // Both the base level and the VIP level must be low to refuse: level 1 with VIP 0
                // is refused, while level 1 with VIP 1, or level 2 with VIP 0, is allowed.
                if (level < 2 && vipLevel < 1) {
                    isCommentAllowed = false;
                }
            }

            return isCommentAllowed;
        }
        return false;
    }

    public static void loadAvatar(Context context, ImageView ivAvatar, String avatarSrc, String userId) {
        if (context != null && ivAvatar != null) {
            // The default avatar is both the placeholder while loading and the fallback on error,
            // so an empty or failing source still shows an image.
            ImageRequest request = new ImageRequest.Builder().setSource(avatarSrc).setPlaceholder(R.mipmap.comment_default_avatar).setErrorResId(R.mipmap.comment_default_avatar).setTarget(ivAvatar).build();
            ImageLoader.getInstance().loadImage(context, request);
        }
    }

    public static void setNicknameText(Context context, TextView tvName, String nickname, String userId) {
        // An empty nickname leaves whatever text the view already had.
        if (tvName != null && !TextUtils.isEmpty(nickname)) {
            tvName.setText(nickname);
        }
    }

    public static void setVisibilityIfEqual(TextView textView, String content, String cKey) {
        if (textView != null) {
            // Hidden first, so the view ends GONE unless content is non-empty and exactly equal to
            // cKey.
            textView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(content) && content.equals(cKey)) {
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void bindLikeButton(Context context, LinearLayout flPraise, ImageView ivPraise, TextView tvPraiseNum, BookReviewComment bookReviewCommentData, View.OnClickListener onPraiseClickListener) {
        if (context != null && flPraise != null && ivPraise != null && tvPraiseNum != null && bookReviewCommentData != null) {
            // Reset to hidden and disabled; only comments with isEnableReply show the button.
            flPraise.setVisibility(View.GONE);
            flPraise.setEnabled(false);
            if (bookReviewCommentData.isEnableReply) {
                flPraise.setVisibility(View.VISIBLE);
                // isLike 0 means not yet liked: the empty icon is set and the click listener is
                // attached. Any other value shows the liked icon and attaches no listener here.
                if (bookReviewCommentData.isLike == 0) {
                    ivPraise.setBackgroundResource(R.mipmap.global_no_praise);
                    flPraise.setEnabled(true);
                    flPraise.setOnClickListener(onPraiseClickListener);
                } else {
                    ivPraise.setBackgroundResource(R.mipmap.global_already_praise);
                    flPraise.setEnabled(true);
                }
                // Zero likes shows the praise label instead of a number; otherwise the count is
                // shown as text, e.g. 12 gives "12".
                if (bookReviewCommentData.likes == 0) {
                    tvPraiseNum.setText(context.getString(R.string.praise_text));
                } else {
                    tvPraiseNum.setText(bookReviewCommentData.likes + "");
                }
            }
        }
    }

    public static void setEmojiText(EmojiTextView tvContent, String contentText) {
        if (tvContent != null && !TextUtils.isEmpty(contentText)) {
            tvContent.setEmojiText(contentText);
        }
    }

    public static void setTimeText(Context context, TextView tvCommentTime, long createTime) {
        if (context != null && tvCommentTime != null) {
            // createTime is in seconds and TimeFormatter expects milliseconds, hence the factor of
            // 1000.
            tvCommentTime.setText(TimeFormatter.formatUpdateTime(context, createTime * 1000));
        }
    }

    public static void bindReplies(Context context, TextView tvTotalRepliesCount, LinearLayout llRepliesLayout, LinearLayout llRepliesContainer, BookReviewComment bookReviewCommentData) {
        if (context != null && tvTotalRepliesCount != null && llRepliesLayout != null && llRepliesContainer != null && bookReviewCommentData != null) {
            // Both the count line and the reply block start hidden; the count needs replies above
            // 0, and the block also needs a non-empty replyList.
            tvTotalRepliesCount.setVisibility(View.GONE);
            llRepliesLayout.setVisibility(View.GONE);

            if (bookReviewCommentData.replies > 0) {
                tvTotalRepliesCount.setVisibility(View.VISIBLE);
                tvTotalRepliesCount.setText(context.getString(R.string.tv_book_review_comment_replys, bookReviewCommentData.replies));

                if (bookReviewCommentData.replyList != null && bookReviewCommentData.replyList.size() > 0) {
                    llRepliesLayout.setVisibility(View.VISIBLE);
                    // Old children are removed so that rebinding the same container does not stack
                    // previews.
                    llRepliesContainer.removeAllViews();
                    // At most the first three entries are tried; null entries and replies without
                    // a nickname or content are skipped, so fewer than three can appear even when
                    // the list is longer.
                    for (int index = 0; index < bookReviewCommentData.replyList.size() && index < 3; index++) {
                        BookReviewComment.ReplyBean replyBean = bookReviewCommentData.replyList.get(index);
                        if (replyBean != null) {
                            EmojiTextView tvSingleReplyContent = createReplyView(context, replyBean.nickname, replyBean.content);
                            if (tvSingleReplyContent != null) {
                                LinearLayout.LayoutParams replyParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // Leaves a 6dp gap under each preview.
                                replyParams.bottomMargin = DeviceUtils4.dipToPx(context, 6);
                                tvSingleReplyContent.setLayoutParams(replyParams);
                                llRepliesContainer.addView(tvSingleReplyContent);
                            }
                        }
                    }
                }
            }
        }
    }

    public static void bindChapterQuote(Context context, TextView mQuoteChapterTv, BookReviewComment bookReviewCommentData) {
        if (context != null && mQuoteChapterTv != null && bookReviewCommentData != null) {
            mQuoteChapterTv.setVisibility(View.GONE);
            // Shown only when chapterId is not the string "0" and a chapter with a non-empty title
            // exists; a null chapterId passes the first test.
            if (!"0".equals(bookReviewCommentData.chapterId) && bookReviewCommentData.chapter != null && !TextUtils.isEmpty(bookReviewCommentData.chapter.title)) {
                mQuoteChapterTv.setVisibility(View.VISIBLE);
                mQuoteChapterTv.setText(context.getString(R.string.quote_chapter_text, bookReviewCommentData.chapter.title));
            }
        }
    }

    public static void bindScore(Context context, RatingBar ratingBar, TextView tvScore, BookReviewComment bookReviewCommentData) {
        if (context != null && ratingBar != null && tvScore != null && bookReviewCommentData != null) {
            ratingBar.setVisibility(View.GONE);
            tvScore.setVisibility(View.GONE);

            // Only book reviews carry a score; other types leave both views hidden.
            if (bookReviewCommentData.type == BookReviewComment.TYPE_BOOK_REVIEW) {
                ratingBar.setVisibility(View.VISIBLE);
                tvScore.setVisibility(View.VISIBLE);
                // The score is halved for the bar, e.g. 7 gives 3.5 stars.
                ratingBar.setRating((float) (bookReviewCommentData.score / 2d));
                int iScore = (int) bookReviewCommentData.score;
                // The cast truncates: a whole 0 or 10 uses the whole-number format, and anything
                // else uses the other format with the raw score, e.g. 8.6 truncates to 8 and so is
                // shown through the second format as 8.6.
                if (0 == iScore || 10 == iScore) {
                    tvScore.setText(context.getString(R.string.tv_book_detail_activity_book_score2, iScore));
                } else {
                    tvScore.setText(context.getString(R.string.tv_book_detail_activity_book_score, bookReviewCommentData.score));
                }
            }
        }
    }

    private static EmojiTextView createReplyView(Context context, String from, String content) {
        // Returns null when the nickname or content is empty, which bindReplies treats as a reply
        // to skip.
        if (context != null && !TextUtils.isEmpty(from)
                && !TextUtils.isEmpty(content)) {
            EmojiTextView epvReply = new EmojiTextView(context);
            epvReply.setTextColor(ContextCompat.getColor(context, R.color.gray_8D8D8D));
            epvReply.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            epvReply.setEllipsize(TextUtils.TruncateAt.END);
            epvReply.setLineSpacing(DeviceUtils4.dipToPx(context, 4), 1);
            epvReply.setMaxLines(2);
            String prefix = from + ":  ";
            SpannableStringBuilder ssb = new SpannableStringBuilder(prefix);
            // The span covers only "nickname:  "; content appended afterwards lies outside the
            // EXCLUSIVE_EXCLUSIVE span and keeps the gray text color.
            ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.brown_905C55)), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(content);
            epvReply.setEmojiText(ssb);
            return epvReply;
        } else {
            return null;
        }
    }
}
