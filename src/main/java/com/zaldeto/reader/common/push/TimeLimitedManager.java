/*
 * Caches per-user windows of time-limited books, fetched from the server, in a local
 * TimeLimitedDao, and answers whether a given book's window is open now. fetchTimeLimited sends
 * the request on QueueThreadPool and, on success, calls clearCache and then writes the returned
 * books on DefaultThreadPool; a failure leaves the cache as it was. Rows are saved and read under
 * the current user id, or "-1000" when nobody is logged in, so readers see only rows stored for
 * whoever is logged in when they read.
 */
package com.zaldeto.reader.common.push;

import android.content.Context;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.network.JsonResultParser;
import com.zaldeto.baselib.utils.network.http.HttpExecutor;
import com.zaldeto.baselib.utils.network.http.HttpRequest;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.db.TimeLimitedDao;
import com.zaldeto.reader.common.callback.TimeLimitedRecord;
import com.zaldeto.reader.me.mapping.GetTimeLimited;
import com.zaldeto.reader.me.mapping.GetTimeLimitedResult;

import java.util.ArrayList;
import java.util.List;

public class TimeLimitedManager {

    public interface TimeLimitedCallback {
        void onSuccess();

        void onFailure();
    }

    private static final String DEFAULT_USER_ID = "-1000";

    private TimeLimitedDao cache;

    private static TimeLimitedManager instance;

    /**
     * The context argument is not used; the DAO is always built on the application instance, and
     * creation takes no lock.
     */
    public static TimeLimitedManager getInstance(Context context) {
        if (instance == null) {
            instance = new TimeLimitedManager(BaseApplication.getInstance());
        }
        return instance;
    }

    private TimeLimitedManager(Context context) {
        cache = new TimeLimitedDao(context);
    }

    public void fetchTimeLimited() {
        QueueThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                requestTimeLimited(new HttpResponseListener<GetTimeLimitedResult>(GetTimeLimitedResult.class, new HttpResponseListener.ResponseCallback() {
                    @Override
                    public void onSuccessResponse(Object response) {
                        handleResult((GetTimeLimitedResult) response);
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                    }

                    private void handleResult(final GetTimeLimitedResult result) {
                        // A response without dataJson changes nothing, so the earlier cache stays
                        // in place.
                        if (result == null || result.dataJson == null) {
                            return;
                        }
                        DefaultThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                TimeLimitedManager.this.clearCache();
                                // The user id is read when the save runs, not when the request was
                                // sent.
                                TimeLimitedManager.this.saveTimeLimited(result.dataJson.books, TimeLimitedManager.this.getCurrentUserId());
                            }
                        });
                    }
                }), BaseApplication.getInstance());
            }
        });
    }

    public List<TimeLimitedRecord> getTimeLimitedList() {
        return cache.getTimeLimitedsByUid(getCurrentUserId());
    }

    /**
     * Times are compared in seconds with strict bounds: for start 100 and end 200, a current time
     * of 150 returns the record, while exactly 100 or 200 returns null, as does a book with no row
     * for this user.
     */
    public TimeLimitedRecord getActiveTimeLimited(String bookId) {
        TimeLimitedRecord timeLimited = cache.getTimeLimited(bookId, getCurrentUserId());
        if (timeLimited != null) {
            long currentTime = System.currentTimeMillis() / 1000;
            if (currentTime > timeLimited.getStartTime() && currentTime < timeLimited.getEndTime()) {
                return timeLimited;
            }
        }

        return null;
    }

    private void clearCache() {
        cache.countTimeLimited();
    }

    /**
     * Builds one record per server entry, each stamped with the given user id, and writes them all
     * in a single saveAll call.
     */
    private void saveTimeLimited(List<GetTimeLimited> weekPuchedBooks, String uid) {
        List<TimeLimitedRecord> hbList = new ArrayList<TimeLimitedRecord>();

        for (GetTimeLimited weekPuchedBook : weekPuchedBooks) {
            TimeLimitedRecord hbBook = new TimeLimitedRecord();

            hbBook.setBid(weekPuchedBook.bookId);
            hbBook.setStartTime(weekPuchedBook.startTime);
            hbBook.setEndTime(weekPuchedBook.endTime);
            hbBook.setUserId(uid);

            hbList.add(hbBook);
        }

        cache.saveAll(hbList);
    }

    /**
     * Posts the JSON of a new HttpBaseParam to the free-book URL; JsonResultParser turns the reply
     * into a GetTimeLimitedResult for the listener, and the return value is whatever
     * HttpExecutor.execute reports.
     */
    public boolean requestTimeLimited(HttpResponseListener<GetTimeLimitedResult> mStoreGuestListener, Context context) {
        String content = JsonUtils.toJsonString(new HttpBaseParam());

        HttpRequest httpRequest = new HttpRequest(ServerUrls.userTaskFreeBookUrl);
        httpRequest.setListener(mStoreGuestListener);
        httpRequest.setPolicy(new JsonResultParser(GetTimeLimitedResult.class));
        return HttpExecutor.getInstance(context).execute(httpRequest, content);
    }

    /**
     * Falls back to DEFAULT_USER_ID when not logged in, so logged-out data is kept apart from
     * every real user's rows.
     */
    private String getCurrentUserId() {
        String uid = DEFAULT_USER_ID;
        if (UserAccountManager.getInstance().isLoggedIn()) {
            uid = UserDataStore.getInstance().getUserInfor().userId;
        }
        return uid;
    }
}
