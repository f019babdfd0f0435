/*
 * Applies a successful rose-purchase response on a worker thread. It copies the returned account,
 * coupon, rose and rose-coupon balances into the stored assets, then checks each purchased chapter
 * against the shared chapter cache before the catalog marks the accepted ids as bought. The book,
 * user, requested ids and listener all come from the BuyRoseCallback that scheduled it. The cache
 * and catalog DAO are reached through the ReadModel singleton. The listener gets either the ids
 * that were accepted or error 20002 with the requested ids.
 */
package com.zaldeto.reader.bookshelf.chapter;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DesCryptUtils;
import com.zaldeto.baselib.utils.TxtUtils;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.bookshelf.mapping.ChapterBuyInfoV102;
import com.zaldeto.reader.bookshelf.mapping.ChapterV102;
import com.zaldeto.reader.bookshelf.mapping.IChapterV102;
import com.zaldeto.reader.bookshelf.mapping.PayBuyRoseResult;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.mapping.AssetsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs once per response and keeps no state of its own; every decision comes from result and the
 * owner's fields.
 */
class BuyRoseApplier implements Runnable {
    final com.zaldeto.reader.bookshelf.chapter.BuyRoseCallback owner;
    final PayBuyRoseResult result;

    BuyRoseApplier(com.zaldeto.reader.bookshelf.chapter.BuyRoseCallback owner, PayBuyRoseResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        if (result != null && result.dataJson != null) {
            int accBalance = result.getAccBalance();
            int couponBalance = result.getCouponBalance();
            int roseBalance = result.getRoseBalance();
            int roseCouponBalance = result.getRoseCouponBalance();
            AssetsInfo info = UserDataStore.getInstance().getAssetsInfo();
            // A negative balance leaves the stored value as it was; only values of zero or more
            // overwrite it.
            if (accBalance >= 0) {
                info.acc = accBalance;
            }
            if (couponBalance >= 0) {
                info.coupon = couponBalance;
            }
            if (roseBalance >= 0) {
                info.rose = roseBalance;
            }
            if (roseCouponBalance >= 0) {
                info.rose_coupon = roseCouponBalance;
            }
            // Saved under the user id currently held by UserDataStore, which need not equal
            // owner.userId.
            UserDataStore.getInstance().saveAssetsInfoAsync(UserDataStore.getInstance().getUserInfor().userId, info, true);
            List<ChapterBuyInfoV102> buyInfoList = result.createBuyInfoList();
            if (buyInfoList != null) {
                List<String> retChapterIds = new ArrayList<>();
                for (ChapterBuyInfoV102 chapterInfo : buyInfoList) {
                    // Entries are matched by purchased chapter id within owner.bookId. For
                    // example, take ids c1, c2 and c3, where c1 is cached for another user, c2 is
                    // cached unbought for this user and c3 is not cached: c1 is evicted and
                    // skipped, c2 is replaced with a bought copy, and retChapterIds ends as c2,
                    // c3.
                    IChapterV102 chapter = ReadModel.getInstance().chapterCache.get(chapterInfo.id, owner.bookId);
                    // 缓存属于其他用户时移除，且不计入返回结果
                    if (chapter != null && chapter.userid != null && owner.userId != null && !chapter.userid.equals(owner.userId)) {
                        ReadModel.getInstance().chapterCache.remove(chapterInfo.id, owner.bookId);
                        DebugLog.error("ReadModel", "v1.0.2购买接口中存在本地同章但不属于当前用户的缓存");
                        continue;
                    } else if (chapter != null && chapter.userid != null && owner.userId != null && chapter.userid.equals(owner.userId) && !chapter.isbuyed) {
                        // The new ChapterV102 copy carries the key from the response and replaces
                        // the cached entry; its decoded content is reformatted and DES-encoded
                        // with that key.
                        ChapterV102 buyedChapter = new ChapterV102(chapter);
                        buyedChapter.key = chapterInfo.key;
                        buyedChapter.isbuyed = true;
                        buyedChapter.content = DesCryptUtils.encodeDes(buyedChapter.key, TxtUtils.formatText(buyedChapter.decodeContent()));
                        ReadModel.getInstance().chapterCache.put(chapterInfo.id, owner.bookId, buyedChapter);
                    }
                    // Chapters that have no cache entry, have no owner id, or are already bought
                    // are still reported as bought, unchanged.
                    retChapterIds.add(chapterInfo.id);
                }

                ReadModel.getInstance().catalogDao.markChaptersBought(owner.bookId, retChapterIds);

                if (owner.callback != null) {
                    owner.callback.onSuccess(retChapterIds, owner.chapterIds);
                }
            } else {
                if (owner.callback != null) {
                    // A response without a buy list changes no cache entry or catalog row,
                    // although the balances above have already been saved.
                    owner.callback.onError(20002, HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR, owner.chapterIds);
                }
            }
        } else {
            if (owner.callback != null) {
                owner.callback.onError(20002, HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR, owner.chapterIds);
            }
        }

    }

}
