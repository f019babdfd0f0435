/*
 * Lists rose consumption records with the same item_consume_record layout and RemarkViewHolder as
 * the general consumption list, using a fixed rose icon. addRecords creates the list on first use,
 * optionally clears it, then appends, and ignores a null or empty batch. Binding reads through
 * getRecord and leaves the views untouched when that returns null.
 */
package com.zaldeto.reader.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.utils.TimeUtils;
import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.me.adapter.holder.RemarkViewHolder;
import com.zaldeto.reader.me.mapping.GetBuyRoseRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 我的玫瑰消费记录 Adapter
 */

public class ConsumeRoseRecordAdapter extends HeaderFooterAdapter {

    private Context context=null;		//上下文
    private ArrayList<GetBuyRoseRecord> records;	//消费记录集合

    public ConsumeRoseRecordAdapter(Context context) {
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

    @Override
    public int getRealItemViewType(int position) {
        return 0;
    }

    //绑定消费记录 ViewHolder
    public void bindRecordViewHolder(RemarkViewHolder holder, int position) {
        GetBuyRoseRecord data=getRecord(position);
        if(data==null){
            return;
        }
        holder.icon.setBackgroundResource(R.mipmap.consumption_detail_rose);
        //玫瑰数
        holder.number.setText(context.getString(R.string.tv_buy_rose_record_fragment_amount, data.amount));
        // send_time is in seconds; the 1000L factor keeps the multiplication in long.
        long   dataTime  = data.send_time * 1000L;
        String formatStr = "yyyy-MM-dd HH:mm";
        String formatData= TimeUtils.formatMillis(dataTime,formatStr);
        holder.time.setText(formatData);
        // Status 4 selects the back-rose string. Every other status shows the present-rose string
        // filled with data.num.
        holder.remark.setText(data.status==4?
                context.getString(R.string.tv_buy_rose_record_fragment_back_rose) :
                context.getString(R.string.tv_buy_rose_record_fragment_present_rose, data.num));
    }

    @Override
    public int getRealItemCount() {
        return records==null?0:records.size();
    }

    /** 添加消费记录 */
    public void addRecords(List<GetBuyRoseRecord> records,boolean isClear){
        // With isClear set but an empty batch, this early return keeps the existing records.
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

    /** 获取消费记录 */
    private GetBuyRoseRecord getRecord(int position){
        // Returns null for a null list or for a position at or past the end, so position 3 with
        // three records gives null.
        return records == null||records.size()<=position ? null: records.get(position);
    }

}
