/*
 * Lists topics in a HeaderFooterAdapter. Each TopicData row loads its banner picture into a
 * TopicHolder, with a local loading image as both placeholder and error fallback, and shows its
 * description text. The list comes either from the constructor, which replaces null with an empty
 * list, or from setTopics, which stores it as given.
 */
package com.zaldeto.reader.discover.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.discover.holder.TopicHolder;
import com.zaldeto.reader.discover.mapping.discover.TopicListData;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题列表
 */
public class TopicAdapter extends HeaderFooterAdapter {

	private Context context;

	private List<TopicListData.TopicData> topics;

	@Override
	public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((TopicHolder) holder, position);
	}

	public TopicAdapter(Context context, List<TopicListData.TopicData> topics) {
		super(context);
		this.context = context;
		this.topics = topics == null ? new ArrayList<TopicListData.TopicData>() : topics;
	}

	public void setTopics(List<TopicListData.TopicData> topics) {
		this.topics = topics;
	}

	public TopicHolder createHolder(ViewGroup parent, int viewType) {
		// Inflated with no parent and attachToRoot false, so the view comes back unattached and
		// RecyclerView adds it itself.
		View view = LayoutInflater.from(context).inflate(R.layout.item_discover_topic, null, false);
		return new TopicHolder(view);
	}

	@Override
	public int getRealItemViewType(int position) {
		// All rows share one layout, so there is a single view type.
		return 0;
	}

	public void bindItem(TopicHolder holder, int position) {
		// The list is read directly, so the position must be below getRealItemCount.
		TopicListData.TopicData topicData = topics.get(position);

		ImageRequest imageRequest = new ImageRequest.Builder()
		.setTarget(holder.banner)
		.setSource(topicData.banner)
		.setPlaceholder(R.mipmap.loading_img_topic)
		.setErrorResId(R.mipmap.loading_img_topic)
		.build();

		ImageLoader.getInstance().loadImage(context, imageRequest);

		holder.content.setText(topicData.describe);
	}

	@Override
	public int getRealItemCount() {
		// A null list and an empty list both give 0; for any other list the result is its size.
		return topics == null || topics.size() == 0 ? 0 : topics.size();
	}

}
