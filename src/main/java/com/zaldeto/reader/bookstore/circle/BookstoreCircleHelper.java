/*
 * Keeps one shared instance that fetches a recommended photo feed and splices placeholder, feed or
 * task entries into a bookstore recommendation list. A caller first runs loadCircleData, which
 * either requests the feed or clears it and reports through CircleCallback when it is done.
 * insertCircleItems then reads the stored feed, the account state and the insertion state to
 * decide which entries to add. The insertion state, circleData and headerAdded persist across
 * calls, so a fresh list gets new entries only after reset, or after resetHeader for the header
 * alone.
 */
package com.zaldeto.reader.bookstore.circle;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendData;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.me.bean.LocationBean;
import com.zaldeto.reader.me.api.DynamicApi;
import com.zaldeto.reader.me.mapping.dynamic.DynamicData;
import com.zaldeto.reader.me.mapping.dynamic.DynamicListResult;
import com.zaldeto.reader.me.mapping.dynamic.GetPhotoRecommendFriendListParam;
import com.zaldeto.reader.me.task2.RoseTaskManager;

import java.util.List;

/**
 * 书城列表中动态条目的获取与插入
 */
public class BookstoreCircleHelper {

    private static final String TAG = "BookstoreCircleHelper";

    /**
     * Last usable feed response. It is kept when a later response lacks a list or the request
     * fails. It is cleared only by reset, or by loadCircleData when isGenderMatched is false, and
     * feed entries are inserted only while it is non-null.
     */
    private DynamicListResult circleData;
    /**
     * Only STATE_IDLE lets insertCircleItems add circle entries, and every inserting branch leaves
     * it at STATE_BONUS_SHOWN, so later calls add nothing until reset.
     */
    private int state = STATE_IDLE;
    /**
     * Set after insertCircleItems adds the header and cleared by reset and resetHeader.
     */
    private boolean headerAdded = false; // 是否已插入头部空白条目
    /**
     * Snapshot of isGenderMatched returned by isCircleEnabled. It is refreshed by loadCircleData
     * and by insertCircleItems for lists longer than 5, and forced to true by reset.
     */
    private boolean circleEnabled = UserAccountManager.getInstance().isGenderMatched();

    private static BookstoreCircleHelper instance;

    /**
     * Only the ordering matters here: isCircleInserted treats any value above STATE_IDLE as
     * inserted.
     */
    private static final int STATE_IDLE = 1000;
    private static final int STATE_HINT_SHOWN = 1001;
    private static final int STATE_BONUS_SHOWN = 1002;

    private BookstoreCircleHelper() {

    }

    /**
     * Creates the instance on first use and returns that same object afterwards, so all fields
     * below are shared by every caller.
     */
    public static BookstoreCircleHelper getInstance() {
        if (instance == null) {
            instance = new BookstoreCircleHelper();
        }
        return instance;
    }

    /**
     * When isGenderMatched is true, the feed is requested and the callback fires after the
     * response. Otherwise the stored feed is cleared and onSuccess fires at once with no request,
     * which sends insertCircleItems into the task branch. A null callback is accepted on both
     * paths.
     */
    public void loadCircleData(final CircleCallback callback) {
        circleEnabled = UserAccountManager.getInstance().isGenderMatched();
        if (UserAccountManager.getInstance().isGenderMatched()) {
            DebugLog.error(TAG, "getBookstoreCircleData");
            requestCircleData(callback);
        } else {
            circleData = null;
            if (callback != null) {
                callback.onSuccess();
            }
        }

    }

    /**
     * 请求推荐的图片动态列表
     */
    private void requestCircleData(final CircleCallback callback) {
        GetPhotoRecommendFriendListParam param = new GetPhotoRecommendFriendListParam();
        LocationBean bean = AppConfigStore.getInstance().getLocationInfo();
        // 有位置信息时带上坐标
        if (bean != null) {
            param.x = bean.getLongitude();
            param.y = bean.getLatitude();
        }
        param.pageSize = 8;
        DynamicApi.getPhotoRecommendFriendList(new HttpResponseListener<DynamicListResult>(DynamicListResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object o) {
                handleResult((DynamicListResult) o);
            }

            // Stores the response only if it carries a non-null list, so a response without one
            // leaves the previous feed in place. An empty but non-null list is still stored;
            // hasMultiImageItem then returns false and only the footer-style entry is inserted.
            public void handleResult(DynamicListResult result) {
                try {
                    if (result != null && result.dataJson != null && result.dataJson.list != null) {
                        DebugLog.info(TAG, "result: " + result.toString());
                        circleData = result;
                    }
                } catch (Exception e) {
                    DebugLog.info(TAG, "exception: " + e.toString());
                }
                // Sits outside the try block, so an exception while logging or storing still
                // reaches onSuccess, and callers cannot tell whether circleData changed.
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult httpBaseFailedResult) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        }), BaseApplication.getContext(), param, true, true);
    }

    /**
     * 列表超过5个元素时，在第5个元素后面和列表末尾插入动态条目；
     * 列表的第一个元素为空白的头部条目，用于占位
     */
    public void insertCircleItems(List<RecommendData> list) {
        // 内容超过5个才进入
        if (list != null && list.size() > 5) {
            circleEnabled = UserAccountManager.getInstance().isGenderMatched();
            // 尚未插入过
            if (state == STATE_IDLE) {
                // 已获取到动态数据时
                if (UserAccountManager.getInstance().isGenderMatched() && circleData != null) {
                    // Example: an 8-item list with a multi-image feed gets the body entry at index
                    // 5, carrying the timestamp of index 4, which makes 9 items. The footer is
                    // then appended with the original last item's timestamp (10 items), and the
                    // header below makes 11. A null feed here inserts nothing and leaves state
                    // idle, so a later call can still insert.
                    RecommendData dataBody = null;
                    // 如果有多张图片
                    if (hasMultiImageItem(circleData)) {
                        dataBody = new RecommendData();
                        dataBody.contentType = RecommendData.CONTENT_TYPE_CIRCLE_LIST;
                        dataBody.displayType = RecommendData.DISPLAY_TYPE_CIRCLE_LIST_ONE; // 展示样式多张图片
                        dataBody.dynamicListResult = circleData;

                        state = STATE_HINT_SHOWN;
                    }

                    // The footer entry is built whether or not a body entry exists; only its
                    // position changes.
                    RecommendData dataFooter = new RecommendData();
                    dataFooter.contentType = RecommendData.CONTENT_TYPE_CIRCLE_LIST;
                    dataFooter.displayType = RecommendData.DISPLAY_TYPE_CIRCLE_LIST_TWO;
                    dataFooter.dynamicListResult = circleData;
                    state = STATE_BONUS_SHOWN;

                    if (dataBody != null) {
                        // 多张图片插入到第5个元素后面
                        dataBody.currentTime = list.get(4).currentTime;
                        // Inserting at index 5 shifts later items right but keeps the original
                        // last element at the end, so the footer below still copies its timestamp.
                        list.add(5, dataBody);
                        // 单张图片插入到最后，也就是原来的最后一个元素后面
                        dataFooter.currentTime = list.get(list.size() - 1).currentTime;
                        list.add(dataFooter);
                        // Each inserted entry reports its own view event: two here and one in the
                        // single-entry branch.
                        StatReporter.reportEventPair(BaseApplication.getContext(), "View", "name", "rosehint1");
                        StatReporter.reportEventPair(BaseApplication.getContext(), "View", "name", "rosehint2");
                    } else {
                        // 单张图片插入到第5个元素后面
                        dataFooter.currentTime = list.get(4).currentTime;
                        list.add(5, dataFooter);
                        StatReporter.reportEventPair(BaseApplication.getContext(), "View", "name", "rosehint2");
                    }
                } else if (!UserAccountManager.getInstance().isGenderMatched()) {
                    // 已登录但没有获取到任务时，不插入
                    if(UserAccountManager.getInstance().isLoggedIn() && RoseTaskManager.getInstance().getTask(1) == null) {
                        // Returning here also skips the header insertion at the end of this method
                        // for this call. State stays idle, so a later call can retry.
                        return;
                    }
                    // This branch needs no feed data, because both entries are task types without
                    // a dynamicListResult. As on the feed path, the body lands at index 5 and the
                    // footer at the end.
                    RecommendData dataBody = new RecommendData();
                    dataBody.contentType = RecommendData.CONTENT_TYPE_CIRCLE_TASK;
                    dataBody.displayType = RecommendData.DISPLAY_TYPE_CIRCLE_TASK_ONE;

                    RecommendData dataFooter = new RecommendData();
                    dataFooter.contentType = RecommendData.CONTENT_TYPE_CIRCLE_TASK;
                    dataFooter.displayType = RecommendData.DISPLAY_TYPE_CIRCLE_TASK_TWO;

                    state = STATE_BONUS_SHOWN;

                    // 插入到第5个元素后面
                    dataBody.currentTime = list.get(4).currentTime;
                    list.add(5, dataBody);
                    // 插入到最后一个元素后面
                    dataFooter.currentTime = list.get(list.size() - 1).currentTime;
                    list.add(dataFooter);
                    StatReporter.reportEventPair(BaseApplication.getContext(), "View", "name", "rosebonus1");
                    StatReporter.reportEventPair(BaseApplication.getContext(), "View", "name", "rosebonus2");
                }
            }
        }


        // 列表不为null且header没添加的情况下，在顶部添加一个空白的header用来占位
        if (list != null && !headerAdded) {
            // Added after any circle entries, so their indexes above are counted before the header
            // shifts everything by one. Lists of five or fewer items, and empty ones, still get
            // the header.
            RecommendData dataHeader = new RecommendData();
            dataHeader.displayType = RecommendData.DISPLAY_TYPE_CATE_ENTRY;
            if (list.size() > 0) {
                dataHeader.currentTime = list.get(0).currentTime;
            } else {
                dataHeader.currentTime = System.currentTimeMillis();
            }
            list.add(0, dataHeader);
            // Stays true across calls, so a new list gets no header until reset or resetHeader
            // runs.
            headerAdded = true;
        }
    }

    /**
     * 判断是否存在多张的图片可以展示
     */
    private boolean hasMultiImageItem(DynamicListResult result) {
        // Returns true at the first item with type 1 and more than one resource. Null or empty
        // results, and items with a null resource list, count as false.
        if (result != null && result.dataJson != null && result.dataJson.list != null && result.dataJson.list.size() != 0) {
            for (DynamicData item : result.dataJson.list) {
                if (item.type == 1 &&
                        item.resourceList != null &&
                        item.resourceList.size() > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 重置所有状态，同时清空已获取的动态数据
     */
    public void reset() {
        // The next insertCircleItems call behaves as on first use, except that circleEnabled reads
        // true until it is refreshed.
        state = STATE_IDLE;
        circleData = null;
        circleEnabled = true;
        headerAdded = false;
    }

    /**
     * 重置头部添加状态标记
     */
    public void resetHeader() {
        // Feed data and insertion state are kept, so the next call adds a header but adds circle
        // entries only if state is still idle.
        headerAdded = false;
    }

    public boolean isCircleInserted() {
        // True once an inserting branch has run, until reset.
        return state > STATE_IDLE;
    }

    public boolean isCircleEnabled() {
        return circleEnabled;
    }

    /**
     * onSuccess fires after any response, or immediately when no request is made; onFailure fires
     * only when the request fails.
     */
    public interface CircleCallback {
        void onSuccess();

        void onFailure();
    }
}
