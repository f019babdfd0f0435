/*
 * Builds a card with up to three member avatars and a title that embeds a random number in larger
 * yellow text. bind first lets the base class set data.title, then replaces it with the formatted
 * hint, so the title shown comes from the string resource. The avatars come from the first entries
 * of the data's dynamic list, using each entry's imageid as the image source.
 */
package com.zaldeto.reader.bookstore.recommend.binder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.utils.CompareUtils;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.viewholder.AvatarsViewHolder;
import com.zaldeto.reader.bookstore.viewholder.TitleViewHolder;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendData;
import com.zaldeto.reader.me.mapping.dynamic.DynamicData;

import java.util.ArrayList;

public class BoyCircleTwoBinder extends RecommendItemBinder {

	public BoyCircleTwoBinder(int viewType) {
		super(viewType);
	}

	@Override
	public TitleViewHolder createViewHolder(LayoutInflater inflater,
			ViewGroup parent) {
		TitleViewHolder viewHolder = null;
		// A null inflater yields a null holder.
		if (inflater != null) {
			View convertView = inflater.inflate(
					R.layout.item_rcd_novel_boy_circle_two, parent, false);
			viewHolder = new AvatarsViewHolder(convertView);
		}
		return viewHolder;
	}

	@Override
	public void bind(Context context, TitleViewHolder holder,
			RecommendData data, int position) {
		super.bind(context, holder, data, position);
		if (context != null && holder != null && data != null) {
			AvatarsViewHolder avatarsHolder = (AvatarsViewHolder) holder;
			if (data.dynamicListResult != null && data.dynamicListResult.dataJson != null
					&& data.dynamicListResult.dataJson.list != null) {
				ArrayList<DynamicData> avatarDatas = data.dynamicListResult.dataJson.list;
				ArrayList<ImageView> avatarViews = avatarsHolder
						.getAvatarViews();
				// The i <= 2 bound caps the loop at three avatars, e.g. a list of 5 fills indexes
				// 0, 1 and 2. avatarViews must hold at least min(list size, 3) views or get(i)
				// throws. The loop only makes visible the views it loads into.
				for (int i = 0; i < avatarDatas.size()
						&& i <= 2; i++) {
					// 加载图片
					ImageRequest iconRequest = new ImageRequest.Builder()
							.setTarget(avatarViews.get(i))
							.setSource(avatarDatas.get(i).imageid).build();
					ImageLoader.getInstance().loadImage(context, iconRequest);
					avatarViews.get(i).setVisibility(View.VISIBLE);
				}

			}
			
			TextView titleView = holder.getTitleView();
			// A new number is drawn on every bind, so it changes whenever the card is rebound,
			// e.g. after scrolling away and back.
			int rosesCount = CompareUtils.randomInt(1000, 1999);
			String warpedRoses = String.format(
					context.getResources().getConfiguration().locale, "%d", rosesCount);
			// The same rosesCount feeds the resource format. The spans below locate it by
			// searching for the digits in warpedRoses, so the resource must print the number with
			// those same digits.
			String rcdTitle = context.getString(R.string.rcd_boy_circle_hint,
					rosesCount);
			SpannableString titleStr = new SpannableString(rcdTitle);
			// Both spans cover the first place the number's digits appear in the formatted title.
			// Example: 1523 gets 18 sp yellow text over "1523". The number is formatted with the
			// resources' locale so its digits match those printed in the title.
			titleStr.setSpan(
					new AbsoluteSizeSpan(DeviceUtils4.spToPx(context, 18.0F)),
					rcdTitle.indexOf(warpedRoses), rcdTitle.indexOf(warpedRoses)
							+ warpedRoses.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			titleStr.setSpan(
					new ForegroundColorSpan(ContextCompat.getColor(context,
							R.color.yellow_FFCD00)),
					rcdTitle.indexOf(warpedRoses), rcdTitle.indexOf(warpedRoses)
							+ warpedRoses.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			titleView.setText(titleStr);
		}
	}

}
