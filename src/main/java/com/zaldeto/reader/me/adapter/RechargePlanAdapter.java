/*
 * Shows recharge plans as cards giving a price, the plan's acc amount and any coupon amount, with
 * the price derived as acc divided by baseAmount. A single adapter instance is the click listener
 * for every card: binding stores the position in the card's tag, and onClick hands it to the
 * optional OnPlanClickListener. Selection styling follows each plan's own isSelected flag, so
 * callers change that flag and refresh.
 */
package com.zaldeto.reader.me.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.reader.R;
import com.zaldeto.reader.me.adapter.holder.CurrencyTicketViewHolder;
import com.zaldeto.reader.me.mapping.GetRechargePlanList;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RechargePlanAdapter extends RecyclerView.Adapter<CurrencyTicketViewHolder> implements View.OnClickListener {

    private Context context;
    private int baseAmount;// 每元对应的金豆数
    private List<GetRechargePlanList.GetRechargePlan> plans;
    public OnPlanClickListener clickListener;

    public RechargePlanAdapter(Context context, int baseAmount, List<GetRechargePlanList.GetRechargePlan> plans) {
        this.context = context;
        this.baseAmount = baseAmount;
        if (plans == null) {
            this.plans = new ArrayList<>();
        } else {
            this.plans = plans;
        }
    }

    public void setBaseAmount(int baseAmount) {
        this.baseAmount = baseAmount;
    }

    /**
     * Replaces the list without refreshing. A null list yields zero items and makes binding return
     * early.
     */
    public void setPlans(List<GetRechargePlanList.GetRechargePlan> plans) {
        this.plans = plans;
    }

    @Override
    public CurrencyTicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View content = View.inflate(context, R.layout.item_recharge_plan_list, null);
        // Clicks go to this adapter's onClick; binding sets the same listener again on the same
        // view.
        content.setOnClickListener(this);
        return new CurrencyTicketViewHolder(content);
    }

    @Override
    public void onBindViewHolder(CurrencyTicketViewHolder holder, int position) {
        if (plans == null) return;
        GetRechargePlanList.GetRechargePlan item = plans.get(position);
        // A null plan clears the tag, so onClick ignores a tap on that recycled card.
        if (item == null) {
            holder.itemView.setTag(null);
            return;
        }

        float money = 0;
        // money stays 0 when either value is zero, which avoids dividing by a zero baseAmount.
        if (baseAmount != 0 && item.acc != 0) {
            money = item.acc / baseAmount;
        }

        DecimalFormat integerFormat = new DecimalFormat("0");
        DecimalFormat floatFormat = new DecimalFormat("0.##");


        // Amounts above 1 are rounded to a whole number, and others keep up to two decimals. For
        // example, 0.5 shows as 0.5, and exactly 1 goes through the decimal format and shows as 1.
        if (money > 1) {
            holder.moneyRmb.setText(String.format("%s元", integerFormat.format(money))); //小数取舍
        } else {
            holder.moneyRmb.setText(String.format("%s元", floatFormat.format(money)));
        }
        holder.ticket.setText(String.format("送%s金券", integerFormat.format(item.coupon)));
        holder.currency.setText(String.format("%s金豆", integerFormat.format(item.acc)));
        holder.itemView.setOnClickListener(this);
        // The tag holds the bind-time position that onClick reads back.
        holder.itemView.setTag(position);

        // The coupon row is hidden when coupon is zero.
        if (item.coupon == 0) {
            holder.ticketLayout.setVisibility(View.GONE);
        } else {
            holder.ticketLayout.setVisibility(View.VISIBLE);
        }

        // Only the background differs between the two states. Text colors are set in both
        // branches, so a recycled card is fully reset.
        if (item.isSelected) {
            holder.itemLayout.setBackgroundResource(R.mipmap.top_up_bg_select);
            holder.moneyRmb.setTextColor(ContextCompat.getColor(context, R.color.black_2B2B2B));
            holder.ticket.setTextColor(ContextCompat.getColor(context, R.color.red_FFED3426));
            holder.currency.setTextColor(ContextCompat.getColor(context, R.color.gray_8D8D8D));
        } else {
            holder.itemLayout.setBackgroundResource(R.mipmap.top_up_bg_normal);
            holder.moneyRmb.setTextColor(ContextCompat.getColor(context, R.color.black_2B2B2B));
            holder.ticket.setTextColor(ContextCompat.getColor(context, R.color.red_FFED3426));
            holder.currency.setTextColor(ContextCompat.getColor(context, R.color.gray_8D8D8D));
        }
    }

    @Override
    public int getItemCount() {
        return plans == null ? 0 : plans.size();
    }

    public void setClickListener(OnPlanClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null && view.getTag() != null) {
            // The tag is unboxed from the Integer that onBindViewHolder stored.
            int position = (int) view.getTag();
            clickListener.onPlanClick(view, position);
        }
    }

    public interface OnPlanClickListener {
        void onPlanClick(View view, int position);
    }


}
