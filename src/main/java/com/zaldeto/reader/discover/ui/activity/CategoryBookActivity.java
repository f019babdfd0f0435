/*
 * Shows a paged, filterable list of books for one category, with a header of filter labels
 * (sub-category, tag, status, price, word count) above the list and a drop-down menu of sibling
 * categories opened from the title. Launch extras are read first, then the cached category tree
 * from AppConfigStore resolves the sub-categories and tags that the header labels are built from;
 * a fresh tree is requested in the background and stored. Every filter change writes its field and
 * calls loadBooks, which builds a CategoryBookParam and sends the network result as a Message to
 * messageHandler, which fills the adapter and finishes the refresh layout. A scroll listener moves
 * the header at half speed and shows a compact summary bar of the chosen filters once the header
 * is nearly scrolled away.
 */
package com.zaldeto.reader.discover.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.baselib.widget.recyclerview.VerticalRecyclerView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.ui.activity.BookDetailActivity;
import com.zaldeto.reader.bookstore.ui.activity.SearchActivity;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseFragmentActivity;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.listener.ItemClickListener;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.discover.adapter.CategoryBookAdapter;
import com.zaldeto.reader.discover.api.DiscoverApi;
import com.zaldeto.reader.discover.mapping.discover.CategoryBook;
import com.zaldeto.reader.discover.mapping.discover.CategoryBookParam;
import com.zaldeto.reader.discover.mapping.discover.CategoryBookResult;
import com.zaldeto.reader.discover.mapping.discover.CategoryTag;
import com.zaldeto.reader.discover.mapping.discover.DiscoverCategory;
import com.zaldeto.reader.discover.mapping.discover.DiscoverCategoryParam;
import com.zaldeto.reader.discover.mapping.discover.DiscoverCategoryResult;
import com.zaldeto.reader.discover.mapping.discover.DiscoverCategoryWrap;
import com.zaldeto.reader.discover.ui.childview.ExpandableLabelContainer;
import com.zaldeto.reader.discover.ui.childview.LabelContainer;
import com.zaldeto.reader.discover.ui.childview.LabelLargeCategoryView;
import com.zaldeto.reader.discover.ui.childview.LabelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类下的书籍列表界面
 */
public class CategoryBookActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Log tag for the scroll diagnostics written in onScrolled.
     */
    public static final String TAG = "CategoryBookActivity";
    /**
     * 传递分类名称的Key
     */
    public static final String CATEGORY_NAME_KEY = "Category_Name";
    /**
     * 传递分类id相关的Key
     */
    public static final String CATEGORY_CLAZZ_KEY = "Category_Clazz";
    /**
     * The id stored under this key is read into both categoryId and largeCategoryId, and
     * selectCategoryById may later correct largeCategoryId to the parent of a sub-category.
     */
    public static final String CATEGORY_ID_KEY = "Category_Id";
    /**
     * When this extra or IS_FREE_KEY is absent, readIntentExtras stores 100 in its place, and
     * loadBooks turns 100 into null so no status or price filter is sent.
     */
    public static final String BOOK_STATUS_KEY = "Book_Status";
    public static final String IS_FREE_KEY = "Is_Free";

    /**
     * Carries the first-level category list; readIntentExtras reads it back as largeCategories,
     * which initData may replace from the cached category tree.
     */
    public static final String CATEGORY_LIST_KEY = "Category_List";
    public static final String CATEGORY_ALL_KEY = "Category_All";

    /**
     * Starting value of the three tag strings below until a status, price or word label is
     * clicked.
     */
    public static final String TAG_NULL = "TagNull";

    /**
     * 请求书籍成功
     */
    private static final int MSG_REFRESH_SUCCESS = 0;

    /**
     * 请求书籍失败
     */
    private static final int MSG_REFRESH_FAILED = 1;
    /**
     * 加载更多书籍成功
     */
    private static final int MSG_LOAD_MORE_SUCCESS = 2;

    /**
     * 加载更多书籍失败
     */
    private static final int MSG_LOAD_MORE_FAILED = 3;

    /**
     * The page size loadBooks requests; a list of at most this many books shows no "all loaded"
     * text.
     */
    private static final int PAGE_SIZE = 10;
    // ---### 视图组件
    /**
     * 返回按钮
     */
    private ImageButton backButton = null;

    /**
     * 标题
     */
    private TextView titleText = null;
    /**
     * 搜索按钮
     */
    private TextView searchText = null;
    /**
     * 加载状态视图
     */
    private LoadingStatusView loadingStatusView = null;
    /**
     * 刷新加载控件
     */
    private RefreshLayout refreshLayout = null;
    /**
     * 无数据时显示界面
     */
    private LinearLayout noDataLayout;
    /**
     * 书籍筛选列表的头部视图
     */
    private View headerView;
    /**
     * The RecyclerView owned by refreshLayout; initViews takes it from there so the scroll
     * listener can be attached to it.
     */
    private VerticalRecyclerView recyclerView = null;
    // ---### 数据相关
    /**
     * 一级分类列表数据
     */
    private ArrayList<DiscoverCategory> largeCategories = null;
    /**
     * 子分类列表数据
     */
    private List<DiscoverCategory> subCategories = null;
    /**
     * 菜单对应的所有分类数据
     */
    private List<DiscoverCategoryWrap> categoryWraps = null;
    /**
     * 当前所选定分类的标签
     */
    private List<CategoryTag> categoryTags = null;
    //--- 界面切换，刷新和加载更多
    private boolean initialLoad;
    /**
     * Built anew on each non-initial refresh in loadBooks and dismissed from the response
     * callback; an initial load uses loadingStatusView instead.
     */
    private Dialog loadingDialog;
    //--- 程序参数
    /**
     * 书籍列表数据
     */
    private ArrayList<CategoryBook> books = null;
    /**
     * Last raw view tag read from a clicked status label; the parsed value goes into bookStatus.
     */
    private String statusTag = TAG_NULL;
    private String priceTag = TAG_NULL;
    private String wordsTag = TAG_NULL;
    /**
     * 导航头部
     */
    private LinearLayout categoryHintLayout;
    /**
     * 导航头部展示的文字
     */
    private TextView categoryHintText;
    /**
     * 滑动到此距离以内时显示导航头部
     */
    private int scrollThreshold;
    /**
     * 选中的分类
     */
    private String selectedCategoryName;
    /**
     * Display names of the chosen filters, concatenated by updateFilterText into the summary bar;
     * null or empty means that filter is not shown there.
     */
    private String selectedStatusName;
    private String selectedPriceName;
    private String selectedWordsName;
    private String selectedTagName;

    /**
     * 请求书籍列表和加载书籍列表的消息处理
     */
    private Handler messageHandler = new Handler() {
        // Runs for each Message sent by loadBooks' response callback; success messages carry the
        // page's book list in obj, failure messages carry a reason string.
        @Override
        public void handleMessage(Message msg) {
            // Refresh and load-more share one branch for success and one for failure, and msg.what
            // picks the differences inside each.
            switch (msg.what) {

                case MSG_REFRESH_SUCCESS:
                case MSG_LOAD_MORE_SUCCESS:
                    // Only an empty load-more page sets this; an empty refresh shows the no-data
                    // layout instead.
                    boolean noMoreData = false;
                    // books is created lazily here because a failed or not yet answered first
                    // request leaves it null.
                    if (books == null) {
                        books = new ArrayList<CategoryBook>();
                    }

                    // A refresh replaces the list, so the old books are dropped before the new
                    // page is appended.
                    if (msg.what == MSG_REFRESH_SUCCESS) {
                        books.clear();
                    }
                    // This is bookResult.dataJson.list, which may be null; the null case goes to
                    // the empty branch below.
                    List<CategoryBook> data = (List<CategoryBook>) msg.obj;
                    if (data != null && data.size() > 0) {
                        // The list may have been hidden earlier, so any non-empty page makes it
                        // visible again.
                        setRefreshVisible(true);
                        books.addAll(data);
                        if (bookAdapter != null) {
                            if (msg.what == MSG_REFRESH_SUCCESS) {
                                // The true argument makes the adapter replace its content, and the
                                // list then jumps to the top so the new first page is seen from
                                // the header down.
                                bookAdapter.addBooks(data, true, sortOrder);
                                bookAdapter.notifyDataSetChanged();
                                refreshLayout.scrollToPosition(0);
                                noDataLayout.setVisibility(View.GONE);
                            } else {
                                // false appends the page after the books already shown.
                                bookAdapter.addBooks(data, false, sortOrder);
                                bookAdapter.notifyDataSetChanged();
                            }
                        }

                    } else {
                        // An empty first page still clears the adapter and shows the no-data
                        // layout under the header, so the filter labels stay usable.
                        if (msg.what == MSG_REFRESH_SUCCESS) {
                            bookAdapter.addBooks(data, true, sortOrder);
                            bookAdapter.notifyDataSetChanged();
                            refreshLayout.scrollToPosition(0);
                            noDataLayout.setVisibility(View.VISIBLE);
                        } else if (msg.what == MSG_LOAD_MORE_SUCCESS) {
                            // An empty page on load-more is reported to refreshLayout as "no more
                            // data" through the second argument of finishLoadMore.
                            noMoreData = true;
                        }
                    }

                    if (refreshLayout != null) {
                        if (noMoreData) {
                            // With PAGE_SIZE 10, a category that returned only 10 books followed
                            // by an empty page shows no "all loaded" text; after 23 books the
                            // string resource text is shown.
                            if (books == null || books.size() <= PAGE_SIZE) {
                                refreshLayout.setLoadmoreFullText("");
                            } else {
                                refreshLayout.setLoadmoreFullText(getString(R.string.refreshlayout_loadmore_full));
                            }
                        }
                        // Called for refresh successes too, so a load-more spinner that was
                        // running when a refresh finished is stopped.
                        refreshLayout.finishLoadMore(true, noMoreData);
                    }
                    break;

                case MSG_REFRESH_FAILED:
                case MSG_LOAD_MORE_FAILED:
                    // Either the reason from the failed HTTP result or the data-format error
                    // string set in handleBooksResult.
                    String errorStr = (String) msg.obj;
                    if (!TextUtils.isEmpty(errorStr)) {
                        ToastUtils.showToast(CategoryBookActivity.this, errorStr);
                    }

                    if (msg.what == MSG_REFRESH_FAILED) {
                        // On the first load the whole screen is replaced by the retry view; later
                        // refreshes keep the current page and only show a toast.
                        if (initialLoad) {
                            // 网络错误界面
                            showNetworkError();
                        } else {
                            LoadingDialogUtils.dismissDialog(loadingDialog);
                            ToastUtils.showToast(ZaldeToApplication.getContext(), R.string.network_unavailable_try_again_later);
                        }

                    } else if (msg.what == MSG_LOAD_MORE_FAILED) {
                        // The failed page is requested again on the next load-more.
                        currentPage--;
                        // false for success tells refreshLayout the page did not load, and false
                        // for the second argument keeps load-more enabled for a retry.
                        if (refreshLayout != null) {
                            refreshLayout.finishLoadMore(false, false);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Created in initViews and set to null in onDestroy; the message branches check it before use
     * on non-empty pages.
     */
    private CategoryBookAdapter bookAdapter = null;
    /**
     * Adapter positions include the header at 0, so book indices are shifted by one when looking
     * into books.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // position 0 为头部视图，书籍从 1 开始
            if (books != null && books.size() + 1 > position && position > 0) {
                // Example: with 5 books, positions 1 to 5 pass the check above and map to indices
                // 0 to 4.
                CategoryBook book = books.get(position - 1);
                if (book != null) {
                    // The current categoryId, possibly null after "all" is chosen, is passed along
                    // as part of the detail source.
                    BookDetailSource source = new BookDetailSource(3, categoryId);
                    BookDetailActivity.start(CategoryBookActivity.this, book.id, source);
                }
            }
        }
    };

    /**
     * Triggered by refreshLayout when the list is scrolled to its end.
     */
    private RefreshLayout.OnLoadMoreListener loadMoreListener = new RefreshLayout.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Clearing initialLoad makes a later refresh failure show a toast rather than the
            // full-screen retry view.
            initialLoad = false;
            loadBooks(true);
        }
    };

    /**
     * 初始化分类直接进入列表界面的方法
     *
     * @param clazz                  一级分类
     * @param categoryId             二级分类id
     * @param categoryName           二级分类名称
     * @param largeCategories        一级分类列表
     */
    public static void startWithCategoryLists(Context context, int clazz, String categoryId, String categoryName, List<DiscoverCategory> largeCategories, List<DiscoverCategoryWrap> categoryMenuWrapFormat) {
        // Nothing is started when there is no context or no category id, since the activity needs
        // an id to look up its category.
        if (context == null || TextUtils.isEmpty(categoryId)) {
            return;
        }
        Intent intent = new Intent(context, CategoryBookActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(CATEGORY_CLAZZ_KEY, clazz);
        bundle.putString(CATEGORY_ID_KEY, categoryId);
        bundle.putString(CATEGORY_NAME_KEY, categoryName);

        // The casts require the passed lists to be ArrayList instances; another List
        // implementation would throw ClassCastException here.
        bundle.putParcelableArrayList(CATEGORY_LIST_KEY, (ArrayList) largeCategories);
        bundle.putParcelableArrayList(CATEGORY_ALL_KEY, (ArrayList) categoryMenuWrapFormat);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Used to open the screen with a fixed price or status; initViews hides the matching filter
     * row and retitles the screen when the value is the free or finished constant.
     */
    public static void startWithFilters(Context context, int clazz, String categoryId, String categoryName, Integer isFree, Integer bookStatus) {
        Intent intent = new Intent(context, CategoryBookActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(CATEGORY_CLAZZ_KEY, clazz);
        bundle.putString(CATEGORY_ID_KEY, categoryId);
        bundle.putString(CATEGORY_NAME_KEY, categoryName);
        bundle.putInt(IS_FREE_KEY, isFree);
        bundle.putInt(BOOK_STATUS_KEY, bookStatus);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Same guard as startWithCategoryLists, but without category lists, so initData resolves the
     * category from the cached tree.
     */
    public static void startWithCategory(Context context, int clazz, String categoryId, String categoryName) {
        if (context == null || TextUtils.isEmpty(categoryId)) {
            return;
        }
        Intent intent = new Intent(context, CategoryBookActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(CATEGORY_CLAZZ_KEY, clazz);
        bundle.putString(CATEGORY_ID_KEY, categoryId);
        bundle.putString(CATEGORY_NAME_KEY, categoryName);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 书籍列表数据一级分类
     */
    private int categoryClazz = 0;
    /**
     * 书籍列表查询的分类id
     */
    private String categoryId = null;
    /**
     * 书籍列表一级分类名字
     */
    private String categoryName = null;
    /**
     * 书籍状态
     */
    private Integer bookStatus = null;
    /**
     * 书籍是否免费
     */
    private Integer isFree = null;
    //--- 界面切换，刷新和加载更多
    /**
     * 排序方式
     */
    private int sortOrder = CategoryBookParam.ORDER_POPULARITY;
    /**
     * 字数筛选
     */
    private int wordsFilter = -1;
    /**
     * 当前的页码
     */
    private int currentPage = 0;
    /**
     * 分类标签
     */
    private String tagFilter = null;
    /**
     * 书籍列表的一级分类id
     */
    private String largeCategoryId = null;
    /**
     * 书籍列表的一级分类名称
     */
    private String largeCategoryName = null;
    /**
     * 二级分类布局
     */
    private LinearLayout categoryLayout;
    /**
     * Header row that holds the tag label container; hidden when the current category has no tags.
     */
    private LinearLayout tagLayout;
    /**
     * 所有的二级分类的视图
     */
    private LabelView categoryAllView;
    /**
     * "All" label for word count; clicking it clears the word labels and resets wordsFilter to -1.
     */
    private LabelView wordsAllView;
    /**
     * 所有的状态和价格
     */
    private LabelView statusAllView;
    /**
     * 全部标签视图
     */
    private LabelView tagAllView;
    /**
     * 二级分类列表展示
     */
    private LabelContainer categoryContainer;
    /**
     * 书籍状态筛选
     */
    private LabelContainer statusContainer;
    /**
     * 价格筛选
     */
    private LabelContainer priceContainer;
    /**
     * Word count labels, whose view tags are parsed to 0, 1 or 2 and mapped to a words range in
     * loadBooks.
     */
    private LabelContainer wordsContainer;
    /**
     * 分类tag展示
     */
    private ExpandableLabelContainer tagContainer;
    // ---### 一级分类下拉列表相关视图
    /**
     * 遮罩
     */
    private ImageView maskView;
    /**
     * 遮罩下的一级分类列表
     */
    private LinearLayout largeCategoryLayout;
    /**
     * Holds one LabelLargeCategoryView per first-level category; showCategoryMenu refills it each
     * time the menu opens.
     */
    private LabelContainer largeCategoryContainer;

    /**
     * 一级分类菜单容器
     */
    private LinearLayout largeCategoryPanel;

    /**
     * Overrides the base activity hook and returns true; the base class decides what this enables.
     */
    @Override
    protected boolean isMessageEnabled() {
        return true;
    }

    /**
     * The order matters: readIntentExtras fills categoryClazz and categoryId, initData uses them
     * to find sub-categories and tags, and initViews builds its labels from those.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 读取启动参数
        readIntentExtras();
        // 初始化数据
        initData();
        // 初始化界面
        initViews();
    }

    /**
     * 读取启动参数
     */
    private void readIntentExtras() {
        // A missing intent or missing extras leaves every field at its initial value, so the first
        // request has no category id.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                categoryClazz = bundle.getInt(CATEGORY_CLAZZ_KEY, 0);
                // 100 is the value stored when the extra is missing; loadBooks converts it to null
                // before sending.
                isFree = bundle.getInt(IS_FREE_KEY, 100);
                bookStatus = bundle.getInt(BOOK_STATUS_KEY, 100);
                categoryId = bundle.getString(CATEGORY_ID_KEY);
                categoryName = bundle.getString(CATEGORY_NAME_KEY);

                // Both pairs start from the same extras; when the id belongs to a sub-category,
                // selectCategoryById replaces the large pair with the parent's id and name.
                largeCategoryId = bundle.getString(CATEGORY_ID_KEY);
                largeCategoryName = bundle.getString(CATEGORY_NAME_KEY);

                // Only startWithCategoryLists puts this extra, so the other start methods leave
                // largeCategories null until initData fills it.
                largeCategories = bundle.getParcelableArrayList(CATEGORY_LIST_KEY);
            }
        }
    }

    /**
     * 请求书籍分类
     */
    private void requestCategories() {
        // The response arrives after initData has already used the cached tree, so it only
        // refreshes the stored copy and categoryWraps; the labels already built are not rebuilt
        // here.
        DiscoverCategoryParam discoverCategoryParam = new DiscoverCategoryParam();
        DiscoverApi.requestCategories(new HttpResponseListener<DiscoverCategoryResult>(DiscoverCategoryResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object o) {
                handleCategoriesResult((DiscoverCategoryResult) o);
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult failedResult) {
            }

            public void handleCategoriesResult(DiscoverCategoryResult bookCategoryResult) {
                if (bookCategoryResult != null && bookCategoryResult.dataJson != null) {
                    // The result is stored even while the activity is finishing, so the next
                    // screen that reads the store gets the fresh tree.
                    AppConfigStore.getInstance().setBookCategories(bookCategoryResult.dataJson);
                    if (!isFinishing()) {
                        // 保存所有的分类结果
                        categoryWraps = bookCategoryResult.dataJson;
                    }
                }
            }
        }), this, discoverCategoryParam);
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // 读取保存的分类数据
        List<DiscoverCategoryWrap> bookCategories = AppConfigStore.getInstance().getBookCategories();
        // A null cache keeps categoryWraps unset, and the lookups below then find nothing, leaving
        // the header without category or tag labels.
        if (bookCategories != null) {
            categoryWraps = bookCategories;
        }
        // 请求最新的分类数据
        requestCategories();
        // A clazz of 0 means the menu group is unknown, so the id is searched in every group;
        // otherwise the group with the matching id is chosen first.
        if (categoryClazz == 0) {
            selectCategoryById(categoryId);
        } else {
            if (categoryWraps != null && categoryWraps.size() > 0) {
                for (int i = 0; i < categoryWraps.size(); i++) {
                    DiscoverCategoryWrap categoryWrap = categoryWraps.get(i);
                    if (categoryClazz == categoryWrap.id) {
                        largeCategories = categoryWrap.items;
                        break;
                    }
                }
            }

            // 更新当前的二级分类数据
            if (largeCategories != null && largeCategories.size() > 0 && categoryId != null) {
                // categoryId and each category id must be numeric strings, since they are compared
                // with Integer.parseInt, which throws NumberFormatException otherwise.
                for (int i = 0; i < largeCategories.size(); i++) {
                    DiscoverCategory category = largeCategories.get(i);
                    // Example: categoryId "7" matches a category whose id is "07" too, because
                    // both parse to 7.
                    if (Integer.parseInt(categoryId) == Integer.parseInt(category.id)) {
                        subCategories = category.items;
                        categoryTags = category.tags;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Searches every group for the id, first as a first-level category and then as one of its
     * sub-categories, and stops at the first match; with no match the fields keep the values from
     * readIntentExtras.
     */
    public void selectCategoryById(String categoryId) {
        if (categoryWraps != null && categoryWraps.size() > 0) {
            // 遍历所有的categoryWrap
            for (int i = 0; i < categoryWraps.size(); i++) {
                // 获取categoryWrap
                DiscoverCategoryWrap wrap = categoryWraps.get(i);
                // This local list shadows the field and is only written to the field once a match
                // is found in it.
                ArrayList<DiscoverCategory> largeCategories = wrap.items;
                // 判断categoryWrap是否存在一级分类
                if (largeCategories != null && largeCategories.size() > 0) {
                    // 遍历所有的一级分类
                    for (int j = 0; j < largeCategories.size(); j++) {
                        // 获取一级分类
                        DiscoverCategory largeCategory = largeCategories.get(j);
                        // 判断一级分类是否就是筛选条件
                        if (!TextUtils.isEmpty(categoryId) && categoryId.equals(largeCategory.id)) {
                            // A first-level match keeps selectedCategoryName unset, so the summary
                            // bar does not name the whole category as a sub-category choice.
                            this.categoryId = categoryId;
                            this.largeCategoryId = categoryId;
                            this.largeCategoryName = largeCategory.categoryName;
                            this.largeCategories = largeCategories;
                            this.subCategories = largeCategory.items;
                            this.categoryTags = largeCategory.tags;
                            return;
                        }
                        List<DiscoverCategory> smallCategories = largeCategory.items;
                        if (smallCategories != null && smallCategories.size() > 0) {
                            for (int k = 0; k < smallCategories.size(); k++) {
                                DiscoverCategory smallCategory = smallCategories.get(k);
                                if (!TextUtils.isEmpty(categoryId) && categoryId.equals(smallCategory.id)) {
                                    // A sub-category match records its name for the summary bar,
                                    // while the menu and title still refer to its parent.
                                    this.categoryId = categoryId;
                                    this.selectedCategoryName = smallCategory.categoryName;
                                    this.largeCategoryId = largeCategory.id;
                                    this.largeCategoryName = largeCategory.categoryName;
                                    this.largeCategories = largeCategories;
                                    this.subCategories = largeCategory.items;
                                    this.categoryTags = largeCategory.tags;
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the views, builds the filter header, applies launch filters, starts the first load and
     * attaches the scroll listener; it must run after initData because the header labels come from
     * subCategories and categoryTags.
     */
    private void initViews() {
        // 导航栏
        backButton = (ImageButton) findViewById(R.id.ibtn_return);
        titleText = (TextView) findViewById(R.id.tv_title);
        setTitleText(getResources().getString(R.string.category_book_title));
        // The default title is replaced by the first-level name whenever a category name was
        // passed, even when the id turned out to be a sub-category.
        if (!TextUtils.isEmpty(categoryName)) {
            setTitleText(largeCategoryName);
        }

        searchText = (TextView) findViewById(R.id.tv_search);
        largeCategoryLayout = (LinearLayout) findViewById(R.id.ll_large_category);
        largeCategoryPanel = (LinearLayout) findViewById(R.id.ll_large_category_container);
        largeCategoryContainer = (LabelContainer) findViewById(R.id.container_large_category);

        maskView = (ImageView) findViewById(R.id.iv_mask);

        categoryHintLayout = (LinearLayout) findViewById(R.id.ll_category_hint);
        categoryHintText = (TextView) findViewById(R.id.tv_category_hint);

        backButton.setOnClickListener(this);
        titleText.setOnClickListener(this);
        searchText.setOnClickListener(this);

        maskView.setOnClickListener(this);

        categoryHintLayout.setOnClickListener(this);

        // 36 dp converted to pixels for this device; it is both the height of header left visible
        // when the summary bar appears and the snap target used when scrolling stops.
        scrollThreshold = DeviceUtils4.dipToPx(ZaldeToApplication.getContext(), 36);
        // 初始化加载控件
        loadingStatusView = (LoadingStatusView) findViewById(R.id.loading_status_view);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshlayout);
        noDataLayout = (LinearLayout) findViewById(R.id.ll_no_data);
        // Inflated without a parent because refreshLayout adds it to the list as a header row.
        headerView = LayoutInflater.from(this).inflate(R.layout.category_book_headerview, null);
        // 初始化RecyclerView和Adapter
        recyclerView = refreshLayout.getRecyclerView();
        // The adapter must be set before the header is added and before loadBooks, because the
        // message handler writes into bookAdapter.
        bookAdapter = new CategoryBookAdapter(this);
        bookAdapter.setOnItemClickListener(itemClickListener);
        refreshLayout.setAdapter(bookAdapter);
        refreshLayout.setOnLoadMoreListener(loadMoreListener);
        // 初始化头部布局
        refreshLayout.addHeaderView(headerView);
        // The views below are found inside headerView, not the activity layout, because they
        // scroll with the list.
        categoryLayout = (LinearLayout) headerView.findViewById(R.id.ll_category);
        categoryAllView = (LabelView) headerView.findViewById(R.id.labelview_category_all);
        categoryContainer = (LabelContainer) headerView.findViewById(R.id.container_filter_category);

        statusAllView = (LabelView) headerView.findViewById(R.id.labelview_price_status_all);
        statusContainer = (LabelContainer) headerView.findViewById(R.id.container_filter_status);
        priceContainer = (LabelContainer) headerView.findViewById(R.id.container_filter_price);
        // 字数
        wordsAllView = (LabelView) headerView.findViewById(R.id.labelview_words_all);
        wordsContainer = (LabelContainer) headerView.findViewById(R.id.container_filter_words);
        // tag
        tagLayout = (LinearLayout) headerView.findViewById(R.id.ll_category_tag);
        tagAllView = (LabelView) headerView.findViewById(R.id.labelview_tag_all);
        tagContainer = (ExpandableLabelContainer) headerView.findViewById(R.id.expandable_label_container_tag);

        // 头部默认选择都是“全部”
        categoryAllView.setChecked();
        // Every row starts on its "all" label; createCategoryLabel unchecks the category "all"
        // label again when the launch id matches one of the sub-categories.
        statusAllView.setChecked();
        wordsAllView.setChecked();
        tagAllView.setChecked();
        // 监听事件，刷新头部选择
        categoryAllView.setOnClickLabelListener(new LabelView.LabelClickListener() {
            // Clearing categoryId sends no category id in the next request, not the first-level
            // id.
            @Override
            public void onLabelClick(View view, int state) {
                clearLabelSelection(categoryContainer.getAllView());

                categoryId = null;
                selectedCategoryName = null;
                initialLoad = false;
                loadBooks(false);
            }
        });
        // 状态和价格
        statusAllView.setOnClickLabelListener(new LabelView.LabelClickListener() {
            @Override
            public void onLabelClick(View view, int state) {
                // One "all" label serves both the status and price rows; only the rows still shown
                // are reset, because a row hidden by a launch filter must keep its fixed value.
                if (priceContainer.isShown() && statusContainer.isShown()) {
                    clearLabelSelection(priceContainer.getAllView());
                    clearLabelSelection(statusContainer.getAllView());

                    isFree = null;
                    selectedPriceName = null;
                    bookStatus = null;
                    selectedStatusName = null;
                } else if (priceContainer.isShown()) {
                    clearLabelSelection(priceContainer.getAllView());
                    isFree = null;
                    selectedPriceName = null;
                } else if (statusContainer.isShown()) {
                    clearLabelSelection(statusContainer.getAllView());
                    bookStatus = null;
                    selectedStatusName = null;
                }

                initialLoad = false;
                loadBooks(false);
            }
        });
        // 字数
        wordsAllView.setOnClickLabelListener(new LabelView.LabelClickListener() {
            @Override
            public void onLabelClick(View view, int state) {
                clearLabelSelection(wordsContainer.getAllView());
                wordsFilter = -1;
                selectedWordsName = null;
                initialLoad = false;
                loadBooks(false);
            }
        });
        // 标签
        tagAllView.setOnClickLabelListener(new LabelView.LabelClickListener() {
            @Override
            public void onLabelClick(View view, int state) {
                tagContainer.clearSelection();
                tagFilter = null;
                selectedTagName = null;
                initialLoad = false;
                loadBooks(false);
            }
        });

        // A free-only launch fixes isFree, hides the price row, turns the title into plain text
        // without the menu arrow and makes it not clickable, so the category menu cannot be
        // opened.
        if (isFree == CategoryBookParam.ISFREE_FREE) {
            titleText.setClickable(false);
            priceContainer.setVisibility(View.GONE);
            setTitleText(getString(R.string.category_book_price_free));
            titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            selectedPriceName = getString(R.string.category_book_price_free);
        }
        // Same as above for finished books, applied after the price check, so a launch with both
        // filters ends with the finished title.
        if (bookStatus == CategoryBookParam.BOOK_STATUS_FINISH) {
            titleText.setClickable(false);
            statusContainer.setVisibility(View.GONE);
            setTitleText(getString(R.string.category_book_status_finish));
            titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            selectedStatusName = getString(R.string.category_book_status_finish);
        }

        // Runs after the launch filters so the status and price labels get listeners even when
        // their row is hidden.
        bindFilterListeners();

        // initialLoad true makes loadBooks show the full loading view and, on failure, the retry
        // view.
        initialLoad = true;
        loadBooks(false);

        // Moves the header at half the scroll speed, shows the summary bar once little of it is
        // left, and snaps to a rest point when scrolling stops.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Pixels of the header still on screen, updated on every scroll and read when
            // scrolling goes idle.
            private int headerVisibleHeight = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (headerView != null && refreshLayout != null) {
                    // Snapping only happens when scrolling stops, so the user's drag is never
                    // fought mid-gesture.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (headerVisibleHeight >= 0) {
                            // Example with a 300 px header and a 108 px threshold: 290 px visible
                            // is within 20 px of full, so the list scrolls back to the top and the
                            // bar hides.
                            if (headerVisibleHeight > headerView.getHeight() - 20) {
                                refreshLayout.getRecyclerView().smoothScrollToPosition(0);
                                hideHeaderHint(true);
                            } else if (headerVisibleHeight <= headerView.getHeight() - 20 && headerVisibleHeight > scrollThreshold) {
                                // Scrolling by the visible height minus the threshold leaves
                                // exactly the threshold visible; with 200 px visible and 108 px
                                // threshold, it scrolls 92 px and shows the bar.
                                refreshLayout.getRecyclerView().smoothScrollBy(0, headerVisibleHeight - scrollThreshold);
                                showHeaderHint(true);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (headerView != null) {
                    // Offset is measured from the list's top, so it is 0 at rest and grows as the
                    // header leaves the screen.
                    int scrollOffset = getScrollOffset(recyclerView);
                    // Integer division halves the offset, giving the header a parallax lag; 51 px
                    // of scroll moves it 25 px.
                    headerView.setTranslationY(scrollOffset / 2);

                    // Negative once the header is fully scrolled past, which the idle handler
                    // ignores because it checks for 0 or more.
                    headerVisibleHeight = headerView.getHeight() - scrollOffset;
                    DebugLog.info(TAG, headerVisibleHeight + ", " + scrollOffset);
                    // 显示导航头部
                    if (headerVisibleHeight <= scrollThreshold) {
                        // No animation here because this runs on every scroll event below the
                        // threshold.
                        showHeaderHint(false);
                    }
                }
            }
        });
    }

    /**
     * Estimates how far the list has scrolled from the first visible child's position, height and
     * top edge, assuming earlier rows share that height.
     */
    private int getScrollOffset(RecyclerView recyclerView) {
        int scrollOffset = 0;
        View firstVisibleItem = recyclerView.getChildAt(0);
        if (null != firstVisibleItem) {
            int firstItemPosition = refreshLayout.getRecyclerView().getLayoutManager().findFirstVisibleItemPosition();
            // Example: position 2, rows 400 px high, top at -30 gives 2 * 400 + 30 = 830; position
            // 0 with top -50 gives 50.
            scrollOffset = firstItemPosition * firstVisibleItem.getHeight() + -firstVisibleItem.getTop();
        }
        return scrollOffset;
    }

    /**
     * 显示头部过滤视图
     */
    private void showHeaderHint(boolean useAnim) {
        // Refreshes the summary text each time the bar is shown, so it reflects filters chosen
        // since the last showing.
        if (categoryHintLayout != null) {
            categoryHintLayout.setVisibility(View.VISIBLE);
            // Text is rebuilt before the animation starts so the bar never slides in with stale
            // filters.
            updateFilterText();
            if (useAnim) {
                categoryHintLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.dlg_top_in_p));
            }
        }
    }

    /**
     * 隐藏头部过滤视图
     */
    private void hideHeaderHint(boolean useAnim) {
        // INVISIBLE rather than GONE keeps the bar's space in the layout.
        if (categoryHintLayout != null) {
            categoryHintLayout.setVisibility(View.INVISIBLE);
            if (useAnim) {
                categoryHintLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.dlg_top_out_p));
            }
        }
    }

    /**
     * 更新导航头部
     */
    public void updateFilterText() {
        // Builds "prefix + names joined by commas"; example: with category "A" and words "B"
        // chosen, the text becomes prefix + "A,B" after the trailing comma is removed.
        if (categoryHintText != null) {
            // Order in the bar is category, tag, price, status, words, regardless of the order
            // they were chosen.
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.category_book_select));
            if (!TextUtils.isEmpty(selectedCategoryName)) {
                sb.append(selectedCategoryName).append(",");
            }
            if (!TextUtils.isEmpty(selectedTagName)) {
                sb.append(selectedTagName).append(",");
            }
            if (!TextUtils.isEmpty(selectedPriceName)) {
                sb.append(selectedPriceName).append(",");
            }
            if (!TextUtils.isEmpty(selectedStatusName)) {
                sb.append(selectedStatusName).append(",");
            }
            if (!TextUtils.isEmpty(selectedWordsName)) {
                sb.append(selectedWordsName).append(",");
            }
            // Removes the comma after the last name; with no name chosen it removes the prefix's
            // last character, but the text is then replaced below.
            sb.deleteCharAt(sb.length() - 1);
            String content = sb.toString();
            // When nothing is chosen the whole text becomes the "all categories" string instead of
            // an empty prefix.
            if (TextUtils.isEmpty(selectedCategoryName) && TextUtils.isEmpty(selectedTagName) && TextUtils.isEmpty(selectedStatusName) && TextUtils.isEmpty(selectedPriceName) && TextUtils.isEmpty(selectedWordsName)) {
                content = getString(R.string.category_book_category_all);
            }
            categoryHintText.setText(content);
        }
    }

    /**
     * Rebuilds the category and tag rows from the current data and attaches single-choice
     * listeners to the status, price and word labels that already exist in the header layout.
     */
    public void bindFilterListeners() {
        // 重新生成分类、标签
        buildCategoryLabels();
        // Tag labels come from categoryTags, so this must follow initData or a menu change that
        // updated them.
        buildTagLabels();
        // 重新设定状态的点击事件
        final ArrayList<View> statusLabels = getLabelViews(statusContainer);
        for (int i = 0; i < statusLabels.size(); i++) {
            final LabelView label = (LabelView) statusLabels.get(i);
            label.setOnClickLabelListener(new LabelView.LabelClickListener() {
                @Override
                public void onLabelClick(View view, int state) {
                    // Each row behaves as single choice: the other labels in the same row are
                    // unchecked before the clicked one is read.
                    deselectOtherLabels(statusLabels, view);
                    statusAllView.setUnchecked();
                    if (state == LabelView.STATE_CHECKED) {
                        statusTag = (String) view.getTag();
                        // The view tag "0" is treated as "any status" and clears the filter
                        // instead of sending 0; any other tag must be numeric for parseInt.
                        if ("0".equals(statusTag)) {
                            bookStatus = null;
                            selectedStatusName = null;
                        } else {
                            bookStatus = Integer.parseInt(statusTag);
                            selectedStatusName = label.getText().toString();
                        }
                    }
                    // The reload runs even when the click unchecked the label, with the filter
                    // fields unchanged in that case.
                    initialLoad = false;
                    loadBooks(false);
                }
            });
        }
        // 重新设定价格的点击事件
        final ArrayList<View> priceLabels = getLabelViews(priceContainer);
        for (int i = 0; i < priceLabels.size(); i++) {
            final LabelView label = (LabelView) priceLabels.get(i);
            label.setOnClickLabelListener(new LabelView.LabelClickListener() {
                @Override
                public void onLabelClick(View view, int state) {
                    deselectOtherLabels(priceLabels, view);
                    statusAllView.setUnchecked();
                    if (state == LabelView.STATE_CHECKED) {
                        priceTag = (String) view.getTag();
                        // The view tag "2" is treated as "any price" and clears isFree; other tags
                        // are parsed as the isFree value.
                        if ("2".equals(priceTag)) {
                            isFree = null;
                            selectedPriceName = null;
                        } else {
                            isFree = Integer.parseInt(priceTag);
                            selectedPriceName = label.getText().toString();
                        }
                    }
                    initialLoad = false;
                    loadBooks(false);
                }
            });
        }
        // 重新设定字数的点击事件
        final ArrayList<View> wordsLabels = getLabelViews(wordsContainer);
        for (int i = 0; i < wordsLabels.size(); i++) {
            final LabelView label = (LabelView) wordsLabels.get(i);
            label.setOnClickLabelListener(new LabelView.LabelClickListener() {
                @Override
                public void onLabelClick(View view, int state) {
                    deselectOtherLabels(wordsLabels, view);
                    wordsAllView.setUnchecked();
                    if (state == LabelView.STATE_CHECKED) {
                        wordsTag = (String) view.getTag();
                        // The parsed value picks the words range in loadBooks: 0, 1 and 2 map to
                        // ranges, any other value sends none.
                        wordsFilter = Integer.parseInt(wordsTag);
                        selectedWordsName = label.getText().toString();
                        // Unlike status and price, an unchecking click on a word label does not
                        // reload.
                        initialLoad = false;
                        loadBooks(false);
                    }
                }
            });
        }
    }

    /**
     * Hides the row and removes old labels first, so a category without sub-categories ends with
     * an empty hidden row rather than stale labels.
     */
    public void buildCategoryLabels() {
        categoryLayout.setVisibility(View.GONE);
        categoryContainer.removeAllViews();
        if (subCategories != null && subCategories.size() > 0) {
            categoryLayout.setVisibility(View.VISIBLE);
            categoryAllView.setChecked();
            for (int i = 0; i < subCategories.size(); i++) {
                DiscoverCategory category = subCategories.get(i);
                // String.valueOf keeps a string id unchanged; createCategoryLabel parses it as a
                // number when comparing.
                LabelView labelView = createCategoryLabel(String.valueOf(category.id), category.categoryName);
                categoryContainer.addView(labelView);
            }
        }
    }

    /**
     * Rebuilt on every first-level category change so the tags always belong to the current
     * category.
     */
    private void buildTagLabels() {
        tagLayout.setVisibility(View.GONE);
        tagContainer.removeAllViews();
        if (categoryTags != null && categoryTags.size() > 0) {
            tagLayout.setVisibility(View.VISIBLE);
            tagAllView.setChecked();
            // Positions reported by the container index into categoryTags, so the list given here
            // must stay the same list read in the listener.
            tagContainer.setTags(categoryTags);
            tagContainer.setOnLabelClickListener(new ExpandableLabelContainer.ContainerClickListener() {
                @Override
                public void onLabelClick(View view, int state, int position) {
                    tagAllView.setUnchecked();
                    if (state == LabelView.STATE_CHECKED) {
                        // The size check guards against a position beyond the current tags list.
                        if (categoryTags != null && categoryTags.size() > position) {
                            CategoryTag tag = categoryTags.get(position);
                            tagFilter = tag.tagName;
                            selectedTagName = tag.tagName;
                            initialLoad = false;
                            loadBooks(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the container's children in order; an empty container gives an empty list, not null.
     */
    public ArrayList<View> getLabelViews(LabelContainer container) {
        ArrayList<View> views = new ArrayList<View>();
        int count = container.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                views.add(container.getChildAt(i));
            }
        }
        return views;
    }

    /**
     * Creates one sub-category label, checked when its id equals the current categoryId; its click
     * listener makes it the only checked label in its row and reloads.
     */
    private LabelView createCategoryLabel(final String id, final String name) {
        final LabelView label = new LabelView(this);
        // 属性设置
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.getResources().getDimensionPixelOffset(R.dimen.dp_24));
        int dp10 = this.getResources().getDimensionPixelOffset(R.dimen.dp_10);
        params.setMargins(this.getResources().getDimensionPixelOffset(R.dimen.dp_6), dp10, 0, 0);
        label.setLayoutParams(params);
        label.setPadding(dp10, 0, dp10, 0);
        label.setGravity(Gravity.CENTER);
        label.setText(name);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        label.setTextColor(ContextCompat.getColor(this, R.color.discover_category_unchecked_color));
        label.setTag(id);
        // Both ids are parsed before comparing, so they must be numeric strings.
        if (categoryId != null) {
            if (Integer.parseInt(categoryId) == Integer.parseInt(id)) {
                label.setChecked();
                categoryAllView.setUnchecked();
            }
        }
        // 添加事件
        label.setOnClickLabelListener(new LabelView.LabelClickListener() {
            @Override
            public void onLabelClick(View view, int state) {
                // The siblings are found through the label's parent at click time, so labels added
                // after this one are also unchecked.
                ArrayList<View> views = ((LabelContainer) label.getParent()).getAllView();
                deselectOtherLabels(views, view);
                categoryAllView.setUnchecked();
                if (state == LabelView.STATE_CHECKED) {
                    selectedCategoryName = name;
                    categoryId = id;
                    initialLoad = false;
                    loadBooks(false);
                }

            }
        });
        return label;
    }

    /**
     * Creates one first-level label for the drop-down menu; sizes use dipToPx here rather than
     * dimension resources.
     */
    private LabelLargeCategoryView createLargeCategoryLabel(final String id, final String name) {
        final LabelLargeCategoryView label = new LabelLargeCategoryView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DeviceUtils4.dipToPx(this, 24));
        params.setMargins(DeviceUtils4.dipToPx(this, 22), DeviceUtils4.dipToPx(this, 10), 0, DeviceUtils4.dipToPx(this, 0));
        label.setLayoutParams(params);

        label.setPadding(DeviceUtils4.dipToPx(this, 10), 0, DeviceUtils4.dipToPx(this, 10), 0);
        label.setGravity(Gravity.CENTER);
        label.setText(name);
        label.setTextSize(13);
        label.setTextColor(ContextCompat.getColor(ZaldeToApplication.getContext(), R.color.white_FFFFFF));
        label.setTag(id);
        // Marks the label for the category currently shown, so the menu opens with that category
        // checked.
        if (largeCategoryId != null) {
            if (Integer.parseInt(largeCategoryId) == Integer.parseInt(id)) {
                label.setChecked();
            }
        }

        // 添加事件
        label.setOnClickLabelListener(new LabelLargeCategoryView.LargeCategoryClickListener() {
            @Override
            public void onLabelClick(View view, int state) {
                // The parent must be a LabelContainer holding only LabelLargeCategoryView
                // children, as the cast in deselectOtherLargeLabels requires.
                ArrayList<View> views = ((LabelContainer) label.getParent()).getAllView();
                deselectOtherLargeLabels(views, view);
                if (state == LabelView.STATE_CHECKED) {
                    // The name is stored only to set the title, then cleared so the summary bar
                    // names no sub-category after switching categories.
                    selectedCategoryName = name;
                    categoryId = id;
                    largeCategoryId = id;
                    setTitleText(selectedCategoryName);
                    selectedCategoryName = null;
                    // Tags belong to the previous category, so the tag filter is dropped before
                    // the rebuild.
                    tagFilter = null;
                    selectedTagName = null;
                    hideCategoryMenu(true);
                    hideHeaderHint(true);
                    // Looks up the new category's sub-categories and tags; with no match the
                    // previous lists stay and are rebuilt unchanged.
                    if (largeCategories != null && largeCategories.size() > 0 && categoryId != null) {
                        for (int i = 0; i < largeCategories.size(); i++) {
                            DiscoverCategory category = largeCategories.get(i);
                            if (Integer.parseInt(categoryId) == Integer.parseInt(category.id)) {
                                subCategories = category.items;
                                categoryTags = category.tags;
                                break;
                            }
                        }
                    }
                    // Rebuilt after the lookup so the header labels match the category that the
                    // new request asks for.
                    buildCategoryLabels();
                    buildTagLabels();
                    initialLoad = false;
                    loadBooks(false);
                }
            }
        });
        return label;
    }

    /**
     * 取消二级分类选择
     */
    private void deselectOtherLabels(ArrayList<View> views, View currentView) {
        // Compares by reference, so only the clicked view keeps its state.
        for (int i = 0; i < views.size(); i++) {
            LabelView label = (LabelView) views.get(i);
            if (label != currentView) {
                label.setUnchecked();
            }
        }
    }

    /**
     * 清除一级分类选择
     */
    private void deselectOtherLargeLabels(ArrayList<View> views, View currentView) {
        // Same as deselectOtherLabels, but for menu labels, which are a different view type.
        for (int i = 0; i < views.size(); i++) {
            LabelLargeCategoryView label = (LabelLargeCategoryView) views.get(i);
            if (label != currentView) {
                label.setUnchecked();
            }
        }

    }

    /**
     * Unchecks every label; null or empty input does nothing.
     */
    private void clearLabelSelection(ArrayList<View> views) {
        if (views != null && views.size() != 0) {
            for (int i = 0; i < views.size(); i++) {
                ((LabelView) views.get(i)).setUnchecked();
            }
        }
    }

    /**
     * Handles the clicks of the views registered in initViews with setOnClickListener(this).
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_return:
                // Calls the base handler directly, so the back button closes the screen even while
                // the category menu is open.
                super.onBackPressed();
                break;

            case R.id.tv_title:
                if (largeCategoryLayout.getVisibility() == View.VISIBLE) {
                    hideCategoryMenu(true);
                } else {
                    showCategoryMenu();
                }
                break;

            case R.id.tv_search:
                SearchActivity.start(this, null);
                break;

            // Tapping the summary bar jumps back to the top of the list, where the full header
            // replaces it.
            case R.id.ll_category_hint:
                refreshLayout.scrollToPosition(0);
                hideHeaderHint(true);
                break;

            case R.id.iv_mask:
                hideCategoryMenu(true);
                break;

            case R.id.labelview_words_all:
                clearLabelSelection(wordsContainer.getAllView());
                break;

            default:
                break;
        }
    }

    /**
     * Shows the mask and the panel with their animations and rebuilds the menu labels each time,
     * so their checked state follows largeCategoryId.
     */
    private void showCategoryMenu() {
        if (largeCategoryLayout != null && largeCategoryPanel != null && titleText != null) {
            largeCategoryPanel.setVisibility(View.VISIBLE);
            largeCategoryPanel.setAnimation(AnimationUtils.loadAnimation(this, R.anim.dd_menu_in));
            largeCategoryLayout.setVisibility(View.VISIBLE);
            largeCategoryLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.dd_mask_in));
            // Without first-level categories the container keeps whatever labels it already had.
            if (largeCategories != null && largeCategories.size() > 0) {
                largeCategoryContainer.removeAllViews();
                for (int i = 0; i < largeCategories.size(); i++) {
                    DiscoverCategory category = largeCategories.get(i);
                    LabelLargeCategoryView labelView = createLargeCategoryLabel(category.id, category.categoryName);
                    largeCategoryContainer.addView(labelView);
                }
            }
            // The arrow on the title turns upward while the menu is open.
            titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.tab_icon_upward, 0);
        }
    }

    /**
     * Hides the panel and mask and points the title arrow down again; useAnim only decides whether
     * exit animations run.
     */
    private void hideCategoryMenu(boolean useAnim) {
        if (largeCategoryLayout != null && largeCategoryPanel != null && titleText != null) {
            largeCategoryPanel.setVisibility(View.GONE);
            largeCategoryLayout.setVisibility(View.GONE);
            if (useAnim) {
                largeCategoryPanel.setAnimation(AnimationUtils.loadAnimation(this, R.anim.dd_menu_out));
                largeCategoryLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.dd_mask_out));
            }
            titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.tab_icon_down, 0);
        }
    }

    /**
     * 设置标题
     *
     * @param title 标题内容
     */
    private void setTitleText(String title) {
        // Empty or null titles are ignored, so the previous title stays.
        if (titleText != null && !TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }

    /**
     * 显示加载中界面
     */
    private void showLoading() {
        // Full-screen loading view, used only for initial loads; later refreshes use
        // loadingDialog.
        if (loadingStatusView != null) {
            loadingStatusView.showLoading();
        }
    }

    /**
     * 隐藏加载中界面
     */
    private void hideLoading() {
        // Called from the response callback when an initial load ends, before the message is
        // handled.
        if (loadingStatusView != null) {
            loadingStatusView.hide();
        }
    }

    /**
     * 显示无网络或服务器未响应的错误界面
     */
    private void showNetworkError() {
        // Replaces the screen with an error image and text plus a retry action.
        if (loadingStatusView != null) {
            loadingStatusView.showReloadStatus(R.mipmap.global_network_anomaly_image1,
                    getString(R.string.network_unavailable_try_again_later));
            // 重新加载的点击事件
            loadingStatusView.setReLoadListener(new LoadingStatusView.OnReLoadListener() {
                @Override
                public void onReLoad() {
                    // A retry counts as an initial load again, so it uses the full loading view
                    // and can fall back to this error view.
                    initialLoad = true;
                    loadBooks(false);
                }
            });
        }
    }

    /**
     * 显示空视图
     */
    private void showEmptyView() {
        if (loadingStatusView != null) {
            loadingStatusView.showStatus(R.mipmap.global_air_data, getString(R.string.no_data));
        }
    }

    /**
     * 隐藏或显示列表和加载更多控件
     *
     * @param show 是否显示
     */
    private void setRefreshVisible(boolean show) {
        // GONE removes the list and header entirely; the message handler turns it back on for any
        // non-empty page.
        if (refreshLayout != null) {
            refreshLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 加载书籍数据
     *
     * @param loadMore 是否是加载更多
     */
    private void loadBooks(final boolean loadMore) {
        // A refresh restarts at page 1 and clears the shown list right away, so old results never
        // remain under new filters.
        if (!loadMore) {
            // 刷新界面数据
            currentPage = 0;

            if (initialLoad) {
                showLoading();
            } else {
                // The dialog is cancelable by the boolean argument and is dismissed in the
                // response callback.
                loadingDialog = LoadingDialogUtils.buildLoadingDialog(this, getString(R.string.bookreadview_loading), true);
                loadingDialog.show();
            }

            // books is null before the first successful response, in which case the adapter has
            // nothing to clear.
            if (books != null) {
                books.clear();
                bookAdapter.addBooks(new ArrayList<CategoryBook>(), true, sortOrder);
                bookAdapter.notifyDataSetChanged();
            }
        }
        // Example: a refresh sets 0 then 1; each load-more goes to 2, 3 and so on, and a failed
        // load-more steps back so the same page is retried.
        currentPage++;

        // 以下进行网络加载数据
        CategoryBookParam bookParams = new CategoryBookParam();
        bookParams.clazz = categoryClazz;
        bookParams.catId = categoryId;
        // Clears the 100 value stored by readIntentExtras for a missing extra; null means no
        // status filter is sent.
        if (Integer.valueOf(100).equals(bookStatus)) {
            bookStatus = null;
        }
        bookParams.bookStatus = bookStatus;
        if (Integer.valueOf(100).equals(isFree)) {
            isFree = null;
        }
        bookParams.isFree = isFree;
        bookParams.order = sortOrder;
        bookParams.currentPage = currentPage;
        bookParams.pageSize = PAGE_SIZE;
        bookParams.tag = tagFilter;
        String wordsStr = null;
        // wordsFilter -1 or any value other than 0, 1 or 2 leaves words null, so no word-count
        // filter is sent.
        if (wordsFilter == 0) {
            wordsStr = CategoryBookParam.WORDS_0_30;
        } else if (wordsFilter == 1) {
            wordsStr = CategoryBookParam.WORDS_30_100;
        } else if (wordsFilter == 2) {
            wordsStr = CategoryBookParam.WORDS_100;
        }
        bookParams.words = wordsStr;
        // The callback sees the loadMore value of this call, so concurrent refresh and load-more
        // responses are told apart by their own flag, not by shared state.
        DiscoverApi.requestCategoryBooks(new HttpResponseListener<CategoryBookResult>(CategoryBookResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object o) {
                handleBooksResult((CategoryBookResult) o);
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult failedResult) {
                // Responses for a finishing activity are dropped so no views are touched after the
                // screen closes.
                if (messageHandler != null && !isFinishing()) {
                    if (!loadMore) {
                        if (initialLoad) {
                            // 隐藏加载中界面
                            hideLoading();
                        } else {
                            LoadingDialogUtils.dismissDialog(loadingDialog);
                        }
                    }
                    Message msg = messageHandler.obtainMessage();
                    if (loadMore) {
                        msg.what = MSG_LOAD_MORE_FAILED;
                    } else {
                        msg.what = MSG_REFRESH_FAILED;
                    }
                    // The reason may be null or empty, in which case the handler shows no reason
                    // toast.
                    msg.obj = failedResult.getReason();
                    messageHandler.sendMessage(msg);
                }
            }

            // Turns the response into a message; UI updates to the list happen in messageHandler,
            // while the loading indicator is hidden here.
            public void handleBooksResult(CategoryBookResult bookResult) {
                if (messageHandler != null && !isFinishing()) {
                    if (!loadMore) {
                        if (initialLoad) {
                            // 隐藏加载中界面
                            hideLoading();
                        } else {
                            LoadingDialogUtils.dismissDialog(loadingDialog);
                        }
                    }

                    // 通知界面刷新
                    Message msg = messageHandler.obtainMessage();
                    // A missing result or missing dataJson is treated as a failure with a
                    // data-format error, which also rolls back the page number on load-more.
                    if (bookResult != null && bookResult.dataJson != null) {
                        if (loadMore) {
                            msg.what = MSG_LOAD_MORE_SUCCESS;
                        } else {
                            msg.what = MSG_REFRESH_SUCCESS;
                        }
                        msg.obj = bookResult.dataJson.list;
                    } else {
                        if (loadMore) {
                            msg.what = MSG_LOAD_MORE_FAILED;
                        } else {
                            msg.what = MSG_REFRESH_FAILED;
                        }
                        // This reason string is shown as a toast by the failure branch of the
                        // handler.
                        msg.obj = getString(R.string.http_connect_data_format_error);
                    }
                    messageHandler.sendMessage(msg);
                }
            }
        }), this, bookParams);
    }

    /**
     * Layout used by the base activity for this screen.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_category_book;
    }

    @Override
    protected void onDestroy() {
        // Drops the view, adapter and list references after the base class has run its own
        // teardown.
        super.onDestroy();
        backButton = null;
        titleText = null;
        loadingStatusView = null;
        refreshLayout = null;
        bookAdapter = null;
        if (largeCategories != null) {
            largeCategories.clear();
            largeCategories = null;
        }
        if (categoryWraps != null) {
            categoryWraps.clear();
            categoryWraps = null;
        }
        if (books != null) {
            books.clear();
            books = null;
        }
        headerView = null;
        System.gc();
    }

    /**
     * Back first closes an open category menu, and only closes the screen when the menu is already
     * hidden.
     */
    @Override
    public void onBackPressed() {
        if (largeCategoryLayout.getVisibility() == View.VISIBLE) {
            hideCategoryMenu(true);
        } else {
            super.onBackPressed();
        }
    }
}
