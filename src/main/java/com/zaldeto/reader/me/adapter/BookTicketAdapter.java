/*
 * Lists book tickets in a RecyclerView through HeaderFooterAdapter. Each row is inflated from
 * item_book_ticket into a CouponViewHolder and bound with the coupon amount and, when set, an
 * expiry date. The list comes from the constructor, which replaces null with an empty list, or
 * from setTickets, which keeps whatever it is given. A null list counts as zero rows.
 */
package com.zaldeto.reader.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.utils.TimeUtils;
import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.me.adapter.holder.CouponViewHolder;
import com.zaldeto.reader.me.mapping.GetBookTicketDetailResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 书票 Adapter
 */

public class BookTicketAdapter extends HeaderFooterAdapter {
    private Context context;
    private List<GetBookTicketDetailResult.BookTicket> tickets;

    public BookTicketAdapter(Context context, List<GetBookTicketDetailResult.BookTicket> tickets) {
        super(context);
        this.context = context;
        this.tickets = (tickets == null) ? new ArrayList<GetBookTicketDetailResult.BookTicket>() : tickets;
    }

    public void setTickets(List<GetBookTicketDetailResult.BookTicket> tickets) {
        this.tickets = tickets;
    }

    public CouponViewHolder createTicketViewHolder(ViewGroup parent, int viewType) {
        View             convertView = View.inflate(context, R.layout.item_book_ticket, null);
        CouponViewHolder viewHolder  = new CouponViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public int getRealItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return createTicketViewHolder(parent, viewType);
    }

    @Override
    public int getRealItemCount() {
        return tickets == null ? 0 : tickets.size();
    }

    public void bindTicketViewHolder(CouponViewHolder holder, final int position) {
        GetBookTicketDetailResult.BookTicket bean = tickets.get(position);
        // String.format with %d requires coupon_amount to be an integral type; a non-integral
        // value would throw an IllegalFormatConversionException here.
        holder.amount.setText(String.format("%d金券", bean.coupon_amount));
        // Only a positive expire_time is formatted. It is in seconds and is multiplied by 1000L in
        // long arithmetic, so 86400 becomes 86,400,000 ms before being shown as a yyyy-MM-dd date.
        if (bean.expire_time > 0) {
            String expire_date = TimeUtils.formatMillis(bean.expire_time * 1000L, "yyyy-MM-dd");
            holder.expireTime.setText(String.format("%s到期", expire_date));
        }
    }

    @Override
    public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTicketViewHolder((CouponViewHolder) holder, position);
    }
}
