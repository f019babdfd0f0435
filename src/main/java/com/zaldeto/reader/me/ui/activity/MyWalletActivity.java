/*
 * Shows the signed-in user's wallet: the account balance, reading tickets and a rose count, plus
 * rows that open the recharge, ticket, rose, recharge-record and consumption screens. Each time
 * the screen resumes, refreshWalletState shows the AssetsInfo cached in UserDataStore and then
 * asks AssetsInfoManager for fresh values. The fresh values overwrite the same text views through
 * showAssets. A signed-out user is sent to login instead, and this screen finishes.
 */
package com.zaldeto.reader.me.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.base.OpenWebViewActivity;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.discover.ui.childview.CommItemView;
import com.zaldeto.reader.me.account.AssetsInfoManager;
import com.zaldeto.reader.me.mapping.AssetsInfo;

/**
 * 我的钱包
 *
 */
public class MyWalletActivity extends BaseToolbarFragmentActivity
        implements View.OnClickListener, CommItemView.OnItemClickListener {


    //账户总余额
    private TextView currencyTotalText;
    //阅读券
    private TextView ticketCountText;
    //月票
    private TextView roseCountText;


    private TextView rechargeText;
    private RelativeLayout roseLayout;
    private RelativeLayout rechargeDetailLayout;
    private RelativeLayout ticketDetailLayout;
    private RelativeLayout consumeDetailLayout;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.me_my_wallet_tool_bar_title));
        // initData later wires this subtitle icon to open the recharge help page.
        setSubTitleIcon(R.mipmap.navbar_vouchers_rules);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_wallet;
    }

    @Override
    public void initViews() {
        //我的钱包金额相关
        currencyTotalText = (TextView) findViewById(R.id.tv_book_currency_total);
        ticketCountText = (TextView) findViewById(R.id.tv_book_ticket);
        roseCountText = (TextView) findViewById(R.id.tv_rose_count);
        rechargeText = (TextView) findViewById(R.id.tv_recharge);

        //详情
        ticketDetailLayout = (RelativeLayout) findViewById(R.id.rl_book_ticket_detail);
        roseLayout = (RelativeLayout) findViewById(R.id.rl_my_rose);
        rechargeDetailLayout = (RelativeLayout) findViewById(R.id.rl_recharge_detail);
        consumeDetailLayout = (RelativeLayout) findViewById(R.id.rl_consume_detail);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Because the refresh runs in onResume rather than onCreate, balances are read again on
        // every return to this screen, for example after recharging.
        refreshWalletState();
    }

    public void refreshWalletState() {
        if (UserAccountManager.getInstance().isLoggedIn()) {
            // When isGenderMatched is true, the rose row and its click target are hidden;
            // otherwise they are shown.
            if (UserAccountManager.getInstance().isGenderMatched()) {
                roseLayout.setVisibility(View.GONE);
            } else {
                roseLayout.setVisibility(View.VISIBLE);
            }

            //首先同步本地存储的数据
            AssetsInfo localAssetsInfo = UserDataStore.getInstance().getAssetsInfo();
            // Showing the cached copy first fills the fields at once, and if the network call then
            // fails, these values stay on screen.
            showAssets(localAssetsInfo);

            //然后请求网络刷新
            requestAssets();
        } else {
            // The wallet closes behind the login screen, so backing out of login does not come back
            // here and open it again.
            LoginActivity.startWithFrom(this, 0);
            finish();
        }
    }


    /**
     * onLoaded repaints through showAssets, while onFailed does nothing, so the cached or earlier
     * values remain.
     */
    public void requestAssets() {
        AssetsInfoManager.getInstance().requestAssetsInfo(new AssetsInfoManager.AssetsInfoCallback() {
            @Override
            public void onLoaded(AssetsInfo assets) {
                showAssets(assets);
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * The rose count is not read from a field of the snapshot but computed by
     * AssetsInfoManager.getTotalValue. The %d format needs the fields to be integer types.
     */
    public void showAssets(AssetsInfo assetsInfo) {
        // A null snapshot, for example when nothing is cached yet, returns early and leaves
        // whatever text the views already had.
        if (assetsInfo == null) {
            return;
        }

        //阅点
        currencyTotalText.setText(String.format("%d", assetsInfo.acc));
        //阅读券
        ticketCountText.setText(String.format("%d", assetsInfo.coupon));
        //月票
        roseCountText.setText(String.format("%d", AssetsInfoManager.getTotalValue(assetsInfo)));

    }

    @Override
    public void initData() {
        // Every listener here is this activity, so onClick below tells the rows apart by view id.
        ticketDetailLayout.setOnClickListener(this);
        roseLayout.setOnClickListener(this);
        rechargeDetailLayout.setOnClickListener(this);
        consumeDetailLayout.setOnClickListener(this);
        rechargeText.setOnClickListener(this);

        setSubTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenWebViewActivity.startBbs(MyWalletActivity.this, ServerUrls.rechargeHelpUrl, false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each id maps to one destination, and an id not listed does nothing. The consumption row
        // goes through ConsumeDetailActivity.start, while the other rows build an explicit Intent.
        switch (v.getId()) {
            case R.id.tv_recharge:
                startActivity(new Intent(MyWalletActivity.this, RechargeCenterActivity.class));
                break;
            case R.id.rl_book_ticket_detail:
                startActivity(new Intent(MyWalletActivity.this, BookTicketActivity.class));
                break;
            case R.id.rl_my_rose:
                startActivity(new Intent(MyWalletActivity.this, MyRoseListActivity.class));
                break;
            case R.id.rl_recharge_detail:
                startActivity(new Intent(MyWalletActivity.this, RechargeRecordActivity.class));
                break;
            case R.id.rl_consume_detail:
                ConsumeDetailActivity.start(this);
                break;
        }
    }

}
