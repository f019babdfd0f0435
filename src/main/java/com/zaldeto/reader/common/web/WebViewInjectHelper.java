/*
 * Connects a CustomWebView's JavaScript bridge to app features in both directions.
 * registerWebViewHandler binds each page-callable action name to a private handler, and the
 * callWebView methods push photos, login results and resume events to the page's own handlers.
 * Handlers parse the JSON payload into the JS holder classes through JsonUtils, act on the Context
 * captured at registration, and some answer through the bridge's CallBackFunction. Toasts,
 * launching a named activity and finishing are posted with runOnUiThread and skipped unless that
 * Context is an Activity. Registration must happen before the page calls any action, and its
 * loadUrl, source id and Callback are reused by every later call.
 */
package com.zaldeto.reader.common.web;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zaldeto.baselib.app.AppInfo;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.Md5Utils;
import com.zaldeto.baselib.utils.NetworkUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.bookstore.mapping.bookdetail.BookIntroduction;
import com.zaldeto.reader.bookstore.ui.activity.BookDetailActivity;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.push.TimeLimitedManager;
import com.zaldeto.reader.common.helper.AppInfoUtils;
import com.zaldeto.reader.common.helper.ThirdAppLauncher;
import com.zaldeto.reader.common.ui.commonview.webview.CustomWebView;
import com.zaldeto.reader.me.callback.SimpleCallback;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.ui.activity.LoginActivity;
import com.zaldeto.reader.me.ui.activity.PhotoMultiSelectActivity;
import com.zaldeto.reader.me.ui.activity.RechargeCenterActivity;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

public class WebViewInjectHelper {
    // webview向app刷新页面
    private static final String ACTION_REFRESH_URL = "refreshUrl";
    // webview向app请求页面详情
    private static final String ACTION_GET_BOOKINFO = "getBookInfo";
    // webview向app请求登录
    private static final String ACTION_GO_LOGIN = "jumpToLogin";
    // webview向app请求打开一个新页面
    private static final String ACTION_OPEN_ACTIVITY = "openPage";
    // webview向app请求正常关闭界面
    private static final String ACTION_FINISH_SELF = "closeSelf";
    // webview向app请求Toast
    private static final String ACTION_SHOW_TOAST = "showToast";
    // webview向app请求加密数据
    private static final String ACTION_ENCRYPT_DATA = "encryptData";
    // webview向app请求充值
    private static final String ACTION_CHARGE = "chargeH5";
    // webview向app请求启动第三方应用
    private static final String ACTION_THIRD_APP = "openThirdApp";
    // webview向app请求添加指定书籍到书架
    private static final String ACTION_ADD_BOOKSHELF = "onAddBookshelf";
    // webview向app请求拍照或选择照片
    private static final String ACTION_PICK_PHOTO = "pickPhoto";
    // webview向app请求手机状态
    private static final String ACTION_GET_DEVICE_INFO = "getDeviceInfo";
    // app向webview传递拍照或者选择照片回调
    private static final String ACTION_ON_TAKEN_PHOTO = "onTakenPhoto";
    // app向webview传递登录回调数据
    private static final String ACTION_ON_LOGIN_RESULT = "onLoginResult";
    // app向webview传递onResume
    private static final String ACTION_ON_RESUME = "onResume";

    /**
     * Host hook for charge requests: it gets the parsed JSChargeInfo, possibly null, and the
     * page's reply function, so the host decides when and what to answer.
     */
    public interface Callback {
        void onCharge(JSChargeInfo info, CallBackFunction callback);
    }

    /**
     * loadUrl is what refreshUrl reloads, mSrcId goes into the book detail source, and callback is
     * used only by chargeH5, which calls it directly, so a host whose page may charge must pass a
     * non-null one.
     */
    public static void registerWebViewHandler(final Context context, final CustomWebView webView,
                                              final String loadUrl, final String mSrcId,
                                              final Callback callback) {
        // Only refreshUrl, openPage, encryptData, chargeH5 and getDeviceInfo can reply; the other
        // handlers ignore the function, so the page gets no answer from them.
        webView.registerHandler(ACTION_REFRESH_URL, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                handleRefresh(webView, data, function, loadUrl);
            }
        });

        webView.registerHandler(ACTION_GET_BOOKINFO, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                handleGetBookInfo(context, data, mSrcId);
            }
        });

        webView.registerHandler(ACTION_GO_LOGIN, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                handleLogin(context, data);
            }
        });

        webView.registerHandler(ACTION_OPEN_ACTIVITY, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                handleOpenActivity(context, data, function);
            }
        });

        webView.registerHandler(ACTION_FINISH_SELF, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                handleCloseSelf(context);
            }
        });

        webView.registerHandler(ACTION_SHOW_TOAST, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                handleShowToast(context, data);
            }
        });

        webView.registerHandler(ACTION_ENCRYPT_DATA, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                handleEncryptData(data, function);
            }
        });

        webView.registerHandler(ACTION_CHARGE, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                handleCharge(data, function, callback);
            }
        });

        webView.registerHandler(ACTION_THIRD_APP, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                handleThirdApp(context, data);
            }
        });

        webView.registerHandler(ACTION_ADD_BOOKSHELF, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                handleAddBookshelf(context, data);
            }
        });

        webView.registerHandler(ACTION_PICK_PHOTO, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                handlePickPhoto(context);
            }
        });

        webView.registerHandler(ACTION_GET_DEVICE_INFO, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                handleGetDeviceInfo(context, function);
            }
        });
    }

    /**
     * The echo reply is sent before the reload is started; an empty loadUrl means the echo is all
     * that happens.
     */
    private static void handleRefresh(CustomWebView view, String data, CallBackFunction function,
                                      String loadUrl) {
        function.onCallBack(data);
        if (!TextUtils.isEmpty(loadUrl)) {
            view.loadUrl(loadUrl);
        }
    }

    /**
     * data is used as is, not parsed as JSON, and passed to BookDetailActivity.start with a source
     * built from mSrcId; empty data opens nothing.
     */
    private static void handleGetBookInfo(Context context, String data, String mSrcId) {
        if (!TextUtils.isEmpty(data)) {
            BookDetailActivity.start(context, data, new BookDetailSource(4, mSrcId));
        }
    }

    /**
     * The content of data is ignored: any non-empty value starts login with fixed flag and origin
     * values, and empty data does nothing.
     */
    private static void handleLogin(Context context, String data) {
        if (!TextUtils.isEmpty(data)) {
            LoginActivity.startWithFlagAndFrom(context, "ACTION_H5_LOGIN", 14);
        }
    }

    /**
     * A payload that parses to null, or a non-Activity context, shows nothing; the text is read
     * before posting so the Runnable needs only that string.
     */
    private static void handleShowToast(final Context context, String data) {
        JSToastInfo msg = JsonUtils.parseObject(data, JSToastInfo.class);

        if (msg != null && context instanceof Activity) {
            final String info = msg.msg;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(context, info);
                }
            });
        }
    }

    /**
     * Launches an activity named by the page only if its class loads, is an Activity subclass and
     * passes isOpenable; any rejection, including an unknown class name, returns without replying
     * to the page.
     */
    private static void handleOpenActivity(final Context context, String data,
                                           final CallBackFunction function) {
        JSOpenPageInfo pageInfo = JsonUtils.parseObject(data, JSOpenPageInfo.class);

        if (context instanceof Activity && pageInfo != null
                && !TextUtils.isEmpty(pageInfo.className)) {
            Class<?> destClz = null;
            try {
                destClz = Class.forName(pageInfo.className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return;
            }
            if (Activity.class.isAssignableFrom(destClz) && isOpenable(context, destClz)) {
                final Intent intent = new Intent(context, destClz);
                // Every value goes in as a String extra; a repeated name keeps the last value,
                // since putExtra replaces an extra with the same key.
                if (pageInfo.params != null && pageInfo.params.size() > 0) {
                    for (JSOpenPageParamInfo paramInfo : pageInfo.params) {
                        intent.putExtra(paramInfo.name, paramInfo.value);
                    }
                }

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(intent);
                        // The pay callback is set after each launch, whatever class was opened,
                        // and it is the only path that replies here: status 0 on success, -1 on
                        // failure, as JSCallbackMsg JSON.
                        RechargeCenterActivity.setPayCallback(new SimpleCallback() {
                            @Override
                            public void onSuccess() {
                                JSCallbackMsg callbackMsg = new JSCallbackMsg();
                                callbackMsg.status = 0;
                                function.onCallBack(JsonUtils.toJsonString(callbackMsg));
                            }

                            @Override
                            public void onFailed() {
                                JSCallbackMsg callbackMsg = new JSCallbackMsg();
                                callbackMsg.status = -1;
                                function.onCallBack(JsonUtils.toJsonString(callbackMsg));
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * RechargeCenterActivity is allowed outright; any other class must be declared in the manifest
     * with exported set. Example: a declared but non-exported activity gives false, and a class
     * missing from the manifest throws NameNotFoundException, which also gives false.
     */
    private static boolean isOpenable(Context context, Class<?> clz) {
        if (clz == RechargeCenterActivity.class) {
            return true;
        }
        try {
            return context.getPackageManager()
                    .getActivityInfo(new ComponentName(context, clz), 0).exported;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Does nothing when the context is not an Activity; otherwise finish is posted to the UI
     * thread.
     */
    private static void handleCloseSelf(final Context context) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Activity) context).finish();
                }
            });
        }
    }

    /**
     * Replies with the hex MD5 of the app secret key, the data, then the key again. Example: data
     * "abc" hashes key + "abc" + key. A payload that parses to null gets no reply.
     */
    private static void handleEncryptData(String data, CallBackFunction function) {
        JSEncryptInfo encryptInfo = JsonUtils.parseObject(data, JSEncryptInfo.class);

        if (encryptInfo != null) {
            String dataItem = encryptInfo.data;
            // Null data becomes an empty string, so the concatenation does not insert the text
            // "null".
            dataItem = TextUtils.isEmpty(encryptInfo.data) ? "" : dataItem;
            String secretKey = AppInfo.getInstance().getSecretKey();
            function.onCallBack(Md5Utils.md5Hex(secretKey + dataItem + secretKey));
        }
    }

    /**
     * No checks here: a null parse result is passed on, and the host Callback owns both the charge
     * and the reply.
     */
    private static void handleCharge(String data, CallBackFunction function, Callback callback) {
        JSChargeInfo chargeInfo = JsonUtils.parseObject(data, JSChargeInfo.class);
        callback.onCharge(chargeInfo, function);
    }

    /**
     * Type codes map to ThirdAppLauncher methods; any other code, or a null parse, does nothing,
     * and the page gets no reply either way.
     */
    private static void handleThirdApp(final Context context, String data) {
        JSThirdInfo thirdInfo = JsonUtils.parseObject(data, JSThirdInfo.class);

        if (thirdInfo != null) {
            switch (thirdInfo.type) {
                case JSThirdInfo.TYPE_QQ:
                    ThirdAppLauncher.openQq(context, thirdInfo.data);
                    break;
                case JSThirdInfo.TYPE_QQ_GROUP:
                    ThirdAppLauncher.openQqGroup(context, thirdInfo.data);
                    break;
                case JSThirdInfo.TYPE_EMAIL:
                    ThirdAppLauncher.openEmail(context, thirdInfo.data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Copies the four page fields into a BookIntroduction, adds it through BookshelfManager, then
     * asks TimeLimitedManager to fetch again; a null parse skips both steps.
     */
    private static void handleAddBookshelf(final Context context, String data) {
        JSBookInfo bookInfo = JsonUtils.parseObject(data, JSBookInfo.class);

        if (bookInfo != null) {

            BookIntroduction book = new BookIntroduction();
            book.id = bookInfo.id;
            book.name = bookInfo.name;
            book.authorName = bookInfo.authorName;
            book.coverUrl = bookInfo.coverUrl;
            BookshelfManager.getInstance(context).addBook(book);

            TimeLimitedManager.getInstance(context).fetchTimeLimited();
        }
    }

    /**
     * data is ignored and nothing replies here; chosen photos can be pushed to the page later with
     * callWebViewTakenPhoto.
     */
    private static void handlePickPhoto(Context context) {
        PhotoMultiSelectActivity.start(context, 0, "OpenWebViewActivity", false);
    }

    /**
     * Collects network type, model, OS version and app version code, turning the code into text by
     * appending an empty string, and replies with the JSON.
     */
    private static void handleGetDeviceInfo(Context context, CallBackFunction function) {
        JSDeviceInfo jsDeviceInfo = new JSDeviceInfo();
        jsDeviceInfo.netType = NetworkUtils.getNetworkType(context);
        jsDeviceInfo.model = DeviceUtils4.getModel();
        jsDeviceInfo.osVersion = DeviceUtils4.getSystemVersion();
        jsDeviceInfo.versionCode = AppInfoUtils.getVersionCode(context) + "";
        function.onCallBack(JsonUtils.toJsonString(jsDeviceInfo));
    }

    /**
     * Sends the photos to the page's onTakenPhoto handler; the empty callback discards the page's
     * answer. webView must be non-null.
     */
    public static void callWebViewTakenPhoto(CustomWebView webView, JSPhotoInfo photoInfo) {
        webView.callHandler(ACTION_ON_TAKEN_PHOTO, JsonUtils.toJsonString(photoInfo),
                new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                    }
                });
    }

    /**
     * Copies u and s from UserInfor and sends them to onLoginResult; webView and userInfo must
     * both be non-null.
     */
    public static void callWebViewLogin(CustomWebView webView, UserInfor userInfo) {
        JSUserInfo info = new JSUserInfo();
        info.u = userInfo.u;
        info.s = userInfo.s;
        webView.callHandler(ACTION_ON_LOGIN_RESULT, JsonUtils.toJsonString(info),
                new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                    }
                });
    }

    /**
     * Tells the page the host resumed, with empty data; unlike the other two push methods, it
     * accepts a null webView and then sends nothing.
     */
    public static void callWebViewOnResume(CustomWebView webView) {
        if (webView != null) {
            webView.callHandler(ACTION_ON_RESUME, "",
                    new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                        }
                    });
        }
    }
}
