/*
 * Backs a three-column photo grid. The constructor trims the list in compact mode, pads it with
 * empty PhotoOrVoiceData entries up to a multiple of three, and sizes every cell as a square from
 * the screen width. getView loads each cell's image and wires its click either to the full-size
 * viewer, for entries with an image URL, or to an optional empty-click callback, for the rest. In
 * compact mode the full url is loaded instead of thumbUrl, and clicks do nothing.
 */
package com.zaldeto.reader.me.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.helper.ImageHelper;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.me.mapping.dynamic.PhotoOrVoiceData;
import com.zaldeto.reader.me.ui.activity.BrowseBigPicActivity;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {
    private List<PhotoOrVoiceData> photos;
    private Activity activity;

    private FrameLayout.LayoutParams itemLayoutParams;
    private OnEmptyClickListener emptyClickListener;

    /**
     * When true, opening a photo also reports a click statistics event.
     */
    private boolean trackClick;
    // 封面模式：最多显示3张，使用原图，点击不响应
    private boolean compact;

    public PhotoGridAdapter(Activity activity,
                            List<PhotoOrVoiceData> photos,
                            boolean compact) {
        this.activity = activity;
        this.compact = compact;
        //封面模式只取前3张图
        List<PhotoOrVoiceData> data;
        if (this.compact && photos != null && photos.size() > 3) {
            data = photos.subList(0, 3);
        } else {
            data = photos;
        }

        this.photos = data != null ? data : new ArrayList<PhotoOrVoiceData>();

        int margin = (int) activity.getResources().getDimension(R.dimen.dp_4);
        int padding = (int) activity.getResources().getDimension(R.dimen.dp_14);
        // The cell side is a third of the screen width after removing two margins and two
        // paddings. For example, a 1080 px screen with a 12 px margin and a 42 px padding gives
        // (1080 - 24 - 84) / 3 = 324 px.
        int size = (DeviceUtils4.getScreenWidth(this.activity) - margin * 2 - padding * 2) / 3;
        itemLayoutParams = new FrameLayout.LayoutParams(size, size);

        // 补齐为3的倍数
        if (data != null) {
            // Appends 3 - remain placeholders to the same list object now held in photos. For
            // example, 4 photos get 2 empty entries, making 6 cells; an empty list stays empty.
            int remain = data.size() % 3;
            if (remain != 0 && data.size() > 0) {
                for (int i = 0; i < 3 - remain; i++) {
                    this.photos.add(new PhotoOrVoiceData());
                }
            }
        }
    }

    public void setTrackClick(boolean trackClick) {
        this.trackClick = trackClick;
    }

    /**
     * Recomputes the square cell size, using caller-supplied side insets in place of the two
     * paddings. It only affects cells bound afterwards, because getView applies itemLayoutParams
     * on each bind.
     */
    public void setItemSize(int leftMargin, int rightMargin) {
        int margin = (int) activity.getResources().getDimension(R.dimen.dp_4);
        int size = (DeviceUtils4.getScreenWidth(this.activity) - margin * 2 - rightMargin - leftMargin) / 3;
        itemLayoutParams = new FrameLayout.LayoutParams(size, size);
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos == null ? null : photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PhotoViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new PhotoViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.item_photos_grid, null);
            viewHolder.photoView = (ImageView) convertView.findViewById(R.id.iv_photo);
            viewHolder.deleteView = (ImageView) convertView.findViewById(R.id.iv_delete);
            viewHolder.uploadFailView = (TextView) convertView.findViewById(R.id.tv_upfail);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PhotoViewHolder) convertView.getTag();
        }

        // The delete and upload-failure overlays are hidden on every bind, so a recycled view
        // never carries them over.
        viewHolder.deleteView.setVisibility(View.GONE);
        viewHolder.uploadFailView.setVisibility(View.GONE);
        viewHolder.photoView.setLayoutParams(itemLayoutParams);
        viewHolder.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        String thumbUrl = photos.get(position).thumbUrl;
        // 封面模式使用原图
        if (compact) {
            thumbUrl = photos.get(position).url;
        }
        // Entries with no URL take the else branch and behave as empty cells.
        if (!TextUtils.isEmpty(thumbUrl)) {
            ImageHelper.loadLoginBackground(activity, viewHolder.photoView, thumbUrl, 0);
            final ArrayList<PhotoOrVoiceData> origPics = new ArrayList<>();
            // The viewer receives only entries that have a full url, collected from the whole list
            // on each bind.
            for (PhotoOrVoiceData photoOrVoiceData : photos) {
                if (photoOrVoiceData != null && !TextUtils.isEmpty(photoOrVoiceData.url)) {
                    origPics.add(photoOrVoiceData);
                }
            }

            final ArrayList<String> urls = new ArrayList<>();
            for (PhotoOrVoiceData photoOrVoiceData : origPics) {
                if (!TextUtils.isEmpty(photoOrVoiceData.url)) {
                    urls.add(photoOrVoiceData.url);
                }
            }
            // The listener is replaced on every bind, so a recycled view opens the position it now
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!compact) {
                        if (trackClick) {
                            StatReporter.reportEventPair(activity, "Click", "name", "nearbyClick5");
                        }
                        BrowseBigPicActivity.start(activity, position, urls, false);
                    }
                }
            });
        } else {
            // Clearing the bitmap stops a recycled view from still showing an earlier photo.
            viewHolder.photoView.setImageBitmap(null);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!compact) {
                        if (emptyClickListener != null) {
                            emptyClickListener.onEmptyClick();
                        }
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Null is ignored. The given list is padded in place to a multiple of three, so the caller's
     * own list grows. The grid is not refreshed here, so the caller has to notify the adapter.
     */
    public void setPhotos(ArrayList<PhotoOrVoiceData> photos) {
        if (photos != null) {
            this.photos = photos;

            int remain = photos.size() % 3;
            if (remain != 0 && photos.size() > 0) {
                for (int i = 0; i < 3 - remain; i++) {
                    photos.add(new PhotoOrVoiceData());
                }
            }

        }
    }

    public OnEmptyClickListener getEmptyClickListener() {
        return emptyClickListener;
    }

    public void setEmptyClickListener(OnEmptyClickListener onEmptyClickListener) {
        this.emptyClickListener = onEmptyClickListener;
    }

    /**
     * Caches each cell's child views in the convertView tag, so findViewById runs only when a view
     * is first inflated.
     */
    private class PhotoViewHolder {
        ImageView photoView;
        ImageView deleteView;
        TextView uploadFailView;
    }

    /**
     * Called when a cell without a URL is tapped outside compact mode.
     */
    public interface OnEmptyClickListener {
        void onEmptyClick();
    }
}
