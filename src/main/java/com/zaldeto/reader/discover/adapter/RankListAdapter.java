/*
 * Shows ranking lists as cover pictures in a HeaderFooterAdapter. Binding a RankListData row only
 * loads its picture into a RankCoverHolder, with a local loading image as both placeholder and
 * error fallback. The constructor replaces a null list with an empty one, while setRankLists may
 * store null, which counts as zero rows.
 */
package com.zaldeto.reader.discover.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.discover.holder.RankCoverHolder;
import com.zaldeto.reader.discover.mapping.discover.RankListData;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜数据
 */
public class RankListAdapter extends HeaderFooterAdapter {

	private Context context;

	private List<RankListData> rankLists;

	@Override
	public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((RankCoverHolder) holder, position);
	}

	public RankListAdapter(Context context, List<RankListData> rankLists) {
		super(context);
		this.context = context;
		this.rankLists = rankLists == null ? new ArrayList<RankListData>() : rankLists;
	}

	public void setRankLists(List<RankListData> rankLists) {
		this.rankLists = rankLists;
	}

	public RankCoverHolder createHolder(ViewGroup parent, int viewType) {

		View view = View.inflate(context, R.layout.item_discover_rank_list, null);

		return new RankCoverHolder(view);
	}

	@Override
	public int getRealItemViewType(int position) {
		// All rows share one layout, so there is a single view type.
		return 0;
	}

	public void bindItem(RankCoverHolder holder, int position) {
		// The list is read without a bounds check, so the position must be below getRealItemCount.
		RankListData rankListData = rankLists.get(position);

		// The same local image is shown while loading and after a failed load, so a failed request
		// still leaves an image in the cover.
		ImageRequest imageRequest = new ImageRequest.Builder()
		.setTarget(holder.cover)
		.setSource(rankListData.priturePath)
		.setPlaceholder(R.mipmap.loading_img_rank)
		.setErrorResId(R.mipmap.loading_img_rank)
		.build();

		ImageLoader.getInstance().loadImage(context, imageRequest);
	}

	@Override
	public int getRealItemCount() {
		return rankLists == null ? 0 : rankLists.size();
	}

}
