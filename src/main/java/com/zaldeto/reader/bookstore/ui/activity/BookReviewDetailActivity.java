/*
 * Shows one book review or chapter comment in full, with a paged list of replies below it, and
 * lets the user reply to it or to any reply and like either. start packs the review, the book id
 * and a flag for the book card into the intent, and onCreate hands them to loadIntentData. That
 * method fires a detail request and a first replies request, choosing the review or comment
 * endpoints by type. Detail responses fill reviewDetail and call bindReviewData directly, while
 * reply pages are posted to the Handler, which appends them to comments and feeds the adapter. The
 * fields page, comments and reviewDetail are shared by the loaders, the reply dialogs and the
 * praise callbacks, and bindReviewData does nothing until the detail has arrived.
 */
package com.zaldeto.reader.bookstore.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.baselib.widget.RoundRectImageView;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineReadActivity;
import com.zaldeto.reader.bookstore.adapter.ReplyCommentAdapter;
import com.zaldeto.reader.bookstore.mapping.bookreview.BookReviewCommentParam;
import com.zaldeto.reader.bookstore.mapping.bookreview.BookReviewDetailParam;
import com.zaldeto.reader.bookstore.mapping.bookreview.BookReviewDetailResult;
import com.zaldeto.reader.bookstore.mapping.bookreview.BookReviewDetailWrap;
import com.zaldeto.reader.bookstore.mapping.comment.BookComment;
import com.zaldeto.reader.bookstore.mapping.comment.BookCommentResult;
import com.zaldeto.reader.bookstore.mapping.comment.BookCommentWrap;
import com.zaldeto.reader.bookstore.mapping.comment.BookReviewComment;
import com.zaldeto.reader.bookstore.mapping.comment.BookReviewPraiseParam;
import com.zaldeto.reader.bookstore.mapping.comment.CommentChapter;
import com.zaldeto.reader.bookstore.mapping.comment.CommentDetailParam;
import com.zaldeto.reader.bookstore.mapping.comment.CommentPraiseParam;
import com.zaldeto.reader.bookstore.mapping.comment.CommentReplyParam;
import com.zaldeto.reader.bookstore.api.BookstoreApi;
import com.zaldeto.reader.bookstore.presenter.callback.SimpleCallback;
import com.zaldeto.reader.bookstore.mvp.util.CommentViewHelper;
import com.zaldeto.reader.bookstore.mvp.util.TimeFormatter;
import com.zaldeto.reader.bookstore.ui.comment.CommentDialog;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.base.OpenWebViewActivity;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.helper.BookCoverUtils;
import com.zaldeto.reader.common.listener.ItemClickListener;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;
import com.zaldeto.reader.me.task.TaskHandler;
import com.zaldeto.reader.me.ui.activity.LoginActivity;

import java.util.ArrayList;

/**
 * Acts as its own click listener for the header views and the bottom reply bar; onClick tells them
 * apart by view id.
 */
public class BookReviewDetailActivity extends BaseToolbarFragmentActivity implements OnClickListener {
	/**
	 * Keys under which start stores the review, the book id and the book-card flag; loadIntentData
	 * reads them back with the same keys.
	 */
	public static final String EXTRA_REVIEW_COMMENT = "bookReviewComment";
	public static final String EXTRA_BOOK_ID = "bookID";
	public static final String EXTRA_SHOW_BOOK_DETAIL = "isShowBookDetail";
	
	/**
	 * Codes the reply loaders post to handler. The two loaded codes carry the page's wrap, the two
	 * failed codes carry an error text, and the first-page codes also rebind the header.
	 */
	private static final int MSG_COMMENTS_LOADED = 0;
	private static final int MSG_COMMENTS_FAILED = 1;
	private static final int MSG_MORE_COMMENTS_LOADED = 2;
	private static final int MSG_MORE_COMMENTS_FAILED = 3;
	
	/**
	 * Replies per page. Page n asks for items starting at 15 * (n - 1), so page 3 starts at 30.
	 */
	private static final int PAGE_SIZE = 15;
	
	/**
	 * Does nothing when the activity or the review is null; bookId may be null. The caller gets
	 * RESULT_OK back after a reply is posted, because both reply dialogs call setResult on
	 * success.
	 */
	public static void start(Activity activity, BookReviewComment reviewComment, String bookId, boolean showBookDetail, int requestCode) {
		if (activity == null || reviewComment == null) {
			return ;
		}
		
		Intent intent = new Intent(activity, BookReviewDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable(EXTRA_REVIEW_COMMENT, reviewComment);
		bundle.putString(EXTRA_BOOK_ID, bookId);
		bundle.putBoolean(EXTRA_SHOW_BOOK_DETAIL, showBookDetail);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the detail and first-page requests at once. The bindReviewData call inside
		// returns immediately here, because reviewDetail is still null on first creation.
		loadIntentData();
		
	}
	
	private LoadingStatusView loadingView = null;
	private RefreshLayout refreshLayout = null;
	
	@Override
	public void initViews() {
		loadingView = (LoadingStatusView) findViewById(R.id.loading_status_view);
		refreshLayout = (RefreshLayout) findViewById(R.id.refreshlayout);
		
		replyLayout = (LinearLayout) findViewById(R.id.ll_comment_reply_layout);
		replyHintView = (TextView) findViewById(R.id.tv_reply);
		noReplyIcon = (ImageView) findViewById(R.id.iv_no_can_reply_icon);
		replyLayout.setOnClickListener(this);
		
		if (refreshLayout != null) {
			commentAdapter = new ReplyCommentAdapter(this);
			commentAdapter.setItemClickListener(replyListener);
			commentAdapter.setReplyActionListener(praiseCommentListener);
			refreshLayout.setAdapter(commentAdapter);
			refreshLayout.setOnLoadMoreListener(loadMoreListener);
			
			View headerView = LayoutInflater.from(this).inflate(R.layout.item_book_review_detail_headerview, null);
			if (headerView != null) {
				bookDetailLayout = (LinearLayout) headerView.findViewById(R.id.ll_book_detail);
				bookDetailLayout.setOnClickListener(this);
				bookCover = (RoundRectImageView) headerView.findViewById(R.id.iv_book_cover);
				bookNameView = (TextView) headerView.findViewById(R.id.tv_book_name);
				authorNameView = (TextView) headerView.findViewById(R.id.tv_author_name);
				bookScoreView = (TextView) headerView.findViewById(R.id.tv_book_score);
				readNowView = (TextView) headerView.findViewById(R.id.tv_read_now);
				readNowView.setOnClickListener(this);
				avatarView = (CircleImageView) headerView.findViewById(R.id.iv_user_avatar);
				if (avatarView != null) {
					avatarView.setOnClickListener(this);
				}
				nickView = (TextView) headerView.findViewById(R.id.tv_user_nick);
				if (nickView != null) {
					nickView.setOnClickListener(this);
				}
				authorTagView = (TextView) headerView.findViewById(R.id.tv_author_tag);
				dateView = (TextView) headerView.findViewById(R.id.tv_date);
				praiseLayout = (LinearLayout) headerView.findViewById(R.id.ll_praise);
				praisedIcon = (ImageView) headerView.findViewById(R.id.iv_is_praised);
				 praiseNumView = (TextView) headerView.findViewById(R.id.tv_praise_num);
				ratingBar = (RatingBar) headerView.findViewById(R.id.ratingBar_score);
				scoreView = (TextView) headerView.findViewById(R.id.tv_score);
				reviewContentView = (EmojiTextView) headerView.findViewById(R.id.tv_book_review);
				if (reviewContentView != null) {
					// Lifts any line limit from the layout so the whole review is shown; tapping
					// the text opens a reply to the review itself.
					reviewContentView.setMaxLines(Integer.MAX_VALUE);
					reviewContentView.setOnClickListener(this);
				}
				// Invisible rather than gone, so the divider still keeps its space in the header.
				ImageView divider = (ImageView) headerView.findViewById(R.id.iv_divider);
				if (divider != null) {
					divider.setVisibility(View.INVISIBLE);
				}
				replyCountView = (TextView) headerView.findViewById(R.id.tv_replys);
				
				refreshLayout.addHeaderView(headerView);
			}
			
			// When commenting is not allowed, the bar shows a disabled hint, and an extra icon
			// opens the level-rules web page instead.
			if (CommentViewHelper.isCommentAllowed(this)) {
				replyHintView.setText(getString(R.string.tv_chaptercomment_bottom_hint));
				noReplyIcon.setVisibility(View.GONE);
			} else {
				replyHintView.setText(getString(R.string.et_comment_dialog_disenable_comment_hint));
				noReplyIcon.setVisibility(View.VISIBLE);
				noReplyIcon.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						OpenWebViewActivity.start(BookReviewDetailActivity.this, getString(R.string.growth_level_grow_rule_text), ServerUrls.UP_LEVEL_PAGE_URL);
					}
				});
			}
		}
	}
	
	@Override
	public void initData() {
		
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_book_review_detail;
	}
	
	private CircleImageView avatarView = null;
	private TextView nickView = null;
	private TextView authorTagView = null;
	private TextView dateView = null;
	
	private RoundRectImageView bookCover;
	private TextView bookNameView;
	private TextView authorNameView;
	private TextView bookScoreView;
	private TextView readNowView;
	private LinearLayout praiseLayout;
	private ImageView praisedIcon;
	private TextView praiseNumView;
	private RatingBar ratingBar;
	private TextView scoreView;
	
	private EmojiTextView reviewContentView = null;
	private TextView replyCountView;
	private LinearLayout bookDetailLayout;
	private LinearLayout replyLayout;
	private TextView replyHintView;
	private ImageView noReplyIcon;
	
	/**
	 * Copied from the launching review in loadIntentData. reviewType picks between the book-review
	 * and chapter-comment endpoints throughout, and stays TYPE_BOOK_REVIEW if no review was
	 * passed.
	 */
	private String reviewId = null;
	private int reviewType = BookReviewComment.TYPE_BOOK_REVIEW;
	/**
	 * Starts as the launching review's count and is replaced by reviewDetail.replies whenever
	 * bindReviewData runs with a non-empty list; the reply dialogs display it plus one after a
	 * post.
	 */
	private int replyCount = 0;
	private BookReviewComment reviewComment = null;
	private String bookId = null;
	private boolean showBookDetail = false;
	
	/**
	 * One-based number of the last page requested, with 0 meaning none yet. The loaders increment
	 * it before sending.
	 */
	private int page = 0;
	/**
	 * Every reply shown, in list order, or null until the first non-empty page or posted reply.
	 * Tap and like positions index into this list.
	 */
	private ArrayList<BookComment> comments = null;
	private ReplyCommentAdapter commentAdapter = null;
	/**
	 * Text left in a reply dialog when it was cancelled; the next dialog is prefilled with it
	 * through insertEmoji.
	 */
	private String draftContent = null;
	private BookReviewDetailWrap reviewDetail;
	private CommentChapter chapter;
	/**
	 * Set when the first page comes back with no replies, so bindReviewData shows 0 instead of the
	 * server's reply count.
	 */
	private boolean commentsEmpty;
	
	/**
	 * Created with the no-argument Handler constructor during activity construction, so it runs on
	 * the main thread's Looper. Network callbacks post here rather than touching the list
	 * themselves.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_COMMENTS_LOADED: 
			case MSG_MORE_COMMENTS_LOADED: {
				boolean noMoreData = false;
				
				if (msg.what == MSG_COMMENTS_LOADED) {
					// Rebinds the header from reviewDetail; if the detail has not arrived yet,
					// bindReviewData returns at once and the detail callback binds it later.
					bindReviewData();
				}
				BookCommentWrap bookCommentWrap = (BookCommentWrap) msg.obj;
				if (bookCommentWrap != null && bookCommentWrap.list != null
						&& bookCommentWrap.list.size() > 0) {
					if (comments == null) {
						comments = new ArrayList<BookComment>();
					}
					// Pages are appended, so a second full page after a first leaves 30 replies,
					// and the whole list is handed to the adapter again each time.
					comments.addAll(bookCommentWrap.list);
					
					if (commentAdapter != null) {
						commentAdapter.setReplies(comments);
						if (msg.what == MSG_COMMENTS_LOADED) {
							// The owner id comes only from the first page's wrap and is handed to
							// the adapter once.
							commentAdapter.setOwnerUserId(bookCommentWrap.authorQid);
						}
						commentAdapter.notifyDataSetChanged();
					}
				} else {
					// An empty first page sets commentsEmpty and forces the count to 0, while an
					// empty follow-up page marks the end of the list.
					if (msg.what == MSG_COMMENTS_LOADED) {
						commentsEmpty = true;
						if (replyCountView != null) {
							replyCountView.setText(String.format(getString(R.string.tv_book_review_detail_activity_reply_num), 0));
						}
					} else if (msg.what == MSG_MORE_COMMENTS_LOADED) {
						noMoreData = true;
					}
				}
				
				if (refreshLayout != null) {
					if (noMoreData) {
						// The end-of-list text appears only when more than 10 replies are loaded:
						// 12 replies show it, 8 leave it blank.
						if (comments != null && comments.size() > 10) {
							refreshLayout.setLoadmoreFullText(getString(R.string.refreshlayout_loadmore_full));
						} else {
							refreshLayout.setLoadmoreFullText("");
						}
					}
					// noMoreData is true only when a follow-up page came back empty.
					refreshLayout.finishLoadMore(true, noMoreData);
				}
				
				break;
			}
				
			case MSG_COMMENTS_FAILED: 
			case MSG_MORE_COMMENTS_FAILED: {
				if (msg.what == MSG_COMMENTS_FAILED) {
					// Rebinds the header from any detail already loaded, as on success, before the
					// error view is shown.
					bindReviewData();
				}
				String reason = (String) msg.obj;
				if (!TextUtils.isEmpty(reason)) {
					ToastUtils.showToast(BookReviewDetailActivity.this, reason);
				}
				// A failed first page replaces the screen with the reload view. A failed follow-up
				// ends the load-more spinner and steps the page back so it is requested again.
				if (msg.what == MSG_COMMENTS_FAILED) {
					showNetworkError();
				} else if (msg.what == MSG_MORE_COMMENTS_FAILED) {
					page--;
					if (refreshLayout != null) {
						refreshLayout.finishLoadMore(false, false);
					}
				}
				break;
				
			}
				
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Tapping a reply opens a dialog addressed to that reply, using the review or comment flow
	 * according to reviewType.
	 */
	private ItemClickListener replyListener = new ItemClickListener() {

		@Override
		public void onItemClick(View view, int position) {
			if (reviewType == BookReviewComment.TYPE_BOOK_REVIEW) {
				showReviewReplyDialog(reviewId, position, true);
			} else {
				showCommentReplyDialog(bookId, position, true);
			}
		}
		
	}; 
	
	/**
	 * Likes one reply by id. On success, the reply at position is updated locally with one more
	 * like and the liked flag, instead of reloading the page, and the task handler is told about
	 * the like.
	 */
	private ReplyCommentAdapter.ReplyActionListener praiseCommentListener = new ReplyCommentAdapter.ReplyActionListener() {
		
		@Override
		public void onPraise(String id, final int position) {
			CommentPraiseParam  param = new CommentPraiseParam ();
			param.commentId = id;
			BookstoreApi.praiseComment(new HttpResponseListener<CommonNoDataResult>(CommonNoDataResult.class, new HttpResponseListener.ResponseCallback() {
				
				@Override
				public void onSuccessResponse(Object object) {
					handleSuccess((CommonNoDataResult) object);
				}
				
				public void handleSuccess(CommonNoDataResult result) {
					// A response without dataJson counts as a format error, even though the call
					// itself succeeded.
					if (result == null || result.dataJson == null) {
						ToastUtils.showToast(ZaldeToApplication.getAppContext(), getString(R.string.http_connect_data_format_error));
						return;
					}
					
					if (comments != null) {
						BookComment comment = comments.get(position);
						comment.likes = comment.likes+1;
						comment.is_like = 1;
						commentAdapter.setReplies(comments);
						commentAdapter.notifyDataSetChanged();
						
						TaskHandler.ins().onThumbUpComment();
					}
				};
				
				@Override
				public void onFailedResponse(HttpBaseFailedResult result) {
					ToastUtils.showToast(ZaldeToApplication.getAppContext(), getString(R.string.http_json_exception));
				}
			}), BookReviewDetailActivity.this, param);
		}
	};
	
	/**
	 * Redraws the header's like button from reviewDetail, so reviewDetail must be set before it
	 * runs. isLike 0 makes a tap send a like for the review or comment by type; any other value
	 * shows the liked icon, and a tap only shows a toast. Each call replaces the click listener,
	 * which is why the praise methods call it again after a like succeeds.
	 */
	public void updatePraiseView() {
		if (reviewDetail.isLike == 0) {
			praisedIcon.setBackgroundResource(R.mipmap.global_no_praise);
			praiseLayout.setClickable(true);
			praiseLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The success callbacks are empty because praiseReview and praiseComment
					// update reviewDetail and redraw the button themselves; only failure text is
					// shown.
					SimpleCallback callback = null;
					if (reviewType == BookReviewComment.TYPE_BOOK_REVIEW) {
						callback = new SimpleCallback() {

							@Override
							public void onSuccess(String msg) {}

							@Override
							public void onFailure(String reason) {
								ToastUtils.showToast(ZaldeToApplication.getAppContext(), reason);
							}
						};
						
						praiseReview(callback, reviewDetail.id);
					} else if (reviewType == BookReviewComment.TYPE_COMMENT) {
						callback = new SimpleCallback() {

							@Override
							public void onSuccess(String msg) {
							}

							@Override
							public void onFailure(String reason) {
								ToastUtils.showToast(ZaldeToApplication.getAppContext(), reason);
							}
						};
						praiseComment(callback, reviewDetail.id);
					}
				}
			
			});
		} else {
			praiseLayout.setClickable(true);
			praisedIcon.setBackgroundResource(R.mipmap.global_already_praise);
			praiseLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ToastUtils.showToast(ZaldeToApplication.getAppContext(), getString(R.string.dynamic_praise_already_text));
				}
			
			});
		}
		// Zero likes show the plain praise label instead of the digit 0.
		if (reviewDetail.likes == 0) {
			praiseNumView.setText(R.string.praise_text);
		} else {
			praiseNumView.setText("" + reviewDetail.likes);
		}
	}
	
	/**
	 * Without a chapter, the toolbar shows the plain title. With one, the chapter title goes on a
	 * second line in an 11dp span, and a null chapter title becomes an empty second line.
	 */
	protected void updateTitle() {
		if (chapter == null) {
			setTitleText((CharSequence) getString(R.string.tv_book_review_detail_activity_title));
		} else {
			String chapterTitle;
			if (chapter.title == null) {
				chapterTitle = "";
			} else {
				chapterTitle = chapter.title;
			}
			String titleStr = getString(R.string.tv_book_review_detail_activity_title) + "\n" + chapterTitle;
			SpannableString ss = new SpannableString(titleStr);
			AbsoluteSizeSpan ass = new AbsoluteSizeSpan(DeviceUtils4.dipToPx(this, 11));
			int startIndex = titleStr.indexOf(chapterTitle);
			int endIndex = titleStr.indexOf(chapterTitle);
			ss.setSpan(ass, startIndex, endIndex + chapterTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			setTitleText(ss);
		}
	}
	
	/**
	 * Also serves as the reload action of the error view, so it resets comments and restarts both
	 * requests from page 1. Nothing loads when the intent has no extras or the type is neither of
	 * the two known ones.
	 */
	private void loadIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				reviewComment = (BookReviewComment) bundle.getParcelable(EXTRA_REVIEW_COMMENT);
				bookId = bundle.getString(EXTRA_BOOK_ID);
				showBookDetail = bundle.getBoolean(EXTRA_SHOW_BOOK_DETAIL);
				if (reviewComment != null) {
					reviewId = reviewComment.id;
					reviewType = reviewComment.type;
					replyCount = reviewComment.replies;
					chapter = reviewComment.chapter;
				}
				
				comments = null;
				if (reviewType == BookReviewComment.TYPE_BOOK_REVIEW) {
					loadReview(reviewId);
					loadReviewComments(false);
				} else if (reviewType == BookReviewComment.TYPE_COMMENT) {
					loadCommentDetail(reviewId);
					loadCommentReplies(false);
				}
				bindReviewData();
			}
		}
	}
	
	/**
	 * Fills the header from reviewDetail and returns at once while it is null, so the detail
	 * callback and the first-page handler can call it in either order.
	 */
	private void bindReviewData() {
		if (reviewDetail == null) {
			return ;
		}
		
		// The book card shows only when the launcher asked for it; the reply bar is shown again
		// here after showNetworkError hid it.
		if (bookDetailLayout != null) {
			if (showBookDetail) {
				bookDetailLayout.setVisibility(View.VISIBLE);
			} else {
				bookDetailLayout.setVisibility(View.GONE);
			}
		}
		if (replyLayout != null) {
			replyLayout.setVisibility(View.VISIBLE);
		}
		updateTitle();
		updatePraiseView();

		if (bookCover != null) {
			BookCoverUtils.loadBookCover(this, bookCover, reviewDetail.book.coverUrl);
		}
		if (bookNameView != null) {
			bookNameView.setText(TextUtils.isEmpty(reviewDetail.book.name) ? "" : reviewDetail.book.name);
		}
		if (authorNameView != null) {
			authorNameView.setText(TextUtils.isEmpty(reviewDetail.book.authorName) ? "" : reviewDetail.book.authorName);
		}
		if (bookScoreView != null) {
			// Scores that truncate to 0 or 10 print as whole numbers, and others get one decimal.
			// For example, 8.5 shows "8.5", 10.0 shows "10", and 0.4 also shows "0" because the
			// cast truncates.
			int fullScore = (int) reviewDetail.book.score;
			if (fullScore == 0 || fullScore == 10) {
				bookScoreView.setText(fullScore + "");
			} else {
				bookScoreView.setText(String.format("%.1f", reviewDetail.book.score));
			}
		}

		if (avatarView != null) {
			ImageRequest request = new ImageRequest.Builder()
					.setSource(reviewDetail.imageid)
					.setPlaceholder(R.mipmap.comment_default_avatar)
					.setErrorResId(R.mipmap.comment_default_avatar)
					.setTarget(avatarView)
					.build();
			ImageLoader.getInstance().loadImage(ZaldeToApplication.getAppContext(), request);
		}
		
		if (nickView != null && !TextUtils.isEmpty(reviewDetail.nickname)) {
			nickView.setText(reviewDetail.nickname);
		}
		
		if (authorTagView != null) {
			authorTagView.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(reviewDetail.authorQid) && reviewDetail.authorQid.equals(reviewDetail.userId)) {
				authorTagView.setVisibility(View.VISIBLE);
			}
		}
		if (dateView != null && reviewDetail.createTime > 0) {
			// createTime is in seconds and is scaled to milliseconds for the formatter; a value of
			// 0 or less leaves the date view unchanged.
			String  commentTime = TimeFormatter.formatUpdateTime(this, reviewDetail.createTime*1000L);
			if (!TextUtils.isEmpty(commentTime)) {
				dateView.setText(commentTime);
			}
		}
		
		// 评分
		if (reviewType == BookReviewComment.TYPE_BOOK_REVIEW) {
			ratingBar.setVisibility(View.VISIBLE);
			scoreView.setVisibility(View.VISIBLE);
			ratingBar.setRating((float) (reviewDetail.score / 2));
			int fullScore = (int) reviewDetail.score;
			if (fullScore == 0 || fullScore == 10) {
				scoreView.setText(getString(R.string.tv_book_detail_activity_book_score2, fullScore));
			} else {
				scoreView.setText(getString(R.string.tv_book_detail_activity_book_score, reviewDetail.score));
			}
		} else {
			ratingBar.setVisibility(View.GONE);
			scoreView.setVisibility(View.GONE);
		}
		
		// 书评内容
		if (reviewContentView != null) {
			// Empty content leaves whatever text the view already had.
			if (!TextUtils.isEmpty(reviewDetail.content)) {
				reviewContentView.setEmojiText(reviewDetail.content);
			}
		}
		
		// 回复数
		if (replyCountView != null) {
			// After an empty first page, the count stays 0 whatever reviewDetail.replies says;
			// otherwise the server count also replaces replyCount.
			if (commentsEmpty) {
				replyCountView.setText(String.format(getString(R.string.tv_book_review_detail_activity_reply_num), 0));
			} else {
				replyCount = reviewDetail.replies;
				replyCountView.setText(String.format(getString(R.string.tv_book_review_detail_activity_reply_num), replyCount));
			}
		}
	}
	
	/**
	 * Fetches the full review for the header, and does nothing for a blank id. Results are dropped
	 * once the activity is destroyed, a result without dataJson is ignored, and a failure shows
	 * the error view with its reload action.
	 */
	public void loadReview(final String reviewId) {
		if (TextUtils.isEmpty(reviewId)) {
			return;
		}
		
		BookReviewDetailParam param = new BookReviewDetailParam();
		param.reviewId = reviewId;
		HttpResponseListener<BookReviewDetailResult> listener = new HttpResponseListener<BookReviewDetailResult>(BookReviewDetailResult.class, new HttpResponseListener.ResponseCallback() {
			
			@Override
			public void onSuccessResponse(Object object) {
				handleSuccess((BookReviewDetailResult) object);
			}
			
			public void handleSuccess(BookReviewDetailResult result) {
				DebugLog.info(TAG, "result: " + result);
				if (ActivityUtils.isActivityDestroyed(BookReviewDetailActivity.this)) {
					return;
				}
				if (result == null || result.dataJson == null)
					return;
				reviewDetail = result.dataJson;
				bindReviewData();
			};
			
			@Override
			public void onFailedResponse(HttpBaseFailedResult result) {
				DebugLog.info(TAG, "result: " + result.getReason());
				if (ActivityUtils.isActivityDestroyed(BookReviewDetailActivity.this))
					return;
				showNetworkError();
			}
		});
		BookstoreApi.getBookReviewDetail(listener, this, param);
	}
	
	/**
	 * Same flow as loadReview for a chapter comment, through the comment-detail endpoint; both
	 * write the same reviewDetail field.
	 */
	public void loadCommentDetail(final String commentId) {
		if (TextUtils.isEmpty(commentId)) {
			return;
		}
		
		CommentDetailParam param = new CommentDetailParam();
		param.commentId = commentId;
		HttpResponseListener<BookReviewDetailResult> listener = new HttpResponseListener<BookReviewDetailResult>(BookReviewDetailResult.class, new HttpResponseListener.ResponseCallback() {
			
			@Override
			public void onSuccessResponse(Object object) {
				handleSuccess((BookReviewDetailResult) object);
			}
			
			public void handleSuccess(BookReviewDetailResult result) {
				DebugLog.info(TAG, "result: " + result);
				if (ActivityUtils.isActivityDestroyed(BookReviewDetailActivity.this)) {
					return;
				}
				if (result == null || result.dataJson == null) {
					return;
				}
				
				reviewDetail = result.dataJson;
				bindReviewData();
			};
			
			@Override
			public void onFailedResponse(HttpBaseFailedResult result) {
				DebugLog.info(TAG, "result: " + result.getReason());
				if (ActivityUtils.isActivityDestroyed(BookReviewDetailActivity.this)) {
					return;
				}
				showNetworkError();
			}
		});
		BookstoreApi.getCommentDetail(listener, this, param);
	}
	
	/**
	 * Requests one page of replies to the review. A fresh load resets page to 0 and shows the
	 * spinner, then the increment makes it 1, so the request starts at 0; a load-more on page 2
	 * starts at 15. The callbacks stop when the activity is finishing and otherwise post their
	 * outcome to handler rather than updating views.
	 */
	private void loadReviewComments(final boolean moreComments) {
		if (!moreComments) {
			page = 0;
			showLoading();
		}
		page++;
		
		BookReviewCommentParam param = new BookReviewCommentParam();
		param.reviewId = reviewId;
		param.start = PAGE_SIZE * (page - 1);
		param.length = PAGE_SIZE;
		HttpResponseListener<BookCommentResult> listener = new HttpResponseListener<BookCommentResult>(BookCommentResult.class, new HttpResponseListener.ResponseCallback() {
			
			@Override
			public void onSuccessResponse(Object object) {
				handleSuccess((BookCommentResult) object);
			}
			
			public void handleSuccess(BookCommentResult result) {
				if (handler == null || isFinishing()) {
					return;
				}
				
				if (!moreComments) {
					hideLoading();
				}
				
				Message msg = handler.obtainMessage();
				// A response without dataJson is sent as a failure code carrying the format-error
				// text, so the handler treats it like a network failure.
				if (result != null && result.dataJson != null) {
					if (moreComments) {
						msg.what = MSG_MORE_COMMENTS_LOADED;
					} else {
						msg.what = MSG_COMMENTS_LOADED;
					}
					msg.obj = result.dataJson;
				} else {
					if (moreComments) {
						msg.what = MSG_MORE_COMMENTS_FAILED;
					} else {
						msg.what = MSG_COMMENTS_FAILED;
					}
					msg.obj = getString(R.string.http_connect_data_format_error);
				}
				handler.sendMessage(msg);
			};
			
			@Override
			public void onFailedResponse(HttpBaseFailedResult result) {
				if (handler == null || isFinishing()) {
					return;
				}
				if (!moreComments) {
					hideLoading();
				}
				
				Message msg = handler.obtainMessage();
				if (moreComments) {
					msg.what = MSG_MORE_COMMENTS_FAILED;
				} else {
					msg.what = MSG_COMMENTS_FAILED;
				}
				msg.obj = result.getReason();
				handler.sendMessage(msg);
			}
		});
		BookstoreApi.getReviewReplies(listener, this, param);
	}
	
	/**
	 * Same paging and message flow as loadReviewComments, through the comment-replies endpoint;
	 * for this type, reviewId holds the comment's id.
	 */
	private void loadCommentReplies(final boolean moreComments) {
		if (!moreComments) {
			page = 0;
			showLoading();
		}
		page++;
		
		CommentReplyParam param = new CommentReplyParam();
		param.commentId = reviewId;
		param.start = PAGE_SIZE * (page - 1);
		param.length = PAGE_SIZE;
		BookstoreApi.getCommentReplies(new HttpResponseListener<BookCommentResult>(BookCommentResult.class, new HttpResponseListener.ResponseCallback() {
			
			@Override
			public void onSuccessResponse(Object object) {
				handleSuccess((BookCommentResult) object);
			}
			
			public void handleSuccess(BookCommentResult result) {
				if (handler == null || isFinishing()) {
					return;
				}
				
				if (!moreComments) {
					hideLoading();
				}
				
				Message msg = handler.obtainMessage();
				if (result != null && result.dataJson != null) {
					if (moreComments) {
						msg.what = MSG_MORE_COMMENTS_LOADED;
					} else {
						msg.what = MSG_COMMENTS_LOADED;
					}
					msg.obj = result.dataJson;
				} else {
					if (moreComments) {
						msg.what = MSG_MORE_COMMENTS_FAILED;
					} else {
						msg.what = MSG_COMMENTS_FAILED;
					}
					msg.obj = getString(R.string.http_connect_data_format_error);
				}
				handler.sendMessage(msg);
			};
			
			@Override
			public void onFailedResponse(HttpBaseFailedResult result) {
				if (handler == null || isFinishing()) {
					return;
				}
				if (!moreComments) {
					hideLoading();
				}
				
				Message msg = handler.obtainMessage();
				if (moreComments) {
					msg.what = MSG_MORE_COMMENTS_FAILED;
				} else {
					msg.what = MSG_COMMENTS_FAILED;
				}
				msg.obj = result.getReason();
				handler.sendMessage(msg);
			}
		}), this, param);
	}
	
	/**
	 * Requests the next page of whichever reply list matches reviewType.
	 */
	private RefreshLayout.OnLoadMoreListener loadMoreListener = new RefreshLayout.OnLoadMoreListener() {
		
		@Override
		public void onLoadMore() {
			if (reviewType == BookReviewComment.TYPE_BOOK_REVIEW) {
				loadReviewComments(true);
			} else if (reviewType == BookReviewComment.TYPE_COMMENT) {
				loadCommentReplies(true);
			}
		}
	};
	
	/**
	 * Opens the reply dialog for a book review, and does nothing when commenting is not allowed.
	 * Position -1 targets the review itself with target id "0", taking the name and text from
	 * reviewDetail or, before that loads, from the launching review. Any other position targets
	 * that reply, and a position outside comments gets empty fields.
	 */
	private void showReviewReplyDialog(String reviewId, final int position, boolean isReply) {
		if (!CommentViewHelper.isCommentAllowed(this)) {
			return;
		}
		
		CommentDialog commentDialog = new CommentDialog(this, isReply, bookId, reviewId);
		if (isReply) {
			String replyNickname;
			String replyContent;
			String toCommentId;
			if (position == -1) {
				if (reviewDetail != null) {
					replyNickname = reviewDetail.nickname;
					replyContent = reviewDetail.content;
					toCommentId = "0";
				} else if (reviewComment != null) {
					replyNickname = reviewComment.nickname;
					replyContent = reviewComment.content;
					toCommentId = "0";
				} else {
					replyNickname = "";
					replyContent = "";
					toCommentId = "";
				}
			} else {
				BookComment comment;
				if (comments != null && position < comments.size() && position >= 0
						&& (comment = comments.get(position)) != null) {
					replyNickname = comment.nickname;
					replyContent = comment.content;
					toCommentId = comment.id;
				} else {
					replyNickname = "";
					replyContent = "";
					toCommentId = "";
				}
			}
			commentDialog.setReplyNickname(replyNickname);
			commentDialog.setReplyContent(replyContent);
			commentDialog.setToCommentId(toCommentId);
		}
		
		commentDialog.setCancelListener(new CommentDialog.CancelListener() {

			@Override
			public void onCancel(String content) {
				// Keeps the unsent text so reopening a dialog restores it.
				draftContent = content;
			}
		});
		commentDialog.insertEmoji(draftContent);
		//弹出评论对话框.
		commentDialog.setSubmitListener(new CommentDialog.SubmitListener() {

			@Override
			public void onSubmitSuccess(BookComment comment) {
				if (comment == null || commentAdapter == null) {
					return;
				}
				if (comments == null) {
					comments = new ArrayList<BookComment>();
				}
				
				if (position == -1) {
					comment.to_comment = null;
				}
				// The new reply goes to the top of both comments and the adapter, which keeps
				// their positions aligned for later taps and likes.
				comments.add(0, comment);
				commentAdapter.prependReply(comment);
				commentAdapter.notifyDataSetChanged();
				
				// Shows the count plus the reply just posted, so 4 becomes 5; RESULT_OK tells the
				// launcher a reply was added.
				replyCountView.setText(String.format(getString(R.string.tv_book_review_detail_activity_reply_num), replyCount + 1));
				setResult(Activity.RESULT_OK);
			}

			@Override
			public void onSubmitFailed() {}
			
		});
		commentDialog.show();
	}
	
	/**
	 * Same as showReviewReplyDialog for a chapter comment, except that the dialog gets no review
	 * id and a reply to the comment itself targets the comment's id instead of "0". It also hides
	 * the loading view after a successful post.
	 */
	public void showCommentReplyDialog(String bookId, final int position, boolean isReply) {
		if (!CommentViewHelper.isCommentAllowed(this)) {
			return;
		}
		
		CommentDialog commentDialog = new CommentDialog(this, isReply, bookId);
		if (isReply) {
			String replyNickname;
			String replyContent;
			String toCommentId;
			if (position == -1) {
				if (reviewDetail != null) {
					replyNickname = reviewDetail.nickname;
					replyContent = reviewDetail.content;
					toCommentId = reviewDetail.id;
				} else if (reviewComment != null) {
					replyNickname = reviewComment.nickname;
					replyContent = reviewComment.content;
					toCommentId = reviewComment.id;
				} else {
					replyNickname = "";
					replyContent = "";
					toCommentId = "";
				}
			} else {
				BookComment comment;
				if (comments != null && position < comments.size() && position >= 0
						&& (comment = comments.get(position)) != null) {
					replyNickname = comment.nickname;
					replyContent = comment.content;
					toCommentId = comment.id;
				} else {
					replyNickname = "";
					replyContent = "";
					toCommentId = "";
				}
			}
			commentDialog.setReplyNickname(replyNickname);
			commentDialog.setReplyContent(replyContent);
			commentDialog.setToCommentId(toCommentId);
		}
		
		commentDialog.setCancelListener(new CommentDialog.CancelListener() {

			@Override
			public void onCancel(String content) {
				draftContent = content;
			}
		});
		commentDialog.insertEmoji(draftContent);
		commentDialog.setSubmitListener(new CommentDialog.SubmitListener() {

			@Override
			public void onSubmitSuccess(BookComment comment) {
				if (comment == null || commentAdapter == null) {
					return;
				}
				if (comments == null) {
					comments = new ArrayList<BookComment>();
				}
				
				if (position == -1) {
					comment.to_comment = null;
				}
				comments.add(0, comment);
				commentAdapter.prependReply(comment);
				commentAdapter.notifyDataSetChanged();
				
				replyCountView.setText(String.format(getString(R.string.tv_book_review_detail_activity_reply_num), replyCount + 1));
				loadingView.hide();
				setResult(Activity.RESULT_OK);
			}

			@Override
			public void onSubmitFailed() {}
		});
		commentDialog.show();
	}
	//点赞书评
	public void praiseReview(final SimpleCallback callback, String reviewId) {
		if (!UserAccountManager.getInstance().isLoggedIn()) {
			LoginActivity.startWithFrom(this, 29);
			return;
		}
		
		BookReviewPraiseParam param = new BookReviewPraiseParam();
		param.reviewId =reviewId;
		BookstoreApi.praiseBookReview(new HttpResponseListener<CommonNoDataResult>(CommonNoDataResult.class, new HttpResponseListener.ResponseCallback() {
			
			@Override
			public void onSuccessResponse(Object object) {
				handleSuccess((CommonNoDataResult) object);
			}
			
			public void handleSuccess(CommonNoDataResult result) {
				if (result == null || result.dataJson == null) {
					if (callback != null) {
						callback.onFailure(getString(R.string.http_connect_data_format_error));
					}
					return;
				}
				
				if (callback != null) {
					reviewDetail.isLike = 1;
					reviewDetail.likes = reviewDetail.likes+1 ;
					
					updatePraiseView();
					
					callback.onSuccess(getString(R.string.praise_success_text));
				}
				TaskHandler.ins().onThumbUpComment();
			};
			
			@Override
			public void onFailedResponse(HttpBaseFailedResult result) {
				if (callback != null) {
					callback.onFailure(result.getReason());
				}
			}
		}), this, param);
	}
	    //点赞评论
	public void praiseComment(final SimpleCallback callback, String commentId) {
		if (!UserAccountManager.getInstance().isLoggedIn()) {
			LoginActivity.startWithFrom(this, 29);
			return;
		}
		
		CommentPraiseParam param = new CommentPraiseParam();
		param.commentId = commentId;
		BookstoreApi.praiseComment(new HttpResponseListener<CommonNoDataResult>(CommonNoDataResult.class, new HttpResponseListener.ResponseCallback() {
			
			@Override
			public void onSuccessResponse(Object object) {
				handleSuccess((CommonNoDataResult) object);
			}
			
			public void handleSuccess(CommonNoDataResult result) {
				if (result == null || result.dataJson == null) {
					if (callback != null) {
						callback.onFailure(getString(R.string.http_connect_data_format_error));
					}
					return;
				}
				
				if (callback != null) {
					reviewDetail.isLike = 1;
					reviewDetail.likes = reviewDetail.likes+1 ;
					
					updatePraiseView();
					
					callback.onSuccess(getString(R.string.praise_success_text));
				}
				
				TaskHandler.ins().onThumbUpComment();
			};
			
			@Override
			public void onFailedResponse(HttpBaseFailedResult result) {
				if (callback != null) {
					callback.onFailure(result.getReason());
				}
			}
		}), this, param);
	}
	
	/**
	 * Releases view, adapter and reply-list references after the base teardown, clearing the list
	 * first.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy(); 
		loadingView = null;
		refreshLayout = null;
		avatarView = null;
		nickView = null;
		dateView = null;
		reviewContentView = null;
		commentAdapter = null;
		if (comments != null) {
			comments.clear();
			comments = null;
		}
		System.gc();
	}

	/**
	 * Taps on the review text or the bottom bar open a reply to the review or comment itself,
	 * using position -1. The book card opens the book's detail page. Read-now starts the reader
	 * with the book's name, cover and author taken from reviewDetail, so it depends on the detail
	 * having loaded.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_user_avatar:
		case R.id.tv_user_nick:
			if (reviewDetail != null) {
				
			}
			break;
		case R.id.tv_book_review:
		case R.id.ll_comment_reply_layout:
			if (reviewType == BookReviewComment.TYPE_BOOK_REVIEW) {
				showReviewReplyDialog(reviewId, -1, true);
			} else {
				showCommentReplyDialog(bookId, -1, true);
			}
			break;
		case R.id.ll_book_detail:
			BookDetailActivity.start(this, bookId, new BookDetailSource(19));
			break;
		case R.id.tv_read_now: // 开始阅读
			GenuineReadActivity.GenuineReadParams params = new GenuineReadActivity.GenuineReadParams();
			params.bookId = bookId;
			params.bookName = reviewDetail.book.name;
			params.coverUrl = reviewDetail.book.coverUrl;
			params.authorName = reviewDetail.book.authorName;
			params.from = "comment";
			params.bookSource = null;
			GenuineReadActivity.start(this, params);
			break;
		}
	}
	
	/**
	 * The null check covers calls made after onDestroy has cleared loadingView.
	 */
	private void showLoading() {
		if (loadingView != null) {
			loadingView.showLoading();
		}
	}
	
	private void hideLoading() {
		if (loadingView != null) {
			loadingView.hide();
		}
	}
	
	/**
	 * Hides the reply bar and shows the reload view, whose action reruns loadIntentData to restart
	 * the detail and the replies from the first page.
	 */
	private void showNetworkError() {
		replyLayout.setVisibility(View.GONE);
		if (loadingView != null) {
			loadingView.showReloadStatus(R.mipmap.global_network_anomaly_image1, getString(R.string.network_unavailable_try_again_later));
			loadingView.setReLoadListener(new LoadingStatusView.OnReLoadListener() {
				
				@Override
				public void onReLoad() {
					loadIntentData();
				}
			});
		}
	}
	
	/**
	 * Shows the no-comments status image and text in the loading view.
	 */
	private void showEmptyView() {
		if (loadingView != null) {
			loadingView.showStatus(R.mipmap.global_no_comment, getString(R.string.book_review_comment_nobody_comment));
		}
	}
}
