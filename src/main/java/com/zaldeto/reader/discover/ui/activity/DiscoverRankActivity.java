/*
 * Shows book ranking lists: it fetches a catalogue of rank groups for each sex plus a shared list
 * of type names, builds a left column of groups for the current sex, and fills a dropdown under
 * the title with the selected group's sub-ranks. It then loads the books of the chosen sub-rank
 * into the refresh layout. Network callbacks never touch views directly; they post Messages to the
 * handler, which updates the screen. The normal chain is requestRankList, then MSG_RANK_LOADED,
 * then buildLeftRankList, which builds the sub-rank items, sets the title and calls
 * requestRankBooks, then MSG_BOOKS_LOADED. The shared state is sexType, leftSelectedIndex,
 * subSelectedIndex, subRankItems and rankId. A rank id passed in the intent preselects the group,
 * sex and sub-rank that contain it.
 */
package com.zaldeto.reader.discover.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.ui.activity.BookDetailActivity;
import com.zaldeto.reader.common.base.BaseFragmentActivity;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.listener.ItemClickListener;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.common.ui.commonview.SexSwitcherView;
import com.zaldeto.reader.discover.adapter.RankBookAdapter2;
import com.zaldeto.reader.discover.api.DiscoverApi;
import com.zaldeto.reader.discover.mapping.discover.DiscoverRank;
import com.zaldeto.reader.discover.mapping.discover.DiscoverRankParam;
import com.zaldeto.reader.discover.mapping.discover.DiscoverRankResult;
import com.zaldeto.reader.discover.mapping.discover.DiscoverRankWrap;
import com.zaldeto.reader.discover.mapping.discover.RankBook;
import com.zaldeto.reader.discover.mapping.discover.RankBookParam;
import com.zaldeto.reader.discover.mapping.discover.RankBookResult;
import com.zaldeto.reader.discover.mapping.discover.RankBookWrap;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现--排行榜
 */
public class DiscoverRankActivity extends BaseFragmentActivity
        implements View.OnClickListener
{
    //Private Static Final Constant
    private static final int MSG_RANK_LOADED = 0;
    /**
     * Codes for handler messages. The two failure codes share one branch, so both show a toast and
     * the reload screen.
     */
    private static final int MSG_RANK_FAILED = 1;
    private static final int MSG_BOOKS_LOADED = 2;
    private static final int MSG_BOOKS_FAILED = 3;

    /**
     * Bundle key that startWithRankId writes and initData reads back into rankId.
     */
    private static final String EXTRA_RANK_ID = "rank_id";

    //Private Field
    private ImageButton backButton = null;
    private TextView titleView = null;
    private SexSwitcherView sexSwitcher = null;
    /**
     * Set to visible only when buildLeftRankList has a non-empty group list for the current sex.
     */
    private LinearLayout scrollView = null;
    private LinearLayout rankContainer = null;
    private LoadingStatusView loadingStatusView = null;
    private RefreshLayout refreshLayout = null;
    private LinearLayout subRankLayout = null;
    private RecyclerView subRankRecyclerView = null;
    private ImageView maskView = null;

    private int sexType = UserInfor.SEX_MALE;  //当前是男生还是女生类型：1男生，2女生
    private ArrayList<DiscoverRank> manRanks = null;  //男生排行榜
    private ArrayList<DiscoverRank> womanRanks = null;  //女生排行榜
    /**
     * Parallel to each group's ids: buildSubRankItems pairs ids.get(i) with typeNames.get(i), so a
     * position in this list names the sub-rank at the same position in every group.
     */
    private ArrayList<String> typeNames = null;
    /**
     * Cleared and refilled on every rebuild of the left column. A click uses it only to reset all
     * highlights at once, so entries need not line up with group positions.
     */
    private ArrayList<ImageView> leftSelectIcons = null;  //左侧排行榜选中框
    private ArrayList<TextView> leftNameViews = null;  //左侧排行榜名称
    private int leftSelectedIndex = 0;  //左侧选中哪个排行榜
    /**
     * Index into subRankItems, which skips empty and "0" ids, not into a group's raw ids list. It
     * is also read by SubRankAdapter to mark the selected row.
     */
    private int subSelectedIndex = 0;  //下拉选中哪个排行榜

    /**
     * Built from the ids of the group at leftSelectedIndex, and shared by reference with the
     * dropdown adapter through setItems.
     */
    private ArrayList<SubRankItem> subRankItems = null;
    private SubRankAdapter subRankAdapter = null;
    private RankBookAdapter2 leftRankAdapter = null;  //左侧书籍适配器
    private ArrayList<RankBook> rankBooks = null;  //左侧书籍集合
    /**
     * Starts as the intent extra and is then overwritten by every requestRankBooks call, so reload
     * retries the last requested sub-rank.
     */
    private String rankId = null;  //排行ID
    /**
     * Becomes true once a complete catalogue has arrived. The reload listener uses it to choose
     * which request to repeat.
     */
    private boolean hasRankData = false;  //排行榜数据是否加载

    /**
     * Created on the activity's thread, so handleMessage runs on the UI thread even though the
     * HTTP callbacks post to it.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_RANK_LOADED:  //排行榜加载成功
                    DiscoverRankWrap dataJson = (DiscoverRankWrap)msg.obj;
                    // A null payload or any empty list among the three means there is nothing to
                    // lay out, so the empty-data status is shown instead of an error.
                    if (dataJson == null)
                    {
                        showNoData();
                        break;
                    }
                    manRanks = (ArrayList<DiscoverRank>)dataJson.man;
                    womanRanks = (ArrayList<DiscoverRank>)dataJson.woman;
                    typeNames = (ArrayList<String>)dataJson.type_def;

                    if (manRanks == null || manRanks.size() == 0
                    || womanRanks == null || womanRanks.size() == 0
                    || typeNames == null || typeNames.size() == 0)
                    {
                        showNoData();
                        break;
                    }

                    // Set only after every required list has passed the checks above.
                    hasRankData = true;

                    // The restore is tried only when an id was passed in. On success it has
                    // already built the left column with the found indexes, so the default build
                    // below runs only when no id was passed or the id was not found in either
                    // sex's groups.
                    if (TextUtils.isEmpty(rankId) || !restoreSelectionFromRankId())
                    {
                        leftSelectedIndex = 0;
                        subSelectedIndex = 0;
                        buildLeftRankList();  //构造更换排行榜列表
                    }
                    break;

                case MSG_RANK_FAILED:  //排行榜加载失败
                case MSG_BOOKS_FAILED:  //左侧排行榜书籍加载失败
                    // The message text comes either from the failed result's reason or from the
                    // format-error string set by the callbacks.
                    String errorStr = (String)msg.obj;
                    ToastUtils.showToast(DiscoverRankActivity.this, errorStr);
                    showNetworkError();
                    break;

                case MSG_BOOKS_LOADED:  //左侧排行榜书籍加载成功
                    RankBookWrap bookWrap = (RankBookWrap)msg.obj;
                    if (bookWrap == null)
                    {
                        showNoData();
                        break;
                    }
                    // An empty book list shows the empty-data status. The adapter was already
                    // cleared by requestRankBooks, so no stale books remain.
                    if (bookWrap.list == null || bookWrap.list.size() == 0)
                    {
                        showNoData();
                        break;
                    }
                    rankBooks = (ArrayList<RankBook>)bookWrap.list;

                    //Show Rank Books
                    if (leftRankAdapter != null)
                    {
                        leftRankAdapter.setBooks(rankBooks);
                        leftRankAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }


    };

    /**
     * Repeats whichever stage failed. With no catalogue the whole chain restarts; otherwise only
     * the books for the last requested rankId are fetched again.
     */
    private LoadingStatusView.OnReLoadListener reloadListener = new LoadingStatusView.OnReLoadListener()
    {
        @Override
        public void onReLoad()
        {
            if (!hasRankData)
                requestRankList();
            else
                requestRankBooks(rankId);
        }
    };

    //点击左侧书籍列表
    private ItemClickListener itemClickListener = new ItemClickListener()
    {

        @Override
        public void onItemClick(View v, int pos)
        {
            // Guards against taps that arrive after rankBooks was replaced by a shorter list, or
            // with an invalid position.
            if (rankBooks == null || rankBooks.size() <= pos || pos < 0)
                return;
            RankBook book = rankBooks.get(pos);
            if (book == null)
                return;
            //打开书籍详情
            BookDetailActivity.start(DiscoverRankActivity.this, book.id, new BookDetailSource(5));
        }

    };

    //Public Static
    public static void start(Context context)
    {
        // A null context is ignored, so no activity is started.
        if (context == null)
            return;
        Intent intent = new Intent(context, DiscoverRankActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same as start, but passes a rank id that the handler later uses to preselect sex, group and
     * sub-rank.
     */
    public static void startWithRankId(Context context, String rankId)
    {
        if (context == null)
            return;
        Intent intent = new Intent(context, DiscoverRankActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_RANK_ID, rankId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    //Public Override
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Read before initViews because initViews passes sexType to the sex switcher.
        sexType = AppConfigStore.getInstance().getDefaultSex();  //获取默认性别

        //Init
        initViews();  //初始化控件
        // Runs after initViews so the adapters and status view exist before any response can
        // arrive.
        initData();  //初始化数据
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_discover_rank;
    }

    @Override
    protected boolean isMessageEnabled()
    {
        return true;
    }

    //单击事件
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ibtn_return:  //返回
                onBackPressed();
                break;

            case R.id.tv_title:  //显示/隐藏子排行标题下拉菜单
                if (subRankLayout != null)
                {
                    // The title acts as a toggle: if the menu is visible it closes with animation,
                    // otherwise it opens.
                    int dSubRankLayoutVisibility = subRankLayout.getVisibility();
                    if (dSubRankLayoutVisibility == View.VISIBLE)
                        hideSubRankMenu(true);
                    else
                        showSubRankMenu();
                }
                break;

            // Tapping the dimmed mask outside the dropdown closes it.
            case R.id.iv_mask:  //隐藏子排行标题下拉菜单
                hideSubRankMenu(true);
                break;
        }
    }

    //Protected Override
    @Override
    protected void onDestroy()
    {
        // Clearing handler makes the guards in every HTTP callback drop responses that arrive
        // after destruction.
        super.onDestroy();

        //Control
        backButton = null;
        titleView = null;
        scrollView = null;
        rankContainer = null;
        loadingStatusView = null;
        refreshLayout = null;
        subRankLayout = null;
        subRankRecyclerView = null;
        maskView = null;
        handler = null;

        if (manRanks != null)
        {
            manRanks.clear();
            manRanks = null;
        }
        if (womanRanks != null)
        {
            womanRanks.clear();
            womanRanks = null;
        }
        if (typeNames != null)
        {
            typeNames.clear();
            typeNames = null;
        }
        if (leftSelectIcons != null)
        {
            leftSelectIcons.clear();
            leftSelectIcons = null;
        }
        if (leftNameViews != null)
        {
            leftNameViews.clear();
            leftNameViews = null;
        }
        if (subRankItems != null)
        {
            subRankItems.clear();
            subRankItems = null;
        }
        subRankAdapter = null;

        System.gc();
    }

    //Private Method
    private void initViews()
    {
        // Finds each view and wires its listener. Each lookup is null-checked, so a missing view
        // disables its feature instead of crashing.
        backButton = (ImageButton)findViewById(R.id.ibtn_return);
        if (backButton != null)
        {
            backButton.setOnClickListener(this);
        }

        titleView = (TextView)findViewById(R.id.tv_title);
        if (titleView != null)
        {
            titleView.setOnClickListener(this);
            // Hidden until setTitleText receives a non-empty sub-rank name.
            titleView.setVisibility(View.GONE);
        }

        sexSwitcher = (SexSwitcherView)findViewById(R.id.sexswitcherview);
        if (sexSwitcher != null)
        {
            sexSwitcher.setSex(sexType);  //设置当前性别
            // Switching sex closes the dropdown without animation, resets both indexes to the
            // first group and first sub-rank, and rebuilds the column. The rebuild also requests
            // that sub-rank's books.
            sexSwitcher.setOnSexSwitchListener(new SexSwitcherView.OnSexSwitchListener()
            {
                @Override
                public void onSexSwitch(int sex)
                {
                    sexType = sex;
                    hideSubRankMenu(false);
                    leftSelectedIndex = 0;
                    subSelectedIndex = 0;
                    buildLeftRankList();  //更换排行榜列表
                }
            });
        }

        scrollView = (LinearLayout)findViewById(R.id.ll_scrollview);
        rankContainer = (LinearLayout)findViewById(R.id.ll_rank);
        loadingStatusView = (LoadingStatusView)findViewById(R.id.loading_status_view);
        if (loadingStatusView != null)
        {
            loadingStatusView.setReLoadListener(reloadListener);
        }
        refreshLayout = (RefreshLayout)findViewById(R.id.refreshlayout);
        if (refreshLayout != null)
        {
            // leftRankAdapter stays null when the refresh layout is missing, and every later use
            // checks for that.
            leftRankAdapter = new RankBookAdapter2(this, true);
            leftRankAdapter.setListener(itemClickListener);
            refreshLayout.setAdapter(leftRankAdapter);
        }
        subRankLayout = (LinearLayout)findViewById(R.id.ll_sub_rank);
        subRankRecyclerView = (RecyclerView)findViewById(R.id.recyclerview_sub_rank);
        if (subRankRecyclerView != null)
        {
            // The dropdown adapter starts with no items; showSubRankMenu gives it the current
            // subRankItems each time the menu opens.
            subRankAdapter = new SubRankAdapter(this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            subRankRecyclerView.setLayoutManager(layoutManager);
            subRankRecyclerView.setAdapter(subRankAdapter);
        }
        maskView = (ImageView)findViewById(R.id.iv_mask);
        if (maskView != null)
        {
            maskView.setOnClickListener(this);
        }
    }

    private void initData()
    {
        Intent intent = getIntent();
        // The rank id is optional; without it rankId stays null and the handler falls back to the
        // first group and first sub-rank.
        if (intent != null)
        {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                rankId = bundle.getString(EXTRA_RANK_ID);
            }
        }

        //Request Data
        leftSelectedIndex = 0;
        // Indexes are reset before the catalogue request so the handler's default path starts from
        // the first entries.
        subSelectedIndex = 0;
        requestRankList();
    }

    private void showLoading()
    {
        if (loadingStatusView != null)
        {
            loadingStatusView.showLoading();
        }
    }

    private void hideLoading()
    {
        if (loadingStatusView != null)
        {
            loadingStatusView.hide();
        }
    }

    private void showNetworkError()
    {
        if (loadingStatusView != null)
        {
            loadingStatusView.showReloadStatus(R.mipmap.global_network_anomaly_image1,
                    getString(R.string.network_unavailable_click_page_for_reload));
        }
    }

    private void showNoData()
    {
        if (loadingStatusView != null)
        {
            loadingStatusView.showStatus(R.mipmap.global_air_data,
                    getString(R.string.no_data));
        }
    }

    //请求排行榜数据
    private void requestRankList()
    {
        // Shows the loading status. Each callback hides it before posting a message, so the
        // handler can then show an error or empty state.
        showLoading();
        DiscoverRankParam param = new DiscoverRankParam();
        DiscoverApi.requestRanks(new HttpResponseListener<DiscoverRankResult>(DiscoverRankResult.class,
                new HttpResponseListener.ResponseCallback<DiscoverRankResult>()
        {
            @Override
            public void onSuccessResponse(DiscoverRankResult result)
            {
                // Drops the response if the activity is finishing or already destroyed, since the
                // handler and views may be gone.
                if (handler == null || isFinishing())
                    return;
                hideLoading();
                Message msg = handler.obtainMessage();
                // A success response with no dataJson is reported as a format error rather than as
                // empty data.
                if (result == null || result.dataJson == null)
                {
                    msg.what = MSG_RANK_FAILED;
                    msg.obj = getString(R.string.http_connect_data_format_error);
                }
                else
                {
                    msg.what = MSG_RANK_LOADED;
                    msg.obj = result.dataJson;
                }
                handler.sendMessage(msg);
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult failedResult)
            {
                if (handler == null || isFinishing())
                    return;
                hideLoading();
                Message msg = handler.obtainMessage();
                msg.what = MSG_RANK_FAILED;
                // Falls back to the generic format-error text when no failure details are given.
                msg.obj = failedResult != null ? failedResult.getReason()
                        : getString(R.string.http_connect_data_format_error);
                handler.sendMessage(msg);
            }
        }), this, param);
    }

    //请求左侧排行榜书籍数据
    private void requestRankBooks(String rankId)
    {
        // Records the id before requesting, so a later reload retries this sub-rank even if the
        // request fails.
        this.rankId = rankId;
        if (leftRankAdapter != null)
        {
            // Clears the current books first so the previous ranking is never shown under the new
            // title while loading.
            leftRankAdapter.setBooks(null);
            leftRankAdapter.notifyDataSetChanged();
        }
        showLoading();
        RankBookParam param = new RankBookParam();
        param.id = rankId;
        DiscoverApi.requestRankBooks(new HttpResponseListener<RankBookResult>(RankBookResult.class,
                new HttpResponseListener.ResponseCallback<RankBookResult>()
                {
                    @Override
                    public void onSuccessResponse(RankBookResult result)
                    {
                        // The same guard and message routing as the catalogue request, but using
                        // the book message codes.
                        if (handler == null || isFinishing())
                            return;
                        hideLoading();
                        Message msg = handler.obtainMessage();
                        if (result == null || result.dataJson == null)
                        {
                            msg.what = MSG_BOOKS_FAILED;
                            msg.obj = getString(R.string.http_connect_data_format_error);
                        }
                        else
                        {
                            msg.what = MSG_BOOKS_LOADED;
                            msg.obj = result.dataJson;
                        }
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult failedResult)
                    {
                        if (handler == null || isFinishing())
                            return;
                        hideLoading();
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_BOOKS_FAILED;
                        msg.obj = failedResult != null ? failedResult.getReason()
                                : getString(R.string.http_connect_data_format_error);
                        handler.sendMessage(msg);
                    }
                }), this, param);
    }

    //构造左侧排行榜--点击更换榜单列表
    private void buildLeftRankList()
    {
        // Uses the female groups only for SEX_FEMALE; any other sex value uses the male groups.
        ArrayList<DiscoverRank> leftRanks = null;
        if (sexType == UserInfor.SEX_FEMALE)
            leftRanks = womanRanks;
        else
            leftRanks = manRanks;
        // Leaves the current column untouched when the sex has no groups or the container views
        // are missing.
        if (leftRanks == null || leftRanks.size() == 0 ||
                scrollView == null || rankContainer == null)
            return;
        scrollView.setVisibility(View.VISIBLE);
        rankContainer.removeAllViews();
        if (leftSelectIcons == null)
            leftSelectIcons = new ArrayList<ImageView>();
        // Both highlight lists are cleared with the container, so they never hold views from an
        // earlier build.
        leftSelectIcons.clear();
        if (leftNameViews == null)
            leftNameViews = new ArrayList<TextView>();
        leftNameViews.clear();
        // A null group is skipped but still uses up its index, so a group's click position always
        // matches its place in leftRanks.
        for (int i = 0; i < leftRanks.size(); i++)
        {
            final DiscoverRank rank = leftRanks.get(i);
            if (rank == null)
                continue;

            // Inflated without a parent, so the 54dp height and full width are set explicitly
            // below; dipToPx converts the height to pixels.
            View childView = LayoutInflater.from(this).inflate(R.layout.item_discover_rank_left, null);
            if (childView == null)
                continue;
            final int position = i;
            // The dropdown items are built only for the selected group, during this same loop.
            if (i == leftSelectedIndex)  //为选中的排行榜构造下拉榜单数据
                buildSubRankItems(rank.ids);
            childView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils4.dipToPx(this, 54)));

            final ImageView selectIcon = (ImageView)childView.findViewById(R.id.iv_select);
            if (selectIcon != null)
            {
                selectIcon.setVisibility(i == leftSelectedIndex ? View.VISIBLE : View.GONE);
                leftSelectIcons.add(selectIcon);
            }
            final TextView nameView = (TextView)childView.findViewById(R.id.tv_name);
            // A group with an empty name keeps its layout's default text and is left out of
            // leftNameViews.
            if (nameView != null && !TextUtils.isEmpty(rank.name))
            {
                nameView.setTextColor(i == leftSelectedIndex ? ContextCompat.getColor(this, R.color.global_theme_red) : ContextCompat.getColor(this, R.color.gray_626262));
                nameView.setText(rank.name);
                leftNameViews.add(nameView);
            }
            ImageView cornerView = (ImageView)childView.findViewById(R.id.iv_corner);
            if (cornerView != null)
            {
                // The corner badge is shown for any non-zero icon value.
                cornerView.setVisibility(rank.icon != 0 ? View.VISIBLE : View.GONE);
            }

            childView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Tapping the group that is already selected does nothing, so its books are
                    // not requested twice.
                    if (leftSelectedIndex != position)  //不能重复请求
                    {
                        //联动更换选中
                        for (ImageView icon : leftSelectIcons)
                            icon.setVisibility(View.GONE);
                        for (TextView name : leftNameViews)
                            name.setTextColor(ContextCompat.getColor(DiscoverRankActivity.this, R.color.gray_626262));
                        if (selectIcon != null)
                            selectIcon.setVisibility(View.VISIBLE);
                        if (nameView != null)
                            nameView.setTextColor(ContextCompat.getColor(DiscoverRankActivity.this, R.color.global_theme_red));
                        leftSelectedIndex = position;

                        //更换列表到默认榜单
                        subSelectedIndex = 0;
                        // A new group always starts at its first usable sub-rank.
                        buildSubRankItems(rank.ids);

                        //Request SubRank
                        updateTitleForSubRank();
                        requestCurrentSubRank();
                    }
                }
            });
            rankContainer.addView(childView);
        }
        //Request SubRank
        updateTitleForSubRank();
        // Runs after the loop. On the restore path subSelectedIndex still holds the restored
        // value, so the restored sub-rank's title is set and its books are requested.
        requestCurrentSubRank();
    }

    //构造从右方下拉更换榜单数据
    private void buildSubRankItems(List<String> list)
    {
        // Empty input leaves the previous subRankItems in place.
        if (list == null || list.size() <= 0)
            return;
        if (typeNames == null || typeNames.size() <= 0)
            return;
        if (subRankItems == null)
            subRankItems = new ArrayList<SubRankItem>();
        subRankItems.clear();
        // Stops at the shorter of ids and typeNames and skips empty or "0" ids, so later items
        // shift down. For example, ids ["a","0","b"] give two items: "a" named typeNames[0] and
        // "b" named typeNames[2], at positions 0 and 1.
        for (int i = 0; i < list.size() && i < typeNames.size(); i++)
        {
            String rankId = list.get(i);
            if (TextUtils.isEmpty(rankId) || rankId.equals("0"))
                continue;
            SubRankItem item = new SubRankItem();
            item.rankId = rankId;
            item.rankName = typeNames.get(i);
            subRankItems.add(item);
        }
    }

    /**
     * Empty titles are ignored, so the title keeps its previous text and visibility.
     */
    private void setTitleText(String title)
    {
        if (titleView != null && !TextUtils.isEmpty(title))
        {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    private void updateTitleForSubRank()
    {
        // An index outside the current items leaves the title unchanged.
        if (subRankItems == null || subRankItems.size() <= subSelectedIndex || subSelectedIndex < 0)
            return;
        SubRankItem item = subRankItems.get(subSelectedIndex);
        if (item == null)
            return;
        setTitleText(item.rankName);
    }

    private void requestCurrentSubRank()
    {
        // The same bounds check as the title update; without a valid item no request is made.
        if (subRankItems == null || subRankItems.size() <= subSelectedIndex || subSelectedIndex < 0)
            return;
        SubRankItem item = subRankItems.get(subSelectedIndex);
        if (item == null)
            return;
        requestRankBooks(item.rankId);
    }

    //显示右侧排行榜下拉菜单
    private void showSubRankMenu()
    {
        // The items are pushed to the adapter on each open, so the menu always reflects the latest
        // build of subRankItems.
        if (subRankLayout == null || subRankRecyclerView == null || titleView == null)
            return;
        subRankRecyclerView.setVisibility(View.VISIBLE);
        subRankRecyclerView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.dd_menu_in));
        subRankLayout.setVisibility(View.VISIBLE);
        subRankLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.dd_mask_in));
        if (subRankAdapter != null)
        {
            subRankAdapter.setItems(subRankItems);
            subRankAdapter.notifyDataSetChanged();
        }
        // The arrow icon shows the menu state: up while open, down while closed.
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.tab_icon_upward, 0);
    }

    //隐藏右侧排行榜下拉菜单
    private void hideSubRankMenu(boolean bAnimation)
    {
        if (subRankLayout == null || subRankRecyclerView == null || titleView == null)
            return;
        subRankRecyclerView.setVisibility(View.GONE);
        subRankLayout.setVisibility(View.GONE);
        // The sex switch passes false so the menu disappears at once, before the column is
        // rebuilt.
        if (bAnimation)
        {
            subRankRecyclerView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.dd_menu_out));
            subRankLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.dd_mask_out));
        }
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.tab_icon_down, 0);
    }

    /**
     * Returns true only when the id was found in one of the two catalogues and the column was
     * rebuilt from it. On false the handler does the default build.
     */
    private boolean restoreSelectionFromRankId()
    {
        if (!TextUtils.isEmpty(rankId))
        {
            // This local shadows the field; it is copied into the field only once a match is
            // confirmed.
            int subSelectedIndex = -1;

            // findRankIndex also sets leftSelectedIndex as a side effect when it matches. The male
            // groups are searched first, so an id present in both resolves to male.
            subSelectedIndex = findRankIndex(manRanks, rankId);
            if (subSelectedIndex >= 0)
            {
                sexType = UserInfor.SEX_MALE;
            }
            else
            {
                subSelectedIndex = findRankIndex(womanRanks, rankId);
                if (subSelectedIndex >= 0)
                {
                    sexType = UserInfor.SEX_FEMALE;
                }
            }

            // Requires the dropdown adapter, so the restore is abandoned if the sub-rank list view
            // was not found.
            if (subSelectedIndex >= 0 && subRankAdapter != null)
            {
                if (sexSwitcher != null)
                    sexSwitcher.setSex(sexType);
                this.subSelectedIndex = subSelectedIndex;
                buildLeftRankList();

                return true;
            }
        }

        return false;
    }

    /**
     * Returns the matching id's position among the usable ids of its group and stores the group's
     * index in leftSelectedIndex. Returns -1 with leftSelectedIndex untouched if there is no
     * match.
     */
    private int findRankIndex(ArrayList<DiscoverRank> list, String rankId)
    {
        if (list == null || list.size() == 0 || TextUtils.isEmpty(rankId))
            return -1;

        for (int index = 0; index < list.size(); index++)
        {
            DiscoverRank discoverRank = list.get(index);
            if (discoverRank == null || discoverRank.ids == null || discoverRank.ids.size() <= 0)
                continue;

            // Counts only non-empty, non-"0" ids, following the same skip rule as
            // buildSubRankItems. For ids ["a","0","b"] and rankId "b", the result is 1, which is
            // the position of "b" in subRankItems.
            int subIndex = 0;
            for (int i = 0; i < discoverRank.ids.size(); i++)
            {
                String id = discoverRank.ids.get(i);
                if (TextUtils.isEmpty(id) || id.equals("0"))
                    continue;

                if (rankId.equals(id))
                {
                    leftSelectedIndex = index;
                    return subIndex;
                }
                subIndex++;
            }
        }

        return -1;
    }

    //Internal Class
    private class SubRankItem
    {
        /**
         * rankId is sent as the book request id; rankName is shown in the dropdown and the title.
         */
        public String rankId;
        public String rankName;
    }

    /**
     * Adapter for the dropdown; it reads and writes the enclosing activity's subSelectedIndex
     * directly.
     */
    private class SubRankAdapter extends RecyclerView.Adapter<SubRankAdapter.SubRankViewHolder>
    {
        //Private Field
        private Context context = null;
        private ArrayList<SubRankItem> items = null;

        //Public Constructor
        public SubRankAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public SubRankViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // No view holder is created without a context.
            if (context != null)
            {
                View v = LayoutInflater.from(context).inflate(R.layout.item_sub_rank, null);
                return new SubRankViewHolder(v);
            }
            else
            {
                return null;
            }
        }

        @Override
        public void onBindViewHolder(final SubRankViewHolder holder, int position)
        {
            final SubRankItem item = getItem(position);
            if (item == null)
                return;

            if (holder.nameView != null)
            {
                if (!TextUtils.isEmpty(item.rankName))
                {
                    holder.nameView.setText(item.rankName);
                    // The selected row is drawn in the theme red with a visible check icon; every
                    // other row is dark with the icon hidden.
                    holder.nameView.setTextColor(subSelectedIndex == position ? ContextCompat.getColor(context, R.color.global_theme_red) :
                            ContextCompat.getColor(context, R.color.black_2B2B2B));
                }
            }
            if (holder.selectedIcon != null)
            {
                holder.selectedIcon.setVisibility(subSelectedIndex == position ? View.VISIBLE : View.GONE);
            }
            if (holder.dividerView != null)
            {
                // The last row hides its divider.
                holder.dividerView.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Reads the holder's position at click time instead of the bound position, so
                    // it stays correct if rows have shifted since binding.
                    subSelectedIndex = holder.getAdapterPosition();
                    hideSubRankMenu(true);
                    setTitleText(item.rankName);
                    // 请求数据
                    requestRankBooks(item.rankId);
                }
            });

        }

        @Override
        public int getItemCount()
        {
            return (items == null) ? 0 : items.size();
        }

        private SubRankItem getItem(int position)
        {
            if (items == null || items.size() <= position || position < 0)
                return null;
            return items.get(position);
        }

        public void setItems(List<SubRankItem> list)
        {
            if (items == null)
                items = new ArrayList<>();
            // ArrayList.equals compares elements in order, and SubRankItem keeps Object's identity
            // equals. The copy is skipped only when the same item objects are already held in the
            // same order; a null or empty list clears the items.
            if (!items.equals(list))
            {
                items.clear();
                if (list != null && list.size() > 0)
                {
                    items.addAll(list);
                }
            }
        }

        //Internal Class
        class SubRankViewHolder extends RecyclerView.ViewHolder
        {
            public TextView nameView = null;
            public ImageView selectedIcon = null;
            public ImageView dividerView = null;

            /**
             * Looks up the name, check icon and divider once per holder; any of them may be null
             * if missing from the row layout.
             */
            public SubRankViewHolder(View itemView)
            {
                super(itemView);
                nameView = (TextView)itemView.findViewById(R.id.tv_sub_rank_name);
                selectedIcon = (ImageView)itemView.findViewById(R.id.iv_select);
                dividerView = (ImageView)itemView.findViewById(R.id.iv_divider);
            }
        }
    }
}
