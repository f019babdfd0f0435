/*
 * Fills the rows of a header and footer list with book-coin spending records. The base adapter
 * asks for the real rows through the Real methods. The data list is read on each bind and count,
 * so setData only swaps the reference; the rows change once the adapter is notified.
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
import com.zaldeto.reader.me.mapping.GetAssetsList;

import java.util.List;

/**
 * Book-coin spending rows: amount, time, and the book and chapter paid for.
 */
public class BookCurrencyAdapter extends HeaderFooterAdapter {
    /**
     * Used only to inflate the row layout.
     */
    private Context context;
    private List<GetAssetsList.GetAssetsListData> data;

    public BookCurrencyAdapter(Context context, List<GetAssetsList.GetAssetsListData> data) {
        super(context);
        this.context = context;
        this.data = data;
    }

    /**
     * Does not notify the adapter; a null list counts as empty.
     */
    public void setData(List<GetAssetsList.GetAssetsListData> data) {
        this.data = data;
    }

    @Override
    public PayRecordViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        // Reuses the recharge-record row and its holder; inflating with no parent leaves the row's
        // layout params to the RecyclerView.
        return new PayRecordViewHolder(View.inflate(context, R.layout.item_recharge_record, null));
    }

    @Override
    public int getRealItemViewType(int position) {
        // Every real row has the same layout.
        return 0;
    }

    @Override
    public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
        PayRecordViewHolder viewHolder = (PayRecordViewHolder) holder;
        GetAssetsList.GetAssetsListData item = data.get(position);
        viewHolder.number.setText("-" + item.pay_amount);
        // pay_time is in seconds. Multiplying by 1000L gives a long millisecond count, so
        // 1500000000 becomes 1500000000000 without int overflow.
        viewHolder.time.setText(TimeUtils.formatMillis(1000L * item.pay_time, "yyyy-MM-dd HH:mm"));
        // The holder's payWay field shows the book name and chapter name, separated by a space.
        viewHolder.payWay.setText(item.book_name + " " + item.chapter_name);
    }

    @Override
    public int getRealItemCount() {
        return data == null ? 0 : data.size();
    }
}
