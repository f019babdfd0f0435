/*
 * Feeds a mixed list of DynamicData entries into a header/footer-aware RecyclerView, choosing a
 * renderer for each entry by its displayType. The constructor registers one shared BaseDynamicItem
 * per display type. getRealItemViewType maps an entry to its renderer's view type, and the create
 * and bind steps look the renderer up again by that view type to inflate and fill a
 * BaseViewHolder. Lists given through setData or addData lose repeated "intro" entries with the
 * same qid. Like changes are written to every matching entry and persisted through
 * RecommendFriendDao in a task on QueueThreadPool.
 */
package com.zaldeto.reader.me.adapter.dynamic;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.common.listener.ItemClickListener;
import com.zaldeto.reader.me.feed.holder.BaseViewHolder;
import com.zaldeto.reader.me.dynamic.item.BaseDynamicItem;
import com.zaldeto.reader.me.dynamic.item.OnePhotoDynamicItem;
import com.zaldeto.reader.me.dynamic.item.PeopleItemProvider;
import com.zaldeto.reader.me.dynamic.item.PhotoGridDynamicItem;
import com.zaldeto.reader.me.dynamic.item.PhotoMoreItemProvider;
import com.zaldeto.reader.me.dynamic.item.RecommendPhotoDynamicItem;
import com.zaldeto.reader.me.dynamic.item.VoiceItemProvider;
import com.zaldeto.reader.me.dynamic.item.VoiceMoreItemProvider;
import com.zaldeto.reader.me.dynamic.item.VoiceNormalItemProvider;
import com.zaldeto.reader.me.dynamic.item.WordsOnlyItemProvider;
import com.zaldeto.reader.me.cachedb.RecommendFriendDao;
import com.zaldeto.reader.me.mapping.dynamic.DynamicData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DynamicAdapter extends HeaderFooterAdapter {
    private final String tag = "DynamicAdapter";
    private Activity activity;
    /**
     * Keyed by displayType, and each value is one renderer instance shared by all rows of that
     * type.
     */
    private SparseArray<BaseDynamicItem> renderers = null;
    private int displayMode;
    private ItemClickListener clickListener;
    private List<DynamicData> dataList = null;
    private OnItemClickListener onItemClickListener;

    /**
     * Source-retention int constants that mark setDisplayMode's argument; they do not exist at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DynamicType {
        int TYPE_ONE = 1;
        int TYPE_TWO = 2;
        int TYPE_THREE = 3;
    }

    public DynamicAdapter(Activity context) {
        super(context);
        this.activity = context;
        renderers = new SparseArray<>();
        dataList = new ArrayList<>();
        registerRenderers();
    }

    public void registerRenderers() {
        renderers.put(DynamicData.DISPLAY_TYPE_PHOTO_NORAML, new PhotoGridDynamicItem(DynamicData.DISPLAY_TYPE_PHOTO_NORAML));
        renderers.put(DynamicData.DISPLAY_TYPE_VOICE_NORMAL, new VoiceNormalItemProvider(DynamicData.DISPLAY_TYPE_VOICE_NORMAL));
        renderers.put(DynamicData.DISPLAY_TYPE_ONE_PHOTO_NORAML, new OnePhotoDynamicItem(DynamicData.DISPLAY_TYPE_ONE_PHOTO_NORAML));
        renderers.put(DynamicData.DISPLAY_TYPE_RECOMMEND_WORDS_ONLY, new WordsOnlyItemProvider(DynamicData.DISPLAY_TYPE_RECOMMEND_WORDS_ONLY));
        renderers.put(DynamicData.DISPLAY_TYPE_RECOMMEND_ONE_VOICE, new VoiceItemProvider(DynamicData.DISPLAY_TYPE_RECOMMEND_ONE_VOICE));
        renderers.put(DynamicData.DISPLAY_TYPE_RECOMMEND_ONE_VOICE_MORE, new VoiceMoreItemProvider(DynamicData.DISPLAY_TYPE_RECOMMEND_ONE_VOICE_MORE));
        renderers.put(DynamicData.DISPLAY_TYPE_RECOMMEND_ONE_PHOTO_MORE, new PhotoMoreItemProvider(DynamicData.DISPLAY_TYPE_RECOMMEND_ONE_PHOTO_MORE));
        renderers.put(DynamicData.DISPLAY_TYPE_RECOMMEND_ONE_PHOTO, new RecommendPhotoDynamicItem(DynamicData.DISPLAY_TYPE_RECOMMEND_ONE_PHOTO));
        renderers.put(DynamicData.DISPLAY_TYPE_RECOMMEND_PEOPLE, new PeopleItemProvider(DynamicData.DISPLAY_TYPE_RECOMMEND_PEOPLE));
    }

    @Override
    public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public BaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        BaseDynamicItem item = findItemByViewType(viewType);
        // The fallback type 1 from getRealItemViewType gets a holder only if some renderer reports
        // view type 1; otherwise null is returned.
        return item == null ? null : item.createViewHolder(LayoutInflater.from(activity), parent);
    }

    @Override
    public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder)holder, position);
    }

    public void bindViewHolder(BaseViewHolder holder, final int position) {
        BaseDynamicItem item = findItemByViewType(getRealItemViewType(position));
        if (item != null) {
            // Reports the bound position to clickListener only, and is replaced on each bind so a
            // recycled holder reports its new position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) clickListener.onItemClick(view, position);
                }
            });
            // One renderer serves every row of its type, so the adapter is handed over again right
            // before each bind.
            item.setAdapter(this);
            item.bind(activity, holder, getDataAt(position), position);
        }
    }

    @Override
    public int getRealItemViewType(int position) {
        DynamicData data = dataList.get(position);
        if (data != null) {
            BaseDynamicItem item = renderers.get(data.displayType);
            // Entries that are null, or whose displayType has no renderer, fall back to view type
            // 1.
            return item == null ? 1 : item.getViewType();
        }
        return 1;
    }

    private BaseDynamicItem findItemByViewType(int viewType) {
        if (renderers != null) {
            // Matches on what getViewType returns, which need not be the SparseArray key; the scan
            // covers the nine registered renderers.
            for (int i = 0; i < renderers.size(); i++) {
                int key = renderers.keyAt(i);
                BaseDynamicItem item = renderers.get(key);
                if (item != null) {
                    int type = item.getViewType();
                    if (type == viewType) return item;
                }
            }
        }
        return null;
    }

    public void setSelectedIndex(int mode) {
        // Writes the same field as setDisplayMode, without the DynamicType annotation.
        this.displayMode = mode;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setData(List<DynamicData> data) {
        // The caller's list itself is filtered in place and then kept, so later changes through
        // either reference affect the rows.
        dataList = removeDuplicateIntros(data);
    }

    // Removes "intro" entries whose qid already appeared earlier in the list
    private List<DynamicData> removeDuplicateIntros(List<DynamicData> data) {
        // Holds the first intro kept for each qid, and non-intro entries are never removed. For
        // example, [intro q1, post, intro q1, intro q2] becomes [intro q1, post, intro q2].
        List<DynamicData> introList = new ArrayList<>();
        Iterator<DynamicData> iterator = data.iterator();
        while (iterator.hasNext()) {
            DynamicData dynamic = iterator.next();
            if ("intro".equals(dynamic.listType)) {
                if (introList.isEmpty()) {
                    introList.add(dynamic);
                } else {
                    boolean equal = false;
                    // The loop keeps scanning after a match, and equal ends true if any earlier
                    // intro shares this qid.
                    for (DynamicData intro : introList) equal = dynamic.qid.equals(intro.qid) ? true : equal;
                    // Removing through the iterator avoids ConcurrentModificationException while
                    // walking the same list.
                    if (equal) iterator.remove();
                    else introList.add(dynamic);
                }
            }
        }
        return data;
    }

    public void notifyConcernChanged(int position, boolean isConcern) {
        DynamicData data = dataList.get(position);
        // Only forwards to the DAO's listener when one is set; entries and rows here stay
        // unchanged.
        if (RecommendFriendDao.getInstance().getListener() != null) RecommendFriendDao.getInstance().getListener().onConcernChanged(data, isConcern);
    }

    public void updateLike(int position, boolean isLike, int likeCount) {
        DynamicData data = dataList.get(position);
        // Every entry with the same qid and id as the one at position is updated, so repeated
        // copies of a post stay consistent; entries with a null qid are skipped.
        for (int i = 0; i < dataList.size(); i++) {
            DynamicData ele = dataList.get(i);
            if (ele.qid != null && data.qid != null && ele.qid.equals(data.qid) && ele.id.equals(data.id)) {
                ele.isLike = isLike;
                ele.likeCount = likeCount;
                saveDynamic(ele);
            }
        }
        // One refresh after the loop redraws all changed rows, while persistence may finish later
        // on the pool.
        notifyDataSetChanged();
    }

    private void saveDynamic(final DynamicData data) {
        // Within one queued task the like status is written first, then notifyChanged is sent for
        // the same entry.
        QueueThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                RecommendFriendDao.getInstance().updateLikeStatus(data, data.isLike, data.likeCount);
                RecommendFriendDao.getInstance().notifyChanged(data);
            }
        });
    }

    public void addData(List<DynamicData> list, boolean pre) {
        if (list == null || list.size() == 0) return;
        if (dataList == null) dataList = new ArrayList<>();
        if (pre) {
            // Prepending copies both lists into a new ArrayList with the new entries first;
            // appending adds to the current list in place.
            ArrayList<DynamicData> newList = new ArrayList<>();
            newList.addAll(list);
            newList.addAll(dataList);
            dataList = newList;
        } else dataList.addAll(list);
        // The merged list is deduplicated so the earliest intro for each qid wins. After a prepend
        // a new intro replaces an older one with the same qid, and after an append the new one is
        // dropped.
        dataList = removeDuplicateIntros(dataList);
    }

    public List<DynamicData> getData() {
        return dataList;
    }

    /**
     * Sets the display mode, one of DynamicType, that getDisplayMode returns.
     */
    public void setDisplayMode(@DynamicType int mode) {
        displayMode = mode;
    }

    private DynamicData getDataAt(int position) {
        // Returns null for a position past the end instead of throwing.
        return dataList != null && dataList.size() > position ? dataList.get(position) : null;
    }

    /**
     * Only clickListener is used when binding. onItemClickListener is only stored and returned here.
     */
    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setItemClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public int getRealItemCount() {
        return dataList == null ? 0 : dataList.size();
    }
}
