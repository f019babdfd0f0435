/*
 * Runs a limited-time gift recharge screen: it lists the charge plans of the current valid gift in
 * a two-column grid, lets the user pick a plan and a pay way, asks the server for an order through
 * AccountApi.rechargeMoney, and hands the returned paydata to the Alipay, WeChat or IAppPay SDK.
 * Each SDK result reaches the main-thread handler as a message, which either calls onPaySuccess or
 * shows a toast and notifies the static payCallback of failure. The same handler drives a
 * one-second countdown to the gift's expiry, started in onResume and stopped in onPause.
 */
package com.zaldeto.reader.me.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.helper.AppInfoUtils;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.push.GiftManager;
import com.zaldeto.reader.common.mapping.ChargeGiftConfig;
import com.zaldeto.reader.me.adapter.RechargeGiftAdapter;
import com.zaldeto.reader.me.account.AssetsInfoManager;
import com.zaldeto.reader.me.api.AccountApi;
import com.zaldeto.reader.me.bean.PayResult;
import com.zaldeto.reader.me.callback.SimpleCallback;
import com.zaldeto.reader.me.mapping.RechargeMoneyParam;
import com.zaldeto.reader.me.mapping.RechargeMoneyResult;
import com.zaldeto.reader.me.ui.commonview.CountdownView;
import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for both pay-way rows and the pay button, and as the adapter's
 * select listener, so a tapped plan becomes selectedConfig.
 */
public class RechargeGiftCenterActivity extends BaseToolbarFragmentActivity implements View.OnClickListener,
        RechargeGiftAdapter.OnConfigSelectListener {
    /**
     * Plans of the active gift, replaced by activityInfo.getConfigs() in setupPlanList;
     * onConfigSelected indexes into this list with the adapter position.
     */
    private List<ChargeGiftConfig> chargeConfigs = new ArrayList<>();

    public static final String SRC_JINGYU = "jingyu";

    /**
     * Pay-way codes sent to the server as param.payWay and compared in submitRecharge to choose
     * which SDK consumes paydata.
     */
    public static final int PAY_WAY_ALIPAY = 1;
    public static final int PAY_WAY_IAPPAY = 2;
    public static final int PAY_WAY_WEIXIN = 4;

    /**
     * Kept apart from the pay result codes 1, 2 and 4 that the same handler receives.
     */
    public static final int MSG_COUNTDOWN = 1001;//倒计时消息

    private int payWay = PAY_WAY_ALIPAY;
    private RecyclerView planListView;
    private RechargeGiftAdapter planAdapter;
    private RelativeLayout aliPayLayout;
    private RelativeLayout weixinPayLayout;
    private ImageView aliPayIcon;
    private ImageView weixinPayIcon;
    private TextView totalPayText, payButton;
    /**
     * Gift state that supplies the plan list, activity id and expiry time; set by setupPlanList
     * and overwritten by startCountdown on every resume.
     */
    private GiftManager.GiftState activityInfo;
    private ChargeGiftConfig selectedConfig;//当前选中的套餐配置
    DecimalFormat valueFormat = new DecimalFormat("0");
    DecimalFormat ratioFormat = new DecimalFormat("0.##");
    /**
     * Static, so a caller sets it through setPayCallback before starting the screen; onDestroy
     * clears it, and every outcome checks it for null.
     */
    private static SimpleCallback payCallback = null; //充值后回调

    /**
     * Seconds left until the gift expires; decremented once per MSG_COUNTDOWN tick.
     */
    private int countdownSeconds;
    private CountdownView countdownView;
    private String fromSource;//充值来源
    private BroadcastReceiver payResultReceiver;
    private IWXAPI wxApi;

    /**
     * The from value is stored by onCreate as fromSource, which onPaySuccess reports as the from
     * field.
     */
    public static void start(Context context, String from) {
        Intent intent = new Intent(context, RechargeGiftCenterActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.recharge_center_tool_bar_title));
        fromSource = getIntent().getStringExtra("from");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes the remaining time from the clock on each resume, because ticks stop while
        // the screen is paused.
        startCountdown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops pending ticks so the countdown does not run while the screen is not visible.
        handler.removeMessages(MSG_COUNTDOWN);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_gift_recharge_center;
    }

    @Override
    public void initViews() {
        planListView = (RecyclerView) findViewById(R.id.rv_charge_plan_list);
        aliPayLayout = (RelativeLayout) findViewById(R.id.rl_ali_pay);
        weixinPayLayout = (RelativeLayout) findViewById(R.id.rl_weixin_pay);
        aliPayIcon = (ImageView) findViewById(R.id.iv_ali_pay);
        weixinPayIcon = (ImageView) findViewById(R.id.iv_weixin_pay);
        totalPayText = (TextView) findViewById(R.id.tv_total_pay_money);
        payButton = (TextView) findViewById(R.id.tv_pay_btn);
        // Creates the WeChat API object that submitRecharge later uses to register the app and
        // send the pay request.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        if (countdownView == null) {
            countdownView = new CountdownView(findViewById(R.id.time_view));
            countdownView.setStyle(R.color.white, R.color.black_2B2B2B, R.drawable.time_view_bg_black);
        }
        // setupPlanList may call finish when no gift or plan is available, but finish only
        // schedules closing, so the default pay way and the receiver below are still set up.
        setupPlanList();
        selectDefaultPayWay();
        registerPayReceiver();
    }

    public void registerPayReceiver() {
        // WeChat reports its result through an ACTION_WEIXIN_PAY broadcast; the receiver forwards
        // errCode to the handler as message 4 so the outcome is handled on the main thread.
        payResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("ACTION_WEIXIN_PAY".equals(action)) {
                    // A broadcast without errCode reads as 0, which case 4 of the handler treats
                    // as a successful payment.
                    int errCode = intent.getIntExtra("errCode", 0);
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = errCode;
                    handler.sendMessage(msg);
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_WEIXIN_PAY");
        // Each call registers a new receiver and overwrites payResultReceiver, and onDestroy
        // unregisters only the one held there.
        registerReceiver(payResultReceiver, intentFilter);
    }

    public void setupPlanList() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        planListView.setLayoutManager(layoutManager);
        planListView.setHasFixedSize(true);

        // With no valid gift, or a gift without plans, the screen shows a toast and closes;
        // planAdapter then stays null.
        activityInfo = GiftManager.getInstance().getValidChargeGift();
        if (activityInfo == null) {
            ToastUtils.showToast(this, R.string.gift_recharge_invalid);
            finish();
        } else {
            chargeConfigs = activityInfo.getConfigs();
            if (chargeConfigs == null || chargeConfigs.size() == 0) {
                ToastUtils.showToast(this, R.string.gift_recharge_config_invalid);
                finish();
            } else {
                planAdapter = new RechargeGiftAdapter(this, chargeConfigs);
                planAdapter.setSelectListener(this);
                planListView.setAdapter(planAdapter);
            }
        }
    }

    public void selectDefaultPayWay() {
        clearPayIcons();
        // Alipay is selected whenever the views are set up, matching the initial payWay value.
        payWay = PAY_WAY_ALIPAY;
        aliPayIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        // All three views route to onClick, which either switches the pay way or submits.
        aliPayLayout.setOnClickListener(this);
        weixinPayLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    /**
     * Reads selectedConfig.acc and coupon directly, so onConfigSelected must have run first. The
     * loading dialog closes as soon as the server answers, whether the order succeeded or failed.
     */
    public void submitRecharge() {
        dialog = LoadingDialogUtils.createCancelableLoadingDialog(this);
        dialog.show();

        RechargeMoneyParam param = new RechargeMoneyParam();
        // For example, acc 1000 sends chargeValue 10.0 and acc 1050 sends 10.5.
        param.chargeValue = selectedConfig.acc / 100f;// 提交给服务器是元
        param.couponValue = selectedConfig.coupon;
        // activityId is sent only when a gift is loaded; otherwise the param keeps its default.
        if (activityInfo != null) {
            param.activityId = activityInfo.getActivityId();
        }
        param.payWay = payWay;
        param.src = SRC_JINGYU;
        // The server answers with dataJson.paydata, whose format depends on payWay: a string
        // passed as is to Alipay, or a JSON object for WeChat and IAppPay.
        AccountApi.rechargeMoney(new HttpResponseListener<RechargeMoneyResult>(RechargeMoneyResult.class, new HttpResponseListener.ResponseCallback<RechargeMoneyResult>() {
            @Override
            public void onSuccessResponse(RechargeMoneyResult result) {
                LoadingDialogUtils.dismissDialog(dialog);
                DebugLog.info(TAG, "result: " + result);
                // A null result or missing dataJson ends here with no message to the user.
                if (result != null && result.dataJson != null) {
                    if (payWay == PAY_WAY_ALIPAY) {//支付宝支付
                        final String payData = result.dataJson.paydata;
                        // payV2 waits for the user to finish in the Alipay UI, so it runs on
                        // QueueThreadPool and posts its result map to the handler as message 1.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(RechargeGiftCenterActivity.this);
                                Map<String, String> result = alipay.payV2(payData, true);
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        };

                        QueueThreadPool.execute(payRunnable);
                    } else if (payWay == PAY_WAY_WEIXIN) {
                        try {
                            String payStr = result.dataJson.paydata;
                            // Any missing key makes getString throw, and the catch below turns
                            // that into a data-format toast.
                            JSONObject jsonObject = new JSONObject(payStr);

                            PayReq req = new PayReq();
                            req.appId = jsonObject.getString("appid");
                            req.partnerId = jsonObject.getString("partnerid");
                            req.prepayId = jsonObject.getString("prepayid");
                            req.nonceStr = jsonObject.getString("noncestr");
                            req.timeStamp = jsonObject.getString("timestamp");
                            req.packageValue = jsonObject.getString("package");
                            req.sign = jsonObject.getString("sign");
                            req.extData = "app data"; // optional

                            // If checkArgs fails, the request is only logged as a bundle and
                            // nothing is sent to WeChat.
                            if (req.checkArgs()) {
                                DebugLog.error(TAG, "正常调起支付");
                                // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
                                wxApi.registerApp("YOUR_WEIXIN_APP_ID");
                                // sendReq only hands the request to WeChat; the payment outcome
                                // arrives later through the ACTION_WEIXIN_PAY broadcast.
                                boolean result2 = wxApi.sendReq(req);
                                DebugLog.error(TAG, "sendReq result: " + result2);
                            } else {
                                DebugLog.error(TAG, "req.checkArgs() false");
                                Bundle bundle = new Bundle();
                                req.toBundle(bundle);
                                DebugLog.error(TAG, "req bundle: " + bundle);
                            }
                        } catch (Exception e) {
                            ToastUtils.showToast(ZaldeToApplication.getAppContext(), HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR);
                            LoadingDialogUtils.dismissDialog(dialog);
                        }
                    } else if (payWay == PAY_WAY_IAPPAY) {
                        // Empty paydata is reported as a data-format error before any JSON
                        // parsing.
                        String payStr = result.dataJson.paydata;
                        if (TextUtils.isEmpty(payStr)) {
                            ToastUtils.showToast(ZaldeToApplication.getAppContext(), HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR);
                            LoadingDialogUtils.dismissDialog(dialog);

                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(payStr);
                                String angent_id = jsonObject.getString("angent_id");
                                String bank_trade_code = jsonObject.getString("bank_trade_code");
                                // init runs before startPay, and the order string is built as
                                // transid=<bank_trade_code>&appid=<angent_id>.
                                IAppPay.init(RechargeGiftCenterActivity.this, 1, angent_id);//初始化
                                IAppPay.startPay(RechargeGiftCenterActivity.this, "transid="
                                        + bank_trade_code + "&appid=" + angent_id, new IPayResultCallback() {
                                    @Override
                                    public void onPayResult(int i, String s, String s1) {
                                        // Only code 0 counts as success and goes to the handler as
                                        // message 2; any other code shows the third callback
                                        // argument as a toast without calling payCallback.
                                        switch (i) {
                                            case 0:
                                                Message msg = new Message();
                                                msg.what = 2;
                                                handler.sendMessage(msg);
                                                break;
                                            default:
                                                Toast.makeText(RechargeGiftCenterActivity.this, s1, Toast.LENGTH_SHORT).show();
                                                break;
                                        }
                                    }
                                }, 403);
                            } catch (JSONException e) {
                                e.printStackTrace();

                                ToastUtils.showToast(ZaldeToApplication.getAppContext(), HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR);
                                LoadingDialogUtils.dismissDialog(dialog);

                            }

                        }
                    }
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                DebugLog.info(TAG, "result: " + result.getReason());
                ToastUtils.showToast(ZaldeToApplication.getAppContext(), result.getReason());
                LoadingDialogUtils.dismissDialog(dialog);
            }
        }), this, param);
    }

    /**
     * Because the field is initialised while the activity is built, the default constructor binds
     * the handler to the main looper, which lets the pay callbacks reach the UI thread. It handles
     * MSG_COUNTDOWN ticks, 1 for the Alipay result map, 2 for IAppPay success and 4 for the WeChat
     * errCode.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COUNTDOWN:
                    // Each tick reschedules itself one second later until countdownSeconds reaches
                    // 0; for example, 3 gives ticks showing 2, 1 and 0, then stops.
                    if (countdownSeconds > 0) {
                        countdownSeconds--;
                        countdownView.updateTime(countdownSeconds);
                        handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                    }
                    break;
                case 1: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.parse();
                    String resultStatus = payResult.getResultStatus();
                    DebugLog.info(TAG, "resultStatus" + resultStatus);

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        onPaySuccess();
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        ToastUtils.showToast(ZaldeToApplication.getAppContext(), getResources().getString(R.string.recharge_center_pay_failed));
                        if (payCallback != null) {
                            payCallback.onFailed();
                        }
                    }
                }
                break;
                case 2://appPay
                    onPaySuccess();
                    break;
                case 4:
                    // Unboxes the Integer errCode that the receiver put in msg.obj.
                    int weixinErrCode = (int) msg.obj;
                    switch (weixinErrCode) {
                        case 0:// 支付成功
                            onPaySuccess();
                            break;
                        case -2:// 用户取消
                            ToastUtils.showToast(ZaldeToApplication.getAppContext(), getResources().getString(R.string.recharge_center_pay_cancel));
                            if (payCallback != null) {
                                payCallback.onFailed();
                            }
                            break;
                        default:// 错误
                            ToastUtils.showToast(ZaldeToApplication.getAppContext(), getResources().getString(R.string.recharge_center_pay_failed));
                            if (payCallback != null) {
                                payCallback.onFailed();
                            }
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * All three pay ways end here. It shows the success toast, refreshes assets and, after 200 ms,
     * calls payCallback.onSuccess and closes the screen.
     */
    private void onPaySuccess() {
        ToastUtils.showToast(ZaldeToApplication.getAppContext(), getResources().getString(R.string.recharge_center_pay_success));
        AssetsInfoManager.getInstance().requestAssetsInfo(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (payCallback != null) {
                    payCallback.onSuccess();
                }
                finish();
            }
        }, 200);

        GiftManager.getInstance().resetState();


        HashMap<String, String> statMap = new HashMap<>();
        if (activityInfo != null) {
            statMap.put("id", String.valueOf(activityInfo.getActivityId()));
            // Hours left on the gift, truncated: the seconds difference is cast to int and then
            // divided, so 7300 seconds remaining reports 2.
            statMap.put("time", String.valueOf((int) (activityInfo.getExpireTime() - System.currentTimeMillis() / 1000) / 3600));
        }
        if (selectedConfig != null) {
            // Recorded as acc-coupon; for example, acc 1000 with coupon 500 gives "1000-500".
            statMap.put("value", String.valueOf(selectedConfig.acc) + "-" + String.valueOf(selectedConfig.coupon));
        }
        if (!TextUtils.isEmpty(fromSource)) {
            statMap.put("from", fromSource);
        }
        StatReporter.reportEventMapFlagged(this, "GCharge", statMap, true);
    }

    @Override
    public void onConfigSelected(int position) {
        DebugLog.info(TAG, "postion:" + position);
        // position indexes chargeConfigs directly, so it must match the list that was given to the
        // adapter.
        selectedConfig = chargeConfigs.get(position);
        // ratioFormat drops trailing zeros: acc 1000 shows 10, acc 1050 shows 10.5, and acc 1234
        // shows 12.34.
        totalPayText.setText(String.format(getResources().getString(R.string.recharge_center_need_pay_d),
                ratioFormat.format(selectedConfig.acc / 100f)));// 配置是分，页面显示单位是元
        // Enables the pay button once a plan is chosen, so submitRecharge has a selectedConfig to
        // read.
        payButton.setEnabled(true);
        payButton.setClickable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_ali_pay:
                clearPayIcons();
                aliPayIcon.setVisibility(View.VISIBLE);
                payWay = PAY_WAY_ALIPAY;
                break;
            case R.id.rl_weixin_pay:
                clearPayIcons();
                weixinPayIcon.setVisibility(View.VISIBLE);
                payWay = PAY_WAY_WEIXIN;
                // Outside the Jingyu app, the WeChat row still shows the WeChat check icon but
                // pays through IAppPay.
                if (!AppInfoUtils.isJingyuApp(this)) {
                    payWay = PAY_WAY_IAPPAY;
                }
                break;
            case R.id.tv_pay_btn:
                submitRecharge();
                break;
            default:

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static callback keeps it from outliving this screen; the next caller has to
        // set it again.
        payCallback = null;
        // Skips unregisterReceiver when no receiver was registered.
        if (payResultReceiver != null) {
            unregisterReceiver(payResultReceiver);
        }
        DebugLog.info(TAG, "onDestroy");
    }

    public void clearPayIcons() {
        aliPayIcon.setVisibility(View.GONE);
        weixinPayIcon.setVisibility(View.GONE);
    }

    /**
     * Read on success, failure and cancel, so it must be set before start() for the caller to hear
     * the result.
     */
    public static void setPayCallback(SimpleCallback payCallback) {
        RechargeGiftCenterActivity.payCallback = payCallback;
    }

    private void startCountdown() {
        // Reads the gift through getValidState rather than getValidChargeGift and overwrites
        // activityInfo, which submitRecharge and onPaySuccess then use.
        activityInfo = GiftManager.getInstance().getValidState();
        if (activityInfo != null) {
            // The expiry is compared with the current time in seconds; a gift expiring 90 seconds
            // from now gives 90.
            countdownSeconds = (int) (activityInfo.getExpireTime() - System.currentTimeMillis() / 1000);
            if (countdownSeconds > 0) {
                // Removing pending ticks first keeps repeated resumes from running two countdowns
                // at once.
                handler.removeMessages(MSG_COUNTDOWN);
                handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
            }
            // Draws the initial value at once, even when it is zero or negative because the gift
            // has already expired.
            if (countdownView != null) {
                countdownView.updateTime(countdownSeconds);
            }
        }
    }

}
