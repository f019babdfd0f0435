/*
 * Hosts a JavaScript-enabled web page in a native screen and answers the page's requests for login
 * info, photos, file uploads and recharges. Static starters pack title, URL and flags into intent
 * extras. onCreate registers broadcast receivers, binds views, reads the extras, loads the page
 * and passes the charge callback to WebViewInjectHelper. A recharge request goes to the server and
 * then to Alipay, WeChat or IAppPay by pay way, and every SDK outcome is funnelled through
 * payHandler, which answers the saved JS callback. Photo and file results come back through
 * onActivityResult or broadcasts, are compressed off the main thread and passed back to the page.
 */
package com.zaldeto.reader.common.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.Base64FileUtil;
import com.zaldeto.baselib.utils.BitmapUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.ui.comment.ShareDialog;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.helper.CookieUtils;
import com.zaldeto.reader.common.ui.commonview.webview.CustomWebView;
import com.zaldeto.reader.common.ui.commonview.webview.CustomWebViewClient;
import com.zaldeto.reader.common.ui.commonview.webview.ProgressWebChromeClient;
import com.zaldeto.reader.common.web.JSCallbackMsg;
import com.zaldeto.reader.common.web.JSChargeInfo;
import com.zaldeto.reader.common.web.JSPhoto;
import com.zaldeto.reader.common.web.JSPhotoInfo;
import com.zaldeto.reader.common.web.WebViewInjectHelper;
import com.zaldeto.reader.discover.mapping.discover.TopicListData;
import com.zaldeto.reader.me.account.AssetsInfoManager;
import com.zaldeto.reader.me.api.AccountApi;
import com.zaldeto.reader.me.bean.AlbumManager;
import com.zaldeto.reader.me.bean.PayResult;
import com.zaldeto.reader.me.bean.PhotoItem;
import com.zaldeto.reader.me.helper.CacheDirHelper;
import com.zaldeto.reader.me.mapping.RechargeMoneyParam;
import com.zaldeto.reader.me.mapping.RechargeMoneyResult;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 本地的公用webview页。暂时与目前的业务逻辑还比较耦合
 */

public class OpenWebViewActivity extends BaseFragmentActivity {
    /**
     * Also the flag value a photo broadcast must carry before PhotoReceiver acts on it.
     */
    public static final String TAG = "OpenWebViewActivity";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_IS_FROM_TOPIC = "isFromTopic";
    public static final String EXTRA_TOPIC_DATA = "TopicData";
    public static final String EXTRA_IS_FULL_SCREEN = "IsFullScreen";
    public static final String EXTRA_IS_BBS = "isbbs";
    public static final String ERROR_PAGE_URL = "file:///android_asset/error.html";
    /**
     * Request codes told apart in onActivityResult: chooser results go to uploadMessage or
     * filePathCallback, camera results to the photo compressor.
     */
    private static final int REQUEST_FILE_CHOOSER = 10001;
    private static final int REQUEST_TAKE_PHOTO = 1001;
    private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    private RelativeLayout titleLayout;
    private ImageView backButton;
    private TextView titleText;
    private ImageButton subtitleButton;
    private CustomWebView webView;
    private String url;
    private String contentId;
    private String title;
    private boolean isFromTopic = false;
    private TopicListData.TopicData topicData;
    private boolean isBbs;
    /**
     * Single-Uri upload callback from openFileChooser; used only when filePathCallback is not set.
     */
    private ValueCallback<Uri> uploadMessage;
    private BroadcastReceiver weixinPayReceiver;
    private PhotoReceiver photoReceiver;
    private LoginReceiver loginReceiver;
    private IWXAPI wxApi;
    /**
     * Shown while a recharge request is in flight; each new charge replaces it.
     */
    protected Dialog loadingDialog;
    /**
     * Path the camera writes to; set by openCamera and read back when REQUEST_TAKE_PHOTO returns.
     */
    private String photoPath;
    /**
     * JS callback of the latest charge request, answered by notifyPaySuccess or sendJsCallback; a
     * new charge replaces it, so only the most recent request gets a reply.
     */
    private CallBackFunction pendingJsCallback;
    /**
     * Multi-file callback from onShowFileChooser; answered once, then set to null.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Launches with title and URL only; initData closes the screen at once if the URL is empty.
     */
    public static void start(Context context, String title, String url){
        if(context != null){
            Intent intent = new Intent(context, OpenWebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_TITLE, title);
            bundle.putString(EXTRA_URL, url);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    public static void startForResult(Activity activity, String title, String url, int requestCode) {
        if(activity != null) {
            Intent intent = new Intent(activity, OpenWebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_TITLE, title);
            bundle.putString(EXTRA_URL, url);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void startWithId(Context context, String title, String url, String id){
        if(context != null){
            Intent intent = new Intent(context, OpenWebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_TITLE, title);
            bundle.putString(EXTRA_URL, url);
            bundle.putString(EXTRA_ID, id);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    public static void startFromTopic(Context context, String title, String url, String id, boolean isFromTopic, TopicListData.TopicData topicData) {
        if (context != null) {
            Intent intent = new Intent(context, OpenWebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_TITLE, title);
            bundle.putString(EXTRA_URL, url);
            bundle.putString(EXTRA_ID, id);
            bundle.putBoolean(EXTRA_IS_FROM_TOPIC, isFromTopic);
            bundle.putParcelable(EXTRA_TOPIC_DATA, topicData);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * No title is passed; with isBbs true, initData hides the title and status bars,
     * onReceivedTitle leaves the header alone, and the page uses the default cache.
     */
    public static void startBbs(Context context, String url, boolean isBbs) {
        if (context != null) {
            Intent intent = new Intent(context, OpenWebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_URL, url);
            bundle.putBoolean(EXTRA_IS_BBS, isBbs);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // None of the static starters put this extra, so only a caller building its own intent
        // gets a full-screen window; the flag is set on the window before super.onCreate runs.
        if(getIntent().getBooleanExtra(EXTRA_IS_FULL_SCREEN,false)){
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;//去掉信息栏
            getWindow().setAttributes(lp);
        }
        super.onCreate(savedInstanceState);

        //设置并注册到微信
        wxApi = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID);

        // Order matters: initData needs the views found by initViews, and registerJsHandler needs
        // the url and contentId that initData reads.
        registerReceivers();
        initViews();
        initData();
        registerJsHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebViewInjectHelper.callWebViewOnResume(webView);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_open_web_view;
    }

    public void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.rl_webview_title_item); //标题
        backButton = (ImageView) findViewById(R.id.title_back_btn);
        titleText = (TextView) findViewById(R.id.title_big_tv);

        subtitleButton = (ImageButton) findViewById(R.id.ibtn_subtitle);
        webView = (CustomWebView) findViewById(R.id.custom_web_view);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Applies the intent extras: an explicit title is shown and later page titles are ignored,
     * topic launches get a share button, BBS launches lose the title bar, and an empty URL closes
     * the screen before any web setup.
     */
    private void initData(){
        Bundle bundle = getIntent().getExtras();
        url = bundle.getString(EXTRA_URL);
        contentId = bundle.getString(EXTRA_ID);
        title = bundle.getString(EXTRA_TITLE);
        if(!TextUtils.isEmpty(title)){
            titleText.setText(title);
        }

        isFromTopic = bundle.getBoolean(EXTRA_IS_FROM_TOPIC);

        if (isFromTopic) {
            subtitleButton.setVisibility(View.VISIBLE);
            subtitleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Topic data is read from the launch bundle on each tap, and the share dialog
                    // opens only if it is present.
                    topicData = bundle.getParcelable(EXTRA_TOPIC_DATA);
                    if (null != topicData) {
                        new ShareDialog(OpenWebViewActivity.this, "fromTopic").showForTopic(topicData);
                    }
                }
            });
        } else {
            subtitleButton.setVisibility(View.GONE);
        }

        isBbs = bundle.getBoolean(OpenWebViewActivity.EXTRA_IS_BBS);

        if(isBbs) {
            setStatusBarVisible(false);
            titleLayout.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        // Cookies are synced for this URL before the first load; LoginReceiver syncs them again
        // when a login broadcast arrives.
        CookieUtils.syncCookies(this, url);


        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // BBS pages use the default cache mode; all other pages skip the cache.
        if(isBbs) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        }
        webSettings.setUseWideViewPort(true); //将图片调整到适合webView的大小

        // The chrome client adds file choosers and page-title handling; the default handler
        // receives bridge messages sent without a handler name.
        webView.setWebViewClient(new CustomWebViewClient(webView));
        webView.setWebChromeClient(new ChooserWebChromeClient(webView.progressBar));
        webView.setDefaultHandler(new ToastJsHandler());
        DebugLog.info(TAG, "mUrl--" + url);
        webView.loadUrl(url);
    }

    public void registerJsHandler() {
        WebViewInjectHelper.registerWebViewHandler(this, webView, url, contentId, jsChargeCallback);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the screen only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 调用系统的照相机
     */
    public void openCamera() {
        // The timestamped name keeps each shot separate, and photoPath is stored so
        // onActivityResult can compress the picture written there. Any failure, such as no app
        // handling the capture intent, ends in a toast.
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String name = "Img_" + System.currentTimeMillis() + ".jpg";
            photoPath = CacheDirHelper.getCachePath(this) + File.separator + name;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);

        } catch (Exception e) {
            ToastUtils.showToast(this, "\u627e\u4e0d\u5230\u7cfb\u7edf\u76f8\u673a");
        }
    }

    @Override
    protected void onDestroy() {
        // Each receiver is unregistered in its own try, so a failure on one, such as it not being
        // registered, does not skip the others or super.onDestroy.
        try {
            if (loginReceiver != null) {
                unregisterReceiver(loginReceiver);
            }
        } catch (Exception e) {
            //do nothing
        }
        try {
            if (photoReceiver != null) {
                unregisterReceiver(photoReceiver);
            }
        } catch (Exception e) {
            //do nothing
        }
        try {
            if (weixinPayReceiver != null) {
                unregisterReceiver(weixinPayReceiver);
            }
        } catch (Exception e) {
            //do nothing
        }
        super.onDestroy();
    }

    /**
     * 处理充值
     */
    private void handleCharge(final JSChargeInfo info, final CallBackFunction jsCallback) {
        // A null charge info is answered at once with status -1 and no request is sent.
        if (info == null) {
            JSCallbackMsg msg = new JSCallbackMsg();
            msg.status = -1;
            msg.msg = getString(R.string.html_charge_js_fail);
            jsCallback.onCallBack(JsonUtils.toJsonString(msg));
        } else {
            //充值
            pendingJsCallback = jsCallback;//js回调对象要另外保存下来
            // Copies the page's amount, pay way and discount fields into the request; src is
            // fixed.
            final RechargeMoneyParam param = new RechargeMoneyParam();
            param.chargeValue = info.chargeValue; //充值金额
            param.payWay = info.payWay;     //充值渠道

            param.src = "jingyu";
            param.activityId = info.activityId; //优惠的Id
            param.couponValue = info.couponValue; //优惠的金额

            // The dialog is dismissed on failure and at the start of handleRechargeResult, before
            // any payment SDK runs.
            loadingDialog = LoadingDialogUtils.createCancelableLoadingDialog(this);
            loadingDialog.show();

            HttpResponseListener responseListener = new HttpResponseListener<RechargeMoneyResult>(RechargeMoneyResult.class, new HttpResponseListener.ResponseCallback<RechargeMoneyResult>() {
                @Override
                public void onSuccessResponse(RechargeMoneyResult result) {
                    handleRechargeResult(result);
                }

                @Override
                public void onFailedResponse(HttpBaseFailedResult failedResult) {
                    DebugLog.info(TAG, "result: " + failedResult.getReason());
                    ToastUtils.showToast(ZaldeToApplication.getContext(), failedResult.getReason());
                    LoadingDialogUtils.dismissDialog(loadingDialog);
                }

                /**
                 * 处理充值接口返回
                 */
                private void handleRechargeResult(RechargeMoneyResult result) {
                    LoadingDialogUtils.dismissDialog(loadingDialog);
                    // A result without dataJson ends here without answering pendingJsCallback.
                    if (result == null || result.dataJson == null) {
                        return;
                    }
                    // payWay picks the SDK: 1 Alipay, 4 WeChat, 2 IAppPay; any other value does
                    // nothing after the dialog closes.
                    if (param.payWay == 1) {
                        //支付宝支付
                        final String paydata = result.dataJson.paydata;

                        // payV2 blocks until the user finishes, so it runs on a pool thread, and
                        // its result map is posted to payHandler as message 1.
                        QueueThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(OpenWebViewActivity.this);
                                Map<String, String> result = alipay.payV2(paydata, true);

                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = result;
                                payHandler.sendMessage(msg);
                            }
                        });
                    } else if (param.payWay == 4) {
                        //微信支付
                        try {
                            String paydata = result.dataJson.paydata;
                            // paydata is a JSON object whose fields fill a WeChat PayReq; a
                            // missing key throws and lands in the catch, which toasts a
                            // data-format error.
                            JSONObject weixinJsonObject = new JSONObject(paydata);
                            PayReq req = new PayReq();
                            req.appId = weixinJsonObject.getString("appid");
                            req.partnerId = weixinJsonObject.getString("partnerid");
                            req.prepayId = weixinJsonObject.getString("prepayid");
                            req.nonceStr = weixinJsonObject.getString("noncestr");
                            req.timeStamp = weixinJsonObject.getString("timestamp");
                            req.packageValue = weixinJsonObject.getString("package");
                            req.sign = weixinJsonObject.getString("sign");
                            req.extData = "app data"; // optional

                            // Only a request passing checkArgs is sent, and its outcome arrives
                            // later as an ACTION_WEIXIN_PAY broadcast; a failing check only logs
                            // the request bundle.
                            if(req.checkArgs()) {
                                wxApi.registerApp(WEIXIN_APP_ID);
                                boolean result2 = wxApi.sendReq(req);
                                DebugLog.error(TAG, "sendReq result: " + result2);
                            } else {
                                DebugLog.error(TAG, "req.checkArgs() false");
                                Bundle tmpBundle = new Bundle();
                                req.toBundle(tmpBundle);
                                DebugLog.error(TAG, "req bundle: " + tmpBundle);
                            }
                        } catch (Exception e) {
                            ToastUtils.showToast(ZaldeToApplication.getContext(), HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR);
                            LoadingDialogUtils.dismissDialog(loadingDialog);
                        }
                    } else if (param.payWay == 2) {
                        //爱贝支付

                        String paydata = result.dataJson.paydata;
                        // Empty paydata is reported as a data-format error and the dialog is
                        // closed.
                        if (TextUtils.isEmpty(paydata)) {
                            ToastUtils.showToast(ZaldeToApplication.getContext(), HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR);
                            LoadingDialogUtils.dismissDialog(loadingDialog);
                        } else {
                            try {
                                JSONObject resultParamJSON;
                                resultParamJSON = new JSONObject(paydata);

                                // The agent id serves as the app id for both init and the order
                                // string, e.g. ids A and T give "transid=T&appid=A".
                                String appid = resultParamJSON.getString("angent_id");//应用ID
                                String trandno = resultParamJSON.getString("bank_trade_code");//交易日流水号
                                IAppPay.init(OpenWebViewActivity.this, 1, appid);
                                IAppPay.startPay(OpenWebViewActivity.this, "transid=" + trandno + "&appid=" + appid, new IPayResultCallback() {
                                    @Override
                                    public void onPayResult(int resultCode, String paySign, String resultInfo) {
                                        // Result code 0 becomes message 2 and counts as success;
                                        // any other code shows the SDK's text and sends no JS
                                        // reply.
                                        switch (resultCode) {
                                            case 0: {
                                                Message msg = new Message();
                                                msg.what = 2;
                                                payHandler.sendMessage(msg);
                                                break;
                                            }
                                            default:
                                                Toast.makeText(OpenWebViewActivity.this, resultInfo, Toast.LENGTH_SHORT).show();
                                                break;
                                        }
                                    }
                                }, 403);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showToast(ZaldeToApplication.getContext(), HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR);
                                LoadingDialogUtils.dismissDialog(loadingDialog);
                            }
                        }
                    }
                }
            });

            // Sends the request; the listener above handles both outcomes.
            AccountApi.rechargeMoney(responseListener, this, param);
        }
    }

    /**
     * 通知充值成功
     * 刷新资产，调用js方法
     */
    private void notifyPaySuccess() {
        // Refreshes account assets without a listener, then replies status 0 to the page; with no
        // pending callback only the refresh happens.
        AssetsInfoManager.getInstance().requestAssetsInfo(null);
        if (pendingJsCallback != null) {
            JSCallbackMsg msg = new JSCallbackMsg();
            msg.status = 0;
            msg.msg = "succeed";
            pendingJsCallback.onCallBack(JsonUtils.toJsonString(msg));
        }
    }

    /**
     * 发送错误信息
     */
    private void sendJsCallback(int status, String msg) {
        // Error side of the same reply: status and text pass through, e.g. a WeChat cancel sends
        // -2 with the cancel string.
        if (pendingJsCallback != null) {
            JSCallbackMsg callbackMsg = new JSCallbackMsg();
            callbackMsg.status = status;
            callbackMsg.msg = msg;
            pendingJsCallback.onCallBack(JsonUtils.toJsonString(callbackMsg));
        }
    }

    private void registerReceivers() {
        //注册微信支付sdk的返回消息
        weixinPayReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing errCode extra reads as 0 and is treated as success; the code is boxed
                // and handed to payHandler as message 4.
                if ("ACTION_WEIXIN_PAY".equals(intent.getAction())) {
                    int errCode = intent.getIntExtra("errCode", 0);
                    Message message = new Message();
                    message.what = 4;
                    message.obj = Integer.valueOf(errCode);
                    payHandler.sendMessage(message);
                }


            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_WEIXIN_PAY");
        registerReceiver(weixinPayReceiver, filter);

        // Login broadcasts re-sync cookies and push user info into the page; photo broadcasts
        // cover both the camera and the album multi-select paths.
        loginReceiver = new LoginReceiver();
        registerReceiver(loginReceiver, new IntentFilter("ACTION_H5_LOGIN"));

        photoReceiver = new PhotoReceiver();

        IntentFilter photoFilter = new IntentFilter();
        photoFilter.addAction("MULTI_SELECT_OK");
        photoFilter.addAction("ACTION_TAKE_PHOTO");

        registerReceiver(photoReceiver, photoFilter);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        // Builds the Uri array for the multi-file callback, null when the chooser was cancelled or
        // returned no data. The callback is answered even with null and then cleared, so the next
        // chooser starts fresh.
        if (requestCode == REQUEST_FILE_CHOOSER) {
            if (filePathCallback == null) {
                return;
            }
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                String dataString = data.getDataString();
                ClipData clip = data.getClipData();
                if (clip != null) {
                    results = new Uri[clip.getItemCount()];
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        ClipData.Item item = clip.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK sees every result first, whatever the request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_FILE_CHOOSER) {
            if (uploadMessage != null || filePathCallback != null) {
                Uri result = null;
                if (data != null && resultCode == Activity.RESULT_OK) {
                    result = data.getData();
                }

                // The multi-file callback takes precedence; the single-Uri callback is used only
                // when it is absent, and gets null on cancel.
                if (filePathCallback != null) {
                    handleFileChooserResult(requestCode, resultCode, data);
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            // Wraps the path saved by openCamera in a one-element array for the same compressor
            // the album path uses.
            String[] photos = new String[1];
            photos[0] = photoPath;
            new PhotoCompressTask().execute(photos);
        }
    }

    /**
     * Shows the message text as a toast only when the page passed a callback; the callback itself
     * is not invoked.
     */
    class ToastJsHandler extends DefaultHandler {
        @Override
        public void handler(String data, CallBackFunction function) {
            if (function != null) {
                Toast.makeText(OpenWebViewActivity.this, data, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Keeps its parent's progress handling and adds file picking, where both chooser entry points
     * open the same any-type content picker under REQUEST_FILE_CHOOSER, plus title handling.
     */
    private class ChooserWebChromeClient extends ProgressWebChromeClient {
        public ChooserWebChromeClient(ProgressBar progressBar) {
            super(progressBar);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Stored so onActivityResult can answer it.
            uploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), REQUEST_FILE_CHOOSER);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            OpenWebViewActivity.this.filePathCallback = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            Intent chooserIntent = Intent.createChooser(intent, "File Browser");
            startActivityForResult(chooserIntent, REQUEST_FILE_CHOOSER);
            // Returning true claims the request; the stored callback is answered in
            // handleFileChooserResult.
            return true;
        }

        /**
         * 获取网页的标题，并根据是否有指定title，决定标题的显示与否
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // An explicit EXTRA_TITLE or BBS mode freezes the header; otherwise an empty page
            // title hides the bar and a non-empty one shows it, e.g. a page titled Help shows
            // Help.
            if (!isBbs && TextUtils.isEmpty(OpenWebViewActivity.this.title)) {
                if (TextUtils.isEmpty(title)) {
                    titleLayout.setVisibility(View.GONE);
                } else {
                    titleLayout.setVisibility(View.VISIBLE);
                    titleText.setText(title);
                }
            }
        }
    }

    /**
     * 异步压缩图片
     */
    private class PhotoCompressTask extends AsyncTask<String, Void, JSPhotoInfo> {

        /**
         * Compression runs on the background thread; delivery happens in onPostExecute on the main
         * thread.
         */
        @Override
        protected JSPhotoInfo doInBackground(String... params) {
            return compressPhotos(params);
        }

        @Override
        protected void onPostExecute(JSPhotoInfo result) {
            deliverPhotos(result);
        }

        /**
         * 压缩photos
         *
         * @param photoPath 图片路径集合
         * @return 压缩后的图片数据集合 如果传入的参数为null，则返回null
         */
        protected JSPhotoInfo compressPhotos(String[] photoPath) {
            // Each path is compressed with bounds 720 by 1280 and Base64 encoded; a path that
            // throws is skipped, so data can be shorter than the input or empty. A null or empty
            // array returns null and nothing is delivered.
            if (photoPath != null && photoPath.length != 0) {
                JSPhotoInfo photoInfo = new JSPhotoInfo();
                photoInfo.data = new ArrayList<JSPhoto>();
                for (int i = 0; i < photoPath.length; i++) {
                    try {
                        JSPhoto photo = new JSPhoto();
                        photo.photo = Base64FileUtil.encodeStreamBase64(BitmapUtils.compressFileToStream(photoPath[i], 720.0F, 1280.0F));
                        photoInfo.data.add(photo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return photoInfo;
            } else {
                return null;
            }
        }

        /**
         * 将压缩结果传给js调用端
         *
         * @param photoInfo 压缩后的数据集合
         */
        protected void deliverPhotos(JSPhotoInfo photoInfo) {
            // The task can finish after the screen is gone, so delivery is skipped for a destroyed
            // activity, a null web view or a null result.
            if (!ActivityUtils.isActivityDestroyed(OpenWebViewActivity.this)) {
                if (webView != null && photoInfo != null) {
                    WebViewInjectHelper.callWebViewTakenPhoto(webView, photoInfo);
                }
            }
        }
    }

    /**
     * Reacts only to ACTION_H5_LOGIN: re-syncs cookies for the loaded URL, then passes the current
     * user info to the page on the UI thread.
     */
    public class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_H5_LOGIN".equals(intent.getAction())) {
                //cookie在此刻与用户信息才同步
                CookieUtils.syncCookies(context, url);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WebViewInjectHelper.callWebViewLogin(webView, UserDataStore.getInstance().getUserInfor());
                    }
                });
            }
        }
    }

    /**
     * Acts only on broadcasts whose flag equals TAG; a take-photo request opens the camera, an
     * album confirmation sends the selected paths to the compressor.
     */
    public class PhotoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_TAKE_PHOTO".equals(intent.getAction())) {
                String flag = intent.getStringExtra("flag");
                if (TAG.equals(flag)) {
                    openCamera();
                }
            } else if ("MULTI_SELECT_OK".equals(intent.getAction())) {
                String flag = intent.getStringExtra("flag");
                if (TAG.equals(flag)) {
                    List<PhotoItem> photos = AlbumManager.getSelectedPhotos();
                    // A null or empty selection does nothing.
                    if (photos != null && photos.size() > 0) {
                        String[] paths = new String[photos.size()];
                        for (int i = 0; i < photos.size(); i++) {
                            paths[i] = photos.get(i).getPath();
                        }
                        new PhotoCompressTask().execute(paths);
                    }
                }
            }
        }
    }

    /**
     * Bound to the thread that builds the activity, it collects the payment outcomes: 1 carries
     * the Alipay result map, 2 an IAppPay success, 4 a WeChat errCode. Each handled case ends in
     * notifyPaySuccess or sendJsCallback.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // 支付宝支付
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    DebugLog.info(TAG, "resultStatus" + resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        notifyPaySuccess();
                    } else {
                        sendJsCallback(-1, getString(R.string.recharge_center_pay_failed));
                    }
                    break;
                }
                case 2: {
                    notifyPaySuccess();
                    break;
                }
                case 4: {

                    // 微信支付
                    int errCode = (Integer) msg.obj;
                    // 0 is success, -2 is reported with the cancel text, any other code with the
                    // failure text; the code itself is sent as the status.
                    if (errCode == 0) {
                        notifyPaySuccess();
                    } else if (errCode == -2) {
                        sendJsCallback(errCode, getString(R.string.recharge_center_pay_cancel));
                    } else {
                        sendJsCallback(errCode, getString(R.string.recharge_center_pay_failed));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    //js充值回调
    private WebViewInjectHelper.Callback jsChargeCallback = new WebViewInjectHelper.Callback() {
        // Charge requests from the page go straight to handleCharge along with the page's
        // callback.
        @Override
        public void onCharge(final JSChargeInfo info, final CallBackFunction jsCallback) {
            OpenWebViewActivity.this.handleCharge(info, jsCallback);
        }
    };
}
