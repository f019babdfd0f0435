/*
 * Renders consumption records as HeaderFooterAdapter rows from item_consume_record. The tag picks
 * the icon, the remark joins tag, book title and chapter, and the amount line lists the coupon and
 * currency deductions. Records arrive only through addRecords, which creates the list on first
 * use, optionally clears it, then appends. The count is zero until a non-empty batch arrives.
 */
package com.zaldeto.reader.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.utils.TimeUtils;
import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.me.adapter.holder.RemarkViewHolder;
import com.zaldeto.reader.me.mapping.GetConsumeRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 我的消费记录 Adapter
 */

public class ConsumeRecordAdapter extends HeaderFooterAdapter {

    private Context context;		//上下文
    private List<GetConsumeRecord> records;	//消费记录集合

    public ConsumeRecordAdapter(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return createRecordViewHolder(parent,viewType);
    }

    @Override
    public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRecordViewHolder((RemarkViewHolder) holder,position);
    }

    //创建消费记录 ViewHolder
    public RemarkViewHolder createRecordViewHolder(ViewGroup parent, int viewType) {
        View convertView=View.inflate(context, R.layout.item_consume_record,null);
        RemarkViewHolder viewHolder = new RemarkViewHolder(convertView);
        return viewHolder;
    }

    //绑定消费记录 ViewHolder
    public void bindRecordViewHolder(RemarkViewHolder holder, int position) {
        GetConsumeRecord data=records.get(position);

        // A default icon is set first, so unmatched tags and recycled rows still get one. The
        // "玫瑰购买" tag also switches the currency deduction to rose units below.
        holder.icon.setBackgroundResource(R.mipmap.global_consumption_icon);
        boolean returnRose=false;
        if("打赏".equals(data.tag)){
            holder.icon.setBackgroundResource(R.mipmap.bookcoins_details_raward);
        }else if("购买".equals(data.tag)){
            holder.icon.setBackgroundResource(R.mipmap.global_consumption_icon);
        }else if("玫瑰购买".equals(data.tag)){
            holder.icon.setBackgroundResource(R.mipmap.global_consumption_icon);
            returnRose=true;
        }

        // Missing parts become empty strings. Tag "购买", book "X" and no chapter give "购买 《X》", and
        // the space after the tag is always present.
        String msg = String.format("%s %s%s",
                TextUtils.isEmpty(data.tag) ? "" : data.tag,
                TextUtils.isEmpty(data.book_name) ? "" : "《" + data.book_name + "》",
                TextUtils.isEmpty(data.chapter_name) ? "" : data.chapter_name);
        holder.remark.setText(msg);
        // pay_time is in seconds; the 1000L factor keeps the multiplication in long so it cannot
        // overflow int.
        long   pay_time = data.pay_time * 1000L;
        String time     = TimeUtils.formatMillis(pay_time,"yyyy-MM-dd HH:mm");
        holder.time.setText(time);
        StringBuffer sb = new StringBuffer();
        // Each deduction is added only when non-zero, so when both are zero the amount line is
        // empty.
        if (data.coupon_amount != 0) {
            sb.append(String.format("-%s金券", data.coupon_amount));
            sb.append(" ");
        }
        if (data.acc_amount != 0) {
            // For rose purchases acc_amount is shown divided by 100; otherwise it is shown
            // unchanged.
            sb.append(returnRose?String.format("-%s玫瑰", data.acc_amount/100):
                    String.format("-%s金豆", data.acc_amount));
        }
        holder.number.setText(sb.toString());
    }

    @Override
    public int getRealItemViewType(int position) {
        return 0;
    }

    @Override
    public int getRealItemCount() {
        return records==null?0:records.size();
    }

    /** 添加消费记录 */
    public void addRecords(List<GetConsumeRecord> records, boolean isClear){
        // Because an empty or null batch returns here, isClear has no effect then and the existing
        // records stay in place.
        if(records==null||records.size()==0){
            return;
        }
        if(this.records==null){
            this.records=new ArrayList<>();
        }
        if(isClear){
            this.records.clear();
        }
        this.records.addAll(records);
    }

}
