/*
 * Shows a two-option rose gift picker in a chat and decides whether tapping the action button
 * sends roses or opens the recharge screen. It keeps the user's balance and owned rose count for
 * that decision. Callers feed it data through setRosePrice, setBalance and setRose, and each of
 * these re-renders the balance line and the action label for the selected option. Taps on the two
 * option rows switch the selection. A tap on the action button either starts
 * RechargeCenterActivity, whose success callback pushes a fresh balance back in through
 * setBalance, or hands the chosen price to the listener set with setOnBottomPanelEventListener.
 */
package com.zaldeto.reader.message.ui.childview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.me.callback.SimpleCallback;
import com.zaldeto.reader.me.mapping.AssetsInfo;
import com.zaldeto.reader.me.ui.activity.RechargeCenterActivity;
import com.zaldeto.reader.message.mapping.rose.RosePrice;

import java.util.ArrayList;
import java.util.List;

public class ChatPresentRosePanel extends LinearLayout implements View.OnClickListener {

    /**
     * These two values serve both as the selection ids kept in selectedIndex and as indices into
     * rosePrices, so option one always reads entry 0 and option two reads entry 1.
     */
    private static final int ROSE_TYPE_ONE = 0;
    private static final int ROSE_TYPE_TWO = 1;

    private LinearLayout roseOneLayout = null;
    private TextView roseOneCountText = null;
    private TextView roseOnePriceText = null;
    private TextView roseOneOriPriceText = null;

    private LinearLayout roseTwoLayout = null;
    private TextView roseTwoDiscountText = null;
    private TextView roseTwoCountText = null;
    private TextView roseTwoPriceText = null;

    private TextView balanceText = null;
    private TextView presentText = null;

    private ImageView roseOneSelectIcon = null;
    private ImageView roseTwoSelectIcon = null;

    private LinearLayout priceLayout = null;

    private Context context = null;

    /**
     * Starts at option one, and selectRose restyles the rows only when the index changes, so
     * tapping option one before ever switching leaves the rows as inflated.
     */
    private int selectedIndex = 0;

    /**
     * Account balance and owned rose count, both compared against the selected RosePrice to choose
     * between sending and recharging.
     */
    private int balance = 0;
    private int rose = 0;

    private ChatBottomPanel.OnBottomPanelEventListener bottomPanelListener  = null;

    /**
     * Holds the list last passed to setRosePrice; it stays null until a non-empty list arrives,
     * and the button handlers do nothing while it is null.
     */
    private ArrayList<RosePrice> rosePrices = null;

    public ChatPresentRosePanel(Context context) {
        this(context, null);
    }

    public ChatPresentRosePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatPresentRosePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        this.context = context;
        inflate(context, R.layout.chat_present_rose_panel, this);

        bindViews();
    }

    private void bindViews() {
        roseOneLayout = (LinearLayout) findViewById(R.id.ll_rose_one);
        priceLayout = (LinearLayout) findViewById(R.id.ll_rose_price);
        roseOneLayout.setOnClickListener(this);
        roseOneCountText = (TextView) findViewById(R.id.tv_rose_one_count);
        roseOnePriceText = (TextView) findViewById(R.id.tv_rose_one_price);
        roseOneOriPriceText = (TextView) findViewById(R.id.tv_rose_one_ori_price);

        roseTwoLayout = (LinearLayout) findViewById(R.id.ll_rose_two);
        roseTwoLayout.setOnClickListener(this);
        roseTwoDiscountText = (TextView) findViewById(R.id.tv_rose_two_discount);
        roseTwoCountText = (TextView) findViewById(R.id.tv_rose_two_count);
        roseTwoPriceText = (TextView) findViewById(R.id.tv_rose_two_price);

        balanceText = (TextView) findViewById(R.id.tv_balance);
        presentText = (TextView) findViewById(R.id.tv_present);

        roseOneSelectIcon = (ImageView) findViewById(R.id.iv_rose_one_select);
        roseTwoSelectIcon = (ImageView) findViewById(R.id.iv_rose_two_select);

        presentText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.ll_rose_one) {
            selectRose(ROSE_TYPE_ONE);
            refreshPresentText();
        } else if(id == R.id.ll_rose_two) {
            selectRose(ROSE_TYPE_TWO);
            refreshPresentText();
        } else if (id == R.id.tv_present) {
            onPresentClicked();
        }
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    public void hide() {
        this.setVisibility(View.GONE);
    }

    /**
     * Fills option one from entry 0 and option two from entry 1, ignoring any further entries; a
     * null or empty list returns early and keeps the previously stored prices and texts.
     */
    public void setRosePrice(List<RosePrice> favorPriceList) {
        if (favorPriceList == null || favorPriceList.size() == 0) {
            return;
        }

        if (favorPriceList.size() > 0) {
            RosePrice first = favorPriceList.get(0);
            if (first != null) {
                roseOneCountText.setText(context.getString(
                        R.string.tv_chat_activity_rose_count, first.num));
                String roseOnePrice = context.getString(
                        R.string.tv_chat_activity_rose_price, first.price);

                roseOneOriPriceText.setVisibility(GONE);
                // A zero price shows the free label instead of a number. Otherwise, when a
                // positive original price differs from the price, the count line becomes the
                // first-purchase hint and the original price is shown struck through: price 1 with
                // oriPrice 6 shows 1 beside a crossed-out 6.
                if (first.price == 0) {
                    roseOnePrice = context.getString(R.string.tv_chat_activity_rose_price_free);
                } else if (first.oriPrice > 0 && first.price != first.oriPrice) {
                    roseOneCountText.setText(R.string.tv_chat_activity_rose_hint_first);
                    roseOneOriPriceText.setText(context.getString(
                            R.string.tv_chat_activity_rose_price, first.oriPrice));
                    // setFlags replaces all paint flags, so anti-aliasing has to be set again here
                    // together with the strike-through.
                    roseOneOriPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
                                                           | Paint.ANTI_ALIAS_FLAG);
                    roseOneOriPriceText.setVisibility(VISIBLE);
                }

                roseOnePriceText.setText(roseOnePrice);
            }
        }

        if (favorPriceList.size() > 1) {
            RosePrice second = favorPriceList.get(1);
            if (second != null) {
                // Hidden first so that a later list with an empty tag clears a tag shown by an
                // earlier list.
                roseTwoDiscountText.setVisibility(GONE);
                if (!TextUtils.isEmpty(second.tag)) {
                    roseTwoDiscountText.setVisibility(VISIBLE);
                    roseTwoDiscountText.setText(second.tag);
                }

                roseTwoCountText.setText(context.getString(
                        R.string.tv_chat_activity_rose_count, second.num));
                roseTwoPriceText.setText(context.getString(
                        R.string.tv_chat_activity_rose_price, second.price));
            }
        }

        // The cast means callers must pass an ArrayList, and the list is kept by reference rather
        // than copied.
        this.rosePrices = (ArrayList<RosePrice>) favorPriceList;
        refreshPresentText();
        setBalanceText(selectedIndex);
    }

    public void setBalance(int balance) {
        this.balance = balance;
        setBalanceText(selectedIndex);
        refreshPresentText();
    }

    public void setRose(int rose) {
        this.rose = rose;
        setBalanceText(selectedIndex);
        refreshPresentText();
    }

    /**
     * Picks the balance line from the owned rose count and the option passed in. With 1 to 4
     * roses, option one shows the rose count in red and option two shows the balance in yellow.
     * With 5 or more, the rose count always shows and the second option's price is hidden too.
     * With 0 or fewer, the balance shows and both price views are visible. For example, rose 3
     * with option two selected shows the balance and keeps the second price visible.
     */
    private void setBalanceText(int type) {
        String text;
        if (rose >= 1 && rose < 5) {
            if (type == ROSE_TYPE_ONE) {
                text = context.getString(R.string.tv_chat_activity_rose, rose);
                balanceText.setTextColor(ContextCompat.getColor(
                        getContext(), R.color.red_D0011B));
            } else {
                text = context.getString(R.string.tv_chat_activity_balance, balance);
                balanceText.setTextColor(ContextCompat.getColor(
                        getContext(), R.color.yellow_FFA313));
            }
            priceLayout.setVisibility(INVISIBLE);
            roseTwoPriceText.setVisibility(VISIBLE);
        } else if (rose >= 5) {
            text = context.getString(R.string.tv_chat_activity_rose, rose);
            balanceText.setTextColor(ContextCompat.getColor(
                    getContext(), R.color.red_D0011B));
            priceLayout.setVisibility(INVISIBLE);
            roseTwoPriceText.setVisibility(INVISIBLE);
        } else {
            text = context.getString(R.string.tv_chat_activity_balance, balance);
            balanceText.setTextColor(ContextCompat.getColor(
                    getContext(), R.color.yellow_FFA313));
            priceLayout.setVisibility(VISIBLE);
            roseTwoPriceText.setVisibility(VISIBLE);
        }

        balanceText.setText(text);
    }

    public void setOnBottomPanelEventListener(ChatBottomPanel.OnBottomPanelEventListener listener) {
        bottomPanelListener = listener;
    }

    /**
     * Resets both rows to the unselected look before highlighting the chosen one, so only that row
     * is highlighted after a switch; it then refreshes the balance line, whose content depends on
     * the selection.
     */
    private void selectRose(int index) {
        if (selectedIndex != index) {
            selectedIndex = index;

            roseOneLayout.setBackgroundColor(ContextCompat.getColor(
                    context, R.color.transparent));
            roseTwoLayout.setBackgroundColor(ContextCompat.getColor(
                    context, R.color.transparent));

            roseOnePriceText.setTextColor(ContextCompat.getColor(
                    context, R.color.gray_BBBBBB));
            roseTwoPriceText.setTextColor(ContextCompat.getColor(
                    context, R.color.gray_BBBBBB));

            roseOneSelectIcon.setVisibility(View.GONE);
            roseTwoSelectIcon.setVisibility(View.GONE);

            if (index == ROSE_TYPE_ONE) {
                roseOneLayout.setBackgroundResource(R.drawable.shape_survey_sex_select_female_bg);
                roseOnePriceText.setTextColor(ContextCompat.getColor(
                        getContext(), R.color.yellow_FFA313));

                roseOneSelectIcon.setVisibility(View.VISIBLE);
            } else {
                roseTwoLayout.setBackgroundResource(R.drawable.shape_survey_sex_select_female_bg);
                roseTwoPriceText.setTextColor(ContextCompat.getColor(
                        getContext(), R.color.yellow_FFA313));

                roseTwoSelectIcon.setVisibility(View.VISIBLE);
            }

            setBalanceText(index);
        }
    }

    private void onPresentClicked() {
        // Returns when prices are missing or the list is too short for the selection, such as a
        // one-entry list while option two is selected.
        if (rosePrices == null || rosePrices.size() <= selectedIndex) {
            return;
        }

        RosePrice price = rosePrices.get(ROSE_TYPE_ONE);
        if (selectedIndex == ROSE_TYPE_TWO) {
            price = rosePrices.get(ROSE_TYPE_TWO);
        }

        // Recharge is offered only when the price exceeds the balance and the owned roses fall
        // short of the option's count. For example, price 10, balance 5, num 1 and rose 0 opens
        // the recharge screen, while rose 1 sends instead. The test matches refreshPresentText so
        // the label and the action agree.
        if (price.price > balance && rose < price.num) {
            // 是否进入充值页
            Intent intent = new Intent(context, RechargeCenterActivity.class);
            // The callback is registered before the activity starts; on success it reads the
            // stored assets and feeds their acc value to setBalance, which re-renders both labels.
            RechargeCenterActivity.setPayCallback(new SimpleCallback() {
                @Override
                public void onSuccess() {
                    AssetsInfo assetsInfo = UserDataStore.getInstance().getAssetsInfo();
                    if (assetsInfo != null) {
                        setBalance(assetsInfo.acc);
                    }
                }

                @Override
                public void onFailed() {

                }
            });
            context.startActivity(intent);
            StatReporter.reportEventPair(getContext(), "Click",
                    "name", "roseclick11");
        } else {
            if (bottomPanelListener != null) {
                // The second argument is 0 when the owned roses are fewer than the option's count
                // and 1 otherwise.
                bottomPanelListener.onRoseSend(price, rose < price.num ? 0 : 1);
            }
            StatReporter.reportEventPair(getContext(), "Click",
                    "name", "roseclick12");
        }
    }

    /**
     * Switches the action button between the present and recharge labels with the same test as
     * onPresentClicked, and does nothing until a price list long enough for the selection has been
     * set.
     */
    private void refreshPresentText() {
        if (rosePrices == null || rosePrices.size() <= selectedIndex) {
            return;
        }

        RosePrice price = rosePrices.get(ROSE_TYPE_ONE);
        if (selectedIndex == ROSE_TYPE_TWO) {
            price = rosePrices.get(ROSE_TYPE_TWO);
        }

        String text = context.getString(R.string.tv_chat_activity_present);
        if (price.price > balance && price.num > rose) {
            text = context.getString(R.string.tv_chat_activity_recharge);
        }
        presentText.setText(text);
    }
}
