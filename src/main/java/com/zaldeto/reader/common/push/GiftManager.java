/*
 * Keeps the current gift activity state and the user's claimed gift items in memory, backed by one
 * SharedPreferences file, and refreshes both through GiftApi. The single instance, created on
 * first use, loads both values from preferences when it is built. Fetch methods then overwrite
 * them from server responses and write them back. GiftState holds the activity id, an expiry in
 * seconds since the epoch, an enabled flag and tier configs, and saves itself as JSON through
 * saveState whenever it changes. Charge and book activity fetches share one state object, so
 * whichever response arrives last decides the active activity.
 */
package com.zaldeto.reader.common.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;
import com.zaldeto.reader.common.mapping.ChargeGiftConfig;
import com.zaldeto.reader.common.mapping.ChargeGiftParam;
import com.zaldeto.reader.common.mapping.ChargeGiftResult;
import com.zaldeto.reader.common.mapping.ChargeGiftResultWrapper;
import com.zaldeto.reader.common.mapping.GetBookGiftParam;
import com.zaldeto.reader.common.mapping.UserGiftItemInfo;
import com.zaldeto.reader.common.mapping.UserGiftResult;
import com.zaldeto.reader.me.api.GiftApi;

import java.util.List;

public class GiftManager {
    private static final String PREFS_NAME = "novel_pref_ua";
    private static final String KEY_STATE_DATA = "novel_pref_ua_data";
    private static final String KEY_USER_GIFT_DATA = "novel_pref_ug_data";
    private static GiftManager instance;
    /**
     * Thirty minutes, in seconds. Every timestamp compared against it comes from
     * System.currentTimeMillis() divided by 1000.
     */
    private static final long CACHE_SECONDS = 30 * 60;

    private SharedPreferences preferences;
    /**
     * Never null after construction, because loadFromPrefs, resetState and clearAll each assign a
     * fresh GiftState. This is why the response handlers call into it without a null check.
     */
    private GiftState state;
    private List<UserGiftItemInfo> userGifts;

    /**
     * Seconds timestamp of the last successful charge or book gift response. It stays zero until
     * one arrives.
     */
    private long lastChargeFetch;
    private long lastUserGiftFetch;

    /**
     * Server activity ids. 2002 and 2003 count as charge activities and 2004 as the book gift;
     * isActive accepts only these three.
     */
    public static final int ACTIVITY_CHARGE = 2002;
    public static final int ACTIVITY_CHARGE_BONUS = 2003;
    public static final int ACTIVITY_BOOK_GIFT = 2004;

    private GiftManager() {
        loadFromPrefs();
    }


    /**
     * 当前是否存在用户交互活动 且 未过期
     */
    public GiftState getValidState() {
        // Returns null both for an unknown activity id and for an expired activity, so a non-null
        // result is always usable.
        return (state != null && state.isActive()) ? state : null;
    }

    /**
     * 获取暴击活动信息的有效状态
     */
    public GiftState getValidChargeGift() {
        // Same test as getValidState, narrowed to the two charge ids. A live book gift (2004)
        // yields null here.
        return (state != null
                && state.isActive()
                && (state.getActivityId() == ACTIVITY_CHARGE
                || state.getActivityId() == ACTIVITY_CHARGE_BONUS)) ? state : null;
    }

    /**
     * 是不是充值活动id
     */
    public static boolean isChargeActivity(int id) {
        return ACTIVITY_CHARGE == id || ACTIVITY_CHARGE_BONUS == id;
    }

    public static GiftManager getInstance() {
        // Created on first call, with no locking. The constructor reads preferences straight away.
        if (instance == null) {
            instance = new GiftManager();
        }
        return instance;
    }

    /**
     * 判断缓存是否过期
     */
    private boolean isCacheExpired() {
        // Because the first clause must hold for a true result, the outcome comes down to state
        // being missing or expireTime being at or before now. For example, expireTime 1000 and now
        // 1000 counts as expired.
        long now = System.currentTimeMillis() / 1000;
        return (state == null || state.expireTime <= now)
                && (now - lastChargeFetch >= CACHE_SECONDS
                || state == null || state.expireTime <= now);
    }

    public void resetState() {
        // state is always non-null here, so this always replaces it with a default GiftState and
        // writes that default to preferences. The stored activity and the user's tier choice are
        // dropped.
        if (state != null) {
            state = new GiftState();// 相关信息,直接将用户选取的梯度设置为默认
            state.persist();
        }
    }

    public interface GiftCallback {
        void onSuccess();

        void onFailure();
    }

    public void fetchChargeGift(final GiftCallback callback, int price) {
        // A valid cached activity reports success at once, but the request below is still sent.
        // The callback may therefore be invoked a second time when the response lands.
        if (!isCacheExpired() && callback != null) {
            callback.onSuccess();
        }

        ChargeGiftParam param = new ChargeGiftParam();
        param.price = price;
        // Failures are only logged; this method never calls the callback's onFailure.
        GiftApi.chargeGift(new HttpResponseListener<ChargeGiftResult>(ChargeGiftResult.class,
                new HttpResponseListener.ResponseCallback<ChargeGiftResult>() {
                    @Override
                    public void onSuccessResponse(ChargeGiftResult result) {
                        handleChargeGiftResult(result);
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                        DebugLog.error("getChargeGiftFromServer", "onFailedResponse result:" + result.getReason());
                    }

                    private void handleChargeGiftResult(ChargeGiftResult result) {
                        DebugLog.error("getChargeGiftFromServer", "onSuccessResponse result");
                        if (result == null || result.dataJson == null) {
                            return;
                        }

                        // Overwrites the shared state and persists it. enabled is cleared only
                        // when the activity id changed.
                        state.applyServerResponse(result.dataJson);
                        lastChargeFetch = System.currentTimeMillis() / 1000;
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                }), BaseApplication.getInstance(), param);
    }

    public void fetchBookGift(final GiftCallback callback) {
        // Works like fetchChargeGift but without a price. Its result goes into the same state and
        // the same lastChargeFetch timestamp.
        if (!isCacheExpired() && callback != null) {
            callback.onSuccess();
        }

        GiftApi.getBookGift(new HttpResponseListener<ChargeGiftResult>(ChargeGiftResult.class,
                new HttpResponseListener.ResponseCallback<ChargeGiftResult>() {
                    @Override
                    public void onSuccessResponse(ChargeGiftResult result) {
                        handleChargeGiftResult(result);
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                        DebugLog.error("getBookGiftFromServer", "onFailedResponse result:" + result.getReason());
                    }

                    private void handleChargeGiftResult(ChargeGiftResult result) {
                        DebugLog.error("getBookGiftFromServer", "onSuccessResponse result");
                        if (result == null || result.dataJson == null) {
                            return;
                        }

                        state.applyServerResponse(result.dataJson);
                        lastChargeFetch = System.currentTimeMillis() / 1000;
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                }), BaseApplication.getInstance());
    }

    /**
     * 领取活动
     */
    public void fetchBookGiftInfo(String bookId, final GiftCallback callback) {
        GetBookGiftParam param = new GetBookGiftParam();
        param.bookId = bookId;
        param.activityId = ACTIVITY_BOOK_GIFT;

        // Unlike the two activity fetches, this one reports failure: the server's reason is shown
        // as a toast and onFailure is called. The success body is ignored and only triggers
        // onSuccess.
        GiftApi.getBookGiftInfo(new HttpResponseListener<HttpBaseResult>(HttpBaseResult.class,
                new HttpResponseListener.ResponseCallback<HttpBaseResult>() {
                    @Override
                    public void onSuccessResponse(HttpBaseResult result) {
                        handleBookGiftResult(result);
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                        DebugLog.error("getBookGiftFromServer", "onFailedResponse result:" + result.getReason());
                        ToastUtils.showToast(BaseApplication.getInstance(), result.getReason());
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }

                    private void handleBookGiftResult(HttpBaseResult result) {
                        DebugLog.error("getBookGiftFromServer", "onSuccessResponse result");
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                }), BaseApplication.getInstance(), param);
    }

    /**
     * 获取用户领取的赠送道具
     */
    public void fetchUserGifts(boolean force, final GiftCallback callback) {
        // Returns without calling back when the user is logged out, or when force is false and the
        // last fetch was under thirty minutes ago.
        if (!shouldFetchUserGifts(force)) {
            return;
        }

        Class<UserGiftResult> clazz = UserGiftResult.class;
        HttpResponseListener<UserGiftResult> listener = new HttpResponseListener<>(clazz,
                new HttpResponseListener.ResponseCallback<UserGiftResult>() {
                    @Override
                    public void onSuccessResponse(UserGiftResult result) {
                        handleUserGiftResult(result);
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                        DebugLog.error("getUserGiftActivityFromServer", "onFailedResponse:" + result.getReason());
                    }

                    private void handleUserGiftResult(UserGiftResult result) {
                        // Replaces the list wholesale and writes it out. On failure the previous
                        // list and timestamp stay as they were.
                        userGifts = result.dataJson;
                        saveUserGifts(userGifts);
                        lastUserGiftFetch = System.currentTimeMillis() / 1000;
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
        GiftApi.getUserGift(listener, BaseApplication.getInstance());
    }

    public void fetchUserGiftsNow(boolean force) {
        fetchUserGifts(force, null);
    }

    public List<UserGiftItemInfo> getUserGiftItems() {
        return this.userGifts;
    }

    private boolean shouldFetchUserGifts(boolean force) {
        // Example: last fetch at 10,000 s and now 11,700 s gives 1,700, which is under 1,800, so
        // only force triggers a request. Logged-out users never fetch, even with force.
        if (UserAccountManager.getInstance().isLoggedIn()) {
            long now = System.currentTimeMillis() / 1000;
            return force || (now - lastUserGiftFetch) >= CACHE_SECONDS;
        }
        return false;
    }

    private void loadFromPrefs() {
        // On first run nothing is stored. loadJson copies fields only when parsing yields an
        // object; otherwise the new GiftState keeps its defaults.
        String json = getPrefs().getString(KEY_STATE_DATA, "");
        this.state = new GiftState();
        this.state.loadJson(json);

        json = getPrefs().getString(KEY_USER_GIFT_DATA, "");
        // userGifts takes whatever the parser returns for the stored text.
        this.userGifts = JsonUtils.parseList(json, UserGiftItemInfo.class);
    }

    private SharedPreferences getPrefs() {
        // Opened lazily because the constructor calls loadFromPrefs before anything else is set
        // up. The same handle is reused afterwards.
        if (preferences == null) {
            preferences = BaseApplication.getInstance().getSharedPreferences(
                    PREFS_NAME, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    private void saveState(String json) {
        // apply writes asynchronously; the caller has already updated the in-memory state.
        getPrefs().edit().putString(KEY_STATE_DATA, json).apply();
    }

    public void clearAll() {
        // Resets memory first, then wipes every key in this preferences file. The explicit removes
        // fall inside the same clear.
        state = new GiftState();
        userGifts = null;

        SharedPreferences.Editor editor = getPrefs().edit().clear();
        editor.remove(KEY_STATE_DATA);
        editor.remove(KEY_USER_GIFT_DATA);
        editor.apply();
    }

    private void saveUserGifts(List<UserGiftItemInfo> gifts) {
        // Null and empty lists are both stored as an empty string.
        String json = "";
        if (gifts != null && gifts.size() != 0) {
            json = JsonUtils.listToJsonString(gifts);
        }
        getPrefs().edit().putString(KEY_USER_GIFT_DATA, json).apply();
    }

    /**
     * An inner class, so it can reach saveState and the activity constants. It is serialized whole
     * through toString.
     */
    public class GiftState {

        public int getActivityId() {
            return activityId;
        }

        public long getExpireTime() {
            return expireTime;
        }

        public List<ChargeGiftConfig> getConfigs() {
            return configs;
        }

        public boolean isEnabled() {
            return enabled;
        }

        int activityId;
        long expireTime;
        boolean enabled;
        List<ChargeGiftConfig> configs;

        public int getDiscount() {
            // With no tiers the result is 10. Otherwise each tier gives 10 * acc / (acc + coupon)
            // in integer math and the smallest wins. Example: tiers (acc 80, coupon 20) and (acc
            // 50, coupon 50) give 8 and 5, so the result is 5.
            if (configs == null || configs.size() == 0) {
                return 10;
            }
            int minDisc = 10;
            for (ChargeGiftConfig config : configs) {
                minDisc = Math.min(minDisc, 10 * config.acc / (config.acc + config.coupon));
            }
            return minDisc;
        }

        public void setEnabled(boolean enabled) {
            // Persists immediately so the choice survives a restart.
            this.enabled = enabled;
            persist();
        }

        public boolean isActive() {
            // Expiry is compared in seconds and is exclusive: when now equals expireTime the
            // activity is already inactive.
            return (isChargeActivity(activityId)
                    || activityId == ACTIVITY_BOOK_GIFT)
                    && System.currentTimeMillis() / 1000 < expireTime;
        }

        void loadJson(String json) {
            GiftState ua = JsonUtils
                    .parseObject(json, GiftState.class);
            if (ua != null) {
                this.activityId = ua.activityId;
                this.expireTime = ua.expireTime;
                this.enabled = ua.enabled;
                this.configs = ua.configs;
            }
        }

        void applyServerResponse(ChargeGiftResultWrapper result) {
            // A different activity id drops the user's enabled choice; a refresh of the same
            // activity keeps it.
            if (activityId != result.activity_id) {
                enabled = false;
            }
            activityId = result.activity_id;
            expireTime = result.expire_time;
            configs = result.list;
            persist();
        }

        @Override
        public String toString() {
            // This JSON is what persist stores and what loadJson later parses.
            return JsonUtils.toJsonString(this);
        }

        public void copyFrom(GiftState from) {
            if (from == null) {
                return;
            }
            // Acts only when the expiry differs: it copies the id and expiry, clears enabled and
            // persists. configs are not copied. An equal expiry leaves everything unchanged.
            if (expireTime != from.expireTime) {
                this.activityId = from.getActivityId();
                this.expireTime = from.getExpireTime();
                enabled = false;
                persist();
            }
        }

        private void persist() {
            saveState(this.toString());
        }
    }
}
