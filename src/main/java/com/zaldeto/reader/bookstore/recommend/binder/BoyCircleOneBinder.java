/*
 * Builds a recommendation card with a horizontal strip of circle posts. Each post shows two or
 * three thumbnails, the poster's avatar and name, and a photo and voice count line. bind hides the
 * strip, then shows and refills it only when the data carries a dynamic list result.
 * addDynamicImages filters the posts and gives each item a fixed size, and createCircleItem
 * inflates one item, fills it and wires its click. The touchReported field is shared by every bind
 * on this binder instance, so the scroll statistic fires at most once for that instance.
 */
package com.zaldeto.reader.bookstore.recommend.binder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.viewholder.HorizontalMsgViewHolder;
import com.zaldeto.reader.bookstore.viewholder.TitleViewHolder;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendData;
import com.zaldeto.reader.common.MainActivity;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.me.helper.AvatarUtils;
import com.zaldeto.reader.me.mapping.dynamic.DynamicData;
import com.zaldeto.reader.me.mapping.dynamic.DynamicListResult;

public class BoyCircleOneBinder extends RecommendItemBinder {

	/**
	 * Set on the first drag over the strip and never reset, so later binds on any holder share it
	 * and do not report again.
	 */
	private boolean touchReported = false;

	public BoyCircleOneBinder(int viewType) {
		super(viewType);
	}

	@Override
	public TitleViewHolder createViewHolder(LayoutInflater inflater,
			ViewGroup parent) {
		TitleViewHolder viewHolder = null;
		// A null inflater yields a null holder, so the caller gets null rather than an exception.
		if (inflater != null) {
			View convertView = inflater.inflate(
					R.layout.item_rcd_novel_boy_circle_one, parent, false);
			viewHolder = new HorizontalMsgViewHolder(convertView);
		}
		return viewHolder;
	}

	@Override
	public void bind(final Context context, TitleViewHolder holder,
			RecommendData data, int position) {
		super.bind(context, holder, data, position);

		if (context != null && holder != null && data != null) {
			HorizontalMsgViewHolder viewHolder = (HorizontalMsgViewHolder) holder;
			HorizontalScrollView msgScrollView = viewHolder.getMsgScrollView();
			LinearLayout msgLayout = viewHolder.getMsgLayout();
			if (msgScrollView != null && msgLayout != null) {
				// Hiding first means a recycled holder whose new data has no dynamic list shows no
				// strip left over from earlier data.
				msgScrollView.setVisibility(View.GONE);
				if (data.dynamicListResult != null) {
					msgScrollView.setVisibility(View.VISIBLE);
					// Clearing the layout before adding stops items from an earlier bind stacking
					// up when the holder is recycled.
					msgLayout.removeAllViews();
					addDynamicImages(context, msgLayout, data);
				}
				// A new listener replaces the old one on each bind. It only watches for
				// ACTION_MOVE and returns false, so the scroll view still handles the touch and
				// scrolls normally.
				msgScrollView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (!touchReported
								&& event.getAction() == MotionEvent.ACTION_MOVE) {
							StatReporter.reportEventPair(context, "View",
									"name", "rosehints1");
							touchReported = true;
						}
						return false;
					}

				});
			}

			// Runs after super.bind, so this fixed hint string replaces any data.title the base
			// class set.
			TextView titleView = holder.getTitleView();
			titleView.setText(R.string.rcd_boy_circle_one_hint);
		}
	}

	private void addDynamicImages(Context context, LinearLayout msgLayout,
			RecommendData data) {
		DynamicListResult dynamicListResult = data.dynamicListResult;
		if (dynamicListResult != null && dynamicListResult.dataJson != null
				&& dynamicListResult.dataJson.list != null) {
			for (DynamicData dynamicData : dynamicListResult.dataJson.list) {
				// Only posts of type 1 are candidates. With the size check below, a post with 0 or
				// 1 resources is skipped, so createCircleItem only ever receives lists of two or
				// more.
				if (dynamicData.type == 1) {
					// 至少两个资源才展示
					if (dynamicData.resourceList != null
							&& dynamicData.resourceList.size() > 1) {
						View item = createCircleItem(context, dynamicData);
						// Each item gets a fixed 250 x 170 dp box with a 20 dp gap on its right,
						// converted to pixels for the current density. The WRAP_CONTENT values are
						// overwritten by the lines below.
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.rightMargin = DeviceUtils4.dipToPx(
								context, 20);
						layoutParams.height = DeviceUtils4.dipToPx(context, 170);
						layoutParams.width = DeviceUtils4.dipToPx(context, 250);
						item.setLayoutParams(layoutParams);
						msgLayout.addView(item);
					}
				}
			}
		}

	}

	private View createCircleItem(final Context context,
			final DynamicData dynamicData) {
		// Inflated with a null parent, so the root's size comes from the layout params
		// addDynamicImages sets afterwards.
		View item = LayoutInflater.from(context).inflate(
				R.layout.item_boy_circle_msg, null);
		View viewType2 = item.findViewById(R.id.ll_image_content_type2);
		View viewType3 = item.findViewById(R.id.ll_image_content_type3);
		// The item has a two-slot and a three-slot image layout. A list of exactly 2 uses the
		// two-slot layout. A list of 3 or more uses the three-slot layout, and only the first
		// three URLs load, e.g. with 5 resources items 0, 1 and 2 are shown.
		if (dynamicData.resourceList.size() <= 1) {
			viewType2.setVisibility(View.VISIBLE);
			viewType3.setVisibility(View.GONE);
		} else {
			if (dynamicData.resourceList.size() == 2) {
				viewType2.setVisibility(View.VISIBLE);
				viewType3.setVisibility(View.GONE);
				ImageView imageView1 = (ImageView) item
						.findViewById(R.id.iv_image_type_2_1);
				ImageView imageView2 = (ImageView) item
						.findViewById(R.id.iv_image_type_2_2);
				//加载图片
				ImageRequest iconRequest = new ImageRequest.Builder()
						.setTarget(imageView1)
						.setSource(dynamicData.resourceList.get(0).url).build();
				ImageLoader.getInstance().loadImage(context, iconRequest);

				iconRequest = new ImageRequest.Builder()
						.setTarget(imageView2)
						.setSource(dynamicData.resourceList.get(1).url).build();
				ImageLoader.getInstance().loadImage(context, iconRequest);
			} else {
				viewType2.setVisibility(View.GONE);
				viewType3.setVisibility(View.VISIBLE);
				ImageView imageView3_1 = (ImageView) item
						.findViewById(R.id.iv_image_type_3_1);
				ImageView imageView3_2 = (ImageView) item
						.findViewById(R.id.iv_image_type_3_2);
				ImageView imageView3_3 = (ImageView) item
						.findViewById(R.id.iv_image_type_3_3);
				//加载图片
				ImageRequest iconRequest = new ImageRequest.Builder()
						.setTarget(imageView3_1)
						.setSource(dynamicData.resourceList.get(0).url).build();
				ImageLoader.getInstance().loadImage(context, iconRequest);

				iconRequest = new ImageRequest.Builder()
						.setTarget(imageView3_2)
						.setSource(dynamicData.resourceList.get(1).url).build();
				ImageLoader.getInstance().loadImage(context, iconRequest);

				iconRequest = new ImageRequest.Builder()
						.setTarget(imageView3_3)
						.setSource(dynamicData.resourceList.get(2).url).build();
				ImageLoader.getInstance().loadImage(context, iconRequest);
			}
			// Avatar, name, count line and click are set up only in the two-or-more branch.
			ImageView iconView = (ImageView) item.findViewById(R.id.civ_icon);
			AvatarUtils.loadAvatar(context, iconView, dynamicData.imageid);

			TextView nameView = (TextView) item.findViewById(R.id.tv_name);
			nameView.setText(dynamicData.nickname);

			TextView infoView = (TextView) item.findViewById(R.id.tv_circlr_info);
			// Example: photoCount 3 and voiceCount 0 gives the images string followed by one
			// space. Both zero leaves the text empty.
			StringBuilder infoBuilder = new StringBuilder();
			if (dynamicData.photoCount > 0) {
				infoBuilder.append(context.getString(
						R.string.publish_info_collection_text_images,
						dynamicData.photoCount));
				infoBuilder.append(" ");
			}
			if (dynamicData.voiceCount > 0) {
				infoBuilder.append(context.getString(
						R.string.publish_info_collection_text_voices,
						dynamicData.voiceCount));
			}
			infoView.setText(infoBuilder.toString());
			// Opening the circle needs a MainActivity context, but the click statistic is reported
			// for any context.
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (context instanceof MainActivity) {
						((MainActivity) context).openCircle(dynamicData.id);
					}
					StatReporter.reportEventPair(context, "Click", "name",
							"rosehint1");
				}
			});
		}
		return item;
	}

}
