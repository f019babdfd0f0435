/*
 * Caches the currency, ticket and RMB amount views of one row, along with the layouts that wrap
 * them, found once so an adapter can bind them whenever the row is reused.
 */
package com.zaldeto.reader.me.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.reader.R;

public class CurrencyTicketViewHolder extends RecyclerView.ViewHolder {
    public TextView     currency;
    public LinearLayout itemLayout;
    public TextView     ticket;
    public LinearLayout ticketLayout;
    public TextView     moneyRmb;
    /**
     * Shadows the inherited itemView field; the constructor sets it to the same view passed to the
     * superclass, so both names point at the row.
     */
    public View itemView;

    public CurrencyTicketViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        if (null != itemView) {
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            currency = (TextView) itemView.findViewById(R.id.tv_book_currency);
            ticketLayout = (LinearLayout) itemView.findViewById(R.id.ll_book_ticket);
            ticket = (TextView) itemView.findViewById(R.id.tv_book_ticket);
            moneyRmb = (TextView) itemView.findViewById(R.id.tv_money_rmb);
        }
    }
}
