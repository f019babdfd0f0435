/*
 * Displays one book's detail page. initData reads a book id and a source from the launching intent
 * and passes them to a presenter. The presenter's results come back through the BookDetailView
 * callbacks: loading and error states, the introduction, top reviews, the comment count, related
 * subjects and books, and a limited-free countdown. Every click on the page or in a "more" popup
 * that is built on first use goes through one onClick, which dispatches by view id to presenter
 * actions and statistics events. Scrolling switches the navigation bar between a transparent and a
 * red style. The header background is the cover, cropped, blurred and overlaid with a white
 * gradient.
 */
package com.zaldeto.reader.bookstore.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.BitmapUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.NumberFormatter;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.baselib.widget.FlowLayout;
import com.zaldeto.baselib.widget.RoundRectImageView;
import com.zaldeto.baselib.widget.ScrollView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.bean.NovelRecord;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.bookstore.mapping.BookTagBean;
import com.zaldeto.reader.bookstore.mapping.bookdetail.BookIntroduction;
import com.zaldeto.reader.bookstore.mapping.bookdetail.FreeInfo;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RelatedBook;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RelatedBookWrap;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RelatedSubjectBook;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RelatedSubjectBookWrap;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendReason;
import com.zaldeto.reader.bookstore.mapping.comment.BookReviewComment;
import com.zaldeto.reader.bookstore.mapping.comment.BookReviewCommentWrap;
import com.zaldeto.reader.bookstore.mapping.search.HotSearch;
import com.zaldeto.reader.bookstore.mapping.search.SearchParam;
import com.zaldeto.reader.bookstore.mvp.util.CommentViewHelper;
import com.zaldeto.reader.bookstore.mvp.util.TimeFormatter;
import com.zaldeto.reader.bookstore.presenter.BookDetailPresenterImpl;
import com.zaldeto.reader.bookstore.presenter.BookstoreView;
import com.zaldeto.reader.bookstore.stack.BookDetailActivityStack;
import com.zaldeto.reader.bookstore.view.BookDetailView;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseFragmentActivity;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.push.TimeLimitedManager;
import com.zaldeto.reader.common.helper.BookCoverUtils;
import com.zaldeto.reader.common.helper.BookTimeLimitedUtils;
import com.zaldeto.reader.common.helper.CountDownHelper;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.task.TaskHandler;
import com.umeng.socialize.UMShareAPI;

import java.util.List;

import qiu.niorgai.StatusBarCompat;

/**
 * 书籍详情
 */
public class BookDetailActivity extends BaseFragmentActivity
        implements View.OnClickListener, BookDetailView {

    /**
     * 在intent中，书籍id的key
     */
    public static final String BOOK_ID_EXTRA = "bookId";

    /**
     * Intent key for the book source as a serializable BookDetailSource; start always fills it.
     */
    public static final String BOOK_SRC_EXTRA = "bookSrc";

    /**
     * Older form of the book source: a string that must parse as an integer. initData reads it
     * only when BOOK_SRC_EXTRA is absent, and ignores it when it is empty or not numeric.
     */
    public static final String BOOK_SRC_FROM_EXTRA = "bookSrcFrom";

    /**
     * log tag
     */
    private static final String TAG = "BookDetailActivity";

    /**
     * request code:评论条目
     */
    private static final int REQUEST_REPLY = 0x65;

    /**
     * request code
     */
    private static final int REQUEST_SECOND = 0x66;

    /**
     * request code:全部评论
     */
    private static final int REQUEST_COMMENTS = 0x67;

    //背景
    private ImageView blurBackgroundView = null;

    //书籍信息的布局
    private LinearLayout bookInfoLayout = null;

    //导航栏-返回
    private ImageButton returnButton = null;

    //导航栏-标题
    private TextView titleView = null;

    //导航栏-分享
    private ImageButton shareButton =
            null;

    //导航栏-更多
    private ImageButton moreButton =
            null;

    //加载提示
    private LoadingStatusView loadingStatusView = null;

    //导航栏空白
    private ImageView blankView = null;

    //导航栏
    private RelativeLayout navigationBarLayout = null;

    //主滚动视图
    private ScrollView scrollView =
            null;

    //封面
    private RoundRectImageView coverView = null;

    //书籍名
    private TextView bookNameView = null;

    //作者头像
    private CircleImageView authorAvatarView = null;

    //作者名
    private TextView authorNameView = null;

    //书籍分类
    private TextView categoryView = null;

    //总字数
    private TextView wordCountView = null;

    //完结状态
    private TextView finishStatusView = null;

    //阅读数
    private TextView readCountView = null;

    //推荐理由
    private TextView recommendReasonView = null;

    //给予评分
    private LinearLayout giveMarkLayout = null;

    //评分
    private RatingBar scoreRatingBar = null;

    //评分
    private TextView scoreView = null;

    //是否已经打分
    private TextView giveMarkView = null;

    //票
    private LinearLayout ticketLayout = null;

    //月票
    private LinearLayout monthTicketLayout = null;

    //月票数
    private TextView monthTicketCountView = null;

    //推荐票
    private LinearLayout recommendTicketLayout = null;

    //推荐票数
    private TextView recommendTicketCountView = null;

    //打赏
    private LinearLayout rewardLayout = null;

    //打赏金币数
    private TextView rewardCountView = null;

    //描述
    private TextView descriptionView = null;

    //展开描述
    private LinearLayout expandDescriptionLayout =
            null;

    //书籍的标签流布局
    private FlowLayout tagsLayout = null;

    //最新章节
    private TextView updateChapterView = null;

    //最新更新时间
    private TextView updateTimeView = null;

    //目录
    private LinearLayout catalogueLayout = null;

    //评论
    private TextView commentCountView = null;

    //写评论
    private TextView writeCommentView = null;

    //评论列表
    private LinearLayout commentsLayout = null;

    //无评论
    private LinearLayout noCommentLayout = null;

    //关联作品单
    private LinearLayout relatedSubjectLayout = null;

    //关联书
    private LinearLayout relatedBookLayout = null;

    //版权信息
    private TextView copyrightView = null;

    //底部阅读条
    private LinearLayout bottomReadBarLayout = null;

    //底部阅读
    private TextView bottomReadView = null;

    //底部添加至书架
    private TextView addToBookshelfView = null;

    //更多弹窗
    private PopupWindow morePopup = null;

    //书籍id
    private String bookId = null;

    //书名
    private String bookName = null;

    //书的封面
    private String coverUrl;

    //作者名称
    private String authorName;

    //表示层
    private BookstoreView presenter = null;

    //当前状态，true展开，false收起
    private boolean descriptionExpanded = false;

    //滚动的Y
    private int scrollY = 0;

    //免费倒计时
    private CountDownHelper freeCountdown = null;
    //评论条数
    private int commentCount;

    /**
     * 跳转书籍详情页
     *
     * @param context  接受上下文
     * @param bookId   书籍id
     * @param bookFrom 书籍来源
     */
    public static void start(Context context, String bookId, BookDetailSource bookFrom) {
        // A null context makes this a no-op. Id and source go into one Bundle. The legacy string
        // key is never written here, so pages opened through this method always take the
        // serializable branch in initData.
        if (context != null) {
            Intent intent = new Intent(context, BookDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(BOOK_ID_EXTRA, bookId);
            bundle.putSerializable(BOOK_SRC_EXTRA, bookFrom);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Returns false. onCreate sets a translucent status bar itself instead, and initViews offsets
     * the content by the status bar height to match.
     */
    @Override
    protected boolean useStatusBarColor() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound in initViews before initData creates the presenter, so the view fields
        // are already set when the presenter calls back into this activity. The push onto
        // BookDetailActivityStack here is paired with the remove in onDestroy; keep both or
        // neither.
        super.onCreate(savedInstanceState);
        // 状态栏设置
        StatusBarCompat.translucentStatusBar(this, true);
        // 入栈
        BookDetailActivityStack.getInstance().push(this);
        // 初始化view
        initViews();
        // 初始化数据
        initData();
    }

    @Override
    protected int getLayoutResId() {
        // Every id looked up in initViews is expected in this layout. An id that is absent leaves
        // its field null, and the null checks in the rest of the class then skip that view.
        return R.layout.activity_book_detail;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs each time the window gains focus. Layout has finished by then, so getY and
        // getHeight hold measured values. The blurred background is resized so its bottom edge
        // lands at the bottom of the ticket row. For example, bookInfoLayout at y=300,
        // ticketLayout at y=400 and ticketLayout height 120 give a height of 820 px.
        // cropToBackground later reads this view's size, so this height also decides the crop
        // size.
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && blurBackgroundView != null && bookInfoLayout != null && ticketLayout != null) {
            int bottom = (int) (bookInfoLayout.getY() + ticketLayout.getY() + ticketLayout.getHeight());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, bottom);
            blurBackgroundView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 初始化view
     */
    private void initViews() {
        blurBackgroundView = (ImageView) findViewById(R.id.iv_blur_bg);
        bookInfoLayout = (LinearLayout) findViewById(R.id.ll_book_infor);
        if (bookInfoLayout != null) {
            // The status bar is translucent and the navigation bar overlays the content. The top
            // margin is therefore status bar height plus navigation bar height, so the book info
            // starts below both. For example, 72 px plus a 144 px bar gives a 216 px margin. The
            // cast requires the parent to be a RelativeLayout; any other parent throws
            // ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bookInfoLayout.getLayoutParams();
            layoutParams.topMargin = (int) (DeviceUtils4.getStatusBarHeightInt(this)
                    + getResources().getDimension(R.dimen.activity_navigation_bar_height));
            bookInfoLayout.setLayoutParams(layoutParams);
        }
        returnButton =
                (ImageButton) findViewById(R.id.ibtn_return);
        if (returnButton != null) {
            returnButton.setOnClickListener(this);
        }

        titleView = (TextView) findViewById(R.id.tv_title);

        shareButton =
                (ImageButton) findViewById(R.id.ibtn_share);
        if (shareButton != null) {
            shareButton.setOnClickListener(this);
        }
        moreButton =
                (ImageButton) findViewById(R.id.ibtn_more);
        if (moreButton != null) {
            moreButton.setOnClickListener(this);
        }
        loadingStatusView = (LoadingStatusView) findViewById(R.id.loading_status_view);
        if (loadingStatusView != null) {
            // On reload the listener calls presenter.initData again, the same entry point initData
            // uses.
            loadingStatusView.setReLoadListener(reloadListener);
        }
        blankView = (ImageView) findViewById(R.id.iv_blank);
        if (blankView != null) {
            // Sizes the blank strip to the status bar height so it fills the area behind the
            // translucent status bar. updateNavigationStyle and setNavigationAlpha color and fade
            // it together with the navigation bar. The LinearLayout params require its parent to
            // be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DeviceUtils4.getStatusBarHeightInt(this));
            blankView.setLayoutParams(layoutParams);
        }
        navigationBarLayout =
                (RelativeLayout) findViewById(R.id.rl_book_detail_navigation_bar);
        scrollView =
                (ScrollView) findViewById(R.id.scrollview);
        if (scrollView != null) {
            // Every scroll goes through scrollListener, which picks the navigation bar style and
            // alpha from the scroll offset.
            scrollView.setOnScrollListener(scrollListener);
        }
        coverView = (RoundRectImageView) findViewById(R.id.iv_cover_picture);
        if (coverView != null) {
            // The cover, the book name and the bottom read button share one onClick branch that
            // opens reading. Only the statistics event differs between them.
            coverView.setOnClickListener(this);
        }
        bookNameView = (TextView) findViewById(R.id.tv_book_name);
        if (bookNameView != null) {
            bookNameView.setOnClickListener(this);
        }
        authorAvatarView = (CircleImageView) findViewById(R.id.iv_author_avatar);
        authorNameView = (TextView) findViewById(R.id.tv_book_author);
        if (authorNameView != null) {
            authorNameView.setOnClickListener(this);
        }
        categoryView = (TextView) findViewById(R.id.tv_book_category_name);
        if (categoryView != null) {
            categoryView.setOnClickListener(this);
        }
        wordCountView = (TextView) findViewById(R.id.tv_word_count);
        finishStatusView = (TextView) findViewById(R.id.tv_book_finish_status);
        readCountView = (TextView) findViewById(R.id.tv_book_read_count);
        recommendReasonView = (TextView) findViewById(R.id.tv_recommend_reason);
        if (recommendReasonView != null) {
            recommendReasonView.setOnClickListener(this);
        }
        giveMarkLayout = (LinearLayout) findViewById(R.id.ll_give_a_mark);
        if (giveMarkLayout != null) {
            giveMarkLayout.setOnClickListener(this);
        }

        scoreView = (TextView) findViewById(R.id.tv_book_score);
        scoreRatingBar = (RatingBar) findViewById(R.id.ratingBar_book_score);
        giveMarkView = (TextView) findViewById(R.id.tv_give_a_mark);
        // The ticket row gets no click listener. It serves as the size reference in
        // onWindowFocusChanged, while its month, recommend and reward children handle clicks.
        ticketLayout = (LinearLayout) findViewById(R.id.ll_ticket);
        monthTicketLayout = (LinearLayout) findViewById(R.id.ll_month_ticket);
        if (monthTicketLayout != null) {
            monthTicketLayout.setOnClickListener(this);
        }
        monthTicketCountView = (TextView) findViewById(R.id.tv_month_ticket_count);
        recommendTicketLayout = (LinearLayout) findViewById(R.id.ll_rcd_ticket);
        if (recommendTicketLayout != null) {
            recommendTicketLayout.setOnClickListener(this);
        }
        recommendTicketCountView = (TextView) findViewById(R.id.tv_rcd_ticket_count);
        rewardLayout = (LinearLayout) findViewById(R.id.ll_reward);
        if (rewardLayout != null) {
            rewardLayout.setOnClickListener(this);
        }
        rewardCountView = (TextView) findViewById(R.id.tv_reward_count);
        descriptionView = (TextView) findViewById(R.id.tv_book_description);
        if (descriptionView != null) {
            // The description is clickable, but showIntroduction enables it only when the text
            // exceeds three lines. Short descriptions therefore never reach toggleDescription.
            descriptionView.setOnClickListener(this);
        }
        expandDescriptionLayout =
                (LinearLayout) findViewById(R.id.ll_expand_description);
        tagsLayout = (FlowLayout) findViewById(R.id.flowlayout_book_tags);
        updateChapterView = (TextView) findViewById(R.id.tv_update_chapter);
        updateTimeView = (TextView) findViewById(R.id.tv_update_time);
        catalogueLayout =
                (LinearLayout) findViewById(R.id.ll_catalogue);
        if (catalogueLayout != null) {
            catalogueLayout.setOnClickListener(this);
        }
        commentCountView = (TextView) findViewById(R.id.tv_comment_count);
        writeCommentView = (TextView) findViewById(R.id.tv_write_comment);
        if (writeCommentView != null) {
            writeCommentView.setOnClickListener(this);
        }
        commentsLayout = (LinearLayout) findViewById(R.id.ll_comment);
        // commentsLayout and noCommentLayout are both hidden by showReviewComments before one of
        // them is shown again.
        noCommentLayout =
                (LinearLayout) findViewById(R.id.ll_nobody_comment);
        relatedSubjectLayout =
                (LinearLayout) findViewById(R.id.ll_related_subject);
        relatedBookLayout =
                (LinearLayout) findViewById(R.id.ll_related_book);
        copyrightView = (TextView) findViewById(R.id.tv_copyright);
        bottomReadBarLayout = (LinearLayout) findViewById(R.id.ll_bottom_read_bar);
        bottomReadView = (TextView) findViewById(R.id.tv_bottom_read);
        if (bottomReadView != null) {
            bottomReadView.setOnClickListener(this);
        }
        addToBookshelfView = (TextView) findViewById(R.id.tv_bottom_add_to_bookshelf);
        if (addToBookshelfView != null) {
            addToBookshelfView.setOnClickListener(this);
        }
    }

    /**
     * 初始化参数
     * <p>
     * 书籍来源优先取序列化对象，没有时兼容旧的字符串参数
     */
    private void initData() {
        // If the intent or its extras are missing, bookId stays null and the presenter still
        // receives it. The serializable source takes priority over the legacy string. For example,
        // a legacy "7" becomes new BookDetailSource(7), while "abc" throws NumberFormatException,
        // is swallowed, and falls through to the default source below.
        Intent intent = getIntent();
        BookDetailSource bookFrom = null;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                bookId = bundle.getString(BOOK_ID_EXTRA);
                Object bookFrom_obj = bundle.getSerializable(BOOK_SRC_EXTRA);
                if (bookFrom_obj != null) {
                    bookFrom = (BookDetailSource) bookFrom_obj;
                } else {
                    String oldBookFrom = bundle.getString(BOOK_SRC_FROM_EXTRA);
                    if (!TextUtils.isEmpty(oldBookFrom)) {
                        try {
                            int from = Integer.valueOf(oldBookFrom);
                            bookFrom = new BookDetailSource(from);
                        } catch (NumberFormatException e) {
                            // ignore
                        }
                    }
                }
            }
        }
        // Ensures the presenter always gets a non-null source. When neither extra gave one, the
        // no-argument BookDetailSource is used.
        if (bookFrom == null) {
            bookFrom = new BookDetailSource();
        }
        // Creates the presenter from the parsed id and source, then starts its data load.
        // reloadListener calls the same presenter.initData after a network error.
        presenter = new BookDetailPresenterImpl(this, this, bookId, bookFrom);
        presenter.initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the share SDK first, whatever its request code, so share
        // callbacks are delivered before the review reload below.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Returning from a comment item, the second screen or the full comment list all reload the
        // top reviews. Any other code is ignored here.
        switch (requestCode) {
            case REQUEST_REPLY:
            case REQUEST_SECOND:
                presenter.loadTopReviews(false);
                break;
            case REQUEST_COMMENTS:
                presenter.loadTopReviews(false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // The shelf state is queried again on every resume. This picks up additions or removals
        // made while another screen was on top, without waiting for the presenter.
        super.onResume();
        refreshBookshelfState();
    }

    @Override
    protected boolean isMessageEnabled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cleanup order: leave the detail stack, release the presenter, cancel the countdown so
        // onTick stops writing to bottomReadView, then null the views. Later callbacks that check
        // their view for null then do nothing.
        super.onDestroy();
        BookDetailActivityStack.getInstance().remove(this);
        // 销毁presenter
        presenter.release();
        // Cancelling and nulling the helper stops the countdown listener, which holds this
        // activity and its views.
        if (freeCountdown != null) {
            freeCountdown.cancel();
            freeCountdown = null;
        }
        blurBackgroundView = null;
        bookInfoLayout = null;
        returnButton =
                null;
        titleView = null;
        shareButton =
                null;
        moreButton =
                null;
        loadingStatusView = null;
        navigationBarLayout = null;
        scrollView =
                null;
        coverView = null;
        bookNameView = null;
        authorAvatarView = null;
        authorNameView = null;
        categoryView = null;
        finishStatusView = null;
        wordCountView = null;
        readCountView = null;
        recommendReasonView = null;
        giveMarkLayout = null;
        scoreRatingBar = null;
        scoreView = null;
        giveMarkView = null;
        ticketLayout = null;
        monthTicketLayout = null;
        monthTicketCountView = null;
        recommendTicketLayout = null;
        recommendTicketCountView = null;
        rewardLayout = null;
        rewardCountView = null;
        descriptionView = null;
        expandDescriptionLayout =
                null;
        tagsLayout = null;
        updateChapterView = null;
        updateTimeView = null;
        catalogueLayout =
                null;
        commentCountView = null;
        writeCommentView = null;
        commentsLayout = null;
        noCommentLayout =
                null;
        relatedSubjectLayout =
                null;
        relatedBookLayout =
                null;
        copyrightView = null;
        bottomReadBarLayout = null;
        bottomReadView = null;
        addToBookshelfView = null;
        morePopup = null;
        System.gc();
    }

    @Override
    public void onClick(View v) {
        // Handles ids from the activity layout and from the "more" popup, which registers this
        // same listener in toggleMorePopup. An id not listed here is ignored.
        int id = v.getId();
        if (id == R.id.ibtn_return) {
            // 返回
            onBackPressed();
        } else if (id == R.id.ibtn_share) {
            // 分享
            presenter.shareBook();
        } else if (id == R.id.ibtn_more) {
            // 更多
            toggleMorePopup();
        } else if (id == R.id.tv_book_category_name) {
            // 分类名
            if (categoryView != null) {
                // The tag is the catId that showIntroduction set, so it must be a String. Before
                // the introduction arrives, the tag is null and the text is empty, and both are
                // passed as they are.
                String catId = (String) categoryView.getTag();
                String catName = categoryView.getText().toString();
                presenter.openCategory(catId, catName);
            }
        } else if (id == R.id.tv_book_author) {
            // 作者
            if (authorNameView != null) {
                // Searches by the author name as displayed. An empty or null text triggers no
                // search.
                CharSequence authorName = authorNameView.getText();
                if (authorName != null) {
                    String author = authorName.toString();
                    if (!TextUtils.isEmpty(author)) {
                        presenter.openSearchResult(author);
                    }
                }
            }
        } else if (id == R.id.tv_recommend_reason) {
            // 推荐理由
            if (recommendReasonView != null) {
                // The tag holds the first RecommendReason set by showIntroduction. It is null if
                // no valid reason was bound.
                presenter.openRecommendReason((RecommendReason) recommendReasonView.getTag());
            }
        } else if (id == R.id.ll_give_a_mark) {
            // 打分
            presenter.showScoreDialog(bookId);
        } else if (id == R.id.tv_bottom_read || id == R.id.iv_cover_picture
                || id == R.id.tv_book_name) {
            // 阅读
            presenter.openGenuineRead(bookId, bookName, coverUrl, authorName);
            // Each of the three entry points reports its own event value, so the statistics can
            // tell which element opened reading.
            if (v.getId() == R.id.iv_cover_picture) {
                StatReporter.reportEventPair(this, "Click", "name", "detail1");
            } else if (v.getId() == R.id.tv_book_name) {
                StatReporter.reportEventPair(this, "Click", "name", "detail2");
            } else if (v.getId() == R.id.tv_bottom_read) {
                StatReporter.reportEventPair(this, "Click", "name", "detail17");
            }
        } else if (id == R.id.tv_bottom_add_to_bookshelf) {
            // 加入书架
            if (presenter.addToBookshelf()) {
                updateAddToShelfButton(false);
                showMessage(getString(
                        R.string.toast_book_detail_activity_add_to_bookshelf_success));
                TaskHandler.ins().onAddBookshelf();
            } else {
                showMessage(getString(
                        R.string.toast_book_detail_activity_add_to_bookshelf_failed));
            }
            StatReporter.reportEventPair(this, "Click", "name", "detail16");
        } else if (id == R.id.ll_month_ticket || id == R.id.ll_rcd_ticket) {
            // 投月票
            // 投推荐票
            NovelRecord record = new NovelRecord();
            record.setBid(bookId);
            record.setBookName(bookName);
            record.setCover(coverUrl);
            if (v.getId() == R.id.ll_month_ticket) {
                presenter.showMonthTicketDialog(record);
            } else {
                presenter.showRecommendTicketDialog(record);
            }
        } else if (id == R.id.ll_reward) {
            // 打赏
            presenter.showRewardDialog(bookId, bookName);
        } else if (id == R.id.tv_book_description) {
            // 书籍介绍
            toggleDescription();
        } else if (id == R.id.ll_catalogue) {
            // 目录
            presenter.openCatalogue();
        } else if (id == R.id.tv_write_comment) {
            // 写评论
            presenter.showCommentDialog(bookId);
        } else if (id == R.id.popup_main) {
            // Tapping the popup_main area of the popup toggles it. The popup is open at this
            // point, so this closes it.
            toggleMorePopup();
        } else if (id == R.id.ll_download) {
            // 下载
            toggleMorePopup();
            presenter.downloadBook();
            StatReporter.reportEventPair(this, "Click", "name", "detail14");
        } else if (id == R.id.ll_search) {
            // 搜索
            toggleMorePopup();
            presenter.openSearch();
            StatReporter.reportEventPair(this, "Click", "name", "detail11");
        } else if (id == R.id.ll_bookstore) {
            // 书城
            toggleMorePopup();
            presenter.openBookstore();
            StatReporter.reportEventPair(this, "Click", "name", "detail12");
            // The bookstore and bookshelf actions also finish this page after asking the presenter
            // to navigate.
            finish();
        } else if (id == R.id.ll_bookshelf) {
            // 书架
            toggleMorePopup();
            presenter.openBookshelf();
            StatReporter.reportEventPair(this, "Click", "name", "detail13");
            finish();
        }
    }

    //显示加载中状态
    @Override
    public void showLoading() {
        // Loading, no-data and network-error states all hide the content the same way. Only the
        // status drawn by loadingStatusView differs.
        setScrollViewVisible(false);
        setBottomBarVisible(false);
        if (loadingStatusView != null) {
            loadingStatusView.showLoading();
        }
    }

    //显示内容，隐藏加载状态
    @Override
    public void showContent() {
        // Makes the scroll view visible and shows the bottom bar again. The loading overlay is
        // hidden.
        setScrollViewVisible(true);
        setBottomBarVisible(true);
        if (loadingStatusView != null) {
            loadingStatusView.hide();
        }
    }

    //显示无数据状态
    @Override
    public void showNoData() {
        setScrollViewVisible(false);
        setBottomBarVisible(false);
        if (loadingStatusView != null) {
            loadingStatusView.showStatus(R.mipmap.global_air_data,
                    getString(R.string.no_data));
        }
    }

    //显示网络异常状态
    @Override
    public void showNetworkError() {
        setScrollViewVisible(false);
        setBottomBarVisible(false);
        if (loadingStatusView != null) {
            loadingStatusView.showReloadStatus(R.mipmap.global_network_anomaly_image1,
                    getString(R.string.network_unavailable_click_page_for_reload));
        }
    }

    //刷新更多弹窗中的折扣标识
    @Override
    public void updateDiscountTag() {
        // Posted with runOnUiThread, so callers may invoke it from any thread. The tag visibility
        // follows presenter.isLoading(), the same rule toggleMorePopup applies each time it opens.
        // Until the popup is first opened, morePopup is null and nothing changes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (morePopup != null) {
                    morePopup.getContentView().findViewById(R.id.tv_discount)
                            .setVisibility(presenter.isLoading() ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    //显示提示语句
    @Override
    public void showMessage(String message) {
        // Shows a toast only while loadingStatusView is still bound, which stops once onDestroy
        // nulls it, and only for a non-empty message. The application context is used, so the
        // toast holds no reference to this activity.
        if (loadingStatusView != null && !TextUtils.isEmpty(message)) {
            ToastUtils.showToast(ZaldeToApplication.getContext(), message);
        }
    }

    @Override
    public void showIntroduction(BookIntroduction info) {
        // Returns early once the activity is finished, so a late presenter result does not touch
        // views that are being torn down.
        if (ActivityUtils.isActivityFinished(this)) {
            return;
        }
        if (info != null) {
            // coverUrl, authorName and bookName are kept for openGenuineRead, the ticket record
            // and the title shown after scrolling.
            coverUrl = info.coverUrl;
            // bookName is set a few lines below, and only when bookNameView exists. coverUrl and
            // authorName are set whether or not their views are present.
            authorName = info.authorName;
            //高斯模糊
            loadBlurBackground(coverUrl);
            if (coverView != null) {
                BookCoverUtils.loadBookCover(this, coverView, coverUrl);
            }
            if (bookNameView != null) {
                bookNameView.setText(info.name);
                bookName = info.name;
            }
            if (authorAvatarView != null) {
                ImageRequest request = new ImageRequest.Builder()
                        .setSource(info.profilePhoto)
                        .setPlaceholder(R.mipmap.global_list_avatar)
                        .setErrorResId(R.mipmap.global_list_avatar)
                        .setTarget(authorAvatarView)
                        .build();
                ImageLoader.getInstance().loadImage(this, request);
            }
            if (authorNameView != null) {
                authorNameView.setText(info.authorName);
            }
            if (categoryView != null) {
                // Falls back to the top category name when the category name is empty. The catId
                // tag is what the category click passes to openCategory.
                String catName = info.categoryName;
                if (TextUtils.isEmpty(catName)) {
                    catName = info.topCategoryName;
                }
                categoryView.setText(catName);
                categoryView.setTag(info.catId);
            }
            if (wordCountView != null) {
                wordCountView.setText(info.words);
            }
            if (finishStatusView != null) {
                String status = "";
                // Status 1 selects the serial label and 2 the finished label. Any other value
                // leaves the text empty.
                if (info.status == 1) {
                    status = getString(R.string.tv_book_detail_activity_book_status_serial);
                } else if (info.status == 2) {
                    status = getString(R.string.tv_book_detail_activity_book_status_finish);
                }
                finishStatusView.setText(status);
            }
            if (readCountView != null) {
                readCountView.setText(getString(R.string.tv_book_detail_activity_read_count,
                        info.totalClick));
            }
            //推荐理由
            if (recommendReasonView != null) {
                // Only the first reason in the list is used. If it is null or blank, the view
                // keeps its visibility and tag from the layout.
                if (info.recommendReasons != null && info.recommendReasons.size() > 0) {
                    RecommendReason rcdReason = info.recommendReasons.get(0);
                    if (rcdReason != null && !TextUtils.isEmpty(rcdReason.reason)) {
                        recommendReasonView.setVisibility(View.VISIBLE);
                        recommendReasonView.setText(rcdReason.reason);
                        recommendReasonView.setTag(rcdReason);
                    }
                }
            }
            if (scoreView != null) {
                // Whole-number display applies whenever the truncated score is 0 or 10. Examples:
                // 10.0 gives "10", 0.4 gives "0", and 10.5 also gives "10". Any other score shows
                // one decimal, so 7.56 gives "7.6". String.format uses the default locale, so the
                // decimal separator follows the device.
                int point = (int) info.score;
                if (point == 10 || point == 0) {
                    scoreView.setText("" + point);
                } else {
                    scoreView.setText(String.format("%.1f", info.score));
                }
            }
            if (scoreRatingBar != null) {
                // Halves the score before setting the rating. For example, 7.6 sets 3.8.
                double score = (info.score / 2.0);
                scoreRatingBar.setRating((float) score);
            }
            if (giveMarkView != null) {
                giveMarkView.setText(info.hasScore ?
                        getString(R.string.tv_book_detail_activity_has_been_give_a_mark) :
                        getString(R.string.tv_book_detail_activity_give_a_mark));
            }
            if (monthTicketCountView != null) {
                monthTicketCountView.setText(NumberFormatter.formatCount(info.monthTkNum));
            }
            if (recommendTicketCountView != null) {
                recommendTicketCountView.setText(NumberFormatter.formatCount(info.suggestTkNum));
            }
            if (rewardCountView != null) {
                rewardCountView.setText(getString(R.string.tv_book_detail_activity_reward_count,
                        NumberFormatter.formatReward(info.rewardTimes)));
            }
            if (descriptionView != null && expandDescriptionLayout != null) {
                // A null description becomes empty. CRLF is replaced before LF so that "a\r\nb"
                // becomes "a<br/>b" with no stray carriage return. The text is then parsed as
                // HTML, so any markup already in descr is rendered too.
                String description = info.descr == null ? "" : info.descr;
                description = description.replace("\r\n", "<br/>");
                description = description.replace("\n", "<br/>");
                //noinspection deprecation
                descriptionView.setText(Html.fromHtml(description));
                // getLineCount is only valid after layout, so the check is posted. More than three
                // lines clamps the text to three, enables the click and shows the expand hint.
                // Three or fewer disables the click and hides the hint.
                descriptionView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (descriptionView.getLineCount() > 3) {
                            descriptionView.setMaxLines(3);
                            descriptionView.setEnabled(true);
                            expandDescriptionLayout.setVisibility(View.VISIBLE);
                        } else {
                            descriptionView.setEnabled(false);
                            expandDescriptionLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
            addBookTags(info.tagList);
            if (updateChapterView != null && updateTimeView != null) {
                updateChapterView.setText(info.chapterName);
                // The chapter and time fields are set only when both views exist, so they never
                // show half an update line.
                updateTimeView.setText(TimeFormatter.formatUpdateTime(this, info.bookUpdateTime));
            }
            if (copyrightView != null) {
                copyrightView.setText(getString(R.string.tv_book_detail_activity_copyright,
                        info.source));
            }
            // 限时免费
            if (info.freeInfo != null) {
                // The countdown starts only while inside the free period. The time-limited content
                // is fetched only when the free info has a positive start time.
                if (BookTimeLimitedUtils.isWithinFreeTime(info.freeInfo)) {
                    showFreeInfo(info.freeInfo);
                    if (info.freeInfo.startTime > 0) {
                        // 请求限时内容
                        TimeLimitedManager.getInstance(this).fetchTimeLimited();
                    }
                }
            }
        }
    }

    @Override
    public void setScore(double score) {
        // The passed score is not used. Only the label changes to the "already rated" text.
        if (giveMarkView != null) {
            giveMarkView
                    .setText(getString(R.string.tv_book_detail_activity_has_been_give_a_mark));
        }
    }

    @Override
    public void showReviewComments(BookReviewCommentWrap info) {
        if (ActivityUtils.isActivityFinished(this)) {
            return;
        }
        if (commentsLayout != null) {
            //预先隐藏掉
            commentsLayout.setVisibility(View.GONE);
        }
        if (noCommentLayout != null) {
            //预先隐藏掉
            noCommentLayout.setVisibility(View.GONE);
        }
        // An empty or missing list shows the no-comment block. The comment count line is set
        // separately by showCommentCount.
        if (noCommentLayout != null && (info == null || info.list == null
                || info.list.size() == 0)) {
            // 无评论
            noCommentLayout.setVisibility(View.VISIBLE);
        } else {
            // 有评论
            final List<BookReviewComment> comments = info.list;
            // At most four comments are bound, and index i is also the position passed to
            // openReviewDetail. A null entry is skipped but still uses up one of the four. For
            // example, a list of six with index 1 null shows entries 0, 2 and 3 at positions 0, 2
            // and 3.
            if (commentsLayout != null && comments != null && comments.size() > 0) {
                commentsLayout.setVisibility(View.VISIBLE);
                commentsLayout.removeAllViews();
                for (int i = 0; i < comments.size() && i < 4; i++) {
                    final BookReviewComment comment = comments.get(i);
                    // 跳过空评论
                    if (comment != null) {
                        // 构造评论显示条目
                        View commentView = LayoutInflater.from(this).inflate(R.layout.item_comment,
                                null);
                        // 用户头像
                        CircleImageView avatarView = (CircleImageView) commentView.findViewById(
                                R.id.iv_user_avatar);
                        CommentViewHelper.loadAvatar(this, avatarView, comment.imageid,
                                comment.userId);

                        // 用户昵称
                        TextView nicknameView = (TextView) commentView.findViewById(
                                R.id.tv_user_nick);
                        CommentViewHelper.setNicknameText(this, nicknameView, comment.nickname,
                                comment.userId);

                        // 作者标识
                        TextView authorTagView = (TextView) commentView.findViewById(
                                R.id.tv_author_tag);
                        // Whether the author tag appears is left to CommentViewHelper, which
                        // compares info.authorQid with this comment's userId.
                        CommentViewHelper.setVisibilityIfEqual(authorTagView, info.authorQid,
                                comment.userId);

                        // 赞和赞数目
                        LinearLayout praiseLayout =
                                (LinearLayout) commentView.findViewById(R.id.ll_praise);
                        ImageView isPraisedView = (ImageView) commentView.findViewById(
                                R.id.iv_is_praised);
                        TextView praisedNumView = (TextView) commentView.findViewById(
                                R.id.tv_praise_num);
                        // The like click dispatches on comment.type, chosen when the click fires.
                        // comment is final so the anonymous listener can capture it.
                        CommentViewHelper.bindLikeButton(this, praiseLayout, isPraisedView,
                                praisedNumView, comment, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A comment with type 1 is praised as a comment; any
                                        // other type is praised as a review.
                                        if (comment.type == BookReviewComment.TYPE_BOOK_REVIEW) {
                                            presenter.praiseComment(comment.id);
                                        } else {
                                            presenter.praiseReview(comment.id);
                                        }
                                    }
                                });

                        // 评论内容
                        EmojiTextView contentView = (EmojiTextView) commentView.findViewById(
                                R.id.tv_comment);
                        CommentViewHelper.setEmojiText(contentView, comment.content);

                        // 时间
                        TextView timeView = (TextView) commentView.findViewById(R.id.tv_date);
                        CommentViewHelper.setTimeText(this, timeView, comment.createTime);

                        // 回复
                        TextView replysView = (TextView) commentView.findViewById(
                                R.id.tv_replys);
                        LinearLayout replyListLayout =
                                (LinearLayout) commentView.findViewById(
                                        R.id.ll_reply_list_layout);
                        LinearLayout replyListView = (LinearLayout) commentView.findViewById(
                                R.id.ll_reply_list);

                        CommentViewHelper.bindReplies(this, replysView, replyListLayout,
                                replyListView, comment);

                        // 章节引用
                        TextView chapterQuoteView = (TextView) commentView.findViewById(
                                R.id.tv_chapter_title);
                        CommentViewHelper.bindChapterQuote(this, chapterQuoteView, comment);

                        // 评分
                        RatingBar scoreRatingBar = (RatingBar) commentView.findViewById(
                                R.id.ratingBar_score);
                        TextView scoreTextView = (TextView) commentView.findViewById(
                                R.id.tv_score);
                        CommentViewHelper.bindScore(this, scoreRatingBar, scoreTextView,
                                comment);

                        // 条目点击
                        final int position = i;
                        commentView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                presenter.openReviewDetail(position, REQUEST_REPLY);
                            }
                        });
                        // When isEnableReply is false the row is disabled, so its click listener
                        // does not fire.
                        commentView.setEnabled(comment.isEnableReply);
                        // 添加到评论列表
                        commentsLayout.addView(commentView);
                    }
                }
                // The read-all entry is added only when the server total is positive. It passes
                // the count last stored by showCommentCount.
                if (info.total > 0) {
                    final TextView readAllView = createReadAllCommentView();
                    if (readAllView != null) {
                        readAllView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // coverUrl and commentCount are read when the click happens, not
                                // when the view is bound. This picks up the latest count from
                                // showCommentCount.
                                presenter.openAllComments(bookId, coverUrl, commentCount,
                                        REQUEST_COMMENTS);
                            }
                        });
                        commentsLayout.addView(readAllView);
                    }
                }
            }
        }
    }


    @Override
    public void showCommentCount(int count) {
        // Stored for the read-all click in showReviewComments. The count text is formatted into
        // the string resource.
        commentCount = count;
        if (commentCountView != null) {
            String comment = getString(R.string.tv_book_detail_activity_book_comment_count, count);
            commentCountView.setText(comment);
        }
    }

    @Override
    public void showRelatedSubjects(List<RelatedSubjectBookWrap> subjects) {
        // A null or empty list hides the whole section. Otherwise old blocks are removed and one
        // item_book_detail_related_book block is inflated per subject. Subjects that are null or
        // have no books are skipped.
        if (subjects == null || subjects.size() == 0) {
            if (relatedSubjectLayout != null) {
                relatedSubjectLayout.setVisibility(View.GONE);
            }
        } else {
            if (relatedSubjectLayout != null) {
                relatedSubjectLayout.setVisibility(View.VISIBLE);
                relatedSubjectLayout.removeAllViews();
                for (int i = 0; i < subjects.size(); i++) {
                    final RelatedSubjectBookWrap subject = subjects.get(i);
                    if (subject == null || subject.books == null || subject.books.size() <= 0) {
                        continue;
                    }
                    View relatedSubjectItemView =
                            LayoutInflater.from(this).inflate(
                                    R.layout.item_book_detail_related_book,
                                    null);
                    if (relatedSubjectItemView == null) {
                        continue;
                    }
                    TextView titleView =
                            (TextView) relatedSubjectItemView.findViewById(R.id.tv_title);
                    // A blank subject title leaves the block's title at its layout default.
                    if (titleView != null && !TextUtils.isEmpty(subject.title)) {
                        // 关联作品单标题
                        titleView.setText(
                                getString(R.string.tv_book_detail_activity_related_subject,
                                        subject.title));
                    }
                    TextView moreView = (TextView) relatedSubjectItemView.findViewById(
                            R.id.tv_more);
                    if (moreView != null) {
                        // 更多
                        moreView.setVisibility(View.VISIBLE);
                        moreView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // subject is final so the "more" listener opens the subject this
                                // block was built for.
                                presenter.openSubject(subject);
                            }
                        });
                    }
                    LinearLayout bookListView =
                            (LinearLayout) relatedSubjectItemView.findViewById(R.id.ll_book);
                    if (bookListView != null) {
                        // 显示关联作品单书籍列表
                        bookListView.removeAllViews();
                        for (int r = 0; r < subject.books.size(); r++) {
                            final RelatedSubjectBook book = subject.books.get(r);
                            if (book != null) {
                                View bookItem = createRelatedBookItem(book.coverUrl, book.name);
                                if (bookItem != null) {
                                    bookItem.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Subject books open with source (12, "3").
                                            // createRelatedBookList uses "1" and "2", so the
                                            // sub-value tells the three origins apart.
                                            presenter.openBookDetail(book.id,
                                                    new BookDetailSource(12, "3"));
                                        }
                                    });
                                    bookListView.addView(bookItem);
                                }
                            }
                        }
                    }
                    relatedSubjectLayout.addView(relatedSubjectItemView);
                }
            }
        }
    }

    @Override
    public void showRelatedBooks(RelatedBookWrap books) {
        // A null wrapper hides the section. Otherwise the same-author list is added before the
        // same-category list. Either one is left out when createRelatedBookList returns null for
        // an empty list.
        if (books == null) {
            if (relatedBookLayout != null) {
                relatedBookLayout.setVisibility(View.GONE);
            }
        } else {
            if (relatedBookLayout != null) {
                relatedBookLayout.setVisibility(View.VISIBLE);
                relatedBookLayout.removeAllViews();
                View authorBooksView = createRelatedBookList(books.sameAuthor,
                        R.string.tv_related_book_activity_title_author_other_book);
                if (authorBooksView != null) {
                    // 作者的其他书
                    relatedBookLayout.addView(authorBooksView);
                }
                View categoryBooksView = createRelatedBookList(books.sameCat,
                        R.string.tv_related_book_activity_title_same_category_book);
                if (categoryBooksView != null) {
                    // 同类书
                    relatedBookLayout.addView(categoryBooksView);
                }
            }
        }
    }

    @Override
    public void showFreeInfo(FreeInfo freeInfo) {
        // Requires both the free info and the bottom read button. Each tick rebuilds the two-line
        // button text with the yellow background. onFinish restores the plain read label and the
        // red background.
        if (freeInfo != null && bottomReadView != null) {
            freeCountdown = new CountDownHelper(this, freeInfo,
                    new CountDownHelper.CountDownListener() {
                        @Override
                        public void onTick(long millisUntilFinished, String formatTime) {
                            String limitTime =
                                    getString(R.string.tv_book_detail_activity_time_limited,
                                            formatTime);
                            String bottomRead =
                                    getString(
                                            R.string.tv_book_detail_activity_time_limited_read)
                                            +
                                            "\n" + limitTime;
                            SpannableString spn = new SpannableString(bottomRead);
                            // The small style covers only the countdown part, found with indexOf
                            // on the second line. For example, a label of "Free read" and a limit
                            // text of "Left 01:02" give a span from 10 to 20.
                            int start = bottomRead.indexOf(limitTime);
                            int end = start + limitTime.length();
                            spn.setSpan(new TextAppearanceSpan(BookDetailActivity.this,
                                    R.style.BookTimeLimitedSmallTextStyle), start, end,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            bottomReadView
                                    .setText(spn,
                                            TextView.BufferType.SPANNABLE);
                            bottomReadView.setBackgroundResource(
                                    R.drawable.btn_yellow_round_rect_fill_selector);
                        }

                        @Override
                        public void onFinish() {
                            String bottomRead =
                                    getString(R.string.tv_book_detail_activity_read);
                            bottomReadView.setText(bottomRead);
                            bottomReadView.setBackgroundResource(
                                    R.drawable.btn_red_round_rect_fill_selector);
                        }
                    });
            // The countdown starts right away, and onDestroy cancels it.
            freeCountdown.start();
        }
    }

    /**
     * 添加书籍标签
     *
     * @param tags 书籍标签列表
     */
    private void addBookTags(List<BookTagBean> tags) {
        // An empty or null list returns before removeAllViews, so any tags already shown stay in
        // place.
        if (tags == null || tags.size() == 0) {
            return;
        }
        if (tagsLayout == null) {
            return;
        }
        tagsLayout.removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            final BookTagBean tag = tags.get(i);
            if (tag == null) {
                continue;
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins and padding are given in dp and converted to pixels, so spacing scales with
            // screen density.
            layoutParams.bottomMargin = DeviceUtils4.dipToPx(this, 12);
            layoutParams.rightMargin = DeviceUtils4.dipToPx(this, 10);

            TextView tagView = new TextView(this);
            tagView.setLayoutParams(layoutParams);
            tagView.setEllipsize(TextUtils.TruncateAt.END);
            tagView.setMaxLines(1);
            // Tags stay on one line, at most 270 dp wide, with an ellipsis at the end when longer.
            tagView.setMaxWidth(DeviceUtils4.dipToPx(this, 270));
            tagView.setPadding(DeviceUtils4.dipToPx(this, 13), DeviceUtils4.dipToPx(this, 5),
                    DeviceUtils4.dipToPx(this, 13), DeviceUtils4.dipToPx(this, 5));
            tagView.setTextColor(getResources().getColor(R.color.gray_8D8D8D));
            tagView.setBackgroundResource(R.drawable.shape_book_tag_bg);
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tagView.setText(tag.display);

            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tag click opens a tag-type hot search that carries the tag's id and name,
                    // not its display text.
                    HotSearch hotSearch = new HotSearch();
                    hotSearch.type = SearchParam.SEARCH_TYPE_TAG;
                    hotSearch.id = tag.id;
                    hotSearch.name = tag.tagName;
                    presenter.openHotSearch(hotSearch);
                }
            });
            tagsLayout.addView(tagView);
        }
    }

    /**
     * 刷新书架状态
     */
    private void refreshBookshelfState() {
        // The shelf lookup runs on the QueueThreadPool, off the UI thread. Only the button update
        // is posted back. A null shelf record for bookId means the book is not on the shelf.
        QueueThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final boolean notOnShelf = BookshelfManager.getInstance(
                        BaseApplication.getInstance()).getShelfRecord(bookId) == null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateAddToShelfButton(notOnShelf);
                    }
                });
            }
        });
    }

    /**
     * 修改按钮
     *
     * @param notOnShelf 书籍是否未加入书架
     */
    private void updateAddToShelfButton(boolean notOnShelf) {
        // true gives the red, enabled "add" button. false gives the gray, disabled "added" button,
        // so a second add cannot be clicked.
        int color = getResources().getColor(R.color.global_theme_red);
        String button = getString(R.string.tv_book_detail_activity_add_to_bookshelf);
        if (!notOnShelf) {
            color = getResources().getColor(R.color.gray_8D8D8D);
            button = getString(R.string.tv_book_detail_activity_added_to_bookshelf);
        }
        if (addToBookshelfView != null) {
            addToBookshelfView.setTextColor(color);
            addToBookshelfView.setText(button);
            addToBookshelfView.setEnabled(notOnShelf);
        }
    }

    private void toggleDescription() {
        // Does nothing if either view is gone.
        if (descriptionView == null || expandDescriptionLayout == null) {
            return;
        }
        // Collapsing clamps back to three lines and shows the hint. Expanding lifts the limit with
        // Integer.MAX_VALUE, hides the hint and reports an event. The flag flips only after the
        // views are updated.
        if (descriptionExpanded) {
            descriptionView.setMaxLines(3);
            expandDescriptionLayout.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setMaxLines(Integer.MAX_VALUE);
            expandDescriptionLayout.setVisibility(View.GONE);
            StatReporter.reportEventPair(this, "Click", "name", "detail5");
        }
        descriptionExpanded = !descriptionExpanded;
    }

    /**
     * 构造相关书籍列表。
     *
     * @param relatedBooks 相关书籍
     * @param titleResId   title resId
     * @return view
     */
    private View createRelatedBookList(final List<RelatedBook> relatedBooks, final int titleResId) {
        // Returns null for an empty list or a failed inflate. showRelatedBooks skips a null
        // result, so empty groups add nothing.
        if (relatedBooks == null || relatedBooks.size() == 0) {
            return null;
        }

        View relatedBooksView =
                LayoutInflater.from(this).inflate(R.layout.item_book_detail_related_book,
                        null);
        if (relatedBooksView == null) {
            return null;
        }
        TextView titleView =
                (TextView) relatedBooksView.findViewById(R.id.tv_title);
        // A title id of 0 or less leaves the layout's title text as it is.
        if (titleView != null && titleResId > 0) {
            titleView.setText(getString(titleResId));
        }
        LinearLayout bookListView =
                (LinearLayout) relatedBooksView.findViewById(R.id.ll_book);
        if (bookListView != null) {
            bookListView.removeAllViews();
            for (int i = 0; i < relatedBooks.size(); i++) {
                final RelatedBook book = relatedBooks.get(i);
                if (book != null) {
                    View bookItem = createRelatedBookItem(book.coverUrl, book.name);
                    if (bookItem != null) {
                        bookItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The source sub-value is chosen by the title resource: "1" for
                                // the author's other books and "2" for same-category books. Any
                                // other title id makes the click do nothing.
                                if (titleResId
                                        == R.string.tv_related_book_activity_title_author_other_book) {
                                    presenter.openBookDetail(book.id, new BookDetailSource(12, "1"));
                                } else if (titleResId
                                        == R.string
                                        .tv_related_book_activity_title_same_category_book) {
                                    presenter.openBookDetail(book.id, new BookDetailSource(12, "2"));
                                }
                            }
                        });
                        bookListView.addView(bookItem);
                    }
                }
            }
        }
        return relatedBooksView;
    }

    /**
     * 创建相关书籍item
     *
     * @param coverUrl 封面url
     * @param bookName 书名
     * @return view
     */
    private View createRelatedBookItem(String coverUrl, String bookName) {
        // The cover always goes through BookCoverUtils. The name is set only when non-empty;
        // otherwise the layout's default text stays.
        View itemView = LayoutInflater.from(this).inflate(R.layout.item_related_book, null);
        RoundRectImageView coverView = (RoundRectImageView) itemView.findViewById(
                R.id.iv_cover_picture);
        if (coverView != null) {
            BookCoverUtils.loadBookCover(this, coverView, coverUrl);
        }
        TextView bookNameView = (TextView) itemView.findViewById(R.id.tv_book_name);
        if (bookNameView != null && !TextUtils.isEmpty(bookName)) {
            bookNameView.setText(bookName);
        }
        return itemView;
    }

    /**
     * 构造“阅读全部评论”的view
     *
     * @return view
     */
    private TextView createReadAllCommentView() {
        // LinearLayout params of full width and 48 dp height, since the view is added to
        // commentsLayout.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils4.dipToPx(this, 48));
        TextView readAllView = new TextView(this);
        readAllView.setLayoutParams(layoutParams);
        readAllView.setMaxLines(1);
        readAllView.setGravity(Gravity.CENTER);
        readAllView.setEllipsize(TextUtils.TruncateAt.END);
        readAllView.setTextColor(ContextCompat.getColor(this, R.color.gray_8D8D8D));
        readAllView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        readAllView.setText(getString(R.string.tv_book_detail_activity_read_all_comment));
        readAllView.setBackgroundResource(R.drawable.btn_white_rect_fill_selector);
        return readAllView;
    }

    private void toggleMorePopup() {

        // A showing popup is dismissed. Otherwise the popup is built once, on first use, and
        // reused for every later open.
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        } else {

            if (morePopup == null) {
                View view = LayoutInflater.from(this)
                        .inflate(R.layout.dialog_book_detail_more, null);
                // The popup fills the screen in both directions. All five clickable ids are wired
                // to this activity's onClick.
                morePopup = new PopupWindow(view);
                morePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                morePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                view.findViewById(R.id.popup_main).setOnClickListener(this);
                view.findViewById(R.id.ll_download).setOnClickListener(this);
                view.findViewById(R.id.ll_search).setOnClickListener(this);
                view.findViewById(R.id.ll_bookstore).setOnClickListener(this);
                view.findViewById(R.id.ll_bookshelf).setOnClickListener(this);
            }

            // Recomputed on every open, so the discount tag follows presenter.isLoading() at that
            // moment.
            morePopup.getContentView().findViewById(R.id.tv_discount)
                    .setVisibility(presenter.isLoading() ? View.VISIBLE : View.GONE);

            // 按系统版本选择显示方式
            if (DeviceUtils4.getSdkInt() <= 23) {
                // On SDK 23 and below, the popup drops from moreButton with a vertical offset
                // equal to minus the button's bottom. For example, a bottom of 120 px moves it up
                // 120 px. Newer versions place it at (0, 0) with no gravity.
                morePopup.showAsDropDown(moreButton, 0, -moreButton.getBottom());
            } else {
                morePopup.showAtLocation(moreButton, 0, 0, 0);
            }
            // Reported only when the popup is opened, not when it is closed.
            StatReporter
                    .reportEventPair(this, "Click", "name", "detail10");
        }
    }

    /**
     * 设置滚动视图可见性
     *
     * @param visible true 可见，false 不可见。
     */
    private void setScrollViewVisible(boolean visible) {
        if (scrollView != null) {
            // INVISIBLE keeps the scroll view's space in the layout, while the bottom bar uses
            // GONE and gives up its space.
            scrollView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 设置底部条可见性
     *
     * @param visible true 可见，false 不可见。
     */
    private void setBottomBarVisible(boolean visible) {
        if (bottomReadBarLayout != null) {
            bottomReadBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 裁剪背景图并做模糊
     */
    private void loadBlurBackground(final String url) {
        // Glide.with(this) ties the load to this activity and loads the bitmap at its original
        // size. The result is cropped, blurred and overlaid in that order. If any step throws, the
        // error is logged and the background is left unchanged. A successful result fades in from
        // alpha 0 to 1 over 1500 ms.
        Glide.with(this).load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(SimpleTarget.SIZE_ORIGINAL, SimpleTarget
                        .SIZE_ORIGINAL) {
                    @Override
                    public void onResourceReady(final Bitmap resource,
                                                GlideAnimation<? super Bitmap> transition) {
                        if (resource != null) {
                            Bitmap blurredBitmap = null;
                            try {
                                // 剪裁
                                Bitmap cropBitmap = cropToBackground(resource);
                                // 高斯模糊
                                blurredBitmap = blurBitmap(cropBitmap);
                                // 叠加渐变
                                blurredBitmap = applyGradientOverlay(blurredBitmap);
                            } catch (Exception e) {
                                DebugLog.error(TAG, "getBlurBitmap failed: " + e.getMessage());
                                e.printStackTrace();
                            }
                            if (blurredBitmap != null) {
                                // 设置背景
                                blurBackgroundView.setImageBitmap(blurredBitmap);
                                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(blurBackgroundView, "alpha", 0, 1);
                                alphaAnim.setDuration(1500);
                                alphaAnim.start();
                            }
                        }
                    }
                });
    }

    /**
     * 裁剪至背景尺寸，同时保证完全覆盖背景视图。
     *
     * @param inputBitmap 输入位图
     * @return bitmap
     */
    private Bitmap cropToBackground(Bitmap inputBitmap) {
        Bitmap result = null;
        if (inputBitmap != null && blurBackgroundView != null) {
            // The larger of the two ratios is used, so the scaled image covers the view in both
            // directions. Example: a 300x400 bitmap and a 1080x900 view give ratios 3.6 and 2.25.
            // Scale 3.6 yields 1080x1440, and the top-left 1080x900 is kept. A zero view size
            // makes createBitmap throw, and loadBlurBackground catches that.
            int inputWidth = inputBitmap.getWidth();
            int inputHeight = inputBitmap.getHeight();
            int viewWidth = blurBackgroundView.getWidth();
            int viewHeight = blurBackgroundView.getHeight();
            // 缩放原图至恰好覆盖背景视图
            float widthRatio = viewWidth / (float) inputWidth;
            float heightRatio = viewHeight / (float) inputHeight;
            float scale;
            if (widthRatio > heightRatio) {
                scale = widthRatio;
            } else {
                scale = heightRatio;
            }
            // 以缩放后的背景尺寸裁剪位图
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.postScale(scale, scale);
            Bitmap scaledBitmap = Bitmap.createBitmap(inputBitmap, 0, 0, inputWidth, inputHeight,
                    scaleMatrix, false);
            // The crop starts at (0, 0), so the top-left of the scaled image is kept and any extra
            // at the right or bottom is dropped.
            result = Bitmap.createBitmap(scaledBitmap, 0, 0, viewWidth, viewHeight, null, false);
        }
        return result;
    }

    /**
     * 模糊位图
     *
     * @param inputBitmap 输入位图
     * @return 模糊后的位图
     */
    private Bitmap blurBitmap(Bitmap inputBitmap) {
        if (inputBitmap == null) {
            return null;
        }
        // Drawing the image into a bitmap 20 times smaller makes the blur cheap and wider. For
        // example, 1080x900 becomes 54x45, and the canvas scale of 1/20 fits the whole input into
        // it with bitmap filtering. A side shorter than 20 px rounds to 0, and createBitmap
        // throws. loadBlurBackground catches that.
        float scaleFactor = 20;
        float radius = 20;
        Bitmap overlay = Bitmap.createBitmap((int) (inputBitmap.getWidth() / scaleFactor),
                (int) (inputBitmap.getHeight() / scaleFactor), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(inputBitmap, 0, 0, paint);
        return BitmapUtils.blurBitmap(this, overlay, (int) radius);
    }

    /**
     * 应用渐变色覆盖
     *
     * @param inputBitmap 输入位图
     * @return 应用后的位图
     */
    private Bitmap applyGradientOverlay(Bitmap inputBitmap) {
        Bitmap result = null;
        if (inputBitmap != null) {
            // A mutable ARGB_8888 copy, so the gradient can be drawn onto it.
            result = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(result);
            // 半透明遮罩
            int[] colors = new int[127];
            int j = 0;
            for (int i = 128; i < 255; i++, j++) {
                // 设置渐变色
                colors[j] = Color.argb(i, 255, 255, 255);
            }
            // With null positions the stops are spaced evenly from top to bottom. The overlay goes
            // from half-transparent white at the top to nearly opaque white at the bottom. The
            // gradient spans the full height, so MIRROR tiling never appears inside the rect.
            LinearGradient linearGradient = new LinearGradient(0, 0, 0, inputBitmap.getHeight(),
                    colors,
                    null, Shader.TileMode.MIRROR);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(linearGradient);
            canvas.drawRect(new Rect(0, 0, inputBitmap.getWidth(), inputBitmap.getHeight()),
                    paint);
        }
        return result;
    }

    /**
     * 更新导航栏样式
     *
     * @param isScrollOver true 滚动超过导航栏高度，false 未超过。
     */
    private void updateNavigationStyle(boolean isScrollOver) {
        // Nothing changes unless all six views are present. Scrolled past the bar: white icons,
        // the book name as title, and red behind both the bar and the status strip. Otherwise:
        // black icons, no title and a transparent background.
        if (returnButton != null && titleView != null && shareButton != null && moreButton
                != null && blankView != null && navigationBarLayout != null) {
            returnButton.setImageResource(
                    isScrollOver ? R.mipmap.globar_return : R.mipmap.global_black_return);
            titleView.setText(isScrollOver ? bookName : "");
            shareButton.setImageResource(
                    isScrollOver ? R.mipmap.bookdetail_share_white : R.mipmap
                            .bookdetail_share_black);
            moreButton.setImageResource(isScrollOver ? R.mipmap.global_nav_more_white :
                    R.mipmap.global_nav_more_black);
            blankView.setBackgroundColor(isScrollOver ? ContextCompat.getColor(this, R.color
                    .global_theme_red) : ContextCompat.getColor(this, R.color
                    .transparent));
            navigationBarLayout.setBackgroundColor(isScrollOver ? ContextCompat.getColor(this, R
                    .color
                    .global_theme_red) : ContextCompat.getColor(this, R.color
                    .transparent));
        }
    }

    /**
     * 设置导航栏透明度
     *
     * @param alpha 透明度
     */
    private void setNavigationAlpha(float alpha) {
        if (navigationBarLayout != null && blankView != null) {
            // The bar and the status strip get the same alpha so they fade as one.
            navigationBarLayout.setAlpha(alpha);
            blankView.setAlpha(alpha);
        }
    }

    //重新加载事件
    private LoadingStatusView.OnReLoadListener reloadListener
            = new LoadingStatusView.OnReLoadListener() {
        @Override
        public void onReLoad() {
            // Restarts the full load through the presenter.
            presenter.initData();
        }
    };

    //滚动事件
    private com.zaldeto.baselib.widget.ScrollView.OnScrollListener scrollListener
            = new com.zaldeto.baselib.widget.ScrollView.OnScrollListener() {
        @Override
        public void onScroll(int y) {
            // maxY is the navigation bar height in pixels. With maxY 144: y=100 keeps the
            // transparent style at alpha 1. y=144 switches to red at alpha 0. y=216 gives alpha
            // 0.5, and y=288 or more gives alpha 1. Once past one bar height, the red bar fades in
            // over the next bar height.
            scrollY = y;
            final float maxY = getResources().getDimension(R.dimen.activity_navigation_bar_height);
            if (y >= maxY) {
                updateNavigationStyle(true);
            } else {
                updateNavigationStyle(false);
            }
            if (y >= maxY && y <= maxY * 2) {
                setNavigationAlpha((y - maxY) / maxY);
            } else {
                setNavigationAlpha(1);
            }
        }
    };

    /**
     * 覆盖父类方法，以bookId作为页面name
     *
     * @return 页面name
     */
    @Override
    protected String getPageName() {
        // Uses bookId as the page name when it is non-empty, and otherwise falls back to the base
        // class name.
        return TextUtils.isEmpty(bookId) ? super.getPageName() : bookId;
    }

    /**
     * back键点击
     */
    @Override
    public void onBackPressed() {
        // The return button also calls this method, so its clicks are counted in the same back
        // event.
        super.onBackPressed();
        // 统计
        StatReporter
                .reportEventPair(this, "Click", "name", "detail15");
    }

}
