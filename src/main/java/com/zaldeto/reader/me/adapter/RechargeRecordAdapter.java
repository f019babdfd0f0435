/*
 * Lists recharge records as header/footer-capable RecyclerView rows. Each row shows the payment
 * amount prefixed with a plus sign, the formatted time and the payment way.
 */
package com.zaldeto.reader.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.utils.TimeUtils;
import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.me.adapter.holder.PayRecordViewHolder;
import com.zaldeto.reader.me.mapping.GetRechargeRecordList;

import java.util.ArrayList;
import java.util.List;

public class RechargeRecordAdapter extends HeaderFooterAdapter {
    private Context context;
    private List<GetRechargeRecordList.RechargeRecord> records;

    public RechargeRecordAdapter(Context context, List<GetRechargeRecordList.RechargeRecord> records) {
        super(context);
        this.context = context;
        this.records = records == null ? new ArrayList<GetRechargeRecordList.RechargeRecord>() : records;
    }

    /**
     * Replaces the list without refreshing rows; a null list gives zero items.
     */
    public void setRecords(List<GetRechargeRecordList.RechargeRecord> records) {
        this.records = records;
    }

    @Override
    public PayRecordViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's XML layout width and height are not applied.
        View content = View.inflate(context, R.layout.item_recharge_record, null);
        return new PayRecordViewHolder(content);
    }

    @Override
    public int getRealItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
        PayRecordViewHolder viewHolder = (PayRecordViewHolder) holder;

        GetRechargeRecordList.RechargeRecord item = records.get(position);

        String number = item.payment;
        // The cast makes the multiplication by 1000 run in long. A value such as 1,500,000,000
        // therefore becomes 1,500,000,000,000 instead of overflowing int.
        String time = TimeUtils.formatMillis((long) 1000 * item.time, "yyyy-MM-dd HH:mm");
        String way = item.pay_way;

        // payment is inserted as a string with no numeric formatting.
        viewHolder.number.setText(String.format("+%s金豆", number));
        viewHolder.time.setText(time);
        viewHolder.payWay.setText(way);
    }

    @Override
    public int getRealItemCount() {
        return records == null ? 0 : records.size();
    }
}
