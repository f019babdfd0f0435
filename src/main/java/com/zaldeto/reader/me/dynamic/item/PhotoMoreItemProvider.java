/*
 * Fills a recommended post row that shows text plus several photos. bind hides the text when it is
 * empty, then picks a layout by photo count. Exactly two photos go into a pair of square images
 * sized from the screen width, and three or more go into a grid driven by PhotoGridAdapter.
 * Tapping one of the pair opens BrowseBigPicActivity at that photo's index, and tapping empty grid
 * space is forwarded to the row itself.
 */
package com.zaldeto.reader.me.dynamic.item;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.helper.ImageHelper;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;
import com.zaldeto.reader.common.ui.commonview.NoScrollingGridView;
import com.zaldeto.reader.me.adapter.PhotoGridAdapter;
import com.zaldeto.reader.me.feed.holder.BaseViewHolder;
import com.zaldeto.reader.me.feed.holder.FollowThreePhotoViewHolder;
import com.zaldeto.reader.me.mapping.dynamic.DynamicData;
import com.zaldeto.reader.me.ui.activity.BrowseBigPicActivity;

import java.util.ArrayList;

public class PhotoMoreItemProvider extends BaseDynamicRecommendItem {

    public PhotoMoreItemProvider(int viewType) {
        super(viewType);
    }

    @Override
    public BaseViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        FollowThreePhotoViewHolder holder = null;
        if (layoutInflater != null) {
            View view = layoutInflater.inflate(R.layout.item_dynamic_recommend_one_photo_more, parent, false);
            holder = new FollowThreePhotoViewHolder(view);
        }
        return holder;
    }

    @Override
    public void bind(final Activity activity, BaseViewHolder holder, final DynamicData data, int pos) {
        super.bind(activity, holder, data, pos);
        // super.bind has already run with these arguments by now; after this guard, a null
        // argument skips all the filling below.
        if (activity == null || holder == null || data == null) {
            return;
        }
        final FollowThreePhotoViewHolder followPostViewHolder = ((FollowThreePhotoViewHolder) holder);
        EmojiTextView dynamicContent = followPostViewHolder.getContent();
        LinearLayout threeLayoutOne = followPostViewHolder.getThreeLayoutOne();
        ImageView photoOne = followPostViewHolder.getPhotoOne();
        ImageView photoTwo = followPostViewHolder.getPhotoTwo();
        ImageView photoThree = followPostViewHolder.getPhotoThree();
        LinearLayout threeLayoutTwo = followPostViewHolder.getThreeLayoutTwo();
        ImageView photoOneTypeTwo = followPostViewHolder.getPhotoOneTypeTwo();
        ImageView photoTwoTypeTwo = followPostViewHolder.getPhotoTwoTypeTwo();
        NoScrollingGridView photoGridView = followPostViewHolder.getPhotoGrid();

        if (TextUtils.isEmpty(data.content)) {
            dynamicContent.setVisibility(View.GONE);
        } else {
            dynamicContent.setVisibility(View.VISIBLE);
            dynamicContent.setEmojiText(data.content);
        }
        // Lists with zero or one entry leave the photo views as they are; only two or more entries
        // choose between the pair and the grid.
        if (data.resourceList != null && data.resourceList.size() > 1) {
            // getDimension returns pixels for the current density, and the int cast drops the
            // fraction; all three values are used by both layouts below.
            int offset = (int) activity.getResources().getDimension(R.dimen.dp_3);
            int width = (int) activity.getResources().getDimension(R.dimen.dp_66);
            int space = (int) activity.getResources().getDimension(R.dimen.dp_14);
            if (data.resourceList.size() == 2) {
                threeLayoutOne.setVisibility(View.GONE);
                photoGridView.setVisibility(View.GONE);
                threeLayoutTwo.setVisibility(View.VISIBLE);
                // Each square's side is the screen width minus both offsets, the grid item width
                // and the spacing, split in two. For example, a 1080 px screen at density 3 gives
                // (1080 - 2*9 - 198 - 42) / 2 = 411 px.
                int value = (DeviceUtils4.getScreenWidth((Context) activity) - offset * 2 - width - space) / 2;
                // One LayoutParams object is edited and given to both images, so the two photos
                // get the same size and left margin.
                LinearLayout.LayoutParams oneOfType2 = (LinearLayout.LayoutParams) photoOneTypeTwo.getLayoutParams();
                oneOfType2.height = value;
                oneOfType2.width = value;
                oneOfType2.leftMargin = (int) activity.getResources().getDimension(R.dimen.dp_3);
                photoOneTypeTwo.setLayoutParams(oneOfType2);
                photoTwoTypeTwo.setLayoutParams(oneOfType2);
                ImageHelper.loadLoginBackground(activity, photoOneTypeTwo, data.resourceList.get(0).url, 1);
                ImageHelper.loadLoginBackground(activity, photoTwoTypeTwo, data.resourceList.get(1).url, 2);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //推荐的点击帖子大图
                        StatReporter.reportEventPair(activity, "Click", "name", "nearbyClick5");
                        // The URL list is rebuilt from the current data on each tap, in the same
                        // order as the two images, so the start index matches the tapped view.
                        ArrayList<String> urlList = new ArrayList<>();
                        urlList.add(data.resourceList.get(0).url);
                        urlList.add(data.resourceList.get(1).url);
                        // The viewer index is chosen by which view was tapped; a view with neither
                        // id opens nothing.
                        if (v.getId() == R.id.iv_photo_one_type_two) {
                            BrowseBigPicActivity.start(activity, 0, urlList, false);
                        } else if (v.getId() == R.id.iv_photo_two_type_two) {
                            BrowseBigPicActivity.start(activity, 1, urlList, false);
                        }
                    }
                };
                photoOneTypeTwo.setOnClickListener(listener);
                photoTwoTypeTwo.setOnClickListener(listener);
            } else {
                photoGridView.setVisibility(View.VISIBLE);
                threeLayoutOne.setVisibility(View.VISIBLE);
                threeLayoutTwo.setVisibility(View.GONE);
                // A new adapter is made on every bind over the full resource list; setItemSize
                // gets the same width and space used to size the pair.
                PhotoGridAdapter adapter = new PhotoGridAdapter(activity, data.resourceList, false);
                adapter.setTrackClick(true);
                adapter.setItemSize(width, space);
                photoGridView.setAdapter(adapter);
                adapter.setEmptyClickListener(new PhotoGridAdapter.OnEmptyClickListener() {
                    @Override
                    public void onEmptyClick() {
                        // Tapping grid space with no photo simulates a click on the whole row, so
                        // it acts like a tap on the post.
                        followPostViewHolder.itemView.performClick();
                    }
                });
            }
        }
    }
}
