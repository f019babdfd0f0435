/*
 * Lists daily best-selling books in a HeaderFooterAdapter by binding each HotSellData to a
 * BookHolder. Each row shows a cover and an author avatar loaded through ImageLoader, then the
 * title, author, up to three labels, grade and content text. The list is never null, since both
 * constructors fall back to an empty ArrayList, and it is held by reference rather than copied.
 * createBadgeView is a separate helper that builds a small styled TextView for use in a
 * LinearLayout.
 */
package com.zaldeto.reader.discover.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.discover.holder.BookHolder;
import com.zaldeto.reader.discover.mapping.discover.HotSellData;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日热销
 */
public class HotSellAdapter extends HeaderFooterAdapter {

    /**
     * Set by both constructors.
     */
    private Context context;

    private List<HotSellData> hotSells;

    @Override
    public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BookHolder) holder, position);
    }

    public HotSellAdapter(Context context) {
        super(context);
        this.context = context;
        this.hotSells = new ArrayList<HotSellData>();
    }

    public HotSellAdapter(Context context, List<HotSellData> hotSells) {
        super(context);
        this.context = context;
        this.hotSells = hotSells == null ? new ArrayList<HotSellData>() : hotSells;
    }

    public BookHolder createHolder(ViewGroup parent, int viewType) {

        View view = View.inflate(context, R.layout.item_discover_hot_sell, null);

        return new BookHolder(view);
    }

    @Override
    public int getRealItemViewType(int position) {
        // All rows share one layout, so there is a single view type.
        return 0;
    }

    public void bindItem(BookHolder holder, int position) {

        // The position indexes hotSells directly, so it must be below getRealItemCount.
        HotSellData hotSellData = hotSells.get(position);

        // Neither image request sets a placeholder or an error image.
        ImageRequest imageRequest = new ImageRequest.Builder()
                .setTarget(holder.cover)
                .setSource(hotSellData.cover_pic_url)
                .build();

        ImageLoader.getInstance().loadImage(context, imageRequest);

        imageRequest = new ImageRequest.Builder()
                .setTarget(holder.avatar)
                .setSource(hotSellData.head_pic_url)
                .build();

        ImageLoader.getInstance().loadImage(context, imageRequest);

        holder.title.setText(hotSellData.title);
        holder.author.setText(hotSellData.author);

        // All three labels are hidden first because holders are reused. Each one is shown again
        // only when its text is non-empty, so label2 can show while label1 stays hidden.
        holder.firstLabel.setVisibility(View.GONE);
        holder.secondLabel.setVisibility(View.GONE);
        holder.thirdLabel.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(hotSellData.label1)) {
            holder.firstLabel.setVisibility(View.VISIBLE);
            holder.firstLabel.setText(hotSellData.label1);
        }

        if (!TextUtils.isEmpty(hotSellData.label2)) {
            holder.secondLabel.setVisibility(View.VISIBLE);
            holder.secondLabel.setText(hotSellData.label2);
        }

        if (!TextUtils.isEmpty(hotSellData.label3)) {
            holder.thirdLabel.setVisibility(View.VISIBLE);
            holder.thirdLabel.setText(hotSellData.label3);
        }

        holder.grade.setText(hotSellData.grade);
        holder.content.setText(hotSellData.content);
    }

    @Override
    public int getRealItemCount() {
        return hotSells.size();
    }

    /**
     * Returns a new, unattached TextView with wrap-content LinearLayout params, a 5dp left margin,
     * 6dp horizontal padding (converted to pixels through DeviceUtils4.dipToPx), 10sp text and the
     * bookmark background drawable. No text is set here.
     */
    public TextView createBadgeView() {

        TextView tv = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DeviceUtils4.dipToPx(context, 5);
        tv.setLayoutParams(layoutParams);

        tv.setPadding(DeviceUtils4.dipToPx(context, 6), 0, DeviceUtils4.dipToPx(context, 6), 0);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        // Only the hint color is set, so the text color stays the TextView default.
        tv.setHintTextColor(Color.parseColor("#9a8a8a"));

        tv.setBackgroundResource(R.drawable.shape_discover_new_book_bookmark_bg);

        return tv;

    }
}
