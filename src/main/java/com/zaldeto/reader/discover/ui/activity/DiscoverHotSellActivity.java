/*
 * Lists hot-selling books in a RefreshLayout, filled at first with 20 locally built sample items.
 * Pull-down refresh and pull-up load-more each start a worker thread that sleeps two seconds and
 * builds 15 items. Each then posts a runnable through handler to change hotSellList on the UI
 * thread, notify the adapter and end the loading indicator. Refresh replaces the list contents,
 * while load-more appends to them. Tapping an item opens OpenWebViewActivity with a title built
 * from the position and a fixed URL.
 */
package com.zaldeto.reader.discover.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.baselib.widget.recyclerview.VerticalRecyclerView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.base.OpenWebViewActivity;
import com.zaldeto.reader.discover.adapter.HotSellAdapter;
import com.zaldeto.reader.discover.mapping.discover.HotSellData;

import java.util.ArrayList;
import java.util.List;

/**
 * 热销好书
 */

public class DiscoverHotSellActivity extends BaseToolbarFragmentActivity implements SwipeRefreshLayout.OnRefreshListener,
                                                                                    RefreshLayout.OnLoadMoreListener,
                                                                                    VerticalRecyclerView.OnItemClickListener {
    //上下拉刷新
    private RefreshLayout refreshLayout;

    /**
     * Built in initViews from hotSellList; the refresh callbacks notify it after each change to
     * that list.
     */
    private HotSellAdapter hotSellAdapter;

    /**
     * Stays null until loadSampleData runs, so initViews must load the data before it builds the
     * adapter.
     */
    private List<HotSellData> hotSellList = null;

    /**
     * Created with the activity, so it is tied to the main looper; the worker threads post their
     * list updates through it.
     */
    private Handler handler = new Handler();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_discover_hot_sell;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.discover_hot_sell_tool_bar_title));
    }


    @Override
    public void initViews() {


        // The RefreshLayout hosts the list: it takes the adapter and item clicks, along with the
        // refresh and load-more callbacks.
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setProgressColor(ContextCompat.getColor(this, R.color.swiperefreshlayout_progress_color));
        //下拉刷新
        refreshLayout.setOnRefreshListener(this);
        //上拉加载
        refreshLayout.setOnLoadMoreListener(this);
        //注册item
        refreshLayout.setOnItemClickListener(this);

        //样本数据
        loadSampleData();

        hotSellAdapter = new HotSellAdapter(this, hotSellList);
        refreshLayout.setAdapter(hotSellAdapter);

    }

    /**
     * Builds 20 items with identical fields and replaces hotSellList with a new list.
     */
    public void loadSampleData() {
        hotSellList = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            HotSellData hotSellData = new HotSellData();
            hotSellData.cover_pic_url =
                    "http://i2.chexun.net/images/2012/0703/458/news_default_6BD4FBC54F8DAA2F716C6671D920E0CE.jpg";
            hotSellData.title = "1.秀逗猎人异闻录";
            hotSellData.head_pic_url =
                    "http://v1.qzone.cc/avatar/201408/19/20/28/53f342e65bf4b146.jpg%21200x200.jpg";
            hotSellData.author = "张三";
            hotSellData.label1 = "都市";
            hotSellData.label2 = "成长";
            hotSellData.label3 = "言情";
            hotSellData.grade = "评分7.3";
            hotSellData.content = "一个昂着头总是哼哼的火系法师，一个一做饭就忘了治疗的厨师兼牧师，一个总是咀嚼食物的...";
            hotSellList.add(hotSellData);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onItemClick(View v, int pos) {
        Intent intent = new Intent(this, OpenWebViewActivity.class);
        Bundle bundle = new Bundle();
        // The title carries the tapped position; for example, pos 3 gives "热销图书3".
        bundle.putString(OpenWebViewActivity.EXTRA_TITLE, "热销图书" + pos);
        bundle.putString(OpenWebViewActivity.EXTRA_URL, "https://www.baidu.com");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // The sleep and list building run off the main thread. The finished items are handed over
        // only through handler.post, so hotSellList is only modified on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    final List<HotSellData> newList = new ArrayList<>();
                    for (int i = 0; i < 15; i++) {
                        HotSellData hotSellData = new HotSellData();
                        hotSellData.cover_pic_url =
                                "http://i2.chexun.net/images/2012/0703/458/news_default_6BD4FBC54F8DAA2F716C6671D920E0CE.jpg";
                        hotSellData.title = "1.秀逗猎人异闻录";
                        hotSellData.head_pic_url =
                                "http://v1.qzone.cc/avatar/201408/19/20/28/53f342e65bf4b146.jpg%21200x200.jpg";
                        hotSellData.author = "张三";
                        hotSellData.label1 = "都市";
                        hotSellData.label2 = "成长";
                        hotSellData.label3 = "言情";
                        hotSellData.grade = "评分7.3";
                        hotSellData.content =
                                "一个昂着头总是哼哼的火系法师，一个一做饭就忘了治疗的厨师兼牧师，一个总是咀嚼食物的...";
                        newList.add(hotSellData);
                    }
                    DebugLog.debug(TAG, "refresh succeed");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Clears and refills the existing list in place rather than assigning
                            // a new one, then stops the refresh spinner and re-enables load-more.
                            hotSellList.clear();
                            hotSellList.addAll(newList);
                            hotSellAdapter.notifyDataSetChanged();
                            refreshLayout.finishRefresh();
                            refreshLayout.setLoadMoreEnable(true);
                        }
                    });
                } catch (InterruptedException e) {

                }
            }
        }).start();
    }

    @Override
    public void onLoadMore() {
        // Load-more uses the same worker-then-post pattern as onRefresh.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    final List<HotSellData> newList = new ArrayList<>();
                    for (int i = 0; i < 15; i++) {
                        HotSellData hotSellData = new HotSellData();
                        hotSellData.cover_pic_url =
                                "http://i2.chexun.net/images/2012/0703/458/news_default_6BD4FBC54F8DAA2F716C6671D920E0CE.jpg";
                        hotSellData.title = "1.秀逗猎人异闻录";
                        hotSellData.head_pic_url =
                                "http://v1.qzone.cc/avatar/201408/19/20/28/53f342e65bf4b146.jpg%21200x200.jpg";
                        hotSellData.author = "张三";
                        hotSellData.label1 = "都市";
                        hotSellData.label2 = "成长";
                        hotSellData.label3 = "言情";
                        hotSellData.grade = "评分7.3";
                        hotSellData.content =
                                "一个昂着头总是哼哼的火系法师，一个一做饭就忘了治疗的厨师兼牧师，一个总是咀嚼食物的...";
                        newList.add(hotSellData);
                    }
                    DebugLog.debug(TAG, "loadmore succeed");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Appends, so the count grows by 15 per load; for example, 20 initial
                            // items become 35 after one load.
                            hotSellList.addAll(newList);
                            hotSellAdapter.notifyDataSetChanged();
                            refreshLayout.finishLoadMore(true, false);
                            refreshLayout.setLoadMoreEnable(true);
                        }
                    });
                } catch (InterruptedException e) {
                }
            }
        }).start();
    }


}
