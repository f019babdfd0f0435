/*
 * Shows recharge-with-gift options, rendering each ChargeGiftConfig into a BatchBuyConfigView as a
 * styled two-line label plus a discount ratio. Selection is the single index selectedPosition. A
 * tap stores it, redraws the whole list so only that row is checked, and then tells the optional
 * OnConfigSelectListener. Because it starts at -1, no row is checked until the first tap.
 */
package com.zaldeto.reader.me.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.mapping.ChargeGiftConfig;
import com.zaldeto.reader.common.widget.BatchBuyConfigView;

import java.util.ArrayList;
import java.util.List;

public class RechargeGiftAdapter extends RecyclerView.Adapter<RechargeGiftAdapter.GiftViewHolder> {

    private Context context;
    private List<ChargeGiftConfig> configs;
    private int selectedPosition = -1;
    public OnConfigSelectListener selectListener;

    public RechargeGiftAdapter(Context context, List<ChargeGiftConfig> configs) {
        this.context = context;
        if (configs == null) {
            this.configs = new ArrayList<>();
        } else {
            this.configs = configs;
        }
    }

    @Override
    public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View content = View.inflate(context, R.layout.item_recharge_gift_plan_list, null);
        return new GiftViewHolder(content);
    }

    @Override
    public void onBindViewHolder(GiftViewHolder holder, final int position) {
        ChargeGiftConfig item = configs.get(position);
        // The title and the hint pass acc / 100 and (acc + coupon) / 100, while the second line
        // passes the raw acc and coupon. For example, acc 600 and coupon 400 give 6 and 10 on the
        // first line.
        String title = context.getString(R.string.format_charge_config_value,item.acc/100);
        String hint = context.getString(R.string.format_charge_config_ori_value,(item.acc+item.coupon)/100);
        String content = context.getString(R.string.format_charge_config_info,item.acc,item.coupon);

        // The hint follows the title with no separator, and the newline puts the detail text on a
        // second line.
        String allContent = title + hint + "\n" + content;

        SpannableString s = new SpannableString(allContent);
        // Each span range is found by searching the joined text for its part. The hint range gets
        // a 12 dp size, a gray color and a strikethrough, each added as its own span.
        s.setSpan(new AbsoluteSizeSpan(DeviceUtils4.dipToPx(context, 12)), allContent.indexOf(hint), allContent.indexOf(hint) + hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray_8D8D8D)), allContent.indexOf(hint),
                allContent.indexOf(hint) + hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        StrikethroughSpan span = new StrikethroughSpan();
        s.setSpan(span, allContent.indexOf(hint),allContent.indexOf(hint) + hint.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //处理换行后的内容
        s.setSpan(new AbsoluteSizeSpan(DeviceUtils4.dipToPx(context, 12)), allContent.indexOf(content), allContent.indexOf(content) + content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second line gets the same size and gray as the hint, but no strikethrough.
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray_8D8D8D)), allContent.indexOf(content),
                allContent.indexOf(content) + content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.configView.setText(s);
        // Checked state is set in both branches on every bind, so a recycled view drops a stale
        // check.
        if (position == selectedPosition) {
            holder.configView.setChecked(true);
        } else {
            holder.configView.setChecked(false);
        }

        // The discount is the paid share of the total value. For example, acc 600 with coupon 400
        // gives 600 / 1000.0 = 0.6; the cast forces floating-point division.
        holder.configView.setDiscount(item.acc / (double) (item.acc + item.coupon));

        holder.configView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time. notifyDataSetChanged rebinds every row,
                // so the previously checked one is cleared.
                selectedPosition = position;
                RechargeGiftAdapter.this.notifyDataSetChanged();
                if (selectListener != null) {
                    selectListener.onConfigSelected(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return configs == null ? 0 : configs.size();
    }

    public class GiftViewHolder extends RecyclerView.ViewHolder {

        View itemRoot;
        BatchBuyConfigView configView;

        public GiftViewHolder(View itemRootView) {
            super(itemRootView);
            this.itemRoot = itemRootView;
            configView = (BatchBuyConfigView)itemView.findViewById(R.id.cb_content);
        }
    }

    public void setSelectListener(OnConfigSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface OnConfigSelectListener {
        void onConfigSelected(int position);
    }
}
