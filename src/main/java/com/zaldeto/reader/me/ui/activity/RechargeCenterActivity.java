/*
 * Runs a recharge screen where the user picks a server-supplied plan or types an amount, chooses a
 * payment channel and submits an order, then hands the returned pay data to Alipay, WeChat or the
 * IAppPay cashier. loadPlans fills planList, rate and activityId, and a text watcher on the amount
 * field keeps the book-currency label, the payable label and the selected plan in step with the
 * typed value. That watcher also decides through useCoupon whether activityId and couponValue go
 * into the order. Alipay and WeChat outcomes, and IAppPay success, come back as messages to one
 * main-thread Handler whose what codes equal the PAY_WAY constants. Success shows a toast and asks
 * AssetsInfoManager for fresh asset info, and the static callback set through setPayCallback is
 * reported to and then cleared in onDestroy.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.UiHelper;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.helper.AppInfoUtils;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.account.AssetsInfoManager;
import com.zaldeto.reader.me.adapter.RechargePlanAdapter;
import com.zaldeto.reader.me.api.AccountApi;
import com.zaldeto.reader.me.bean.PayResult;
import com.zaldeto.reader.me.callback.SimpleCallback;
import com.zaldeto.reader.me.mapping.AssetsInfo;
import com.zaldeto.reader.me.mapping.GetRechargePlanList;
import com.zaldeto.reader.me.mapping.GetRechargePlanListResult;
import com.zaldeto.reader.me.mapping.RechargeMoneyParam;
import com.zaldeto.reader.me.mapping.RechargeMoneyResult;
import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the two pay-way rows and the pay button, and receives plan clicks from
 * RechargePlanAdapter.
 */
public class RechargeCenterActivity extends BaseToolbarFragmentActivity implements View
        .OnClickListener, RechargePlanAdapter.OnPlanClickListener {

    /**
     * Upper limit on the typed amount; the text watcher replaces any larger input with this value.
     */
    public static final int MAX_RECHARGE_AMOUNT = 1000;
    public static final int PAY_NONE = 0; //默认
    /**
     * The pay-way values 1, 4 and 2 are sent to the server as payWay and also reused as the
     * Handler's what codes.
     */
    public static final int PAY_WAY_ALIPAY = 1; //支付宝
    public static final int PAY_WAY_WEIXIN = 4; //微信支付
    public static final int PAY_WAY_BANK = 2; //爱贝
    /**
     * Sent as src with every recharge order.
     */
    public static final String SOURCE_APP = "jingyu"; //充值来源
    /**
     * Static so a caller can set it before this screen exists; onDestroy resets it to null.
     */
    private static SimpleCallback sPayCallback = null;
    private RecyclerView recyclerPlans;
    private EditText bookCurrencyInput;
    private TextView bookCurrencyText;
    private RelativeLayout aliPayLayout;
    private RelativeLayout weixinPayLayout;
    private ImageView aliPayIcon;
    private ImageView weixinPayIcon;
    private TextView totalPayText;
    private TextView payButton;
    private RechargePlanAdapter planAdapter;
    /**
     * One list object shared with the adapter: handlePlanList refills it and the watcher and plan
     * clicks flip its isSelected flags.
     */
    private List<GetRechargePlanList.GetRechargePlan> planList = new ArrayList<>();
    /**
     * Stays 0 until a plan list loads, so each division by rate is guarded.
     */
    private int rate; //1元兑换多少书币
    private int activityId; //如果使用优惠,需要提交此参数
    /**
     * Null until a plan is loaded, matched or clicked; only sent when useCoupon is true.
     */
    private Float couponValue; //使用优惠的情况下,需要提交此参数
    private boolean useCoupon; //记录是否使用优惠套餐充值,手输的书币不匹配套餐时不提交优惠信息
    private int payWay = PAY_WAY_ALIPAY; //默认支付宝
    //微信支付相关
    private IWXAPI wxApi;
    /**
     * Receives WeChat results; registered in initViews and unregistered in onDestroy.
     */
    private BroadcastReceiver payResultReceiver;
    private LoadingStatusView loadingView;
    /**
     * Prints no fraction digits, so 100.0 becomes "100".
     */
    DecimalFormat integerFormat = new DecimalFormat("0"); //实例化DecimalFormat格式化工具类
    /**
     * Prints up to two fraction digits and drops trailing zeros, so 10.0 becomes "10" and 0.5
     * stays "0.5".
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.##"); //实例化DecimalFormat格式化工具类
    /**
     * Built on the main thread with the activity, so handleMessage runs there even when a
     * background pay thread or the IAppPay callback posts the message.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent only from the IAppPay callback when resultCode is 0.
                case 2: {
                    //爱贝支付成功
                    onPaySuccess();
                }
                break;
                case 1: { //支付宝支付结果
                    // msg.obj is the Map that PayTask.payV2 returned on the worker thread.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.parse();
                    String resultStatus = payResult.getResultStatus();
                    DebugLog.info(TAG, "resultStatus" + resultStatus);
                    // Only the status "9000" counts as success; every other status shows the
                    // failure toast and notifies sPayCallback.onFailed.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //只有支付成功后才去获取现在的书币数量
                        onPaySuccess();
                    } else {
                        ToastUtils.showToast(ZaldeToApplication.getInstance(), getResources().getString(R.string.recharge_center_pay_failed)); //失败了就直接给用户失败的提示
                        if (sPayCallback != null) {
                            sPayCallback.onFailed();
                        }
                    }
                }
                break;
                case 4: { //微信支付结果
                    // errCode was boxed into msg.obj by the broadcast receiver and is unboxed
                    // here.
                    int errCode = (int) msg.obj;
                    if (errCode == 0) { //成功
                        onPaySuccess();
                    } else if (errCode == -2) {
                        ToastUtils.showToast(ZaldeToApplication.getInstance(), getResources().getString(R.string.recharge_center_pay_cancel)); //取消了
                        if (sPayCallback != null) {
                            sPayCallback.onFailed();
                        }
                    } else {
                        ToastUtils.showToast(ZaldeToApplication.getInstance(), getResources().getString(R.string.recharge_center_pay_failed)); //失败了
                        if (sPayCallback != null) {
                            sPayCallback.onFailed();
                        }
                    }
                }
                break;
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_recharge_center;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.recharge_center_tool_bar_title));
    }

    @Override
    public void initViews() {
        // Views must be bound before initPlanList and initPayWay, which use recyclerPlans and the
        // pay icons.
        loadingView = (LoadingStatusView) findViewById(R.id.loading_status_view);
        recyclerPlans = (RecyclerView) findViewById(R.id.rv_charge_plan_list);
        bookCurrencyInput = (EditText) findViewById(R.id.et_input_book_currency);
        bookCurrencyText = (TextView) findViewById(R.id.tv_book_currency);
        aliPayLayout = (RelativeLayout) findViewById(R.id.rl_ali_pay);
        weixinPayLayout = (RelativeLayout) findViewById(R.id.rl_weixin_pay);
        aliPayIcon = (ImageView) findViewById(R.id.iv_ali_pay);
        weixinPayIcon = (ImageView) findViewById(R.id.iv_weixin_pay);
        totalPayText = (TextView) findViewById(R.id.tv_total_pay_money);
        payButton = (TextView) findViewById(R.id.tv_pay_btn);
        //通过WXAPIFactory工厂,获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        initPlanList();
        initPayWay();
        registerPayReceiver();
    }

    //注册支付结果的监听,这里主要是应对微信支付
    public void registerPayReceiver() {
        // Turns the "ACTION_WEIXIN_PAY" broadcast into a what=4 message, so WeChat results take
        // the same Handler path as the other channels.
        payResultReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if ("ACTION_WEIXIN_PAY".equals(intent.getAction())) {
                    // When the extra is missing, getIntExtra yields 0, which the Handler treats as
                    // success.
                    int errCode = intent.getIntExtra("errCode", 0); //支付结果的错误码
                    Message message = new Message();
                    //把微信支付的结果传递过去
                    message.what = 4;
                    message.obj = errCode;
                    handler.sendMessage(message);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_WEIXIN_PAY");
        // A dynamic registration, so it must be matched by unregisterReceiver in onDestroy.
        registerReceiver(payResultReceiver, filter);
    }

    public void initPlanList() {
        // Plans are laid out three per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerPlans.setLayoutManager(gridLayoutManager);
        recyclerPlans.setHasFixedSize(true); //内容的数据长度和高度不会变化
        // rate is still 0 here, which is why handlePlanList later calls setBaseAmount with the
        // loaded rate.
        planAdapter = new RechargePlanAdapter(this, rate, planList);
        planAdapter.setClickListener(this);
        recyclerPlans.setAdapter(planAdapter);
        // Starts the network load right after the empty adapter is attached; the grid stays empty
        // until handlePlanList runs.
        loadPlans();
    }

    public void initPayWay() {
        //初始化默认的支付方式
        resetPayWayIcons();
        // Alipay is the default channel, so only its check icon is shown at start.
        payWay = PAY_WAY_ALIPAY;
        aliPayIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        // Pay-way rows and the pay button all go to onClick, which switches on the view id.
        aliPayLayout.setOnClickListener(this);
        weixinPayLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
        bookCurrencyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    //文本框中的金额发生了变化,重设优惠记录标志.
                    useCoupon = false;
                    for (int i = 0; i < planList.size(); i++) {
                        planList.get(i).isSelected = false; //更新计划列表中所有的为非选择状态
                    }
                    // All selections are cleared on every change, so at most one plan stays
                    // selected after the match loop.
                    planAdapter.setPlans(planList);
                    planAdapter.notifyDataSetChanged();
                    String editBookCurrency = s.toString();
                    // An empty field disables paying and shows zero labels; return skips the
                    // parse, which would throw on an empty string.
                    if (TextUtils.isEmpty(editBookCurrency)) {
                        //删除完内容为空时,按钮设为不可点击
                        payButton.setEnabled(false);
                        payButton.setClickable(false);
                        //书币的值设为0
                        bookCurrencyText.setText(getResources().getString(R.string.recharge_center_book_curr_0));
                        //应付款的值设为0
                        totalPayText.setText(String.format(getResources().getString(R.string.recharge_center_need_pay_0)));
                        return;
                    }
                    // Input that is not a number, such as a lone ".", throws here; the catch only
                    // logs it, and the labels keep their old values.
                    float editCurrency = Float.parseFloat(editBookCurrency);
                    if (editCurrency < 0) {
                        //金额小于0时,按钮设为不可点击
                        payButton.setEnabled(false);
                        payButton.setClickable(false);
                    } else {
                        //金额大于等于0时,按钮设为可点击
                        payButton.setEnabled(true);
                        payButton.setClickable(true);
                        // setText inside the watcher re-enters onTextChanged with "1000", which
                        // then takes the in-range path; the outer call still goes on with the
                        // capped value.
                        if (editCurrency > MAX_RECHARGE_AMOUNT) {
                            //最大只能输入1000的金额
                            bookCurrencyInput.setText(integerFormat.format(MAX_RECHARGE_AMOUNT));
                            ToastUtils.showToast(ZaldeToApplication.getInstance(), getResources().getString(R.string.recharge_center_exceed_upperlimit_hint));
                            //超出上限时按上限计算
                            editCurrency = MAX_RECHARGE_AMOUNT;
                        }
                    }
                    //输入的金额如果正好对应某个套餐,则选中该套餐并记录优惠
                    if (planList != null && planList.size() > 0) {
                        // The first plan whose acc equals amount times rate is selected and its
                        // coupon recorded; with rate 10, typing 10 matches a plan with acc 100.
                        for (int i = 0; i < planList.size(); i++) {
                            GetRechargePlanList.GetRechargePlan rechargePlan = planList.get(i);
                            if (rechargePlan.acc.floatValue() == (editCurrency * rate)) { //套餐的书币等于输入金额对应的书币,则记录使用优惠
                                rechargePlan.isSelected = true; //更新当前为选中状态
                                planAdapter.setPlans(planList);
                                planAdapter.notifyDataSetChanged();
                                couponValue = rechargePlan.coupon; //记录优惠金额
                                useCoupon = true;
                                break;
                            }
                        }
                    }
                    UiHelper.moveCursorToEnd(bookCurrencyInput);
                    // With rate 10, typing 2.5 shows 25 book currency and a payable amount of 2.5.
                    bookCurrencyText.setText(String.format(getResources().getString(R.string.recharge_center_book_curr_d), integerFormat.format(editCurrency * rate))); //将书币的数目显示到textView上面
                    //editCurrency也有可能是带有小数点
                    totalPayText.setText(String.format(getResources().getString(R.string.recharge_center_need_pay_d), decimalFormat.format(editCurrency)));
                } catch (Exception e) {
                    // Parse and formatting failures are only logged, so the field can still hold
                    // input that submitRecharge will parse again.
                    DebugLog.info(TAG, e.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Shows the loading view and requests the plan list with an empty base parameter; success goes
     * to handlePlanList and failure shows a reload view that calls this method again.
     */
    public void loadPlans() {
        showLoading();
        HttpBaseParam httpBaseParam = new HttpBaseParam();
        AccountApi.getRechargePlanList(new HttpResponseListener<GetRechargePlanListResult>(GetRechargePlanListResult.class,
                new HttpResponseListener.ResponseCallback() {
                    @Override
                    public void onSuccessResponse(Object data) {
                        GetRechargePlanListResult result = (GetRechargePlanListResult) data;
                        handlePlanList(result);
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult failedResult) {
                        showLoadFailed();
                        DebugLog.info(TAG, "result: " + failedResult.toString());
                    }
                }), this, httpBaseParam);
    }

    /**
     * Applies a loaded plan list: stores rate and activityId, keeps the usable plans, selects the
     * first one and fills the amount field from it.
     */
    private void handlePlanList(GetRechargePlanListResult result) {
        // A null result or dataJson returns with no change to plans or the loading view.
        if (result == null || result.dataJson == null) {
            return;
        }
        GetRechargePlanList getRechargePlanList = result.dataJson;
        if (getRechargePlanList == null) {
            return;
        }
        hideLoading();
        // rate and activityId are overwritten on each successful load, even when the list is
        // empty.
        rate = getRechargePlanList.rate;
        activityId = getRechargePlanList.activity_id;
        List<GetRechargePlanList.GetRechargePlan> listTemplate = getRechargePlanList.list;
        if (listTemplate != null && listTemplate.size() > 0) { //如果对应价格的套餐结果不为空,那么就进行赋值
            // The old plans are cleared only when the response has entries, so an empty response
            // keeps the previous plans.
            planList.clear(); //请求新的套餐列表之前把原有的数据清空
            for (int i = 0; i < listTemplate.size(); i++) {
                GetRechargePlanList.GetRechargePlan getRechargePlan = listTemplate.get(i);
                // A plan is kept only if rate is non-zero and acc is present and non-zero; with
                // rate 0 every plan is dropped and the method returns below.
                if (rate != 0
                        && getRechargePlan.acc != null
                        && getRechargePlan.acc.floatValue() != 0
                        && (getRechargePlan.acc.floatValue() / rate) != 0) { //1.充值比率不为0，2.acc不为0,3.acc/rate不为0
                    planList.add(getRechargePlan); //只有满足上面3个条件才给RecyclerView数据中赋值
                }
            }
        }
        if (planList.isEmpty()) { //没有可用的套餐
            return;
        }
        // The first kept plan is selected by default.
        GetRechargePlanList.GetRechargePlan defaultPlan = planList.get(0);
        defaultPlan.isSelected = true; //默认第一个选中
        DebugLog.info(TAG, planList.toString());
        // Gives the adapter the rate that was still 0 when it was constructed.
        planAdapter.setBaseAmount(rate);
        planAdapter.setPlans(planList);
        planAdapter.notifyDataSetChanged();
        //这个时候使用了优惠,那么就需要将优惠的金额记下来
        couponValue = defaultPlan.coupon;
        if (rate != 0) { //只有rate不为0的情况下,才能输入默认的金额
            // With acc 100 and rate 10 this writes "10.0"; the watcher parses it, matches the same
            // plan and sets useCoupon.
            bookCurrencyInput.setText(String.valueOf(defaultPlan.acc.floatValue() / rate));
        }
    }

    /**
     * Builds the order from the typed amount, the chosen pay way and, when a plan matched, the
     * activity and coupon, then starts the SDK that matches payWay with the returned paydata.
     */
    public void submitRecharge() {
        dialog = LoadingDialogUtils.createCancelableLoadingDialog(this);
        dialog.show();
        final String editBookCurrency = bookCurrencyInput.getText().toString().trim();
        // An empty field submits an amount of 0.
        float chargeAmount = 0f;
        if (!TextUtils.isEmpty(editBookCurrency)) {
            chargeAmount = Float.parseFloat(editBookCurrency);
        }
        RechargeMoneyParam rechargeMoneyParam = new RechargeMoneyParam();
        rechargeMoneyParam.chargeValue = chargeAmount;
        rechargeMoneyParam.payWay = payWay;
        rechargeMoneyParam.src = SOURCE_APP; //充值来源
        // activityId and couponValue are left out when the typed amount matches no plan.
        if (useCoupon) { //如果使用了优惠套餐,则需要设置优惠类型,优惠数额
            rechargeMoneyParam.activityId = activityId;
            rechargeMoneyParam.couponValue = couponValue;
        }
        AccountApi.rechargeMoney(new HttpResponseListener<RechargeMoneyResult>(RechargeMoneyResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object data) {
                RechargeMoneyResult result = (RechargeMoneyResult) data;
                handleRechargeResult(result);
            }

            // Dispatches on payWay as it is when the server responds, not when the order was sent.
            public void handleRechargeResult(RechargeMoneyResult result) {
                LoadingDialogUtils.dismissDialog(dialog);
                DebugLog.info(TAG, "result: " + result);
                // A response without dataJson only closes the dialog and starts no payment.
                if (result == null || result.dataJson == null) {
                    return;
                }
                if (payWay == PAY_WAY_ALIPAY) { //如果用户选择使用支付宝支付了
                    final String payInfo = result.dataJson.paydata;
                    // payV2 blocks until Alipay finishes, so it runs on a pool thread and the
                    // result goes back to the main thread through the Handler.
                    QueueThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(RechargeCenterActivity.this);
                            Map<String, String> result = alipay.payV2(payInfo, true); //这里面用异步线程调起支付宝,调用是阻塞式的

                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = result;
                            // what=1 matches PAY_WAY_ALIPAY and the Handler's Alipay branch.
                            handler.sendMessage(msg);
                        }
                    });
                } else if (payWay == PAY_WAY_WEIXIN) {
                    try {
                        String resultPayData = result.dataJson.paydata;
                        // paydata must be a JSON object holding every key read below; a missing
                        // key or bad JSON throws and is caught by the toast branch.
                        JSONObject jsonObject = new JSONObject(resultPayData);
                        PayReq req = new PayReq();
                        req.appId = jsonObject.getString("appid");
                        req.partnerId = jsonObject.getString("partnerid");
                        req.prepayId = jsonObject.getString("prepayid");
                        req.nonceStr = jsonObject.getString("noncestr");
                        req.timeStamp = jsonObject.getString("timestamp");
                        req.packageValue = jsonObject.getString("package");
                        req.sign = jsonObject.getString("sign");
                        req.extData = "app data";
                        // If checkArgs fails, the request is only logged and WeChat is never
                        // started.
                        if (req.checkArgs()) { //发起请求之前先检查关键值是否为空
                            DebugLog.error(TAG, "正常调起支付");
                            wxApi.registerApp("YOUR_WEIXIN_APP_ID"); //注册所使用的appid
                            // sendReq only hands the request to WeChat; the outcome arrives later
                            // through the ACTION_WEIXIN_PAY broadcast.
                            boolean sendResult = wxApi.sendReq(req);
                            DebugLog.error(TAG, "sendReq result: " + sendResult);
                        } else {
                            DebugLog.error(TAG, "req.checkArgs() false");
                            Bundle bundle = new Bundle();
                            req.toBundle(bundle);
                            DebugLog.error(TAG, "req bundle: " + bundle);
                        }
                    } catch (Exception e) { //解析支付数据失败
                        ToastUtils.showToast(ZaldeToApplication.getInstance(), HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR);
                        LoadingDialogUtils.dismissDialog(dialog);
                    }
                } else if (payWay == PAY_WAY_BANK) { //用爱贝支付
                    // An empty paydata cannot be parsed, so it is reported as a data-format error
                    // before any JSON work.
                    String resultPayData = result.dataJson.paydata;
                    if (TextUtils.isEmpty(resultPayData)) { //返回的结果为空
                        ToastUtils.showToast(ZaldeToApplication.getInstance(), HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR);
                        LoadingDialogUtils.dismissDialog(dialog);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(resultPayData);
                            // The app id and the order number are read from the server-side keys
                            // "angent_id" and "bank_trade_code".
                            String appId = jsonObject.getString("angent_id");
                            String transId = jsonObject.getString("bank_trade_code"); //本次支付订单号
                            IAppPay.init(RechargeCenterActivity.this, 1, appId); //屏幕方向,应用id
                            // The cashier receives the order number and the app id joined as a
                            // query-style string.
                            String payInfo = "transid=" + transId + "&appid=" + appId; //订单号和应用id
                            // The trailing 403 is the cashier pay type; resultCode 0 is routed to
                            // the Handler as what=2, and any other code only shows resultInfo in a
                            // toast.
                            IAppPay.startPay(RechargeCenterActivity.this, payInfo, new IPayResultCallback() {
                                @Override
                                public void onPayResult(int resultCode, String signValue, String resultInfo) {
                                    //resultCode为0表示支付成功
                                    switch (resultCode) {
                                        case 0: //支付成功
                                        {
                                            Message msg = new Message();
                                            msg.what = 2;
                                            handler.sendMessage(msg);
                                        }
                                        break;
                                        default: //没成功,弹出错误信息
                                        {
                                            Toast.makeText(RechargeCenterActivity.this, resultInfo, Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    }
                                }
                            }, 403); //收银台指定的支付类型
                        } catch (JSONException e) {

                            e.printStackTrace();
                            ToastUtils.showToast(ZaldeToApplication.getInstance(), HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR);
                            LoadingDialogUtils.dismissDialog(dialog);
                        }
                    }
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult failedResult) {
                // A rejected order shows the server's reason and closes the dialog; no SDK is
                // started.
                DebugLog.info(TAG, "result: " + failedResult.getReason());
                ToastUtils.showToast(ZaldeToApplication.getInstance(), failedResult.getReason());
                //支付的单子提交失败
                LoadingDialogUtils.dismissDialog(dialog);
            }
        }), this, rechargeMoneyParam);
    }

    /**
     * Shared success path for all three channels: shows the toast, then asks AssetsInfoManager for
     * fresh asset info and lets its callbacks report to sPayCallback and finish, depending on the
     * ActivityUtils.isAlive check.
     */
    private void onPaySuccess() {
        ToastUtils.showToast(ZaldeToApplication.getInstance(), getResources().getString(R.string.recharge_center_pay_success));
        AssetsInfoManager.getInstance().requestAssetsInfo(new AssetsInfoManager.AssetsInfoCallback() {
            @Override
            public void onLoaded(AssetsInfo assetsInfo) {
                if (ActivityUtils.isAlive(RechargeCenterActivity.this)) {
                    return;
                }
                if (sPayCallback != null) {
                    sPayCallback.onSuccess();
                }
                //关闭当前Activity.
                finish();
            }

            @Override
            public void onFailed() {
                if (ActivityUtils.isAlive(RechargeCenterActivity.this)) {
                    return;
                }
                if (sPayCallback != null) {
                    sPayCallback.onFailed();
                }
                finish(); //拉取货币信息结束后,就直接结束当前Activity
            }
        });
    }

    @Override
    public void onPlanClick(View view, int position) {
        useCoupon = true; //使用了优惠套餐进行支付
        DebugLog.info(TAG, "postion:" + position);
        GetRechargePlanList.GetRechargePlan rechargePlan = planList.get(position);
        couponValue = rechargePlan.coupon; //优惠的面额
        // With rate 0 the field is left as it is and useCoupon stays true.
        if (rate != 0) { //避免除以0
            String currency;
            // Values above 1 are rounded to a whole number: acc 100 with rate 10 gives "10", while
            // acc 5 with rate 10 gives 0.5 and is shown as "0.5".
            if ((rechargePlan.acc.floatValue() / rate) > 1) { //大于1的计算需要取整
                currency = integerFormat.format((rechargePlan.acc.floatValue() / rate));
            } else { //不大于1的计算,需要按保留小数的形式显示
                currency = decimalFormat.format((rechargePlan.acc.floatValue() / rate));
            }
            bookCurrencyInput.setText(currency); //把金额填入输入框
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_ali_pay: {
                resetPayWayIcons();
                aliPayIcon.setVisibility(View.VISIBLE);
                payWay = PAY_WAY_ALIPAY;
            }
            break;
            case R.id.rl_weixin_pay: {
                resetPayWayIcons();
                weixinPayIcon.setVisibility(View.VISIBLE);
                payWay = PAY_WAY_WEIXIN; //设置为微信支付
                // The WeChat row sends orders through IAppPay when AppInfoUtils.isJingyuApp is
                // false, while the WeChat icon stays shown.
                if (!AppInfoUtils.isJingyuApp(this)) {
                    payWay = PAY_WAY_BANK; //否则使用爱贝支付
                }
            }
            break;
            case R.id.tv_pay_btn: {
                // Submits with whatever is in the field, even if no plan is selected.
                submitRecharge();
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static callback so it does not outlive this screen.
        sPayCallback = null;
        // The receiver is created in initViews, so the null check covers a destroy that happens
        // before that ran.
        if (payResultReceiver != null) {
            unregisterReceiver(payResultReceiver);
        }
        DebugLog.info(TAG, "onDestroy");
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.showLoading();
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    /**
     * Shows the network error image and makes a tap on the page retry loadPlans.
     */
    private void showLoadFailed() {
        if (loadingView != null) {
            loadingView.showReloadStatus(R.mipmap.global_network_anomaly_image1,
                    getString(R.string.network_unavailable_click_page_for_reload));
            loadingView.setReLoadListener(new LoadingStatusView.OnReLoadListener() {
                @Override
                public void onReLoad() {
                    loadPlans();
                }
            });
        }
    }

    /**
     * Hides both check icons; callers then show the one for the chosen channel.
     */
    public void resetPayWayIcons() {
        aliPayIcon.setVisibility(View.GONE);
        weixinPayIcon.setVisibility(View.GONE);
    }

    /**
     * Stores the listener that later gets onSuccess or onFailed; onDestroy resets it, so it must
     * be set for each visit to this screen.
     */
    public static void setPayCallback(SimpleCallback callback) {
        sPayCallback = callback;
    }
}
