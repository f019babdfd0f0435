/*
 * Hosts a web view for an OAuth login flow and hands the resulting access token back to the
 * calling activity. start launches it for a result with a title and a URL. onCreate then runs
 * initViews, initWebView and registerJsHandlers in that order, because the later two use the views
 * that initViews looks up. Links the page follows go through handleAuthRedirect, which takes the
 * token from a redirect to the OAuth host, returns it with RESULT_OK and finishes. The hint below
 * the page is shown only while the exact authorization URL is displayed.
 */
package com.zaldeto.reader.me.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.ui.activity.BookDetailActivity;
import com.zaldeto.reader.bookstore.ui.comment.ShareDialog;
import com.zaldeto.reader.common.base.BaseFragmentActivity;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.ui.commonview.webview.CustomWebView;
import com.zaldeto.reader.common.ui.commonview.webview.CustomWebViewClient;
import com.zaldeto.reader.discover.mapping.discover.TopicListData;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * <pre>
 *     desc   : 打开网页
 * </pre>
 */
public class QihooLoginWebViewActivity extends BaseFragmentActivity {

    /**
     * Tag for the debug line that logs the URL being loaded.
     */
    public static final String LOG_TAG =  "OpenWebViewActivity";

    /**
     * Keys of the launch extras. start fills only TITLE_KEY and URL_KEY; initWebView and the
     * getBookInfo handler read the others and fall back to null or false when they are absent.
     */
    public static final String URL_KEY = "url";
    public static final String TITLE_KEY = "title";
    public static final String TOPIC_DATA_KEY = "TopicData";
    public static final String IS_FROM_TOPIC_KEY = "isFromTopic";
    public static final String ID_KEY = "id";

    private RelativeLayout titleBar;
    private ImageView backButton;
    private TextView titleText;
    private ImageButton subtitleButton;

    private CustomWebView webView;
    /**
     * url is the first page loaded, and the page that "refreshUrl" reloads. itemId comes from
     * ID_KEY and is passed into BookDetailSource.
     */
    private String url, itemId;

    /**
     * Read from the extras on each tap of the share button, not when the activity is created.
     */
    private TopicListData.TopicData topicData;
    private boolean fromTopic = false;

    private TextView loginHintView;

    public static final String ERROR_PAGE_URL = "file:///android_asset/error.html";

    /**
     * 跳转
     * @param activity
     * @param title 标题
     * @param url 要打开的url
     */
    public static void start(Activity activity, String title, String url, int requestCode) {
        // A null activity does nothing. Only title and url are passed, so ID_KEY,
        // IS_FROM_TOPIC_KEY and TOPIC_DATA_KEY are absent: itemId stays null and the share button
        // stays hidden. The token comes back through onActivityResult under requestCode.
        if (activity != null) {
            Intent intent = new Intent(activity, QihooLoginWebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(TITLE_KEY, title);
            bundle.putString(URL_KEY, url);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initWebView();
        registerJsHandlers();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_qihoo_login_web_view;
    }

    public void initViews() {
        titleBar = (RelativeLayout) findViewById(R.id.rl_webview_title_item);
        backButton = (ImageView) findViewById(R.id.title_back_btn);
        titleText = (TextView) findViewById(R.id.title_big_tv);
        subtitleButton = (ImageButton) findViewById(R.id.ibtn_subtitle);
        webView = (CustomWebView) findViewById(R.id.custom_web_view);
        loginHintView = (TextView) findViewById(R.id.tv_qihoo_login_hint);

        // Starts visible; after each page load onPageFinished keeps it only on the authorization
        // page.
        loginHintView.setVisibility(View.VISIBLE);
        loginHintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help page in the same web view, so back returns to the login page
                // through webView.goBack in onBackPressed.
                webView.loadUrl(ServerUrls.loginHelpUrl);
            }
        });
        String originText = BaseApplication.getInstance().getString(R.string.qihoo_login_text);
        // The colour starts after the last full-width question mark. For a 3-character text with
        // the mark at index 1, the span covers [2, 3). A mark at index 0, or no mark, skips
        // setText, so the view keeps whatever text its layout gave it.
        int splitIndex = originText.lastIndexOf("？");
        if (splitIndex > 0) {
            int color = BaseApplication.getInstance().getResources().getColor(R.color.green_FF6BD579);
            SpannableStringBuilder builder = new SpannableStringBuilder(originText);
            ForegroundColorSpan span = new ForegroundColorSpan(color);//设置文字的前景色
            // SPAN_EXCLUSIVE_INCLUSIVE excludes the start and includes the end, so text added
            // later at the end would also take the colour.
            builder.setSpan(span, splitIndex + 1, originText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            loginHintView.setText(builder);
        }
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the login page and the bridge handlers. LOAD_NO_CACHE makes
        // every load fetch the page again.
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= 21) {
        }
        settings.setUseWideViewPort(true);

        // The intent must carry extras, as start provides. With none, getExtras returns null and
        // the next line fails.
        Bundle bundle = getIntent().getExtras();
        url = bundle.getString(URL_KEY);
        itemId = bundle.getString(ID_KEY);

        // 设置标题（如果设置了标题就显示不设置就隐藏）
        if (!TextUtils.isEmpty(bundle.getString(TITLE_KEY))) {
            titleBar.setVisibility(View.VISIBLE);
            titleText.setText(bundle.getString(TITLE_KEY));
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        } else {
            titleBar.setVisibility(View.GONE);
        }

        //  分享按钮
        fromTopic = bundle.getBoolean(IS_FROM_TOPIC_KEY);
        if (fromTopic) {
            subtitleButton.setVisibility(View.VISIBLE);
            subtitleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener captures bundle. A missing or non-parcelable TOPIC_DATA_KEY
                    // yields null, and no dialog opens.
                    topicData = (TopicListData.TopicData) bundle.getParcelable(TOPIC_DATA_KEY);
                    if (topicData != null) {
                        new ShareDialog(QihooLoginWebViewActivity.this, "fromTopic").showForTopic(topicData);
                    }
                }
            });
        } else {
            subtitleButton.setVisibility(View.GONE);
        }

        //  加载Url
        if(TextUtils.isEmpty(url)){
            // Finishes without calling setResult, so the caller's onActivityResult gets
            // RESULT_CANCELED.
            finish();
        } else {
            // Runs before loadUrl, so the first request is made after the cookies have been
            // cleared.
            clearLoginCookies(this, url);
            webView.setWebViewClient(new CustomWebViewClient(webView){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true stops the web view from loading the redirect, since the token
                    // has already been taken and the activity is finishing. Other URLs go to the
                    // base client.
                    boolean handled = handleAuthRedirect(url);
                    return handled ? true : super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageFinished(WebView webview, String url) {
                    super.onPageFinished(webview, url);
                    // An exact string match: extra or reordered query parameters count as a
                    // different page and hide the hint.
                    if ("https://openapi.360.cn/oauth2/authorize?client_id=YOUR_CLIENT_ID&response_type=token&redirect_uri=oob&scope=basic&display=mobile.new".equals(url)) {
                        loginHintView.setVisibility(View.VISIBLE);
                    } else {
                        loginHintView.setVisibility(View.GONE);
                    }
                }
            });

            // Handles bridge messages sent without a handler name by showing their data as a
            // toast.
            webView.setDefaultHandler(new ToastJsHandler());
            DebugLog.info(LOG_TAG, "mUrl--" + url);
            webView.loadUrl(url);
        }
    }

    public void registerJsHandlers() {
        //  刷新url
        webView.registerHandler("refreshUrl", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(data);
                if (!TextUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                }
            }
        });
        //  查看书籍详情
        webView.registerHandler("getBookInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (!TextUtils.isEmpty(data)) {
                    // Any non-empty data is passed to start unchanged. itemId comes from ID_KEY
                    // and may be null.
                    BookDetailSource bookDetailSource = new BookDetailSource(4, itemId);
                    BookDetailActivity.start(QihooLoginWebViewActivity.this, data, bookDetailSource);
                }
            }
        });
        //  跳转登录
        webView.registerHandler("jumpToLogin", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Non-empty data opens LoginActivity and closes this screen without a result, so
                // the caller sees RESULT_CANCELED.
                if (!TextUtils.isEmpty(data)) {
                    LoginActivity.startWithFlag(QihooLoginWebViewActivity.this, null);
                    QihooLoginWebViewActivity.this.finish();
                }
            }
        });
    }

    /**
     * Returns true only when it took a token and finished the activity. An empty URL, another host
     * or a URL without "access_token" returns false.
     */
    private boolean handleAuthRedirect(String url) {
        if (TextUtils.isEmpty(url)
                || !isQihooOAuthHost(url)
                || !url.contains("access_token")) {
            return false;
        }

        // For "…#access_token=abc&expires_in=3600", the +1 skips the name and the one separator
        // after it, leaving "abc&expires_in=3600". indexOf("&") is 3, so the token is "abc". With
        // no "&", the whole remainder is the token.
        int accessTokenTagStart = url.lastIndexOf("access_token");
        String substring = url.substring(accessTokenTagStart + "access_token".length() + 1);
        int accessTokenEnd = substring.indexOf("&");
        String token = accessTokenEnd >= 0 ? substring.substring(0, accessTokenEnd) : substring;

        // Return the token to the caller
        Intent it = new Intent();
        // The caller must read the token from onActivityResult under the extra key "code".
        it.putExtra("code", token);
        setResult(RESULT_OK, it);
        finish();
        return true;
    }

    private static boolean isQihooOAuthHost(String url) {
        // Compares the parsed host without regard to case, so "access_token" in the path or query
        // of another host is ignored. An unparseable URL has a null host and fails the check.
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase("openapi.360.cn");
    }

    public void clearLoginCookies(Context context, String url) {
        if (TextUtils.isEmpty(url)) return;

        // A substring test on the whole URL, looser than isQihooOAuthHost. When it passes,
        // removeAllCookie clears every cookie in the web view's store, not only this host's.
        if (!url.contains("openapi.360.cn")) return;
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    @Override
    public void onBackPressed() {
        // Walks the web view's history first, so back from the help page returns to the login
        // page. Only at the first page does back close the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Default handler
     */
    class ToastJsHandler extends DefaultHandler {

        @Override
        public void handler(String data, CallBackFunction function) {
            if (function != null) {
                Toast.makeText(QihooLoginWebViewActivity.this, data, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
