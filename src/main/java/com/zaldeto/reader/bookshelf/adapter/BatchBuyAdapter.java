/*
 * Builds the rows of a batch-purchase list: up to three discount packages that fit in the chapters
 * left after a start index, then one row that buys every remaining chapter. The constructor takes
 * the chapter list from the activity's event manager and then calls setData, which filters and
 * trims the packages and picks the default selection. Each bind computes a row's price from
 * per-chapter prices and the better of the package and VIP discounts. A click stores the row as
 * selectedPosition, redraws all rows and reports price and discount to the listener, and
 * getSelectedItem returns the config object behind the checked row.
 */
package com.zaldeto.reader.bookshelf.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.chapter.item.ChapterCatalog;
import com.zaldeto.reader.bookshelf.mapping.BatchPayDiscountConfig;
import com.zaldeto.reader.bookshelf.mapping.BatchPayRemain;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineEventManager;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineReadActivity;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.widget.BatchBuyConfigView;
import com.zaldeto.reader.me.mapping.GetUserLevelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量购买选项列表：最多显示3个折扣套餐，最后一项为购买剩余章节
 */
public class BatchBuyAdapter extends RecyclerView.Adapter {
    /**
     * Used as view types: SELECTED marks a discount-package row and UNSELECTED the final
     * remaining-chapters row. SELECTED's value 1 is also reused as the default selected index.
     */
    private static final int SELECTED = 1;
    private static final int UNSELECTED = 2;

    private GenuineReadActivity activity;
    private Context context;
    /**
     * Index of the checked row; only one row shows checked because each click rebinds every row
     * against this value.
     */
    private int selectedPosition = SELECTED;
    /**
     * Read once in the constructor, so a VIP level that changes later is not reflected by this
     * adapter.
     */
    private GetUserLevelInfo vipInfo;

    private BatchPayRemain remainConfig;
    /**
     * Packages that fit in the remaining chapters, in input order; the remaining-chapters row
     * takes its best discount from this whole list, not just the visible part.
     */
    private List<BatchPayDiscountConfig> discountConfigs;
    /**
     * At most the last three entries of discountConfigs, in the same order; these back the package
     * rows.
     */
    private List<BatchPayDiscountConfig> visibleConfigs;
    private List<ChapterCatalog> chapters;
    private int startChapterIndex;

    private OnDiscountSelectedListener discountListener;

    public BatchBuyAdapter(@NonNull GenuineReadActivity serviceEvent,
                           @NonNull List<BatchPayDiscountConfig> discountConfigs,
                           BatchPayRemain remainConfig, int startChapterIndex) {
        activity = serviceEvent;
        context = BaseApplication.getContext();

        // A missing chapter list becomes an empty one, which makes setData drop every package and
        // bindItemView skip every row. This must run before setData, which reads chapters and
        // startChapterIndex.
        chapters = ((GenuineEventManager)activity.eventManager).chapters == null ? new ArrayList<ChapterCatalog>() :
                ((GenuineEventManager)activity.eventManager).chapters;
        this.startChapterIndex = startChapterIndex;
        setData(discountConfigs, remainConfig);

        vipInfo = UserDataStore.getInstance().getUserLevelInfo();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setData(List<BatchPayDiscountConfig> discountConfigs, BatchPayRemain remainConfig) {
        this.discountConfigs = new ArrayList<>();
        visibleConfigs = new ArrayList<>();

        this.remainConfig = remainConfig;
        for (int i = 0; discountConfigs != null && i < discountConfigs.size(); i++) {
            // Keeps a package only if num chapters remain from the start index: with 100 chapters
            // and start 85, num 10 passes (85 <= 90) and num 20 does not (85 <= 80 fails).
            if (startChapterIndex <= chapters.size() - discountConfigs.get(i).num) {
                this.discountConfigs.add(discountConfigs.get(i));
            }
        }

        // Walks backwards and inserts at the front, so the last three kept packages survive in
        // their original order: kept [10, 20, 50, 100] becomes [20, 50, 100].
        for (int i = this.discountConfigs.size() - 1; i >= 0; i--) {
            visibleConfigs.add(0, this.discountConfigs.get(i));

            if (visibleConfigs.size() >= 3) {
                break;
            }
        }

        // Preselects index 1 when there are at least two rows, otherwise index 0; with one package
        // plus the remaining row, the remaining row starts checked.
        selectedPosition = getItemCount() >= 2 ? SELECTED : 0;
    }

    public void setOnDiscountSelectedListener(OnDiscountSelectedListener discountListener) {
        this.discountListener = discountListener;
    }

    public Object getSelectedItem() {
        if (getItemCount() <= 0) {
            return null;
        } else {
            // Package rows return their BatchPayDiscountConfig and the last row returns
            // remainConfig, so callers must check the type; the result is null when the last row
            // is selected and remainConfig is null.
            return getItemViewType(selectedPosition) == SELECTED ? visibleConfigs.get(selectedPosition) : remainConfig;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((BatchBuyViewHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        // One row per visible package plus one for the remaining chapters; after setData
        // visibleConfigs is never null, so this is visibleConfigs.size() + 1 even when
        // remainConfig is null.
        return visibleConfigs == null && remainConfig == null ? 0 :
                (visibleConfigs == null ? 1 : visibleConfigs.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        return (visibleConfigs != null || remainConfig != null) ?
                (visibleConfigs == null || position >= visibleConfigs.size() ? UNSELECTED : SELECTED) : SELECTED;
    }

    public BatchBuyViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_batchbuy_config, parent, false);

        return new BatchBuyViewHolder(itemView);
    }

    public void bindItemView(BatchBuyViewHolder holder, final int position) {
        // Nothing is bound when there are no chapters, since every price is summed from chapter
        // prices.
        if (holder == null || getItemCount() <= position || chapters == null || chapters.isEmpty()) {
            return;
        }

        int price = 0;
        double discount = 1;
        String hintMessage = "";
        if (getItemViewType(position) == SELECTED && visibleConfigs != null && visibleConfigs.size() > position) {
            // 一般套餐
            BatchPayDiscountConfig config = visibleConfigs.get(position);
            int index = startChapterIndex;

            // 计算套餐原价
            int originPrice = 0;
            // Sums the prices of up to num chapters from the start index, stopping at the end of
            // the list.
            for (; index < chapters.size() && index < startChapterIndex + config.num; index++) {
                originPrice += chapters.get(index).price;
            }

            discount = config.discount;
            // A VIP discount in (0, 1) replaces the package discount when it is lower, since a
            // smaller factor means a lower price.
            if (vipInfo != null && vipInfo.vipDiscount > 0 && vipInfo.vipDiscount < 1) {
                discount = Math.min(discount, vipInfo.vipDiscount);
            }

            // The cast truncates: an original price of 33 at discount 0.5 gives 16.5 and shows 16.
            price = (int)(originPrice * discount);
            hintMessage = context.getString(R.string.format_batchbuy_dialog_item, config.num);
        } else if (remainConfig != null) {
            // 剩余章节购买
            int originPrice = 0;

            for (int i = startChapterIndex; i < chapters.size(); i++) {
                originPrice += chapters.get(i).price;
            }

            // Without packages the remaining row is sold at full price unless the VIP discount
            // applies.
            if (discountConfigs == null || discountConfigs.isEmpty()) {
                discount = 1;
            } else {
                int remainNum = chapters.size() - startChapterIndex;
                // Takes the smallest factor among packages whose size fits the remaining count,
                // e.g. 0.9 for 10 and 0.8 for 50 with 60 chapters left gives 0.8.
                for (int i = 0; i < discountConfigs.size(); i++) {
                    if (remainNum >= discountConfigs.get(i).num) { // 只取满足要求的最大折扣
                        discount = Math.min(discount, discountConfigs.get(i).discount);
                    }
                }
            }

            if (vipInfo != null && vipInfo.vipDiscount > 0 && vipInfo.vipDiscount < 1) {
                discount = Math.min(discount, vipInfo.vipDiscount);
            }

            price = (int)(originPrice * discount);
            hintMessage = context.getString(R.string.format_batchbuy_dialog_item_remain, chapters.size() - startChapterIndex);
        }

        // When the last row has no remainConfig, neither branch runs, so it shows an empty hint
        // and price 0 at discount 1.
        String priceMessage = context.getString(R.string.format_batchbuy_dialog_item_sub, price);
        String configText = hintMessage + "\n" + priceMessage;

        SpannableString spannableString = new SpannableString(configText);
        // Only the price line is styled, smaller (12dp) and gray; the hint line keeps the view's
        // default look.
        spannableString.setSpan(new AbsoluteSizeSpan(DeviceUtils4.dipToPx(context, 12)),
                configText.indexOf(priceMessage), configText.indexOf(priceMessage) + priceMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray_8D8D8D)),
                configText.indexOf(priceMessage), configText.indexOf(priceMessage) + priceMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.contentView.setText(spannableString);

        boolean checked = position == selectedPosition;
        if (checked) {
            holder.contentView.setChecked(true);
        } else {
            holder.contentView.setChecked(false);
        }

        holder.contentView.setDiscount(discount);

        // Price and discount are captured at bind time, so a click reports exactly the values
        // shown on that row.
        final int subtotalPrice = price;
        final double subtotalDiscount = discount;
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                // Rebinds every row so the previously checked one is cleared.
                notifyDataSetChanged();

                if (discountListener != null) {
                    discountListener.onDiscountSelected(subtotalPrice, subtotalDiscount);
                }
            }
        });
    }

    /**
     * Only row clicks call it; the default selection made in setData is not reported.
     */
    public interface OnDiscountSelectedListener {
        /**
         * do something when selected a batchbuy item
         * @param price discounted price of the selected item
         * @param discount discount of the selected item
         */
        void onDiscountSelected(int price, double discount);
    }

    /**
     * Holds the BatchBuyConfigView with id cb_content from item_batchbuy_config, which carries the
     * row's text, checked state and discount.
     */
    static class BatchBuyViewHolder extends RecyclerView.ViewHolder {
        BatchBuyConfigView contentView;

        public BatchBuyViewHolder(View itemView) {
            super(itemView);

            contentView = (BatchBuyConfigView)itemView.findViewById(R.id.cb_content);
        }
    }
}
