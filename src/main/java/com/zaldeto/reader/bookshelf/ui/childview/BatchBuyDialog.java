/*
 * Shows a bottom sheet for buying a run of chapters starting at startIndex at a discount, in a
 * two-column grid of discount options plus a buy-the-rest option. The limited-time configs are
 * used while the limited offer is open and the current time lies between its start and expiry;
 * otherwise the regular configs are used. The price of the selected option is the sum of the
 * chapter prices over config.num chapters from startIndex, times the discount, cut to an int. That
 * price sets the buy button label to confirm or to recharge, depending on the balance. During a
 * limited offer a Timer ticks every second to update the countdown; when it runs out, the sheet
 * switches back to the regular configs and recomputes the price.
 */
package com.zaldeto.reader.bookshelf.ui.childview;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.widget.recyclerview.GridSpacingItemDecoration;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.adapter.BatchBuyAdapter;
import com.zaldeto.reader.bookshelf.chapter.item.ChapterCatalog;
import com.zaldeto.reader.bookshelf.mapping.BatchPayDiscount;
import com.zaldeto.reader.bookshelf.mapping.BatchPayDiscountConfig;
import com.zaldeto.reader.bookshelf.mapping.BatchPayRemain;
import com.zaldeto.reader.bookshelf.mapping.BatchpayLimitDiscount;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineEventManager;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineReadActivity;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.me.ui.activity.RechargeCenterActivity;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 批量购买折扣选择
 */
public class BatchBuyDialog extends Dialog implements View.OnClickListener, BatchBuyAdapter.OnDiscountSelectedListener {

    private final GenuineReadActivity activity;
    private final BatchPayDiscount discount;
    private final BatchpayLimitDiscount limitDiscount;
    private final Context context;
    /**
     * The index in the event manager's chapter list of the first chapter to buy, used for pricing
     * and for both purchase calls.
     */
    private final int startIndex;
    private TextView buyButton;
    private TextView timerText;
    private RecyclerView discountList;
    private View contentView;
    private BatchBuyAdapter adapter;
    /**
     * The options currently shown; replaced by the regular configs once the limited offer expires.
     */
    private List<BatchPayDiscountConfig> configs;
    private BatchPayRemain payWhole;

    public BatchBuyDialog(GenuineReadActivity activity, @NonNull BatchPayDiscount discount, int startIndex) {
        super(activity, R.style.BatchBuyDialogStyle);
        if (getWindow() != null && UserDataStore.getInstance().getReadConfig().isFullscreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        this.context = ZaldeToApplication.getAppContext();
        this.activity = activity;
        this.discount = discount;
        this.limitDiscount = discount.limitDiscount;
        // The same three-part test is repeated in initView to decide whether the countdown runs,
        // so both must stay in step.
        if (limitDiscount != null && limitDiscount.isOpen() && (limitDiscount.fixExpireTime() - System.currentTimeMillis()) > 0 && System.currentTimeMillis() >= limitDiscount.fixStartTime()) {
            // 限定折扣
            this.configs = limitDiscount.configs;
        } else {
            // 普通折扣
            this.configs = discount.configs;
        }
        payWhole = discount.payWhole;
        this.startIndex = startIndex;
        // The 0 is ignored; the override builds the layout through initView.
        setContentView(0);
    }


    @Override
    public void setContentView(int layoutResID) {
        initView();
    }

    @Override
    public void setContentView(@NonNull View view, ViewGroup.LayoutParams params) {
        initView();
    }

    @Override
    public void setContentView(@NonNull View view) {
        initView();
    }

    private void initView() {
        contentView = View.inflate(activity, R.layout.dialog_batchbuy, null);
        // Tapping the sheet outside its controls closes it without buying.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        timerText = (TextView) contentView.findViewById(R.id.tv_timer);
        if (limitDiscount != null && limitDiscount.isOpen() && (limitDiscount.fixExpireTime() - System.currentTimeMillis()) > 0 && System.currentTimeMillis() >= limitDiscount.fixStartTime()) {
            Timer timer = new Timer();
            // TimerTask runs on the Timer's own thread, so each tick is posted to the main looper
            // before it touches views. The delay of 0 fills the label at once.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            long fixExpireTime = limitDiscount.fixExpireTime();
                            long diff = fixExpireTime - System.currentTimeMillis();
                            updateCountdown(diff);
                        }
                    });

                }
            }, 0, 1000);
        } else {
            timerText.setVisibility(View.GONE);
        }
        // The adapter must exist before updatePrice, which reads the selected position from it.
        adapter = new BatchBuyAdapter(activity, configs, payWhole, startIndex);
        adapter.setOnDiscountSelectedListener(this);
        discountList = (RecyclerView) contentView.findViewById(R.id.rv_batchbuy);
        discountList.setLayoutManager(new GridLayoutManager(context, 2));
        discountList.addItemDecoration(new GridSpacingItemDecoration(2, DeviceUtils4.dipToPx(context, 12), false));
        discountList.setAdapter(adapter);
        buyButton = (TextView) contentView.findViewById(R.id.tv_buy);
        buyButton.setOnClickListener(this);
        updatePrice();
        // This goes through super to avoid calling back into initView.
        super.setContentView(contentView);
    }

    private void updatePrice() {
        // The selected position must be a valid index into the current configs.
        BatchPayDiscountConfig config = configs.get(adapter.getSelectedPosition());
        List<ChapterCatalog> chapters = ((GenuineEventManager) activity.eventManager).chapters;
        int priceCount = 0;
        if (chapters != null) {
            // The loop stops at the end of the list: with 100 chapters, startIndex 95 and num 10,
            // only chapters 95 to 99 are summed.
            for (int i = startIndex; i < chapters.size() && i < startIndex + config.num; i++) {
                priceCount += chapters.get(i).price;
            }
        }
        double price = priceCount;
        // The result is cut, not rounded: a total of 33 at discount 0.85 gives 28.05, so the
        // button is set for 28.
        updateBuyButton((int) (price * config.discount));
    }

    private void updateCountdown(long diff) {
        // Hours wrap at 24 because whole days are shown apart. For diff 90,061,000 ms this gives
        // day 1, hour 1, minute 1, second 1.
        int hour = (int) (diff / (1000 * 60 * 60)) % 24;
        int min = (int) (diff % (1000 * 60 * 60)) / (1000 * 60);
        int second = (int) (diff % (1000 * 60)) / 1000;
        String hourStr = String.format(Locale.getDefault(), "%02d", hour);
        String minStr = String.format(Locale.getDefault(), "%02d", min);
        String secondStr = String.format(Locale.getDefault(), "%02d", second);
        // The day format is used only when more than 24 hours are left.
        if (diff > 24 * 60 * 60 * 1000) {
            int day = (int) (diff / (24 * 60 * 60 * 1000));
            // The format resource is parsed as HTML, so markup in it is rendered.
            timerText.setText(Html.fromHtml(activity.getString(R.string.format_batchbuy_dialog_timer_day, day, hourStr, minStr, secondStr)));
        } else {
            timerText.setText(Html.fromHtml(activity.getString(R.string.format_batchbuy_dialog_timer, hourStr, minStr, secondStr)));
        }
        // On expiry, the label is hidden and the regular configs and pay-whole option go back into
        // the adapter. The price is then recomputed, so the button reflects the undiscounted
        // price.
        if (diff <= 0) {
            timerText.setVisibility(View.GONE);
            this.configs = discount.configs;
            payWhole = discount.payWhole;
            adapter.setData(configs, payWhole);
            adapter.notifyDataSetChanged();
            updatePrice();
        }
    }

    @Override
    public void show() {
        // The clickable flag marks the sheet as active, and dismiss clears it.
        contentView.setClickable(true);
        super.show();
        if (contentView != null) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.dlg_bottom_in);
            contentView.startAnimation(animation);
        }
    }

    @Override
    public void dismiss() {
        contentView.setClickable(false);
        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.dlg_bottom_out);
        if (contentView != null) {
            contentView.startAnimation(animation);
        }
        // Closes the sheet only after the exit animation's duration, and skips it if the dialog is
        // already gone or the activity is finishing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing() && activity != null && !activity.isFinishing()) {
                    BatchBuyDialog.super.dismiss();
                }
            }
        }, animation.getDuration());
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_buy) {
            GenuineEventManager eventManager = (GenuineEventManager) activity.eventManager;
            if (eventManager.chapters != null && !eventManager.chapters.isEmpty()) {
                // The button label set by updateBuyButton serves as the balance state here, so
                // both places must use the same string resource.
                if (buyButton.getText().toString().equals(activity.getString(R.string.tv_batchbuy_dialog_nomoney))) {
                    // 余额不足，充值
                    ActivityUtils.startActivity(activity, RechargeCenterActivity.class);
                } else {
                    // 购买
                    Object selectItem = adapter.getSelectedItem();
                    // The selection is either a discount option or the option to buy all remaining
                    // chapters.
                    if (selectItem != null) {
                        if (selectItem instanceof BatchPayDiscountConfig) {
                            BatchPayDiscountConfig config = (BatchPayDiscountConfig) selectItem;
                            List<ChapterCatalog> chapters = eventManager.chapters;
                            int priceCount = 0;
                            // Same sum as updatePrice, so the amount charged matches the one
                            // checked against the balance.
                            for (int i = startIndex; i < chapters.size() && i < startIndex + config.num; i++) {
                                priceCount += chapters.get(i).price;
                            }
                            int price = (int) (priceCount * config.discount);
                            // Passes the start index, the id of its chapter, the chapter count and
                            // the discounted price.
                            eventManager.batchBuy(startIndex, eventManager.chapters.get(startIndex).id, config.num, price);
                        } else if (selectItem instanceof BatchPayRemain) {
                            eventManager.buyRemaining(startIndex, eventManager.chapters.get(startIndex));
                        }
                        // Reported for each purchase attempt that had a selection, of either kind.
                        StatReporter.reportEventPair(context, "Click", "name", "reader9");
                    }
                }
            }
        }
    }

    @Override
    public void onDiscountSelected(int price, double discount) {
        updateBuyButton(price);
    }

    private void updateBuyButton(int price) {
        // The event manager's balance check decides between the recharge label and the confirm
        // label.
        if (!((GenuineEventManager) activity.eventManager).isBalanceEnough(price)) {
            buyButton.setText(activity.getString(R.string.tv_batchbuy_dialog_nomoney));
        } else {
            buyButton.setText(activity.getString(R.string.tv_batchbuy_dialog_ensure));
        }
    }
}
