/*
 * Lists recommend-ticket detail entries as header/footer-capable RecyclerView rows. Each row shows
 * the ticket count, the use date and a line built from the book name.
 */
package com.zaldeto.reader.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.utils.TimeUtils;
import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.me.adapter.holder.DescRecordViewHolder;
import com.zaldeto.reader.me.mapping.GetRecommendTicketDetailResult;

import java.util.ArrayList;
import java.util.List;

public class RecommendTicketAdapter extends HeaderFooterAdapter {
    private Context context;
    private List<GetRecommendTicketDetailResult.RecommendTicketDetail> tickets;

    public RecommendTicketAdapter(Context context,
                                  List<GetRecommendTicketDetailResult.RecommendTicketDetail> tickets) {
        super(context);
        this.context = context;
        this.tickets = tickets == null ? new ArrayList<
                GetRecommendTicketDetailResult.RecommendTicketDetail>() : tickets;
    }

    /**
     * Replaces the list without refreshing rows; passing null makes getRealItemCount return zero.
     */
    public void setTickets(List<GetRecommendTicketDetailResult.RecommendTicketDetail> tickets) {
        this.tickets = tickets;
    }

    @Override
    public DescRecordViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's XML layout width and height are not applied.
        View content = View.inflate(context, R.layout.item_recommend_ticket, null);
        return new DescRecordViewHolder(content);
    }

    @Override
    public int getRealItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
        DescRecordViewHolder viewHolder = (DescRecordViewHolder) holder;

        GetRecommendTicketDetailResult.RecommendTicketDetail item = tickets.get(position);

        // num is converted with String.valueOf, so it is shown unformatted.
        String number = String.valueOf(item.num);
        String title = String.format("赠送《%s》", item.bookName);
        // usedDate is passed to formatMillis unscaled, unlike the record adapter, which multiplies
        // by 1000. Only the date part is shown.
        String time = TimeUtils.formatMillis(item.usedDate,"yyyy.MM.dd");
        viewHolder.number.setText(number);
        viewHolder.time.setText(time);
        viewHolder.desc.setText(title);
    }

    @Override
    public int getRealItemCount() {
        return tickets == null ? 0 : tickets.size();
    }
}
