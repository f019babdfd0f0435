/*
 * Shows the screen reached after the last chapter of a book: a status line, comment, share and
 * reward actions, and a pager that mixes one recommended book not already on the shelf with cards
 * built from a list of user entries. onCreate reads the intent extras, advances a per-book
 * rotation counter kept in a local store, and builds the fixed views. It then either completes a
 * partial book record over the network first or goes straight to loadRecommendations. That method
 * starts two independent loads; each callback sets its own done flag, and the one that finishes
 * second calls refreshPages, which fills pageViews, the list the shared pagerAdapter reads. Two
 * broadcast receivers react to login and to the profile-info screen closing, which can rerun the
 * loads; onDestroy unregisters them and closes the store.
 */
package com.zaldeto.reader.bookshelf.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.RoundRectImageView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.bean.NovelRecord;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.bookshelf.dao.EndpageDataDAO;
import com.zaldeto.reader.bookshelf.chapter.item.EndpageData;
import com.zaldeto.reader.bookshelf.chapter.EndpageLoader;
import com.zaldeto.reader.bookshelf.mapping.EndpageRecommend;
import com.zaldeto.reader.bookshelf.receiver.ImproveInfoReceiver;
import com.zaldeto.reader.bookstore.api.BookstoreApi;
import com.zaldeto.reader.bookstore.mapping.bookdetail.BookIntroductionParam;
import com.zaldeto.reader.bookstore.mapping.bookdetail.BookIntroductionResult;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendReason;
import com.zaldeto.reader.bookstore.ui.activity.BookDetailActivity;
import com.zaldeto.reader.bookstore.ui.childview.RewardDialog;
import com.zaldeto.reader.bookstore.ui.comment.ShareDialog;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.MainActivity;
import com.zaldeto.reader.common.tabconst.TabConstants;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.callback.ResultCallback;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.helper.BookCoverUtils;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.me.mapping.dynamic.DynamicData;
import com.zaldeto.reader.me.mapping.dynamic.DynamicListResult;
import com.zaldeto.reader.me.mapping.dynamic.PhotoOrVoiceData;
import com.zaldeto.reader.me.task.TaskHandler;
import com.zaldeto.reader.me.ui.activity.LoginActivity;
import com.zaldeto.reader.me.ui.activity.RecommendFriendListActivity;
import com.zaldeto.reader.me.ui.childview.ImproveInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the click listener for the fixed buttons and for every field on the recommend page, and
 * as the improve-info listener so that closing that screen can rebuild the pages.
 */
public class EndpageActivity extends BaseToolbarFragmentActivity implements View.OnClickListener, ImproveInfoReceiver.ImproveInfoListener {

    /**
     * Extra keys shared by start and onCreate; both sides must use these same constants or the
     * values arrive as defaults.
     */
    private static final String EXTRA_NOVEL_RECORD = "INTENT_NOVELRECORD";
    private static final String EXTRA_LAST_CHAPTER_COMMENT_COUNT = "INTENT_LASTCHAPTER_COMMENTCOUNT";
    private static final String EXTRA_LAST_CHAPTER_ID = "INTENT_LASTCHAPTERID";
    private static final String EXTRA_LAST_CHAPTER_TITLE = "INTENT_LASTCHAPTER_TITLE";
    private static final String EXTRA_BOOK_STATUS = "INTENT_BOOKSTATUS";

    private NovelRecord novelRecord;
    /**
     * Defaults to 1 when the extra is absent; initViews tests 2 for the status text and 1 for the
     * reward label.
     */
    private int bookStatus;
    /**
     * The badge over the comment button is drawn only when this is above zero.
     */
    private int lastChapterCommentCount;
    private String lastChapterId;
    private String lastChapterTitle;
    private String bookId;
    private String bookName;
    /**
     * Starts at -1 so that the increment in onCreate gives 0 when no stored row exists;
     * loadRecommendations later overwrites it with the wrapped value.
     */
    private int recommendIndex = -1;

    /**
     * Stays null unless a recommendation load succeeds with at least one book not on the shelf;
     * the recommend page and its click handlers all read it.
     */
    private EndpageRecommend recommendedBook;
    /**
     * Cleared at the start of each load so a result from an earlier load is not shown when the new
     * friend load fails or is skipped.
     */
    private DynamicListResult dynamicListResult;

    /**
     * Join flags for the two loads: the callback that sets its flag second sees the other already
     * true and builds the pages. Neither flag is set back to false, so on a reload each callback
     * rebuilds the pages as soon as it finishes.
     */
    private boolean dynamicLoaded = false;
    private boolean recommendLoaded = false;

    /**
     * Rebuilt from scratch by refreshPages and read by pagerAdapter by position.
     */
    private List<View> pageViews = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * Keeps the page-selected event to one report per activity instance, however many page
     * listeners are attached.
     */
    private boolean pageTrackSent = false;
    private LoginReceiver loginReceiver;
    /**
     * Snapshot of the gender match taken when loading starts; onImproveInfoClosed compares the
     * current value against it to decide whether to reload.
     */
    private boolean genderMatchedAtLoad;
    private ImproveInfoReceiver improveInfoReceiver;
    private EndpageDataDAO endpageStore;
    /**
     * Created while the activity is constructed, so posted work runs on that thread; LoginReceiver
     * uses it for a delayed start.
     */
    private Handler handler = new Handler();

    /**
     * Entry point for opening this screen; the record travels as a Parcelable and is read back
     * with getParcelableExtra.
     */
    public static void start(Context context, NovelRecord novelRecord, int bookStatus, int lastChapterCommentCount, String lastChapterId, String lastChapterTitle) {
        Intent intent = new Intent(context, EndpageActivity.class);
        intent.putExtra(EXTRA_NOVEL_RECORD, novelRecord);
        intent.putExtra(EXTRA_LAST_CHAPTER_COMMENT_COUNT, lastChapterCommentCount);
        intent.putExtra(EXTRA_LAST_CHAPTER_ID, lastChapterId);
        intent.putExtra(EXTRA_LAST_CHAPTER_TITLE, lastChapterTitle);
        intent.putExtra(EXTRA_BOOK_STATUS, bookStatus);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Opened before anything else because onCreate reads and writes the rotation counter right
        // away; onDestroy closes it.
        endpageStore = new EndpageDataDAO(this);

        novelRecord = getIntent().getParcelableExtra(EXTRA_NOVEL_RECORD);
        EndpageData record = null;
        // With no record, or a record with an empty bid, no row is read or written and the
        // increment below yields 0.
        if (novelRecord != null) {
            bookId = novelRecord.getBid();
            bookName = novelRecord.getBookName();
            if (!TextUtils.isEmpty(bookId)) {
                record = endpageStore.findEndpageByBookId(bookId);
                if (record != null) {
                    recommendIndex = record.recommendIndex;
                }
            }
        }

        // The stored index defaults to -1, so the first visit uses 0. Each visit stores the next
        // value, which rotates the recommendation. For example, stored 2 gives 3 this time; with 3
        // candidates, loadRecommendations wraps that to 0. The stored value is never wrapped, only
        // the copy used for picking.
        recommendIndex++;
        // A first visit inserts a row and later visits update it, so each book id keeps a single
        // stored counter.
        if (!TextUtils.isEmpty(bookId)) {
            if (record == null) {
                record = new EndpageData();
                record.bookId = bookId;
                record.recommendIndex = recommendIndex;
                endpageStore.insertEndpage(record);
            } else {
                record.recommendIndex = recommendIndex;
                endpageStore.updateEndpage(record);
            }
        }

        // A missing status extra falls back to 1, and a missing comment count to 0, which hides
        // the badge.
        bookStatus = getIntent().getIntExtra(EXTRA_BOOK_STATUS, 1);
        lastChapterCommentCount = getIntent().getIntExtra(EXTRA_LAST_CHAPTER_COMMENT_COUNT, 0);
        lastChapterId = getIntent().getStringExtra(EXTRA_LAST_CHAPTER_ID);
        lastChapterTitle = getIntent().getStringExtra(EXTRA_LAST_CHAPTER_TITLE);

        // The extras are read before super.onCreate and initViews so that bookStatus and
        // lastChapterCommentCount are already set when the views that use them are built.
        super.onCreate(savedInstanceState);

        initViews();

        // An incomplete record is filled in over the network first, and recommendations load only
        // after that succeeds; on failure the pager is hidden and no recommendation load runs.
        if (NovelRecord.isIncomplete(novelRecord)) {
            fetchBookIntroduction();
        } else {
            loadRecommendations();
        }

        // Both receivers are registered here and unregistered in onDestroy; the login action
        // string must match the one passed to LoginActivity in onNearbyItemClick.
        loginReceiver = new LoginReceiver();
        this.registerReceiver(loginReceiver, new IntentFilter("ACTION_ENDPAGE_LOGIN"));

        improveInfoReceiver = new ImproveInfoReceiver(this);
        this.registerReceiver(improveInfoReceiver, ImproveInfoReceiver.createEndPageFilter());
    }

    /**
     * Requests introduction details for bookId. On success the details are merged into
     * novelRecord, the shelf copy is updated, and loadRecommendations runs. A null result, null
     * data or null novelRecord ends the chain with nothing loaded and the pager left as it is.
     */
    private void fetchBookIntroduction() {
        BookIntroductionParam param = new BookIntroductionParam();
        param.id = bookId;
        param._cs = 0x11;

        BookstoreApi.getBookIntroduction(new HttpResponseListener<>(BookIntroductionResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object obj) {
                handleIntroduction((BookIntroductionResult) obj);
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult failedResult) {
                // With no completed record there is nothing to recommend from, so the pager is
                // hidden.
                viewPager.setVisibility(View.GONE);
            }

            public void handleIntroduction(BookIntroductionResult result) {
                if (result != null && result.dataJson != null) {
                    if (novelRecord != null) {
                        novelRecord = NovelRecord.copyIntroductionDetails(result.dataJson, novelRecord);
                        BookshelfManager.getInstance(EndpageActivity.this).updateRecord(novelRecord);
                        loadRecommendations();
                    }
                }
            }
        }), this, param);
    }

    /**
     * Sets the title and a subtitle that opens the bookstore tab, wires the fixed buttons, places
     * the comment badge, and prepares the pager that refreshPages fills later.
     */
    @Override
    public void initViews() {
        setTitle(getString(R.string.title_endpage));
        setSubTitle(getString(R.string.subtitle_endpage));
        getSubTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.start(EndpageActivity.this, TabConstants.TAB_ID_BOOKSTORE);
            }
        });


        // Only status 2 selects the first status string; 1 and any other value select the second.
        if (bookStatus == 2) {
            ((TextView) findViewById(R.id.tv_book_status)).setText(getString(R.string.tv_endpage_bookstatus_1));
        } else {
            ((TextView) findViewById(R.id.tv_book_status)).setText(getString(R.string.tv_endpage_bookstatus_0));
        }

        final RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.rl_top);
        final TextView commentView = (TextView) findViewById(R.id.tv_comment);
        commentView.setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
        TextView rewardView = (TextView) findViewById(R.id.tv_reward);
        rewardView.setOnClickListener(this);

        // The reward label uses a different test from the status text, so for example status 3
        // gets the second status string together with the finish reward label.
        if (bookStatus == 1) {
            rewardView.setText(R.string.tv_endpage_reward);
        } else {
            rewardView.setText(R.string.tv_endpage_reward_finish);
        }

        // The badge is positioned after layout: the two nested posts wait until the top layout and
        // the comment button have been measured, so getLocationInWindow and getWidth return real
        // values.
        if (lastChapterCommentCount > 0) {
            topLayout.post(new Runnable() {
                public void run() {
                    commentView.post(new Runnable() {
                        public void run() {
                            int[] location = new int[2];
                            commentView.getLocationInWindow(location);
                            int[] parentLocation = new int[2];
                            topLayout.getLocationInWindow(parentLocation);
                            Drawable drawable = ContextCompat.getDrawable(EndpageActivity.this, R.mipmap.read_chapter_comments);
                            int height = EndpageActivity.this.getResources().getDimensionPixelOffset(R.dimen.dp_14);

                            // Offsets are made relative to topLayout. Example: comment view at x
                            // 300 with width 100, icon minimum width 40, parent at x 0 gives 300 +
                            // 50 + 15 - 0 = 365; view at y 500, icon minimum height 40, parent at
                            // y 400, height 42 gives 500 + 5 - 400 - 42 = 63.
                            int commentLeft = location[0] + commentView.getWidth() / 2 + drawable.getMinimumWidth() * 3 / 8 - parentLocation[0];
                            int commentTop = location[1] + drawable.getMinimumHeight() / 8 - parentLocation[1] - height;

                            TextView commentTextView = new TextView(EndpageActivity.this);
                            commentTextView.setText(String.valueOf(lastChapterCommentCount));
                            commentTextView.setMaxLines(1);
                            commentTextView.setGravity(Gravity.CENTER);
                            commentTextView.setTextSize(10);
                            commentTextView.setTextColor(ContextCompat.getColor(EndpageActivity.this, R.color.white_FFFFFF));
                            commentTextView.setEllipsize(TextUtils.TruncateAt.END);
                            commentTextView.setBackgroundResource(R.drawable.read_trailer_page_comments_tip);

                            // The badge is dp_34 wide and dp_14 tall; the same dp_14 height was
                            // subtracted above so the badge sits above the icon.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    EndpageActivity.this.getResources().getDimensionPixelOffset(R.dimen.dp_34),
                                    height);
                            params.setMargins(commentLeft, commentTop, 0, 0);
                            commentTextView.setLayoutParams(params);
                            topLayout.addView(commentTextView);
                        }
                    });

                }
            });
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // 8 dp between pages; an offscreen limit of 3 keeps up to three pages on each side
        // attached.
        viewPager.setPageMargin(DeviceUtils4.dipToPx(this, 8));
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void initData() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_endpage;
    }

    /**
     * Routes clicks by view id: comment opens chapter comments, share opens the share dialog,
     * reward needs a record and a login, and the recommend page fields open either reading or book
     * detail for recommendedBook.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_comment) {
            ChapterCommentActivity.start(this, bookId,
                    bookName, lastChapterId, lastChapterTitle,
                    new BookDetailSource(4, ""));
        } else if (v.getId() == R.id.tv_share) {
            new ShareDialog(this, "fromBook", "readend").showForRecord(novelRecord);
        } else if (v.getId() == R.id.tv_reward) {
            if (novelRecord != null) {
                // A user who is not logged in is sent to login instead of the reward dialog; the
                // dialog opens only for a logged-in user.
                if (!UserAccountManager.getInstance().isLoggedIn()) {
                    LoginActivity.startWithFrom(this, 25);
                } else {
                    RewardDialog rewardDialog = new RewardDialog(this, bookId, novelRecord.getBookName(), new BookDetailSource(5, ""));
                    rewardDialog.show();
                }
            }
        } else if (v.getId() == R.id.tv_startread) {
            // The recommend-page actions do nothing while recommendedBook is null.
            if (recommendedBook != null) {
                GenuineReadActivity.GenuineReadParams args = new GenuineReadActivity.GenuineReadParams();
                args.bookId = recommendedBook.id;
                args.bookName = recommendedBook.name;
                args.coverUrl = recommendedBook.coverUrl;
                args.authorName = recommendedBook.authorName;
                args.from = "end";
                args.extra = null;
                GenuineReadActivity.start(this, args);
            }
        } else if (v.getId() == R.id.iv_cover_picture
                || v.getId() == R.id.tv_recommend_name
                || v.getId() == R.id.tv_recommend_catalog
                || v.getId() == R.id.tv_recommend_author_name
                || v.getId() == R.id.tv_recommend_bookstatus
                || v.getId() == R.id.tv_recommend_words) {
            if (recommendedBook != null) {
                BookDetailActivity.start(this, recommendedBook.id, new BookDetailSource(17, recommendedBook.id));
            }
        }
    }

    /**
     * Starts the recommendation load and, when the user's gender matches, the friend-entry load.
     * Both sets of callbacks ignore results once the activity is finishing, and each one marks its
     * load done even on failure so the other can trigger refreshPages.
     */
    private void loadRecommendations() {
        dynamicListResult = null;
        EndpageLoader loader = new EndpageLoader();
        loader.loadEndpageRecommend(this.bookId, new ResultCallback<List<EndpageRecommend>>() {
            public void onSuccess(List<EndpageRecommend> data) {
                if (!isFinishing()) {
                    List<NovelRecord> books = BookshelfManager.getInstance(EndpageActivity.this).getRecords();
                    recommendedBook = null;
                    List<EndpageRecommend> notInBookshelfBooks = new ArrayList<>();
                    // Drops every recommendation whose id equals the bid of any record on the
                    // shelf; each candidate is compared against the whole shelf list.
                    for (EndpageRecommend endpageRecommend : data) {
                        boolean isInBookshelf = false;
                        for (NovelRecord novelRecord : books) {
                            if (novelRecord.getBid().equals(endpageRecommend.id)) {
                                isInBookshelf = true;
                                break;
                            }
                        }
                        if (!isInBookshelf) {
                            notInBookshelfBooks.add(endpageRecommend);
                        }
                    }
                    if (!notInBookshelfBooks.isEmpty()) {
                        // Wraps the counter into the candidate count and stores the wrapped value
                        // back in the field. Example: counter 4 with 3 candidates gives 1, so the
                        // second candidate is shown.
                        recommendIndex = recommendIndex % notInBookshelfBooks.size();
                        recommendedBook = notInBookshelfBooks.get(recommendIndex);
                    }
                    // Marked done even when every candidate was on the shelf; refreshPages then
                    // works with a null recommendedBook.
                    recommendLoaded = true;
                    if (dynamicLoaded) {
                        refreshPages();
                    }
                }
            }

            // A failed load still marks itself done so refreshPages is not held up waiting for it.
            public void onFailed(int code, String msg) {
                if (!isFinishing()) {
                    recommendLoaded = true;
                    if (dynamicLoaded) {
                        refreshPages();
                    }
                }
            }
        });

        this.genderMatchedAtLoad = UserAccountManager.getInstance().isGenderMatched();
        // When the gender does not match, no friend load runs and its flag is set at once, so the
        // recommendation callback alone triggers refreshPages.
        if (genderMatchedAtLoad) {
            loader.loadPhotoRecommendFriends(new ResultCallback<DynamicListResult>() {
                public void onSuccess(DynamicListResult data) {
                    if (!isFinishing()) {
                        dynamicListResult = data;
                        dynamicLoaded = true;
                        if (recommendLoaded) {
                            refreshPages();
                        }
                    }
                }

                public void onFailed(int code, String msg) {
                    if (!isFinishing()) {
                        dynamicLoaded = true;
                        if (recommendLoaded) {
                            refreshPages();
                        }
                    }
                }
            });
        } else {
            this.dynamicLoaded = true;
        }

    }

    /**
     * Rebuilds pageViews from the current results, picks the start page, resets the adapter and
     * attaches a page listener for reporting.
     */
    private void refreshPages() {
        // The pager position to open on.
        int startPage = 0;
        pageViews.clear();
        boolean hasPhotoPair = false;

        // Used only when the entry list exists and is non-empty; otherwise the pager shows at most
        // the recommend page.
        if (dynamicListResult != null
                && dynamicListResult.dataJson != null
                && dynamicListResult.dataJson.list != null
                && !dynamicListResult.dataJson.list.isEmpty()) {
            ArrayList<DynamicData> list = dynamicListResult.dataJson.list;
            // Without a recommendation, only entries of type 1 that have resources become pages;
            // the others are skipped.
            if (recommendedBook == null) {
                for (int i=0; i<list.size(); i++) {
                    if (list.get(i).type == 1
                            && list.get(i).resourceList != null
                            && !list.get(i).resourceList.isEmpty()) {
                        pageViews.add(createNearbyView(list.get(i)));
                    }
                }
            } else {
                int recommendPageIndex = 0;
                for (int i=0; i<list.size(); i++) {
                    // The recommend page goes in just before the entry at index size / 2 and
                    // becomes the start page. Example: 5 entries that all qualify place it after
                    // two cards, at position 2, out of 6 pages; with 1 entry it is inserted first.
                    if (i == list.size() / 2) {
                        pageViews.add(createRecommendView());
                        recommendPageIndex = pageViews.size() - 1;
                    }
                    if (list.get(i).type == 1 && list.get(i).resourceList != null && !list.get(i).resourceList.isEmpty()) {
                        pageViews.add(createNearbyView(list.get(i)));
                    }
                }
                startPage = recommendPageIndex;
            }
            // Set whenever the entry list is non-empty, even if no entry passed the type and
            // resource check.
            hasPhotoPair = true;

            StatReporter.reportEventPair(BaseApplication.getInstance(), "View", "name", "rosehint6");
        } else {
            if (recommendedBook != null) {
                pageViews.add(createRecommendView());
            } else {
                // With no entries and no recommendation there are no pages, so the pager is
                // hidden.
                viewPager.setVisibility(View.GONE);
            }
        }

        // Setting the adapter again makes the pager reread pageViews after the rebuild; each
        // refresh attaches another listener, and pageTrackSent keeps the report to one.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startPage);
        final boolean finalHasPhotoPair = hasPhotoPair;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Reports only when the pages came from the entry list, and only on the first page
            // selection.
            public void onPageSelected(int position) {
                if (finalHasPhotoPair) {
                    if (pageTrackSent == true) {
                        return;
                    } else {
                        StatReporter.reportEventPair(EndpageActivity.this, "View", "name", "rosehints6");
                        pageTrackSent = true;
                    }
                }
            }

            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds the page for recommendedBook and must only be called when it is non-null. The heading
     * compares it against novelRecord, and the card shows cover, name, category, author, status,
     * word count, up to two reasons, description and tags.
     */
    private View createRecommendView() {
        View recommendView = View.inflate(this, R.layout.layout_endpage_recommend, null);
        recommendView.findViewById(R.id.tv_startread).setOnClickListener(this);
        recommendView.findViewById(R.id.iv_cover_picture).setOnClickListener(this);
        recommendView.findViewById(R.id.tv_recommend_name).setOnClickListener(this);
        recommendView.findViewById(R.id.tv_recommend_catalog).setOnClickListener(this);
        recommendView.findViewById(R.id.tv_recommend_author_name).setOnClickListener(this);
        recommendView.findViewById(R.id.tv_recommend_bookstatus).setOnClickListener(this);
        recommendView.findViewById(R.id.tv_recommend_words).setOnClickListener(this);
        final TextView addButton = (TextView) recommendView.findViewById(R.id.tv_addtobookshelf);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add call returns whether the book was added; on success the button is
                // greyed, relabelled and disabled so the book cannot be added again from this
                // page.
                if (BookshelfManager.getInstance(EndpageActivity.this).addRecommendedBook(recommendedBook)) {
                    ToastUtils.showToast(ZaldeToApplication.getInstance(), getString(R.string.toast_book_detail_activity_add_to_bookshelf_success));
                    addButton.setTextColor(getResources().getColor(R.color.gray_8D8D8D));
                    addButton.setText(getString(R.string.tv_endpage_addtobookshelf_added));
                    addButton.setEnabled(false);

                    //每日任务
                    TaskHandler.ins().onAddBookshelf();

                    HashMap<String, String> properties = new HashMap<>();
                    // Falls back to -1 when there is no recommended book.
                    properties.put("bid", recommendedBook == null ? "-1" : recommendedBook.id);
                    StatReporter.reportEventMap(EndpageActivity.this, "UserShelf", properties);
                } else {
                    ToastUtils.showToast(ZaldeToApplication.getInstance(), getString(R.string.toast_book_detail_activity_add_to_bookshelf_failed));
                }
            }
        });

        TextView recommendTitle = (TextView) recommendView.findViewById(R.id.tv_recommend_title);
        // Same author picks the first heading; otherwise the same top category picks the second,
        // naming the shared category. Any other case picks the third, which names the finished
        // book's category.
        if (recommendedBook.authorName.equals(novelRecord.getAuthorName())) {
            recommendTitle.setText(getResources().getString(R.string.format_endpage_recommend_title1));
        } else if (recommendedBook.categoryName.equals(novelRecord.getTopCategoryName())) {
            recommendTitle.setText(getResources().getString(R.string.format_endpage_recommend_title2, recommendedBook.categoryName));
        } else if (!recommendedBook.categoryName.equals(novelRecord.getTopCategoryName())) {
            recommendTitle.setText(getResources().getString(R.string.format_endpage_recommend_title3, novelRecord.getTopCategoryName()));
        }

        RoundRectImageView coverView = (RoundRectImageView) recommendView.findViewById(R.id.iv_cover_picture);
        BookCoverUtils.loadBookCover(this, coverView, recommendedBook.coverUrl);

        TextView bookName = (TextView) recommendView.findViewById(R.id.tv_recommend_name);
        bookName.setText(recommendedBook.name);

        TextView category = (TextView) recommendView.findViewById(R.id.tv_recommend_catalog);
        category.setText(recommendedBook.categoryName);

        TextView authorName = (TextView) recommendView.findViewById(R.id.tv_recommend_author_name);
        authorName.setText(recommendedBook.authorName);

        // Status 1 shows serial, 2 shows finished, and any other value leaves the field empty.
        String status = "";
        if (recommendedBook.status == 1) {
            status = getString(R.string.tv_book_detail_activity_book_status_serial);
        } else if (recommendedBook.status == 2) {
            status = getString(R.string.tv_book_detail_activity_book_status_finish);
        }
        TextView bookStatus = (TextView) recommendView.findViewById(R.id.tv_recommend_bookstatus);
        bookStatus.setText(status);

        TextView words = (TextView) recommendView.findViewById(R.id.tv_recommend_words);
        words.setText(recommendedBook.words);

        // Joins at most the first two reasons, skipping empty ones, each followed by a full-width
        // comma, then cuts off the last comma. Example: reasons A, empty, B only cover indices 0
        // and 1, so the text becomes A.
        if (recommendedBook.commendReason != null && !recommendedBook.commendReason.isEmpty()) {
            StringBuilder reasonBuilder = new StringBuilder();
            int count = 2;
            for (int i = 0; i < count && i < recommendedBook.commendReason.size(); i++) {
                RecommendReason recommendReason = recommendedBook.commendReason.get(i);
                if (!TextUtils.isEmpty(recommendReason.reason)) {
                    reasonBuilder.append(recommendReason.reason)
                            .append("，");
                }
            }

            if (reasonBuilder.length() > 0) {
                TextView reason = (TextView) recommendView.findViewById(R.id.tv_recommend_reason);
                reason.setVisibility(View.VISIBLE);
                reason.setText(reasonBuilder.toString().substring(0, reasonBuilder.length() - 1));
            }
        }

        TextView descr = (TextView) recommendView.findViewById(R.id.tv_recommend_intro);
        descr.setText(recommendedBook.descr);

        // The tag scroll area is made visible only when the tag list is non-empty.
        if (recommendedBook.tagList != null && !recommendedBook.tagList.isEmpty()) {
            recommendView.findViewById(R.id.scroll_tag).setVisibility(View.VISIBLE);
            LinearLayout tagList = (LinearLayout) recommendView.findViewById(R.id.ll_tag);
            for (String tag : recommendedBook.tagList) {
            }
        }

        return recommendView;
    }

    /**
     * Builds one card from an entry: a title with the city or a generic title, a circular avatar
     * with a sex-based fallback, book, photo and voice counts, the text content, up to three
     * photos, and a click handler on the card.
     */
    private View createNearbyView(final DynamicData dynamicData) {
        View nearbyView = View.inflate(this, R.layout.layout_endpage_nearby, null);

        TextView nearbyTitle = (TextView) nearbyView.findViewById(R.id.tv_nearby_title);
        if (TextUtils.isEmpty(dynamicData.locationCity)) {
            nearbyTitle.setText(R.string.format_endpage_nearby_title2);
        } else {
            nearbyTitle.setText(getString(R.string.format_endpage_nearby_title, dynamicData.locationCity));
        }

        ImageView portrait = (ImageView) nearbyView.findViewById(R.id.iv_portrait);
        // A null image id is replaced with an empty string before it is used as the avatar source.
        if (dynamicData.imageid == null) {
            dynamicData.imageid = "";
        }
        ImageRequest request = new ImageRequest.Builder()
                .setSource(dynamicData.imageid)
                .setPlaceholder(R.color.gray_F0F0F0)
                .setErrorResId(dynamicData.sex == 1 ? R.mipmap.global_avatar_boy : R.mipmap.global_avatar_girl)
                .setTarget(portrait)
                .build();
        ImageLoader.getInstance().loadCircleImage(ZaldeToApplication.getInstance(), request);

        TextView nickName = (TextView) nearbyView.findViewById(R.id.tv_nearby_name);
        nickName.setText(dynamicData.nickname);

        TextView bookNum = (TextView) nearbyView.findViewById(R.id.tv_nearby_read_num);
        bookNum.setText(getString(R.string.format_endpage_nearby_read_num, dynamicData.bookCount));

        TextView photoNum = (TextView) nearbyView.findViewById(R.id.tv_nearby_photo_num);
        photoNum.setText(getString(R.string.format_endpage_nearby_photo_num, dynamicData.photoCount));

        TextView voiceNum = (TextView) nearbyView.findViewById(R.id.tv_nearby_voice_num);
        voiceNum.setText(getString(R.string.format_endpage_nearby_voice_num, dynamicData.voiceCount));

        TextView nearbyContent = (TextView) nearbyView.findViewById(R.id.tv_nearby_content);
        nearbyContent.setText(dynamicData.content);

        LinearLayout photoLayout = (LinearLayout) nearbyView.findViewById(R.id.ll_photo);
        ImageView photoView1 = (ImageView) nearbyView.findViewById(R.id.iv_photo_1);
        ImageView photoView2 = (ImageView) nearbyView.findViewById(R.id.iv_photo_2);
        ImageView photoView3 = (ImageView) nearbyView.findViewById(R.id.iv_photo_3);
        View divider12 = nearbyView.findViewById(R.id.divider_12);
        View divider23 = nearbyView.findViewById(R.id.divider_23);

        // Photos are shown only for type 1 entries with resources; for anything else the whole
        // photo row is hidden.
        if (dynamicData.resourceList != null && !dynamicData.resourceList.isEmpty() && dynamicData.type == 1) {
            for (int i = 0; i < dynamicData.resourceList.size(); i++) {
                PhotoOrVoiceData item = dynamicData.resourceList.get(i);
                if (item.url == null) {
                    dynamicData.imageid = "";
                }
                int color = R.color.gray_E4E9EB;
                ImageView photoView = null;
                // Resources 0 to 2 fill the three slots, each with its own placeholder and error
                // colour; the loop stops at the fourth resource.
                if (i == 0) {
                    color = R.color.gray_E4E9EB;
                    photoView = photoView1;
                } else if (i == 1) {
                    color = R.color.gray_F0EBE5;
                    photoView = photoView2;
                } else if (i == 2) {
                    color = R.color.gray_F3EEF2;
                    photoView = photoView3;
                } else {
                    break;
                }
                if (photoView != null) {
                    ImageLoader.getInstance().loadImage(ZaldeToApplication.getInstance(), new ImageRequest.Builder()
                            .setSource(item.url)
                            .setPlaceholder(color)
                            .setErrorResId(color)
                            .setTarget(photoView)
                            .build());
                }
            }
            // Unused slots are made invisible instead of removed, so the visible photos keep their
            // positions. Example: one resource hides slots 2 and 3 and both dividers, and two
            // resources hide slot 3 and the second divider.
            if (dynamicData.resourceList.size() < 2) {
                photoView2.setVisibility(View.INVISIBLE);
                photoView3.setVisibility(View.INVISIBLE);
                divider12.setVisibility(View.INVISIBLE);
                divider23.setVisibility(View.INVISIBLE);
            } else if (dynamicData.resourceList.size() < 3) {
                photoView3.setVisibility(View.INVISIBLE);
                divider23.setVisibility(View.INVISIBLE);
            }
        } else {
            photoLayout.setVisibility(View.GONE);
        }

        // The more button and the card root share one handler bound to this entry.
        View.OnClickListener clicker = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNearbyItemClick(dynamicData);
            }
        };

        nearbyView.findViewById(R.id.tv_more).setOnClickListener(clicker);
        nearbyView.findViewById(R.id.rl_root).setOnClickListener(clicker);

        return nearbyView;
    }

    /**
     * Reports the click, then sends the user to login, to the profile-info screen if sex is not
     * set, or to the friend list for this entry, taking the first of these that applies.
     */
    private void onNearbyItemClick(DynamicData dynamicData) {
        StatReporter.reportEventPair(this, "Click", "name", "rosehint6");

        if (!UserAccountManager.getInstance().isLoggedIn()) {
            // The action passed here is the one LoginReceiver listens for, so a completed login
            // continues to the profile-info check.
            LoginActivity.startWithFlagAndFrom(this, "ACTION_ENDPAGE_LOGIN", 4);
        } else if (!UserAccountManager.getInstance().isSexSet()) {
            ImproveInfoActivity.start(this, "ACTION_ENDPAGE");
        } else {
            RecommendFriendListActivity.startWithDynamicId(EndpageActivity.this, dynamicData.id, "");
        }
    }

    /**
     * Serves pages straight from pageViews, with each view acting as its own key. The size checks
     * skip positions that are no longer in the list after a rebuild shrinks it, and in that case
     * instantiateItem returns null.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        public int getCount() {
            return pageViews.size();
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            if (pageViews.size() > position) {
                container.removeView(pageViews.get(position));
            }
        }

        public Object instantiateItem(ViewGroup container, int position) {
            Object view = null;
            if (pageViews.size() > position) {
                container.addView(pageViews.get(position));
                view = pageViews.get(position);
            }
            return view;
        }
    };

    /**
     * Uses the recommended book id as the page name when there is one; otherwise the base name is
     * used.
     */
    @Override
    protected String getPageName() {
        if (recommendedBook != null && !TextUtils.isEmpty(recommendedBook.id)) {
            return recommendedBook.id;
        }
        return super.getPageName();
    }

    /**
     * After the login broadcast, waits 100 ms and opens the profile-info screen if sex is still
     * not set, carrying on the same gate as onNearbyItemClick.
     */
    public class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_ENDPAGE_LOGIN".equals(intent.getAction())) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!UserAccountManager.getInstance().isSexSet()) {
                            ImproveInfoActivity.start(EndpageActivity.this, "ACTION_ENDPAGE");
                        }
                    }
                }, 100);

            }
        }
    }

    @Override
    public void onImproveInfoOpened() {

    }

    @Override
    public void onImproveInfoClosed() {
        // Reloads only when the gender match result changed since the last load, since that
        // decides whether friend entries are fetched.
        if (genderMatchedAtLoad != UserAccountManager.getInstance().isGenderMatched()) {
            loadRecommendations();
        }
    }

    @Override
    protected void onDestroy() {
        // Each cleanup step has its own try so that an exception in one still lets the others and
        // super.onDestroy run; the exceptions are ignored.
        try {
            unregisterReceiver(loginReceiver);
        } catch (Exception e) {

        }
        try {
            unregisterReceiver(improveInfoReceiver);
        } catch (Exception e) {

        }

        try {
            endpageStore.close();
        } catch (Exception e) {}

        super.onDestroy();
    }
}
