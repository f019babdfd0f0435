/*
 * Base for items that each render one kind of dynamic-feed entry into a view holder. A subclass
 * supplies createViewHolder for its view type, the adapter is injected through setAdapter, and
 * bind fills a holder with one DynamicData. It also finds the current user's nickname among the
 * users a post mentions.
 */
package com.zaldeto.reader.me.dynamic.item;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.me.feed.holder.BaseViewHolder;
import com.zaldeto.reader.me.mapping.dynamic.DynamicAtUserInfo;
import com.zaldeto.reader.me.mapping.dynamic.DynamicData;

import java.util.Iterator;
import java.util.List;

public abstract class BaseDynamicItem {

    protected HeaderFooterAdapter<BaseViewHolder> adapter;
    protected int viewType = 0;

    /**
     * Captured once in the constructor, so a later login or logout does not change which user
     * findCurrentUserNickname matches.
     */
    private String currentQid = null;

    public BaseDynamicItem(int type) {
        this.viewType = type;
        this.currentQid = UserAccountManager.getInstance().getUserId();
    }

    public void bind(Activity mActivity, BaseViewHolder baseViewHolder, DynamicData dd, int position) {

    }

    public void setAdapter(HeaderFooterAdapter<BaseViewHolder> adapter) {
        this.adapter = adapter;
    }

    public int getViewType() {
        return viewType;
    }

    public abstract BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent);

    /**
     * 从@人列表中找到当前用户的昵称
     */
    protected String findCurrentUserNickname(List<DynamicAtUserInfo> remindUsers) {
        if (remindUsers == null || remindUsers.size() == 0) {
            return null;
        }

        Iterator<DynamicAtUserInfo> iterator = remindUsers.iterator();
        while (iterator.hasNext()) {
            DynamicAtUserInfo atUserInfo = iterator.next();
            // Returns the nickname of the first entry whose qid equals the captured user id.
            // Entries with an empty qid are skipped, and when no user id was available at
            // construction no entry can match.
            if (!TextUtils.isEmpty(atUserInfo.qid) && atUserInfo.qid.equals(currentQid)) {
                return atUserInfo.nickname;
            }
        }
        return null;
    }
}
